/*
 * The request kinds that ApiPath and QueryBuilder switch on to pick a URL segment and a query
 * layout.
 */
package app.request3;

public enum TaskAction {
    times,
    time,
    deletetask,
    drafttask,
    approvetask,
    completetask,
    timeaccounts
}
