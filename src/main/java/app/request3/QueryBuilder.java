/*
 * Builds the query string for a TaskAction from positional parameters, joining name=value pairs
 * with "&". Each action reads a fixed number of params, so passing fewer throws
 * ArrayIndexOutOfBoundsException.
 */
package app.request3;

public class QueryBuilder {
    String query = null;
    TaskAction action;

    public QueryBuilder(TaskAction action) {
        this.action = action;
    }

    public String buildQuery(String... params) {
        switch (action) {
            case times:
                // times needs six params in the order ref, person, from, to, text, account.
                query = "ref=" + params[0] + "&person=" + params[1] + "&from=" + params[2] + "&to=" + params[3] + "&text=" + params[4] + "&account=" + params[5];
                break;
            case time:
                query = "ref=" + params[0];
                break;
            case approvetask:
            case completetask:
            case drafttask:
                // The three task actions here and deletetask below all use the same four params.
                query = "ref=" + params[0] + "&item=" + params[1] + "&type=" + params[2] + "&verify=" + params[3];
                break;
            case deletetask:
                query = "ref=" + params[0] + "&item=" + params[1] + "&type=" + params[2] + "&verify=" + params[3];
                break;
            case timeaccounts:
                // Example: ("r", "open", "g") gives "ref=r&status=open&group=g".
                query = "ref=" + params[0] + "&status=" + params[1] + "&group=" + params[2];
                break;
            default:
                break;
        }
        return query;
    }
}
