// Stand-in for the driving school's server, used by the tests and by the start (local runs).
package stubserver;

/** All service codes. Each part adds one line here. */
final class Commands {
    private Commands() {}

    static void registerAll(StubServer s) {
        CoachCommands.register(s);
        // issue 4: customers
        // issue 5: statistics
        // issue 6: messages
        // issue 7: posters
        // issue 8: complaints and feedback
        // issue 9: settings and accounts
        // issue 10: caller ID
        CallerCommands.register(s);
    }
}
