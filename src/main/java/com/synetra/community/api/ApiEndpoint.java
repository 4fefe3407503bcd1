/*
 * Names every server operation the client can call. ApiUrl switches on a constant to pick the URL
 * shape, and ApiParams switches on the same constant to pick the body fields.
 */
package com.synetra.community.api;

public enum ApiEndpoint {
    communityprofiles,
    communitycategories,
    community,
    joincommunity,
    invitations,
    declineinvitation,
    acceptinvitation,
    conversation,
    deleteconversation,
    completeconversation,
    deleteconversationmember,
    newconversation,
    newconversationmember,
    memberinvitations,
    newmember,
    newmemberrequests,
    processnewmemberrequest,
    members,
    groups,
    member,
    group,
    groupmembers,
    newgroupmember,
    timeaccounts,
    timeaccount,
    newdevice,
    editdevice,
    deletedevice,
    timereport,
    timesummary,
    newmeeting,
    newmeetingmember,
    completemeeting
}
