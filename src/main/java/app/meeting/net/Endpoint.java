package app.meeting.net;

/**
 * Each constant picks a URL layout in EndpointUrl and a parameter list in QueryBuilder. The
 * trailing comments give the argument order buildQuery expects. Both switches name every constant,
 * so a new constant needs a case in each. Otherwise EndpointUrl returns the bare base URL and
 * QueryBuilder returns its previous query.
 */
public enum Endpoint {
    communityprofiles, //params[0]: text, params[1]: status, params[2]: category
    communitycategories, //params: none
    community, // params[0]: ref
    joincommunity, //params[0]: ref
    invitations, //params: none
    declineinvitation, //params[0]: ref
    acceptinvitation, //params[0]: ref
    conversation, //params[0]: ref, params[1]: item
    deleteconversation, // params[0]: ref, params[1]: item
    completeconversation, // params[0]: ref, params[1]: item
    deleteconversationmember, // params[0]: ref, params[1]: conversation, params[2]: person
    newconversation, // params[0]: ref, params[1]: name, params[2]: description, params[3]: date, params[4]: duration
    newconversationmember, // params[0]: ref, params[1]: conversation, params[2]: person
    memberinvitations, // params[0]: text params[1]: status params[2]: ref
    newmember, // params[0]: person params[1]: ref
    newmemberrequests, // params[0]: text params[1]: status params[2]: ref
    processnewmemberrequest, // params[0]: ref params[1]: item params[2]: type
    members, // params[0]: text params[1]: status params[2]: type params[3]: ref
    groups, // params[0]: text params[1]: status params[2]: type params[3]: ref
    member, // params[0]: ref params[1]: item
    group, // params[0]: ref params[1]: item
    groupmembers, // params[0]: ref params[1]: item params[2]: type
    newgroupmember, // params[0]: ref, params[1]: item, params[2]: person
    timeaccounts, // params[0]: text params[1]: status params[2]: group params[3]: ref
    timeaccount, // params[0]: ref params[1]: item
    newdevice, // params[0]: device params[1]: number params[2]: messaging params[3]: verify
    editdevice, // params[0]: ref params[1]: number params[2]: messaging params[3]: verify
    deletedevice, // params[0]: ref params[1]: verify
    timereport, // params[0]: ref params[1]: from params[2]: to params[3]: person params[4]: account
    timesummary, // params[0]: ref params[1]: type params[2]: from params[3]: to
    /**
     * These three ignore ref in the URL and put a fixed segment there, followed by the meeting id
     * if it is not empty.
     */
    newmeeting, //params[0]: ref, params[1]: person, params[2]: name
    newmeetingmember, //params[0]: ref, params[1]: meeting
    completemeeting, //params[0]: ref, params[1]: meeting, params[2]: person
}
