// Stand-in for the driving school's server, used by the tests and by the start (local runs).
package stubserver;

/** All service codes, by area. */
final class Commands {
    private Commands() {}

    static void registerAll(StubServer s) {
        CoachCommands.register(s);
        // customers
        DictionaryCommands.register(s);
        CustomerCommands.register(s);
        // statistics
        StatisticsCommands.register(s);
        // messages
        MessageCommands.register(s);
        // posters
        PosterCommands.register(s);
        // complaints and feedback
        FeedbackCommands.register(s);
        // settings and accounts
        AccountCommands.register(s);
        // caller ID
        CallerCommands.register(s);
    }
}
