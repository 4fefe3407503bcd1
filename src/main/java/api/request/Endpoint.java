/*
 * Lists the operations an ApiRequest can build a query for. ApiRequest.buildQuery switches on the
 * constant to choose the parameter names and how many arguments it reads, so a new constant needs
 * its own case there.
 */
package api.request;

public enum Endpoint {
    newaccount,
    invitefriend,
    newaccountcode,
    newaccountactivate,
    newpassword,
    newpasswordset,
    login,
    splashimage,
    loginimage,
    session,
    account,
    editaccount,
    editpassword,
    editpin,
    closeaccount,
    logout,
    textgroups,
    texts,
    languages,
    countries,
    accountlanguages,
    registrationtoken,
    verifyaccount,
    appdata,
    accountavatars,
    times,
    time,
    newtime,
    verify,
    edittime,
    approvetime,
    deletetime,
    timeaccounts,
    newtimeaccount,
    timeaccount,
    edittimeaccount,
    approvetimeaccount,
    completetimeaccount,
    deletetimeaccount,
    setaccount,
    editavailability
}
