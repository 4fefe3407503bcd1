/*
 * Builds a URL query string from positional parameters, with the key layout chosen by the request
 * type given at construction. The result is kept in the query field and returned.
 */
package app.request2;

public class QueryBuilder{

    String query= null;
    RequestType requestType;


    public QueryBuilder(RequestType requestType){
        this.requestType= requestType;

    }

    /**
     * Params are read by position, so callers must pass values in key order: notes needs six, note
     * one, and the other four types four each; passing fewer throws
     * ArrayIndexOutOfBoundsException.
     */
    public String buildQuery(String... params){


        switch(requestType){

            case deletenote:
                // For example params "a", "b", "c", "d" give ref=a&item=b&type=c&verify=d;
                // completenote, approvenote and draftnote build the same form.
                query = "ref=" + params[0]+"&item="+params[1]+"&type="+params[2]+"&verify="+params[3];
                break;
            case notes:
                // Six values map in order to ref, type, group, texttype, status and text.
                query = "ref=" + params[0]+"&type="+params[1]+"&group="+params[2]+"&texttype="+params[3]+"&status="+params[4]+"&text="+params[5];
                break;
            case note:
                query = "ref=" + params[0];
                break;
            case completenote:
                query = "ref=" +params[0]+"&item="+params[1]+"&type="+params[2]+"&verify="+params[3] ;
                break;
            case approvenote:
                query = "ref=" +params[0]+"&item="+params[1]+"&type="+params[2]+"&verify="+params[3] ;
                break;
            case draftnote:
                query = "ref=" +params[0]+"&item="+params[1]+"&type="+params[2]+"&verify="+params[3] ;
                break;
            default:
                break;


        }


        return query;

    }
}
