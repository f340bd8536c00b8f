// Stand-in for the driving school's server, used by the tests and by the start (local runs).
package stubserver;

/** All service codes. Each part adds one line here. */
final class Commands {
    private Commands() {}

    static void registerAll(StubServer s) {
        CoachCommands.register(s);
        // issue 4: customers
        DictionaryCommands.register(s);
        CustomerCommands.register(s);
        // issue 5: statistics
        StatisticsCommands.register(s);
        // issue 6: messages
        MessageCommands.register(s);
        // issue 7: posters
        PosterCommands.register(s);
        // issue 8: complaints and feedback
        FeedbackCommands.register(s);
        // issue 9: settings and accounts
        AccountCommands.register(s);
        // issue 10: caller ID
        CallerCommands.register(s);
    }
}
