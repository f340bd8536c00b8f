// Stand-in for the driving school's server, used by the tests and by the start (local runs).
package stubserver;

/** The school's dictionaries: 0002 = query (body may give type and/or name). */
final class DictionaryCommands {
    private DictionaryCommands() {}

    static void register(StubServer s) {
        s.register("0002", DictionaryCommands::query);
    }

    static String query(Request r) {
        return Store.page(r.store().where("dictionaries", r.body(), "type", "name"), r.startRow(), r.pageSize());
    }
}
