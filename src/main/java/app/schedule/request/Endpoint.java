package app.schedule.request;

/**
 * Endpoints is the known static endpoints the library uses
 */
public enum Endpoint {
    /**
     * Each constant needs its own case in the EndpointUrl and EndpointQuery switches.
     */
    schedule,
    activity,
    draftactivity,
    deleteactivity,
    completeactivity,
    cancelactivity,
    approveactivity
}
