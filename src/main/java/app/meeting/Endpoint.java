package app.meeting;

/**
 * Each constant selects both a URL path in MeetingUrl and a body layout in RequestBody.
 */
public enum Endpoint {
    login,
    check,
    memberevents,
    newmeeting,
    newmeetingmember,
    newmeetinginvitation,
    meeting,
    completemeeting,
    text
}
