/*
 * Turns a CaseEndpoint and positional string arguments into a query string of name=value pairs
 * joined by "&". Callers pair it with CaseUrl for the same endpoint, which builds the path.
 */
package app.api;

public class CaseQuery {
	CaseEndpoint endpoint;
	String query = null;

	public CaseQuery(CaseEndpoint endpoint) {
		this.endpoint = endpoint;
	}

	/**
	 * Reads urlParams by position, so it needs three values, or one for casedetail, or it throws
	 * ArrayIndexOutOfBoundsException. The result is also kept in the query field.
	 */
	public String buildQuery(String... urlParams) {
		switch (endpoint) {
			// The five status-change endpoints share one shape: approvecase with ("7", "a", "x")
			// gives "ref=7&item=a&verify=x".
			case approvecase:
				query = "ref=" + urlParams[0] + "&" + "item=" + urlParams[1] + "&" +
						"verify=" + urlParams[2];
				break;
			case cancelcase:
				query = "ref=" + urlParams[0] + "&" + "item=" + urlParams[1] + "&" +
						"verify=" + urlParams[2];
				break;
			case completecase:
				query = "ref=" + urlParams[0] + "&" + "item=" + urlParams[1] + "&" +
						"verify=" + urlParams[2];
				break;
			case deletecase:
				query = "ref=" + urlParams[0] + "&" + "item=" + urlParams[1] + "&" +
						"verify=" + urlParams[2];
				break;
			case draftcase:
				query = "ref=" + urlParams[0] + "&" + "item=" + urlParams[1] + "&" +
						"verify=" + urlParams[2];
				break;
			// Only the first argument is read, so extra arguments are ignored.
			case casedetail:
				query = "ref=" + urlParams[0];
				break;
			case deletecasemember:
				query = "ref=" + urlParams[0] + "&" + "group=" + urlParams[1] + "&" +
						"person=" + urlParams[2];
				break;
			// The second and third arguments become status and text, in that order.
			case cases:
				query = "ref=" + urlParams[0] + "&" + "status=" + urlParams[1] + "&" +
						"text=" + urlParams[2];
				break;
			case newcasemember:
				query = "ref=" + urlParams[0] + "&" + "group=" + urlParams[1] + "&" +
						"person=" + urlParams[2];
		}
		return query;
	}
}
