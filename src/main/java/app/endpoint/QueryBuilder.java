/*
 * Turns positional string arguments into a query string whose keys depend on the Endpoint fixed in
 * the constructor. Values are joined exactly as given, with no encoding.
 */
package app.endpoint;

public class QueryBuilder {

    /**
     * Starts null and keeps the last built string between calls.
     */
    String query=null;
    Endpoint endpoint;

    public QueryBuilder(Endpoint endpoint){
        this.endpoint=endpoint;
    }

    /**
     * Needs five params for tasks, one for task and four for each of the other endpoints. Fewer
     * throws ArrayIndexOutOfBoundsException, and extra params are ignored. Example: tasks with R1,
     * A, G, open, x gives ref=R1&type=A&group=G&status=open&text=x.
     */
    public String buildQuery(String ... params){

        switch (endpoint){
            case tasks:

                query="ref="+params[0]+"&type="+params[1]+"&group="+params[2]+
                        "&status="+params[3]+"&text="+params[4];

                break;
            case task:
                query="ref="+params[0];
                break;
            case approvetask:
                query="ref="+params[0]+"&item="+params[1]+"&type="+params[2]+
                        "&verify="+params[3];
                break;
            case drafttask:
                query="ref="+params[0]+"&item="+params[1]+"&type="+params[2]+
                        "&verify="+params[3];
                break;
            case completetask:
                query="ref="+params[0]+"&item="+params[1]+"&type="+params[2]+
                        "&verify="+params[3];
                break;
            case deletetask:
                query="ref="+params[0]+"&item="+params[1]+"&type="+params[2]+
                        "&verify="+params[3];
                break;
            default:
                break;
        }
        return query;
    }
}
