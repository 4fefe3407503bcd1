/*
 * Request types; FileEndpoint uses each name unchanged as a path segment.
 */
package app.request;

public enum RequestKind{
    files,
    file,
    deletefile,
    completefile,
    renamefile,
    approvefile,
    draftfile
}
