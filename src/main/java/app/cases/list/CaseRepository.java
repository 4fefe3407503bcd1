/*
 * Turns server JSON into EventRecords and reports through Callback, which CasePresenter
 * implements. loadCases and loadCaseDetail each run an ApiTask, an AsyncTask, parsing the reply in
 * onPostExecute and bracketing the request with setLoading. saveCase builds a pending record
 * locally and calls back at once, with no request. loadCases refills one cases list each time and
 * passes that same list to onCasesLoaded, so a holder of it sees it cleared by the next load.
 * Failures are printed and swallowed.
 */
package app.cases.list;

import android.os.AsyncTask;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.api.ApiTask;
import app.api.CaseEndpoint;
import app.api.CaseQuery;
import app.api.CaseUrl;
import app.cases.config.ScreenUtils;
import app.cases.model.EventRecord;
import app.cases.types.ItemStatus;
import app.cases.types.RecordKind;

public class CaseRepository {
    private Callback callback;
    /**
     * Cleared whenever loadCases gets a reply it can read; addCase appends to it.
     */
    public ArrayList<EventRecord> cases;

    public CaseRepository(Callback callback) {
        this.callback = callback;
        cases = new ArrayList<>();
    }

    /**
     * Records built here come from the server, so they start as sent and inactive. synchronized
     * locks this repository for the append.
     */
    private synchronized void addCase(int type, String remoteId, String name, String description, String status, String created, String modified, String scheduled, String key) {
        try {
            if (cases != null) {
                EventRecord eventRecord = new EventRecord();

                eventRecord.setRemoteId(remoteId);
                eventRecord.setName(name);
                eventRecord.setDescription(description);
                eventRecord.setCreatedAt(created);
                eventRecord.setModifiedAt(modified);
                eventRecord.setStatus(status);
                eventRecord.setActive(false);
                eventRecord.setSyncStatus(ItemStatus.sent.getCode());
                eventRecord.setKind(type);
                eventRecord.setDate(scheduled);
                eventRecord.setKey(key);

                cases.add(eventRecord);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a yyyy-MM-dd date into dd-MMM-yyyy, with the month as a short name in the default
     * locale. Null or empty input comes back unchanged, and so does text that does not start with
     * a parsable date. parse reads only the leading match, so trailing text such as a time is
     * dropped. The parser is lenient by default, so out-of-range day or month values roll over
     * instead of failing.
     */
    private String formatDate(String date) {
        if (date != null && date.length() > 0) {
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date scheduled = null;
            try {
                scheduled = inputFormat.parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
                return date;
            }
            SimpleDateFormat outputFormat = new SimpleDateFormat("dd-MMM-yyyy");
            date = outputFormat.format(scheduled);
        }
        return date;
    }

    /**
     * Passes a result straight to the callback's onCaseResult.
     */
    public void notifyCaseResult(String key, int index, EventRecord event) {
        try {
            if (callback != null) callback.onCaseResult(key, index, event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the record without any network call. It is marked pending, its date is reformatted by
     * formatDate, and it goes to onCaseSaved synchronously with savedText, draftKey and index
     * unchanged.
     */
    public void saveCase(String savedText, String draftKey, int type, String remoteId, String name, String description, String date, String createdDate, String modifiedDate, int action, long timestamp, int index, String key, String status) {
        try {
            EventRecord record = new EventRecord();
            record.setKind(type);
            record.setRemoteId(remoteId);
            record.setName(name);
            record.setDescription(description);
            record.setAction(action);
            record.setTimestamp(timestamp);
            record.setModifiedAt(createdDate);
            record.setCreatedAt(modifiedDate);
            record.setSyncStatus(ItemStatus.pending.getCode());
            record.setKey(key);
            record.setStatus(status);

            record.setDate(formatDate(date));

            if (callback != null) callback.onCaseSaved(savedText, draftKey, record, index);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches one record's detail and writes it into record in place, so callers holding that
     * object see the new fields. A null record means the task never starts, so no progress is
     * shown and no callback fires.
     */
    public void loadCaseDetail(int index, EventRecord record) {
        AsyncTask<String, Void, String> task = new ApiTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                try {
                    if (callback != null) callback.setLoading(true);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Runs on the main thread. Status 1 fills the record, and any other status or a null
            // reply gives onCaseDetailLoaded with null. A JSON error reaches neither branch, only
            // setLoading(false) in finally.
            @Override
            protected void onPostExecute(String content) {
                try {
                    if (content != null) {
                        JSONObject jsonRootObject = new JSONObject(content);
                        String status = jsonRootObject.getString("status");
                        if (status.contentEquals("1")) {
                            String name = jsonRootObject.optString("name");
                            String description = jsonRootObject.optString("description");
                            String createdAt = jsonRootObject.optString("created");
                            String updatedAt = jsonRootObject.optString("updated");
                            String scheduled = jsonRootObject.optString("scheduled");
                            String dataStatus = jsonRootObject.optString("datastatus");

                            // optString gives an empty string for a missing key, so an absent
                            // datastatus becomes Active.
                            if (dataStatus == null || dataStatus.length() <= 0) {
                                dataStatus = "Active";
                            }

                            JSONArray memberList = jsonRootObject.optJSONArray("members");

                            ArrayList<String> labels = new ArrayList<>();
                            // Both arrays may be absent, and empty ids are skipped. labels and
                            // groups can therefore end up empty but never null.
                            if (memberList != null) {
                                for (int k = 0; k < memberList.length(); k++) {
                                    JSONObject memberObj = memberList.getJSONObject(k);
                                    String member = memberObj.optString("id");
                                    if (member != null && member.length() > 0) {
                                        labels.add(member);
                                    }
                                }
                            }

                            JSONArray groupList = jsonRootObject.optJSONArray("groups");

                            ArrayList<String> groups = new ArrayList<>();
                            if (groupList != null) {
                                for (int k = 0; k < groupList.length(); k++) {
                                    JSONObject groupObj = groupList.getJSONObject(k);
                                    String group = groupObj.optString("id");
                                    if (group != null && group.length() > 0) {
                                        groups.add(group);
                                    }
                                }
                            }

                            record.setName(name);
                            record.setDescription(description);
                            record.setModifiedAt(createdAt);
                            record.setCreatedAt(updatedAt);
                            record.setStatus(dataStatus);
                            record.setDate(scheduled);
                            record.setLabels(labels);
                            record.setPhotos(groups);
                            // A record filled from the server counts as confirmed, so its sync
                            // state is sent.
                            record.setSyncStatus(ItemStatus.sent.getCode());

                            if (callback != null) callback.onCaseDetailLoaded(index, record);

                        } else {
                            if (callback != null) callback.onCaseDetailLoaded(index, null);
                        }

                    } else {
                        if (callback != null) callback.onCaseDetailLoaded(index, null);
                    }

                } catch (Exception exp) {
                    exp.printStackTrace();
                } finally {
                    if (callback != null) callback.setLoading(false);
                }
            }
        };
        if (record != null) {
            task.execute(new CaseUrl(ScreenUtils.lastEvent, CaseEndpoint.casedetail).buildUrl(), new CaseQuery(CaseEndpoint.casedetail).buildQuery(record.getRemoteId()));
        }
    }

    /**
     * showLoad decides whether progress is shown before the request and hidden after it.
     */
    public void loadCases(boolean reset, String filterStatus, String searchText, String sortField, boolean showLoad) {
        new ApiTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (callback != null && showLoad) callback.setLoading(true);
            }

            @Override
            protected void onPostExecute(String content) {
                try {
                    if (content != null) {
                        JSONObject jsonRootObject = new JSONObject(content);
                        String status = jsonRootObject.getString("status");
                        // On status 1 the list is rebuilt from the list array and reported with
                        // clear false. A missing array yields an empty list, still with clear
                        // false.
                        if (status.contentEquals("1")) {
                            if (cases != null) cases.clear();

                            JSONArray jsonArray = jsonRootObject.optJSONArray("list");
                            if (jsonArray != null) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject caseObj = jsonArray.getJSONObject(i);
                                    String caseId = caseObj.optString("id");
                                    String caseName = caseObj.optString("name");
                                    String caseDesc = caseObj.optString("description");
                                    String createdAt = caseObj.optString("created");
                                    String modifiedAt = caseObj.optString("updated");
                                    String scheduled = caseObj.optString("date");

                                    // A JSON null read by optString arrives as the text null, so
                                    // it is treated like an empty date.
                                    if (scheduled == null || scheduled.length() <= 0 || scheduled.contentEquals("null")) {
                                        scheduled = "";
                                    }

                                    String caseStatus = caseObj.optString("datastatus");

                                    if (caseStatus == null || caseStatus.length() <= 0 || caseStatus.contentEquals("null")) {
                                        caseStatus = "Active";
                                    }
                                    // Each row's key is built from ScreenUtils.currentTimestamp()
                                    // and the row position i.
                                    String caseKey = ScreenUtils.currentTimestamp() + i;
                                    addCase(RecordKind.cases.getCode(), caseId, caseName, caseDesc, caseStatus, modifiedAt, createdAt, scheduled, caseKey);
                                }
                            }

                            if (callback != null) callback.onCasesLoaded(false, reset, cases);

                        } else {
                            if (cases != null) cases.clear();

                            if (callback != null) callback.onCasesLoaded(true, reset, cases);
                        }

                    } else {
                        if (cases != null) cases.clear();

                        if (callback != null) callback.onCasesLoaded(true, reset, cases);
                    }

                } catch (JSONException j) {
                    j.printStackTrace();
                } catch (Exception exp) {
                    exp.printStackTrace();
                } finally {
                    if (callback != null && showLoad) callback.setLoading(false);
                }
            }
        }.execute(new CaseUrl(ScreenUtils.lastEvent, CaseEndpoint.cases).buildUrl(), new CaseQuery(CaseEndpoint.cases).buildQuery(filterStatus, searchText, sortField));
    }

    /**
     * The two load methods call these from onPostExecute on the main thread, and saveCase calls
     * onCaseSaved on its caller's thread.
     */
    public interface Callback {
        void setLoading(boolean loading);

        void onCaseResult(String key, int index, EventRecord event);

        void onCasesLoaded(boolean clear, boolean reset, ArrayList<EventRecord> cases);

        void onCaseDetailLoaded(int index, EventRecord event);

        void onCaseSaved(String savedText, String draftKey, EventRecord record, int index);
    }

}
