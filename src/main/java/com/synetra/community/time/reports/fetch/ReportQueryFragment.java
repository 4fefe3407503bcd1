/*
 * Fetches time-report and time-summary data from the API and turns each JSON response into a flat
 * list of ReportItem rows for one ReportListener. loadTimeReport and loadTimeSummary each start an
 * ApiRequestTask whose URL and body come from ApiUrl and ApiParams for the matching ApiEndpoint.
 * The task's onPreExecute and onPostExecute hooks raise and lower the loading flag when
 * showProgress is set, and onPostExecute passes the raw response to the matching parser. Each
 * parser builds rows, puts a caption row first when there are any, and reports them with filter
 * type 1 for reports or 0 for summaries. The listener field is the only shared state; while it is
 * null, results are dropped.
 */
package com.synetra.community.time.reports.fetch;

import android.content.Context;

import com.synetra.community.api.ApiEndpoint;
import com.synetra.community.api.ApiParams;
import com.synetra.community.api.ApiRequestTask;
import com.synetra.community.api.ApiUrl;
import com.synetra.community.time.reports.ReportItem;
import com.synetra.community.util.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportQueryFragment {

    /**
     * Read again at every callback, so a listener replaced or cleared while a request is in flight
     * decides who gets that request's result.
     */
    private ReportListener listener;

    /**
     * onReportsLoaded carries the built rows plus 1 for a detailed report or 0 for a summary;
     * onLoadingChanged brackets a request only when showProgress was true; onLoadFailed fires only
     * for a null response.
     */
    public interface ReportListener {
        void onReportsLoaded(ArrayList<ReportItem> Reportitems, int filterType);

        void onLoadingChanged(boolean loading);

        void onLoadFailed();
    }

    /**
     * Builds the detailed list when the status field is the string "1". Any other status, or a
     * missing list array, still delivers an empty list. Array entries that are not objects are
     * skipped, and optString turns missing keys into empty strings. A parse error is printed and
     * then no callback is made at all.
     */
    private synchronized void parseTimeReport(String result) {
        try {

            if (result != null) {
                JSONObject response = new JSONObject(result);
                String status = response.optString("status");
                ArrayList<ReportItem> list = new ArrayList<>();
                if (status.contentEquals("1")) {
                    JSONArray array = response.optJSONArray("list");
                    if (array != null) {
                        // Date of the last date row emitted; because it starts empty, an entry
                        // with no date gets no date row before it.
                        String date = "";
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.optJSONObject(i);
                            if (obj != null) {
                                ReportItem item = new ReportItem();
                                item.setStyle(obj.optString("id"));
                                item.setCategory(obj.optString("name"));
                                item.setLabel(obj.optString("description"));
                                item.setDateText(obj.optString("date"));
                                item.setHours(obj.optString("from"));
                                item.setAmount(obj.optString("to"));
                                item.setRate(obj.optString("duration"));
                                item.setCode(obj.optString("account"));
                                item.setNote(obj.optString("accountname"));
                                item.setStatus(obj.optString("member"));
                                item.setTotal(obj.optString("membername"));
                                // Insert a date row whenever the date changes
                                if (!date.contentEquals(item.getDateText())) {
                                    // Entries are expected grouped by date: dates A, A, B give
                                    // date A, item, item, date B, item, while A, B, A would emit a
                                    // second A date row.
                                    ReportItem rowItem = new ReportItem();
                                    rowItem.setType("date");
                                    rowItem.setDateText(item.getDateText());
                                    list.add(rowItem);
                                    date = rowItem.getDateText();
                                }
                                list.add(item);
                            }
                        }
                    }

                }
                 if (getListener() != null) {
                    // The caption row is added only when rows exist, so an empty result reaches
                    // the listener as an empty list; index 0 puts it above the first date row.
                    if(list.size() > 0){
                        ReportItem header = new ReportItem();
                        header.setStyle("none");
                        header.setCategory("Name");
                        header.setHours("From");
                        header.setAmount("To");
                        header.setRate("Duration");
                        header.setNote("Account");
                        header.setTotal("Member");
                        list.add(0, header);
                    }
                    getListener().onReportsLoaded(list, 1);
                }
            } else {
                // A null response counts as a failed request, and no list is delivered.
                if (getListener() != null) getListener().onLoadFailed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same status and error handling as parseTimeReport, but each object becomes a single row of
     * id, name and value with no date rows; the caption labels the value column Duration.
     */
    private synchronized void parseTimeSummary(String result) {
        try {
            if (result != null) {
                JSONObject response = new JSONObject(result);
                String status = response.optString("status");
                ArrayList<ReportItem> list = new ArrayList<>();
                if (status.contentEquals("1")) {
                    JSONArray array = response.optJSONArray("list");
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.optJSONObject(i);
                            if (obj != null) {
                                ReportItem item = new ReportItem();
                                item.setStyle(obj.optString("id"));
                                item.setCategory(obj.optString("name"));
                                item.setDescription(obj.optString("value"));
                                list.add(item);
                            }
                        }
                    }
                }
                if (getListener() != null) {
                    if(list.size() > 0){
                        ReportItem header = new ReportItem();
                        header.setStyle("none");
                        header.setCategory("Name");
                        header.setDescription("Duration");
                        list.add(0, header);
                    }
                    getListener().onReportsLoaded(list, 0);
                }
            } else {
                if (getListener() != null) getListener().onLoadFailed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns at once; results arrive through the listener. The body takes the filters in the
     * order from, to, member, account, name, and the URL adds AppUtils.displayName to the
     * timereport endpoint.
     */
    public synchronized void loadTimeReport(Context context, final boolean showProgress, String from, String to, String member, String account, String name) {
        new ApiRequestTask() {
            @Override
            protected void onPostExecute(String s) {
                // Parsing runs before the loading flag is cleared, so the listener gets the rows
                // or the failure while still in the loading state.
                parseTimeReport(s);
                if(getListener() != null && showProgress){
                    getListener().onLoadingChanged(false);
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if(getListener() != null && showProgress){
                    getListener().onLoadingChanged(true);
                }
            }
        }.execute(new ApiUrl(ApiEndpoint.timereport, "timereport", AppUtils.displayName).buildUrl(), new ApiParams(ApiEndpoint.timereport).buildBody(from, to, member, account, name));
    }

    /**
     * Same flow as loadTimeReport against the timesummary endpoint, with a category filter in
     * place of account and name.
     */
    public synchronized void loadTimeSummary(Context context,final boolean showProgress, String from, String to, String member, String category) {
        new ApiRequestTask() {
            @Override
            protected void onPostExecute(String s) {
                parseTimeSummary(s);
                if(getListener() != null && showProgress){
                    getListener().onLoadingChanged(false);
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if(getListener() != null && showProgress){
                    getListener().onLoadingChanged(true);
                }
            }
        }.execute(new ApiUrl(ApiEndpoint.timesummary, "timesummary", AppUtils.displayName).buildUrl(), new ApiParams(ApiEndpoint.timesummary).buildBody(from, to, member, category));
    }

    public ReportListener getListener() {
        return listener;
    }

    public void setListener(ReportListener listener) {
        this.listener = listener;
    }
}
