/*
 * Sends requests to add or delete the members of a case and turns the JSON replies into calls on a
 * PresenterCallback. Each request runs in an ApiTask that reports loading true before sending,
 * then parses the reply, then reports loading false. A reply counts as success only when its
 * status field is the string "1"; its person and group fields are then split on commas into
 * arrays. Every callback is skipped while no view has been set with setView.
 */
package com.ixteDex.casesBase.cases.base.details.list;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.api.ApiTask;
import app.api.CaseEndpoint;
import app.api.CaseQuery;
import app.api.CaseUrl;

public class CaseMemberPresenter {

    private PresenterCallback view;

    public interface PresenterCallback{
        void onDeleteResult(boolean deleted, String type, String[] responsePerson, String[] groupInCase, String[] sentIds);
        void onAddResult(boolean added, String type, String[] responsePerson, String[] groupInCase);
        void onLoadingChanged(boolean loading);
        void onError();
    }

    /**
     * Joins ids with commas and no trailing comma, for example "a,b,c"; a null or empty list gives
     * "".
     */
    private String joinIds(ArrayList<CaseMember> members){
        String member = "";

        try {
            if (members != null && members.size() > 0) {
                StringBuilder builder = new StringBuilder();

                for (int i = 0; i < members.size(); i++) {
                    if (i == members.size() - 1) {
                        builder.append(members.get(i).getId());
                    } else {
                        builder.append(members.get(i).getId()).append(",");
                    }
                }

                member = builder.toString();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return  member;
    }

    /**
     * Splits sentIds first so that every outcome carries the ids that were sent. A null response
     * or malformed JSON calls onError and then reports failure. A status other than "1" reports
     * failure without onError. A null sentIds throws in the split and ends in the last catch block
     * with no callback.
     */
    private synchronized void handleDeleteResponse(String response,String type, String sentIds){

        String[] ids = null;
        try {
            ids = sentIds.split(String.valueOf(','));

            if (response != null) {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.optString("status").contentEquals("1")) {
                    // optString returns "" for a missing key, and splitting "" gives a one-element
                    // array holding "", so an absent field arrives as one empty id rather than an
                    // empty array.
                    String[] responsePerson = jsonObject.optString("person").split(String.valueOf(','));
                    String[] groupInCase = jsonObject.optString("group").split(String.valueOf(','));

                    if (getView() != null) {
                        getView().onDeleteResult(true, type, responsePerson, groupInCase, ids);
                    }
                } else {
                    if (getView() != null) {
                        getView().onDeleteResult(false, type, null, null, ids);
                    }
                }
            } else {
                if (getView() != null) {
                    getView().onError();
                    getView().onDeleteResult(false, type, null, null, ids);
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
            if (ids != null && getView() != null) {
                getView().onError();
                getView().onDeleteResult(false, type, null, null, ids);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Follows the same rules as the delete handler, but a null response only calls onError without
     * onAddResult, and malformed JSON is only logged.
     */
    private synchronized void handleAddResponse(String response,String type){
        try {
            if (response != null) {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.optString("status").contentEquals("1")) {
                    String[] responsePerson = jsonObject.optString("person").split(String.valueOf(','));
                    String[] groupInCase = jsonObject.optString("group").split(String.valueOf(','));

                    if (getView() != null) {
                        getView().onAddResult(true, type, responsePerson, groupInCase);
                    }
                } else {
                    if (getView() != null) {
                        getView().onAddResult(false, type, null, null);
                    }
                }
            } else {
                if (getView() != null) {
                    getView().onError();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Posts to the deletecasemember endpoint. For example, type "group" with persons "a,b" sends
     * partners "a,b" and person "". A null type throws before any request is made.
     */
    public synchronized void requestMemberChange(String type, String caseId,String persons, String url){
        String sentIds = persons;
        String personVal= "";
        String partnersVal= persons;

        // The ids go into the person or the group field depending on the type, otherwise both stay empty
        if(type.contentEquals("person")){
            personVal = persons;
            partnersVal = "";
        }else if(!type.contentEquals("group")){
            partnersVal = "";
        }
        // The task reports loading true before the request, then handles the reply, and only after
        // that reports loading false, so result callbacks run while loading is still set.
        new ApiTask(){

            @Override
            protected void onPostExecute(String response) {
                handleDeleteResponse(response,type,sentIds);

                if(getView() != null) {
                    getView().onLoadingChanged(false);
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                if(getView() != null) {
                    getView().onLoadingChanged(true);
                }
            }
        }.execute(new CaseUrl(url,CaseEndpoint.deletecasemember).buildUrl(),new CaseQuery(CaseEndpoint.deletecasemember).buildQuery(caseId,partnersVal,personVal));
    }

    /**
     * Joins the member ids and delegates; an empty or null list sends "" as the ids, and any
     * exception, such as one from a null type, is logged.
     */
    public void deleteMembers(String type, String caseId,String url, ArrayList<CaseMember> members) {

        try {
            String item = joinIds(members);

            requestMemberChange(type, caseId,item,url);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Posts ids that are already comma-joined to the newcasemember endpoint, routed the same way:
     * type "person" with "a,b" sends person "a,b" and partners "".
     */
    public synchronized void addMembers(String type, String caseId, String sentIds,String url){
        String personVal= "";
        String partnersVal= sentIds;

        // The ids go into the person or the group field depending on the type, otherwise both stay empty
        if(type.contentEquals("person")){
            personVal = sentIds;
            partnersVal = "";
        }else if(!type.contentEquals("group")){
            partnersVal = "";
        }

        new ApiTask(){

            @Override
            protected void onPostExecute(String response) {
                handleAddResponse(response,type);

                if(getView() != null) {
                    getView().onLoadingChanged(false);
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                if(getView() != null) {
                    getView().onLoadingChanged(true);
                }
            }
        }.execute(new CaseUrl(url,CaseEndpoint.newcasemember).buildUrl(),new CaseQuery(CaseEndpoint.newcasemember).buildQuery(caseId,partnersVal,personVal));
    }

    public PresenterCallback getView() {
        return view;
    }

    /**
     * Must be set before a request completes, or its results are dropped.
     */
    public void setView(PresenterCallback view) {
        this.view = view;
    }
}
