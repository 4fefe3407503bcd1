/*
 * Builds a request URL by appending an endpoint-specific path segment and the reference to the
 * base text taken from AppUtils.cachedText.
 */
package app.endpoint;

import app.constants.AppUtils;

public class UrlBuilder {

    /**
     * Read from AppUtils.cachedText once, when the builder is created.
     */
    public String baseUrl= AppUtils.cachedText;
    public String reference="";
    Endpoint endpoint;

    public UrlBuilder(String reference, Endpoint endpoint){
        this.reference=reference;
        this.endpoint=endpoint;
    }

    /**
     * Appends to the baseUrl field itself and returns it. With reference 42 and Endpoint.task, the
     * result is the base followed by /task/42.
     */
    public String buildUrl(){

        switch (endpoint){
            case tasks:
                baseUrl+="/tasks/"+reference;
                break;
            case task:
                baseUrl+="/task/"+reference;
                break;
            case approvetask:
                baseUrl+="/approvetask/"+reference;
                break;
            case drafttask:
                baseUrl+="/drafttask/"+reference;
                break;
            case completetask:
                baseUrl+="/completetask/"+reference;
                break;
            case deletetask:
                baseUrl+="/deletetask/"+reference;
                break;
            default:
                break;
        }
        return baseUrl;
    }
}
