/*
 * Names the six request kinds that select the path segment in PathBuilder and the query layout in
 * QueryBuilder.
 */
package app.request2;

public enum RequestType {

    notes,
    note,
    deletenote,
    approvenote,
    completenote,
    draftnote
}
