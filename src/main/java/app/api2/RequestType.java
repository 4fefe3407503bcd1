/*
 * Lists the request kinds that RequestUrl and RequestParams switch on.
 */
package app.api2;

public enum RequestType {
    session, login, texts, textgroups, languages, newdevice, deletedevice, editdevice
}
