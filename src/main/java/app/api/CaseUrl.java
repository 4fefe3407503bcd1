/*
 * Builds a request URL from a base value and one endpoint-specific path segment followed by the
 * identifier. CaseQuery supplies the matching query string.
 */
package app.api;

import app.cases.config.ScreenUtils;

public class CaseUrl {
	/**
	 * Starts from ScreenUtils.sessionId as read when the object is created.
	 */
	public String baseUrl = ScreenUtils.sessionId;
	public String identifier = "";
	CaseEndpoint endpoint;

	public CaseUrl(String identifier, CaseEndpoint endpoint) {
		this.identifier = identifier;
		this.endpoint = endpoint;
	}

	/**
	 * Example: endpoint deletecase with identifier "42" appends "/deletecase/42" to baseUrl,
	 * stores the result back into baseUrl and returns it.
	 */
	public String buildUrl() {
		switch (endpoint) {
			case casedetail:
				baseUrl = baseUrl + "/case/" + identifier;
				break;
			case cases:
				baseUrl = baseUrl + "/cases/" + identifier;
				break;
			case deletecase:
				baseUrl = baseUrl + "/deletecase/" + identifier;
				break;
			case draftcase:
				baseUrl = baseUrl + "/draftcase/" + identifier;
				break;
			case approvecase:
				baseUrl = baseUrl + "/approvecase/" + identifier;
				break;
			case completecase:
				baseUrl = baseUrl + "/completecase/" + identifier;
				break;
			case cancelcase:
				baseUrl = baseUrl + "/cancelcase/" + identifier;
				break;
			case deletecasemember:
				baseUrl = baseUrl + "/deletecasemember/" + identifier;
				break;
			case newcasemember:
				baseUrl = baseUrl + "/newcasemember/" + identifier;
				break;
		}
		return baseUrl;
	}
}
