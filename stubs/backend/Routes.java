package backend;

/** The routes of each part of the stand-in, registered when it starts. */
final class Routes {

    private Routes() {
    }

    static void registerAll(Backend backend) {
        AccountRoutes.register(backend);
        ScheduleRoutes.register(backend);
        TaskRoutes.register(backend);
        FileRoutes.register(backend);
        ChatRoutes.register(backend);
        CommunityRoutes.register(backend);
        TimeRoutes.register(backend);
        ConversationRoutes.register(backend);
        MeetingRoutes.register(backend);
        QueueRoutes.register(backend);
    }

    static void stopAll(Backend backend) {
        MeetingRoutes.stop();
    }
}
