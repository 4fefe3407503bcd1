/*
 * Builds a filter screen for time reports and hands the chosen filter back to the screen that
 * launched it as Intent extras. onCreate binds the views, reads the community id from the
 * launching Intent, starts two background API loads for members and time accounts, and fills every
 * spinner, with the member and account spinners showing only their header entry until the loads
 * finish. Each load's response is parsed on the main thread into the members or timeAccounts list,
 * which then refills its spinner so that spinner position p maps to list index p-1. When the apply
 * menu item is picked, applyFilter reads the spinners and date fields, turns them into an API
 * name, a summary type, ISO dates and ids, and returnResult sets them as the result and finishes
 * the activity.
 */
package com.synetra.community.time.reports;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.synetra.community.ColorIds;
import com.synetra.community.DrawableIds;
import com.synetra.community.LayoutIds;
import com.synetra.community.LayoutIds2;
import com.synetra.community.MiscIds;
import com.synetra.community.StringIds;
import com.synetra.community.StyleIds;
import com.synetra.community.ViewIds;
import com.synetra.community.api.ApiEndpoint;
import com.synetra.community.api.ApiParams;
import com.synetra.community.api.ApiRequestTask;
import com.synetra.community.api.ApiUrl;
import com.synetra.community.communities.MessageStatus;
import com.synetra.community.members.Member;
import com.synetra.community.time.list.TimeAccount;
import com.synetra.community.util.AppUtils;
import com.synetra.community.util.StringListAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClsTimeReportFilterActivity extends AppCompatActivity {

    /**
     * Position 0 is Summary and 1 is Details; the selection listener and applyFilter both rely on
     * this order from populateTypeSpinner.
     */
    private Spinner typeSpinner;
    /**
     * Positions 0, 1 and 2 are From-To, Month and Year; the listener matches them by text and
     * applyFilter by position, so both must change together.
     */
    private Spinner rangeSpinner;
    /**
     * Read only when the Summary type is selected: position 0 gives "people" and position 1 gives
     * "accounts".
     */
    private Spinner peopleAccountSpinner;
    /**
     * Holds a header entry at position 0 followed by the names in timeAccounts in the same order,
     * so position p selects timeAccounts.get(p-1).
     */
    private Spinner accountSpinner;
    /**
     * Holds a header entry at position 0 followed by the names in members in the same order, so
     * position p selects members.get(p-1).
     */
    private Spinner memberSpinner;
    /**
     * Its selected position is used by applyFilter as a zero-based month index, so the array it
     * shows must list months in calendar order.
     */
    private Spinner monthSpinner;
    /**
     * Shows the years from current year minus yearRange to current year plus yearRange;
     * applyFilter reads the year for both the Month and the Year ranges from here.
     */
    private Spinner yearSpinner;
    /**
     * Only one of fromToLayout, monthLayout and yearLayout is visible at a time, switched by the
     * range spinner listener.
     */
    private LinearLayout fromToLayout;
    private LinearLayout monthLayout;
    private LinearLayout yearLayout;
    /**
     * summaryLayout and detailsLayout are switched by the type spinner listener so only the
     * options for the chosen report type show.
     */
    private LinearLayout summaryLayout;
    private LinearLayout detailsLayout;
    private LinearLayout fromDateLayout;
    private LinearLayout toDateLayout;
    /**
     * Holds a date in "dd MMM yyyy" form written by toDisplayDate; applyFilter parses it back with
     * the same pattern, so the text must keep that form.
     */
    private TextView fromDateText;
    private TextView toDateText;
    private Spinner toYearSpinner;
    /**
     * Read from the launching Intent and passed in the body of both API loads.
     */
    private String communityId ;
    /**
     * Replaced with a new list by each parseMembers call; stays null until the first response has
     * been parsed.
     */
    private ArrayList<Member> members;
    /**
     * Replaced with a new list by each parseTimeAccounts call; stays null until the first response
     * has been parsed.
     */
    private ArrayList<TimeAccount> timeAccounts;
    /**
     * Number of years shown on each side of the current year; with 3 the year spinners list 7
     * years and index 3 is the current year.
     */
    private int yearRange=3;
    private void setupToolbar() {
        //*****************************************************************
        //This method sets up the toolbar for this activity
        //*****************************************************************

        try {

            // setSupportActionBar must run before getSupportActionBar, otherwise the returned
            // action bar would not belong to this toolbar.
            Toolbar toolbar = findViewById(ViewIds.toolbar);
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            setActionBarTitle(actionBar, getResources().getString(StringIds.reportFilterTitle));


            if (actionBar != null) {

                actionBar.setDisplayHomeAsUpEnabled(true);
                // Setting the home indicator first gives the toolbar the navigation icon that the
                // tinting below calls getNavigationIcon on.
                actionBar.setHomeAsUpIndicator(ContextCompat.getDrawable(getApplicationContext(), DrawableIds.homeIcon));

                // API level Q and later tint with BlendModeColorFilter; earlier levels use the
                // PorterDuff mode overload, both with SRC_ATOP in the primary colour.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    toolbar.getNavigationIcon().setColorFilter(new BlendModeColorFilter(ContextCompat.getColor(this, ColorIds.primary), BlendMode.SRC_ATOP));
                }else{
                    toolbar.getNavigationIcon().setColorFilter(getResources().getColor(ColorIds.primary), PorterDuff.Mode.SRC_ATOP);
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    toolbar.getOverflowIcon().setColorFilter(new BlendModeColorFilter(ContextCompat.getColor(this,ColorIds.primary), BlendMode.SRC_ATOP));
                }else{
                    toolbar.getOverflowIcon().setColorFilter(getResources().getColor(ColorIds.primary), PorterDuff.Mode.SRC_ATOP);
                }

            }

        } catch (Resources.NotFoundException e) {
            // Only a missing resource is caught here; the tinting calls sit inside the same try
            // block.
            e.printStackTrace();
        }

    }

    private void setActionBarTitle(ActionBar actionBar, String title) {
        //*****************************************************************
        //This method sets the title for the action bar
        //*****************************************************************

        if (actionBar != null) {

            try {

                // Wraps the title in a span so the text can be coloured black regardless of the
                // toolbar theme.
                SpannableString s = new SpannableString(title != null ? title : "");
                // The span covers the whole title from index 0 to its length, and
                // SPAN_INCLUSIVE_INCLUSIVE extends it to text inserted at either edge.
                s.setSpan(new ForegroundColorSpan(Color.BLACK), 0, title.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                actionBar.setTitle(s);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void populateRangeSpinner() {
        //*******************************************
        //This method populates the range spinner
        //*******************************************

        try {

            List<String> spinnerArray = new ArrayList<String>();
            // These labels are compared by text in the range spinner listener, so renaming one
            // also needs the equalsIgnoreCase checks there changed.
            spinnerArray.add("From-To");
            spinnerArray.add("Month");
            spinnerArray.add("Year");

            StringListAdapter dataAdapter = new StringListAdapter(this, ClsTimeReportFilterActivity.this, LayoutIds2.spinnerItem, spinnerArray);
            // Apply the adapter to the spinner
            rangeSpinner.setAdapter(dataAdapter);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void populatePeopleAccountSpinner() {
        //*******************************************
        //This method populates the people/account spinner
        //*******************************************

        try {

            List<String> spinnerArray = new ArrayList<String>();
            // Position 0 becomes type "people" and position 1 type "accounts" in applyFilter, so
            // the order of these two entries matters.
            spinnerArray.add("People");
            spinnerArray.add("Account");

            StringListAdapter dataAdapter = new StringListAdapter(this, ClsTimeReportFilterActivity.this, LayoutIds2.spinnerItem, spinnerArray);
            // Apply the adapter to the spinner
            peopleAccountSpinner.setAdapter(dataAdapter);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void populateMemberSpinner(ArrayList<Member> arrayList) {
        //*******************************************
        //This method populates the member spinner
        //*******************************************

        try {

            List<String> spinnerArray = new ArrayList<String>();
            // The header entry keeps position 0 from naming a member; applyFilter treats position
            // 0 as "none" and subtracts one from every other position.
            spinnerArray.add("Member");

            // A null list, as before the member load has finished, leaves the spinner with only
            // the header entry.
            if(arrayList!=null){
                for(Member member:arrayList){
                    spinnerArray.add(member.getName());
                }
            }

            StringListAdapter dataAdapter = new StringListAdapter(this, ClsTimeReportFilterActivity.this, LayoutIds2.spinnerItem, spinnerArray);
            // Apply the adapter to the spinner
            memberSpinner.setAdapter(dataAdapter);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void populateMonthSpinner() {
        //*******************************************
        //This method populates the month spinner
        //*******************************************

        try {

            // The month labels come from a string array resource; their position, not their text,
            // is what applyFilter reads.
            List<String> spinnerArray = Arrays.asList(getResources().getStringArray(LayoutIds.layoutId));

            StringListAdapter dataAdapter = new StringListAdapter(this, ClsTimeReportFilterActivity.this, LayoutIds2.spinnerItem, spinnerArray);
            // Apply the adapter to the spinner
            monthSpinner.setAdapter(dataAdapter);

            Calendar cal = Calendar.getInstance();
            // Calendar.MONTH is zero-based, matching the spinner position, so the current month is
            // preselected without any offset.
            int month = cal.get(Calendar.MONTH);

            monthSpinner.setSelection(month, true);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void populateAccountSpinner(ArrayList<TimeAccount> arrayList) {
        //*******************************************
        //This method populates the account spinner
        //*******************************************

        try {

            List<String> spinnerArray = new ArrayList<String>();
            // The header entry shifts every account name one position down, which applyFilter
            // undoes by reading timeAccounts.get(position-1).
            spinnerArray.add("Account");

            if(arrayList!=null){
                for(TimeAccount timeAccount:arrayList){
                    spinnerArray.add(timeAccount.getName());
                }
            }

            StringListAdapter dataAdapter = new StringListAdapter(this, ClsTimeReportFilterActivity.this, LayoutIds2.spinnerItem, spinnerArray);
            // Apply the adapter to the spinner
            accountSpinner.setAdapter(dataAdapter);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void populateYearSpinners(int range) {
        //*******************************************
        //This method populates the year spinners
        //*******************************************

        try {

            List<String> spinnerArray = new ArrayList<String>();
            Calendar cal = Calendar.getInstance();
            int year = cal.get(Calendar.YEAR);
            // For a current year Y and range 3 this gives Y-3 to Y+3, seven entries in ascending
            // order.
            int min = year - range;
            int max = year + range;

            for(int i=min; i<=max; i++){
                spinnerArray.add(String.valueOf(i));
            }

            StringListAdapter dataAdapter = new StringListAdapter(this, ClsTimeReportFilterActivity.this, LayoutIds2.spinnerItem, spinnerArray);
            yearSpinner.setAdapter(dataAdapter);

            // Each spinner gets its own adapter over the same year list, so the two spinners can
            // hold different selections.
            StringListAdapter dataAdapter2 = new StringListAdapter(this, ClsTimeReportFilterActivity.this, LayoutIds2.spinnerItem, spinnerArray);
            toYearSpinner.setAdapter(dataAdapter2);

            // Index range is the middle entry of the list, which is the current year; with range 3
            // that is index 3.
            yearSpinner.setSelection(range, true);
            toYearSpinner.setSelection(range, true);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void populateTypeSpinner() {
        //*******************************************
        //This method populates the type spinner
        //*******************************************

        try {

            List<String> spinnerArray = new ArrayList<String>();
            spinnerArray.add("Summary");
            spinnerArray.add("Details");

            StringListAdapter dataAdapter = new StringListAdapter(this, ClsTimeReportFilterActivity.this, LayoutIds2.spinnerItem, spinnerArray);
            // Apply the adapter to the spinner
            typeSpinner.setAdapter(dataAdapter);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void populateSpinners() {
        //Puts data into the spinners for this activity

        try{

            // Runs during onCreate after the API loads have been started; the account and member
            // spinners usually get a null list here and are filled again when the responses are
            // parsed.
            populateTypeSpinner();
            populateRangeSpinner();
            populatePeopleAccountSpinner();
            populateAccountSpinner(timeAccounts);
            populateMemberSpinner(members);
            populateMonthSpinner();
            populateYearSpinners(yearRange);

        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Starts an asynchronous request for time accounts; the response comes back through
     * onPostExecute on the main thread and is handed to parseTimeAccounts, which refills the
     * account spinner.
     */
    public synchronized void loadTimeAccounts(Context ctx, String recordcount, String sort, String sortby, String start, boolean truncate, boolean jsoncomma, String communityid) {
        //********************************************
        //This method starts the api data load process
        //********************************************

        ApiRequestTask task = new ApiRequestTask() {

            // AsyncTask calls onPostExecute on the main thread, so parseTimeAccounts can touch the
            // spinners directly; while onCreate is still running the callback waits until it
            // returns.
            @Override
            protected void onPostExecute(String response) {
                //Send any returned (json) data to another method for processing

                parseTimeAccounts(response, start, truncate);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        };



        //Determine which option we probably want to sort on
        String sortStatus = sort;

        // Maps the caller's sort label to the status sent to the API: the completed-status string
        // resource becomes "complete", "Deleted" becomes "inactive", and anything else is sent in
        // lower case, so "active" stays "active".
        if (sort != null && sort.length() > 0) {

            String completedStatus = ctx.getResources().getString(StringIds.completedStatus);

            if (sort.contentEquals(completedStatus)) {
                sortStatus = "complete";
            } else if (sort.contentEquals("Deleted")) {
                sortStatus = "inactive";
            } else {
                sortStatus = sort.toLowerCase();
            }

        } else {
            // A null or empty sort falls back to "Live", which is sent with its capital letter
            // here because this body is built without lowercasing.
            sortStatus = "Live";
        }

        //Run the AsyncTask with api endpoint, fields and sortby options and url and body details
        ApiEndpoint endPoint = ApiEndpoint.timeaccounts;

        // Runs on the shared thread pool so this request and the member request started beside it
        // can run in parallel rather than one after the other.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new ApiUrl(endPoint, "timeaccounts", AppUtils.displayName).buildUrl(), new ApiParams(endPoint).buildBody(recordcount, sortStatus, sortby, communityid));
    }

    /**
     * Same flow as loadTimeAccounts, but the response goes to parseMembers, which refills the
     * member spinner.
     */
    private synchronized void loadMembers(Context ctx, String recordcount, String sort, String sortby, String start, boolean truncate, String communityid) {
        //********************************************
        //This method starts the api data load process
        //********************************************

        ApiRequestTask task = new ApiRequestTask() {

            @Override
            protected void onPostExecute(String response) {
                //Send any returned (json) data to another method for processing

                parseMembers(response, start, truncate);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        };



        //Determine which option we probably want to sort on
        String sortStatus = sort;

        if (sort != null && sort.length() > 0) {

            String completedStatus = ctx.getResources().getString(StringIds.completedStatus);

            // Same mapping as in loadTimeAccounts: the completed-status resource becomes
            // "complete", "Deleted" becomes "inactive", and other labels are lowercased.
            if (sort.contentEquals(completedStatus)) {
                sortStatus = "complete";
            } else if (sort.contentEquals("Deleted")) {
                sortStatus = "inactive";
            } else {
                sortStatus = sort.toLowerCase();
            }

        } else {
            sortStatus = "Live";
        }

        //Run the AsyncTask with api endpoint, fields and sortby options and url and body details
        ApiEndpoint endPoint = ApiEndpoint.members;

        // Here both sortStatus and sortby are lowercased before the body is built, so an empty
        // sort is sent as "live" and sortby must not be null.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new ApiUrl(endPoint, "members", AppUtils.displayName).buildUrl(), new ApiParams(endPoint).buildBody(recordcount, sortStatus.toLowerCase(), sortby.toLowerCase(), communityid));
    }

    /**
     * Turns the members response into Member objects and refills the member spinner; a null
     * response leaves both the list and the spinner unchanged.
     */
    private synchronized void parseMembers(String jsonString, String sort, boolean truncate) {
        //******************************************
        //This method uses the returned json as input
        //******************************************

        try {

            if (jsonString != null) {
                //Convert the json string into an actual json object
                JSONObject jsonObj = new JSONObject(jsonString);
                //Find out if the expected results from the api call were found
                String statusString = jsonObj.optString("status");

                // The list is reset before the status is checked, so a response whose status is
                // not "1" still clears the old members and leaves the spinner with only its
                // header.
                members = new ArrayList<Member>();

                if (statusString.contentEquals("1")) {

                    //*****************************************************************************************************************************************************************************************************
                    //Build the records found
                    //*****************************************************************************************************************************************************************************************************

                    //Get the array of json associated with the data
                    JSONArray contactRecArray = jsonObj.optJSONArray("list");
                    // A missing or empty "list" array gives an empty members list rather than an
                    // error.
                    if (contactRecArray != null) {

                        if (contactRecArray.length() > 0) {

                            Member member = null;

                            //Go thru the array items and decompose the json into its data values
                            for (int pos = 0; pos < contactRecArray.length(); pos++) {
                                JSONObject record = contactRecArray.optJSONObject(pos);

                                // Entries that are not JSON objects are skipped, so members may
                                // hold fewer items than the array has entries.
                                if (record != null) {

                                    member = new Member();

                                    String id = record.optString("id");
                                    String name = record.optString("name");
                                    String membertype = record.optString("membertype");
                                    String onlinestatus= record.optString("onlinestatus");
                                    String datastatus = record.optString("datastatus");

                                    member.setId(id);
                                    member.setName(name);
                                    member.setMemberType(membertype);
                                    member.setOnlineStatus(onlinestatus);
                                    member.setDataStatus(datastatus);

                                    // The verify token combines the current timestamp with the
                                    // record's position in the array.
                                    String token = AppUtils.timestamp() + pos;
                                    member.setVerifyToken(token);
                                    member.setSentState(MessageStatus.sent.getCode());

                                    members.add(member);

                                }
                            }



                        }
                    }


                }

                // The spinner is rebuilt from the same list applyFilter later indexes into, which
                // keeps spinner position p pointing at members.get(p-1).
                populateMemberSpinner(members);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Turns the time accounts response into TimeAccount objects and refills the account spinner; a
     * null response leaves both untouched.
     */
    private synchronized void parseTimeAccounts(String jsonString, String sort, boolean truncate) {
        //******************************************
        //This method uses the returned json as input
        //******************************************

        try {

            if (jsonString != null) {
                //Convert the json string into an actual json object
                JSONObject jsonObj = new JSONObject(jsonString);
                //Find out if the expected results from the api call were found
                String statusString = jsonObj.optString("status");

                // Reset before the status check, so a failed status empties the account list and
                // the spinner falls back to its header entry.
                timeAccounts = new ArrayList<TimeAccount>();

                if (statusString.contentEquals("1")) {

                    //*****************************************************************************************************************************************************************************************************
                    //Build the records found
                    //*****************************************************************************************************************************************************************************************************

                    //Get the array of json associated with the data
                    JSONArray contactRecArray = jsonObj.optJSONArray("list");
                    if (contactRecArray != null) {

                        if (contactRecArray.length() > 0) {

                            TimeAccount timeAccount = null;

                            //Go thru the array items and decompose the json into its data values
                            for (int pos = 0; pos < contactRecArray.length(); pos++) {
                                JSONObject record = contactRecArray.optJSONObject(pos);

                                if (record != null) {

                                    timeAccount = new TimeAccount();

                                    String id = record.optString("id");
                                    String name = record.optString("name");
                                    String description = record.optString("description");
                                    String group = record.optString("group");
                                    String date = record.optString("date");
                                    String created = record.optString("created");
                                    String updated = record.optString("updated");
                                    String author = record.optString("author");
                                    String datastatus = record.optString("datastatus");

                                    timeAccount.setId(id);
                                    timeAccount.setName(name);
                                    timeAccount.setDescription(description);
                                    // The JSON "group" field is stored as the account type and
                                    // "author" as its owner.
                                    timeAccount.setType(group);
                                    timeAccount.setDate(date);
                                    timeAccount.setCreated(created);
                                    timeAccount.setUpdated(updated);
                                    timeAccount.setOwner(author);
                                    timeAccount.setStatus(datastatus);

                                    String token = AppUtils.timestamp() + pos;
                                    timeAccount.setVerify(token);
                                    timeAccount.setStatusCode(MessageStatus.sent.getCode());

                                    timeAccounts.add(timeAccount);

                                }
                            }



                        }
                    }


                }

                // Rebuilding the spinner from this list keeps each spinner position one greater
                // than the matching timeAccounts index.
                populateAccountSpinner(timeAccounts);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads the community id passed by the caller and starts both background loads with it.
     */
    private void loadIntentExtras() {
        //***************************************************************************************
        //This method processes extras data passed to this activity via an Intent
        //***************************************************************************************

        try {

            Intent i = getIntent();

            if (i != null) {

                // If the extra is absent this is null and is still passed to both loads.
                communityId = i.getStringExtra("com.synetra.community.time.reports.ClsTimeReportFilterActivity.EXTRA_REPORT_FILTER_ACTIVITY_COM_ID");

                // Arguments are recordcount "", sort "active", sortby "none" and start "Name"; the
                // callbacks pass start and truncate on to the parse methods.
                loadMembers(ClsTimeReportFilterActivity.this, "", "active", "none", "Name", false, communityId);
                loadTimeAccounts(ClsTimeReportFilterActivity.this, "", "active", "none", "Name", false, false, communityId);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes a one-based month and returns a "dd MMM yyyy" display string; for day 5, month 3 and
     * year Y it builds "5 3 Y", parses it and gives "05" followed by the default locale's short
     * name for March and Y.
     */
    private String toDisplayDate(int year, int month, int day){

        String inputPattern = "dd MM yyyy";
        String outputPattern = "dd MMM yyyy";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);

        // The month is expected one-based here because the "MM" input pattern reads 3 as March.
        String date = String.valueOf(day) + " " + String.valueOf(month ) + " " + String.valueOf(year);
        Date d;
        try {
            d = inputFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            d = null;
        }
        return outputFormat.format(d);
    }

    /**
     * Takes a one-based month and returns "yyyy-MM-dd"; for year Y, month 2 and day 28 the result
     * is Y-02-28.
     */
    private String toIsoDate(int year, int month, int day){

        String inputPattern = "dd MM yyyy";
        String outputPattern = "yyyy-MM-dd";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);

        String date = String.valueOf(day) + " " + String.valueOf(month) + " " + String.valueOf(year);
        Date d;
        try {
            d = inputFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            d = null;
        }
        return outputFormat.format(d);
    }

    /**
     * Parses a "dd MMM yyyy" display string written by toDisplayDate back into "yyyy-MM-dd"; both
     * use the default locale, so the month name must be in that locale's short form.
     */
    private String toIsoDateFromMonthName(String date){

        String inputPattern = "dd MMM yyyy";
        String outputPattern = "yyyy-MM-dd";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);

        Date d;
        try {
            d = inputFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            d = null;
        }

        return outputFormat.format(d);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //******************************************************************************************************
        //This method is called when this activity is first put into use
        //******************************************************************************************************

        super.onCreate(savedInstanceState);

        try {
            // requestWindowFeature has to be called before setContentView, so it stays at the top
            // of this sequence.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setStatusBarColor(this);
            hideKeyboard(this);

            // The layout must be set before bindViews looks up views, and bindViews must run
            // before setupToolbar, loadIntentExtras and populateSpinners, which all use the bound
            // fields.
            setContentView(LayoutIds2.activityLayout);
            bindViews();
            setupToolbar();
            loadIntentExtras();
            populateSpinners();

        } catch (Exception e) {
            e.printStackTrace();
        }

        //Establish what happens on a click of the fromDateLayout
        fromDateLayout.setOnClickListener(new View.OnClickListener() {

            //Show the date picked by the user in the From date field
            private void updateFromDate(final DatePicker view, final int selectedYear, final int selectedMonth, final int selectedDay) {

                // DatePicker months are zero-based while toDisplayDate expects one-based, hence
                // the +1; picking March gives month 2, which becomes 3.
                fromDateText.setText(toDisplayDate(selectedYear, selectedMonth + 1, selectedDay));

            }

            @Override
            public void onClick(View v) {

                try{

                    android.icu.util.Calendar mcurrentDate = android.icu.util.Calendar.getInstance();
                    int mDay = mcurrentDate.get(android.icu.util.Calendar.DAY_OF_MONTH);
                    int mMonth = mcurrentDate.get(android.icu.util.Calendar.MONTH);
                    int mYear = mcurrentDate.get(android.icu.util.Calendar.YEAR);

                    // The picker opens on today's date, read from the ICU calendar, and the lambda
                    // passes the chosen date to updateFromDate.
                    DatePickerDialog datePickerDialog = new DatePickerDialog(ClsTimeReportFilterActivity.this, StyleIds.datePickerStyle, (view, year, month, dayOfMonth) -> updateFromDate(view, year, month, dayOfMonth), mYear, mMonth, mDay);

                    //disable future dates
                    datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000);
                    // The dialog is built fresh on each click, so it always opens on the current
                    // date rather than the last date chosen.
                    datePickerDialog.show();

                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });

        try {

            //Establish what happens on a click of the toDateLayout
            toDateLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    try {

                        android.icu.util.Calendar mcurrentDate = android.icu.util.Calendar.getInstance();
                        int mDay = mcurrentDate.get(android.icu.util.Calendar.DAY_OF_MONTH);
                        int mMonth = mcurrentDate.get(android.icu.util.Calendar.MONTH);
                        int mYear = mcurrentDate.get(android.icu.util.Calendar.YEAR);

                        // Same flow as the From picker, but the chosen date is written straight
                        // into the To field.
                        DatePickerDialog datePickerDialog = new DatePickerDialog(ClsTimeReportFilterActivity.this, StyleIds.datePickerStyle, new DatePickerDialog.OnDateSetListener(){
                            public void onDateSet(DatePicker view, int year, int month, int day) {
                                // The +1 turns the picker's zero-based month into the one-based
                                // month toDisplayDate expects.
                                toDateText.setText(toDisplayDate(year, month + 1, day));
                            }
                        }, mYear, mMonth, mDay);

                        //disable future dates
                        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000);

                        datePickerDialog.show();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        //Establish what happens on an item selection of the typeSpinner
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                //If position is 0 'Summary', else 'Details' selected
                if((int)position==0) {

                    // Summary hides the detail options and shows the summary options; any other
                    // position is treated as Details.
                    detailsLayout.setVisibility(View.GONE);
                    summaryLayout.setVisibility(View.VISIBLE);

                } else {

                    detailsLayout.setVisibility(View.VISIBLE);

                    summaryLayout.setVisibility(View.GONE);

                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
                // Another interface callback
            }
        });

        //Establish what happens on an item selection of the rangeSpinner
        rangeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Matches the selected label case-insensitively, so it depends on the text added
                // in populateRangeSpinner, not on the position.
                String selection = rangeSpinner.getSelectedItem().toString();

                if (selection.equalsIgnoreCase("From-To")){

                    fromToLayout.setVisibility(View.VISIBLE);

                    monthLayout.setVisibility(View.GONE);
                    yearLayout.setVisibility(View.GONE);

                } else if (selection.equalsIgnoreCase("Month")) {

                    monthLayout.setVisibility(View.VISIBLE);

                    fromToLayout.setVisibility(View.GONE);
                    yearLayout.setVisibility(View.GONE);

                } else {

                    // Any label other than From-To or Month, in practice Year, shows the year
                    // layout.
                    yearLayout.setVisibility(View.VISIBLE);

                    fromToLayout.setVisibility(View.GONE);
                    monthLayout.setVisibility(View.GONE);

                }

            }

            public void onNothingSelected(AdapterView<?> parent) {
                // Another interface callback
            }
        });


    }

    /**
     * Clearing the translucent-status flag and adding the draws-system-bar-backgrounds flag are
     * needed for the window to paint the status bar colour set afterwards.
     */
    public void setStatusBarColor(Activity act) {

        try {

            // The window is this activity's own, while act is used only to resolve the colour.
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(act, ColorIds.primary));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the soft keyboard if it is open and a view has focus; with no focused view nothing is
     * hidden.
     */
    public void hideKeyboard(Activity act) {
        //function to hide keyboard initially when list loads

        try {
            View view;
            InputMethodManager imm;

            imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
            // isAcceptingText is true when an editor is connected to the input method, used here
            // as the sign that the keyboard is showing.
            if (imm.isAcceptingText()) { // verify if the soft keyboard is open
                view = act.getCurrentFocus();
                if (view != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 2);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up every view the activity uses and stores it in its field; a failed lookup leaves
     * fields null and is not reported.
     */
    public void bindViews(){
        // Bind views
        try{

            typeSpinner = findViewById(ViewIds.typeSpinner);
            rangeSpinner = findViewById(ViewIds.rangeSpinner);
            peopleAccountSpinner = findViewById(ViewIds.peopleAccountSpinner);
            accountSpinner = findViewById(ViewIds.accountSpinner);
            memberSpinner = findViewById(ViewIds.memberSpinner);
            monthSpinner = findViewById(ViewIds.monthSpinner);
            yearSpinner = findViewById(ViewIds.yearSpinner);
            fromToLayout = findViewById(ViewIds.fromToLayout);
            monthLayout = findViewById(ViewIds.monthLayout);
            yearLayout = findViewById(ViewIds.yearLayout);
            summaryLayout = findViewById(ViewIds.summaryLayout);
            detailsLayout = findViewById(ViewIds.detailsLayout);
            fromDateLayout = findViewById(ViewIds.fromDateLayout);
            toDateLayout = findViewById(ViewIds.toDateLayout);
            toDateText = findViewById(ViewIds.toDateText);
            fromDateText = findViewById(ViewIds.fromDateText);
            toYearSpinner = findViewById(ViewIds.toYearSpinner);

        }catch(Exception e) {

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //*********************************************************************************
        //This method is called when the screen menu is rendered for this activity
        //*********************************************************************************

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(MiscIds.reportFilterMenu, menu);
        // The menu loaded here holds the item whose id onOptionsItemSelected compares with
        // ViewIds.applyFilter.
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Packs the filter values into an Intent under fixed extra keys, sets it as an OK result and
     * closes the screen, so the caller must read the same key strings.
     */
    private void returnResult(String apiName, String type, String from, String to, String person, String account) {

        try {

            Intent i = new Intent();

            i.putExtra("com.synetra.community.time.reports.ClsTimeReportFilterActivity.EXTRA_REPORT_FILTER_ACTIVITY_APINAME", apiName);
            i.putExtra("com.synetra.community.time.reports.ClsTimeReportFilterActivity.EXTRA_REPORT_FILTER_ACTIVITY_TYPE", type);
            i.putExtra("com.synetra.community.time.reports.ClsTimeReportFilterActivity.EXTRA_REPORT_FILTER_ACTIVITY_FROM", from);
            i.putExtra("com.synetra.community.time.reports.ClsTimeReportFilterActivity.EXTRA_REPORT_FILTER_ACTIVITY_TO", to);
            i.putExtra("com.synetra.community.time.reports.ClsTimeReportFilterActivity.EXTRA_REPORT_FILTER_ACTIVITY_PERSON", person);
            i.putExtra("com.synetra.community.time.reports.ClsTimeReportFilterActivity.EXTRA_REPORT_FILTER_ACTIVITY_ACCOUNT", account);

            //Return result to entity that called the screens
            setResult(Activity.RESULT_OK, i);

            // finish runs only after setResult, so the caller receives this Intent when the
            // activity closes.
            finish();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the current selections and turns them into the values returned to the caller; any
     * exception keeps the values set so far and the result is still returned.
     */
    private void applyFilter(){

        // Defaults: "summary" for the API, empty type and dates, and "none" for person and
        // account, which is what the caller gets for anything not selected.
        String apiName ="summary";
        String type="";
        String from="";
        String to="";
        String person="none";
        String account="none";

        try{

            if(typeSpinner!=null){

                int typeSpinnerPos = typeSpinner.getSelectedItemPosition();

                // Summary sets only type; person and account stay "none".
                if(typeSpinnerPos==0){

                    apiName = "summary";

                    if(peopleAccountSpinner!=null){
                        int peopleAccountSpinnerPos = peopleAccountSpinner.getSelectedItemPosition();
                        // Position 0 gives "people", 1 gives "accounts", and any other position,
                        // such as none selected, gives an empty type.
                        if(peopleAccountSpinnerPos==0){
                            type = "people";
                        } else if(peopleAccountSpinnerPos==1){
                            type = "accounts";
                        }else{
                            type="";
                        }
                    }else{
                        type ="";
                    }

                }else if(typeSpinnerPos==1){

                    // Details leaves type empty and reads person and account ids instead.
                    apiName = "detail";

                    if(memberSpinner!=null){
                        int memberSpinnerPos = memberSpinner.getSelectedItemPosition();
                        // Position 0 is the header, and a position past the list size, as when the
                        // list was rebuilt after the spinner was filled, falls back to "none";
                        // position 2 picks members.get(1).
                        if((members!=null)&&(memberSpinnerPos>0)&&(memberSpinnerPos<=members.size())){
                            Member timeMember = members.get(memberSpinnerPos-1);
                            person=timeMember.getId();
                        }else{
                            person ="none";
                        }
                    }else{
                        person ="none";
                    }

                    if(accountSpinner!=null){
                        int accountSpinnerPos = accountSpinner.getSelectedItemPosition();
                        // Same bounds check as for members; when it fails account keeps its
                        // default "none".
                        if((timeAccounts!=null)&&(accountSpinnerPos>0)&&(accountSpinnerPos<=timeAccounts.size())){
                            TimeAccount timeAccount = timeAccounts.get(accountSpinnerPos-1);
                            account=timeAccount.getId();
                        }
                    }

                }

                //The date range is only read for the Summary and Details types
                if((typeSpinnerPos==0 || typeSpinnerPos==1) && rangeSpinner!=null){

                    // The range position is read, not its label: 0 is From-To, 1 is Month and 2 is
                    // Year.
                    int rangeSpinnerPos = rangeSpinner.getSelectedItemPosition();

                    if(rangeSpinnerPos==0){

                        //Grab the From date
                        String selectedFromDate = fromDateText.getText().toString().trim();
                        //Work out the toDate
                        String selectedToDate = toDateText.getText().toString().trim();

                        // An empty From field sends an empty from date instead of trying to parse
                        // it.
                        if(selectedFromDate.length()>0){
                            from = toIsoDateFromMonthName(selectedFromDate);
                        }else{
                            from="";
                        }

                        if(selectedToDate.length()>0){
                            to = toIsoDateFromMonthName(selectedToDate);
                        }else{
                            to="";
                        }

                    }else if(rangeSpinnerPos==1){

                        // The month position is zero-based; with position 1 and year Y,
                        // calendar.set(Y, 1, 1) points at February and getActualMaximum gives 28
                        // or 29.
                        int month = monthSpinner.getSelectedItemPosition();
                        String year = (String)yearSpinner.getSelectedItem();

                        Calendar calendar = Calendar.getInstance();
                        // Setting day 1 keeps the date valid for every month before the last day
                        // of that month is read.
                        calendar.set(Integer.parseInt(year ), month, 1);
                        int lastDay = calendar.getActualMaximum(Calendar.DATE);

                        // The +1 turns the zero-based position into the one-based month toIsoDate
                        // expects, so position 1 and year Y give Y-02-01 to Y-02-28 or Y-02-29.
                        from = toIsoDate(Integer.parseInt(year), month + 1, 1);
                        to = toIsoDate(Integer.parseInt(year), month + 1, lastDay);

                    }else if(rangeSpinnerPos==2){

                        // The whole selected year is covered: year Y gives from Y-01-01 and to
                        // Y-12-31.
                        String year = (String)yearSpinner.getSelectedItem();
                        from = toIsoDate(Integer.parseInt(year), 1, 1);
                        to = toIsoDate(Integer.parseInt(year), 12, 31);
                    }

                }

            }
        }catch(Exception e){

            e.printStackTrace();

        }

        // Called outside the try, so the screen returns a result and closes even when reading a
        // spinner or date failed.
        returnResult(apiName, type, from, to, person, account);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //*********************************************************************************
        //This method is called when an item in the screen menu is selected
        //*********************************************************************************

        int id = item.getItemId();

        // The apply item returns the filter and closes the activity through returnResult.
        if(id== ViewIds.applyFilter){
            applyFilter();
        } else if (id == android.R.id.home) {
            // The toolbar's up arrow behaves like the back button, closing the screen without
            // setting a result here.
            onBackPressed();

        }

        // Each handled item still falls through to the superclass, which returns false for ids it
        // does not handle itself.
        return super.onOptionsItemSelected(item);
    }


}
