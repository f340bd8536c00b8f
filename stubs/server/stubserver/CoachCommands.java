// Stand-in for the driving school's server, used by the tests and by the start (local runs).
package stubserver;

/** Coaches: 0020 = query (body may give techTitle and/or status). */
final class CoachCommands {
    private CoachCommands() {}

    static void register(StubServer s) {
        s.register("0020", CoachCommands::query);
    }

    static String query(Request r) {
        return Store.page(r.store().where("coaches", r.body(), "techTitle", "status"), r.startRow(), r.pageSize());
    }
}
