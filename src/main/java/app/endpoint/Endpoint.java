/*
 * Task operations; UrlBuilder maps each one to a path segment and QueryBuilder maps each one to a
 * set of query parameters.
 */
package app.endpoint;

public enum Endpoint {
    tasks,
    task,
    deletetask,
    drafttask,
    approvetask,
    completetask
}
