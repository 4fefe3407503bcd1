/*
 * Builds a query string from positional parameters chosen by RequestKind, concatenated without URL
 * encoding. files needs 5 values, file needs 1, renamefile needs 3, and the delete, complete,
 * approve and draft kinds need 4 each. Fewer values throw ArrayIndexOutOfBoundsException, and
 * extra ones are ignored.
 */
package app.request;

public class FileQuery {
    String query = null;
    RequestKind kind;

    public FileQuery(RequestKind kind) {
        this.kind = kind;
    }

    public String buildQuery(String... params) {
        switch (kind) {
            case files:
                query = "ref=" + params[0] + "&type=" + params[1] + "&group="
                        + params[2] + "&status=" + params[3] + "&text=" + params[4];
                break;
            case file:
                query = "ref=" + params[0];
                break;
            case deletefile:
                query = "ref=" + params[0] + "&item=" + params[1] + "&type=" + params[2]
                        + "&verify=" + params[3];
                break;
            case completefile:
                query = "ref=" + params[0] + "&item=" + params[1] + "&type=" + params[2]
                        + "&verify=" + params[3];
                break;
            case approvefile:
                query = "ref=" + params[0] + "&item=" + params[1] + "&type=" + params[2]
                        + "&verify=" + params[3];
                break;
            case draftfile:
                // Example: draftfile with "9", "2", "x", "v" gives "ref=9&item=2&type=x&verify=v".
                query = "ref=" + params[0] + "&item=" + params[1] + "&type=" + params[2]
                        + "&verify=" + params[3];
                break;
            case renamefile:
                // Unlike the other kinds, this query starts with "&".
                query = "&ref=" + params[0] + "&filename=" + params[1] + "&verify="
                        + params[2];
                break;
            default:
                break;
        }
        return query;
    }
}
