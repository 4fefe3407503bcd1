package app.api3;

/** The chat and community requests; each has a case in ApiParams. */
public enum ApiEndpoint {
    session,
    checkapi,
    conversations,
    deletemessage,
    communities,
    archivecommunities,
    messagepeoplegroups
}
