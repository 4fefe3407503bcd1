/*
 * Names the nine case operations that CaseQuery and CaseUrl switch on.
 */
package app.api;

public enum  CaseEndpoint {
	cases,
	casedetail,
	deletecase,
	draftcase,
	approvecase,
	completecase,
	cancelcase,
	newcasemember,
	deletecasemember
}
