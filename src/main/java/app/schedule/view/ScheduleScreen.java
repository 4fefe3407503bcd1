/*
 * Drives a month-by-month schedule screen. It inflates a layout, wires month and year spinners,
 * arrow buttons, a filter label and an add button, and hands calendar drawing, saving and styling
 * to a presenter. Spinner selections (also set by the arrows and swipes) and filter changes lead
 * to loadMonthData, which builds a month code and passes it, with the status, reference, member
 * type and group held in LibraryUtils, to the LoadCallback. rootView must be set by createListView
 * or createItemView before onStart, because findViews reads every widget from it. Details open
 * either inline in a detail container or as a separate activity, as chosen in configure.
 */
package app.schedule.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.resourceids.IdResources;
import app.resourceids.LayoutIds;
import app.resourceids.StringIds;
import app.schedule.list.SchedulePresenter;
import app.schedule.model.ActivityKind;
import app.schedule.model.EditAction;
import app.schedule.contract.ScheduleView;
import app.schedule.contract.SchedulePresenterContract;
import app.schedule.presenter.SchedulePresenterImpl;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pelvitec.schedule.library.CalendarMonthView;
import com.pelvitec.schedule.library.LibraryUtils;
import com.pelvitec.schedule.library.Schedule;
import com.pelvitec.schedule.library.SlideAnimations;
import com.pelvitec.schedule.library.StringListAdapter;
import com.pelvitec.schedule.scheduleDetails.view.ClsSchDetailsActivity;
import com.pelvitec.schedule.scheduleDetails.view.ScheduleDetailsView;
import com.pelvitec.schedule.scheduleList.library.ClsSchAddEditActivity;
import com.pelvitec.schedule.scheduleList.library.EntryForm;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ScheduleScreen implements ScheduleView, CalendarMonthView.CalendarListener, EntryForm.FormListener, ScheduleDetailsView.OnDetailsCloseListener {

    /**
     * Only stores references: the given presenter becomes viewCallback, while the contract
     * presenter field stays null until initPresenter runs, and every view field stays null until
     * findViews.
     */
    public ScheduleScreen(Activity activity, Context context, SchedulePresenter presenter, LoadCallback callback) {
        this.context = context;
        this.activity = activity;
        this.viewCallback = presenter;
        this.loadCallback = callback;
    }

    /**
     * Takes a month code such as "0324" for March 2024, from currentMonthCode or formatMonthCode,
     * plus the status filter, a page number ("1" in every call here) and a flag that is true only
     * when reloadCurrentMonth makes the call.
     */
    public interface LoadCallback {
        void load(String month, String filter, String pageNumber, boolean showPicker, String reference, String memberType, String group);
    }
    // Config flags
    private boolean fabEnabled;
    /**
     * When true, openDetails starts a separate details activity; when false it builds a
     * ScheduleDetailsView inside detailContainer.
     */
    private boolean useActivityDetails;
    /**
     * Passed to the presenter when drawing the calendar and to both kinds of details view.
     */
    private boolean swipeAvailable;

    /**
     * Holds one calendar month view at a time; showCalendarView clears it before adding the next.
     */
    LinearLayout cardContainer;
    public RelativeLayout listContainer;
    public LinearLayout messageContainer;
    public LinearLayout detailContainer;
    Spinner monthSpinner;
    Spinner yearSpinner;
    private TextView filterLabel;
    ImageView prevArrow;
    ImageView nextArrow;
    FloatingActionButton addButton;

    // Core state
    private EntryForm addEditView;
    /**
     * Stays false until the year spinner's first selection callback. That callback and any month
     * callback before it do not load, so filling the spinners does not start a load. After that,
     * every month or year selection reloads.
     */
    boolean spinnersReady;
    /**
     * Replaced by each call to createListView or createItemView; findViews looks up all widgets
     * from whichever layout was inflated last.
     */
    View rootView;

    @Override
    public void onTitleBound(TextView textView) {
        if(viewCallback != null) viewCallback.applyLabelStyle(textView);
    }

    /**
     * Undoes showDetailsView: shows the list, drops the inline details view by removing its
     * children and hiding its container, then asks viewCallback to refresh the data.
     */
    public void showListView(){
        try {

            // Show the main list
            if (listContainer != null) {

                listContainer.setVisibility(View.VISIBLE);
            }

            // Remove detail screen
            if (detailContainer != null) {

                detailContainer.removeAllViews();
                detailContainer.setVisibility(View.GONE);
            }

            try {
                if (viewCallback != null) {

                    viewCallback.notifyDataChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    public ArrayList<com.pelvitec.schedule.library.Schedule> items;
    /**
     * The add button is switched on only when asked for and LibraryUtils.defaultGroup is not
     * "none". Otherwise fabEnabled keeps its earlier value, false by default. setListeners
     * attaches the add listener only if fabEnabled is already true, so this is meant to run before
     * onStart.
     */
    public void configure(boolean fab, boolean useDetails, boolean swipeAva) {
        if(fab && !LibraryUtils.defaultGroup.contentEquals("none")) this.fabEnabled = fab;
        this.useActivityDetails = useDetails;
        this.swipeAvailable = swipeAva;
    }

    public ScheduleDetailsView detailsView;
    public View detailsRootView;

    /**
     * Keeps the list that showCalendarView later counts, optionally rebuilds the month and year
     * pickers (initView before showPicker), then asks the presenter to draw the calendar for the
     * current monthIndex and yearValue. While presenter is still null, nothing is drawn.
     */
    public void setItems(ArrayList<Schedule> schedules, boolean showPicker) {
        try {
            this.items = schedules;

            if(showPicker) {
                if(presenter != null) presenter.initView(activity, context);
                if(presenter != null) presenter.showPicker(activity, context);
            }

            if(presenter != null) presenter.showCalendar(activity, context,this,items,monthIndex,yearValue, swipeAvailable);
        }
        catch (Exception ex){ex.printStackTrace();}
    }

    @Override
    public void applyTextTheme(TextView textView) {
        if(viewCallback != null) viewCallback.themeTextView(textView);
    }

    /**
     * Empty hook; showCalendarView calls it with items.size() after each calendar is placed.
     */
    public void onItemCountChanged(int itemCount) {
    }

    /**
     * If the entry sheet is open, closing it is the only effect. Otherwise the screen returns to
     * the list with the add button and refreshes the data.
     */
    @Override
    public void onFinish() {
        if (actionDialog != null && actionDialog.isShowing()) actionDialog.dismiss();
        else resetContent();
    }

    @Override
    public void onCancel() {
        try { if(viewCallback != null) viewCallback.setRefreshing(false); } // refresh false
        catch (Exception ex) {ex.printStackTrace();}
    }

    /**
     * Called by openDetails before the inline details view is added. It hides the list and asks
     * viewCallback to hide the empty-state view.
     */
    public void showDetailsView(){

        try {
            // Hide the main list
            if (listContainer != null) {

                listContainer.setVisibility(View.GONE);
            }

            // Show detail screen
            if (detailContainer != null) {

                detailContainer.setVisibility(View.VISIBLE);
            }

            try {

                if (viewCallback != null) {

                    //hide empty view
                    viewCallback.hideEmptyState();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }



    Activity activity;
    Context context;

    private ScheduleScreen.LoadCallback loadCallback;
    /**
     * The presenter passed to the constructor. It is used for theming, images, saving, refresh
     * state and data-change notices, and it is wrapped by the contract presenter.
     */
    private SchedulePresenter viewCallback;
    /**
     * Built by initPresenter and null before createListView or createItemView runs, which is why
     * the uses here check it for null.
     */
    private SchedulePresenterContract presenter;
    private BottomSheetDialog filterDialog;

    /**
     * The four option flags start true and are never changed here, so all four filter buttons are
     * shown. showFilterDialog hides a button whose flag is false.
     */
    private boolean showAllOption = true;
    private boolean showScheduledOption = true;
    private boolean showCompleteOption = true;
    private boolean showOutstandingOption = true;
    /**
     * The month view most recently placed into cardContainer.
     */
    public CalendarMonthView currentItem;

    /**
     * The entry sheet from showEntrySheet; onFinish checks whether it is showing to choose between
     * closing it and resetting the list.
     */
    private BottomSheetDialog actionDialog;
    private View dialogView;
    /**
     * Set by showMonths; its size sets where next and previous navigation wraps between years.
     */
    List<String> monthLabels;
    List<String> yearLabels;

    /**
     * Zero-based position in monthLabels, also passed to the presenter when drawing the calendar.
     */
    public int monthIndex;
    /**
     * Position in yearLabels, not the year itself; the numeric year is kept in yearValue.
     */
    public int yearIndex;
    /**
     * The numeric year, set by showYears or parsed from the year spinner's label.
     */
    public int yearValue;

    private SlideAnimations animations;
    /**
     * Set by the arrows and swipes, then read and cleared by showCalendarView, so only the first
     * redraw after a navigation slides in.
     */
    private boolean animateNext = false;
    private boolean animatePrevious = false;
    /**
     * Slide-in length in milliseconds.
     */
    private final int animationDuration = 300;

    View.OnClickListener prevClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showPreviousMonth();
        }
    };

    View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showNextMonth();
        }
    };

    /**
     * The month change shows up through spinner selection: setSelection fires the spinner
     * listeners, which do the load. With twelve month labels, at monthIndex 11 the month wraps to
     * 0 and yearIndex rises by one. At the last month of the last year it returns without
     * selecting anything.
     */
    private void showNextMonth() {
        try {
            animateNext = true;
            animatePrevious = false;

            // Past the last month, continue at the first month of the next year unless no later
            // year exists.
            if (monthIndex == monthLabels.size() - 1) {
                if (yearIndex == yearLabels.size() - 1) return;
                monthIndex = 0;
                yearIndex++;
                monthSpinner.setSelection(0);
                yearSpinner.setSelection(yearIndex);
            } else {
                monthIndex++;
                monthSpinner.setSelection(monthIndex);
            }
        }
        catch (Exception ex){ex.printStackTrace();}
    }

    /**
     * Mirror of showNextMonth: with twelve labels, from monthIndex 0 it moves to 11 in the
     * previous year. At the first month of the first year it returns early.
     */
    private void showPreviousMonth() {
        try {
            animateNext = false;
            animatePrevious = true;

            if (monthIndex == 0) {
                if (yearIndex == 0) return;
                monthIndex = monthLabels.size() - 1;
                yearIndex--;
                monthSpinner.setSelection(monthIndex);
                yearSpinner.setSelection(yearIndex);
            } else {
                monthIndex--;
                monthSpinner.setSelection(monthIndex);
            }
        }
        catch (Exception ex){ex.printStackTrace();}
    }

    /**
     * Records the position. Once spinnersReady is set, it reloads using this month label and the
     * year label at the current yearIndex. loadMonthData joins them as "Mar 2024", which
     * formatMonthCode turns into "0324"; a label it cannot parse is passed on as the joined text.
     */
    AdapterView.OnItemSelectedListener monthSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            try {
                monthIndex = pos;
                if (spinnersReady)
                    loadMonthData(activity, context, monthSpinner.getItemAtPosition(pos).toString(), yearSpinner.getItemAtPosition(yearIndex).toString());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };


    /**
     * Updates both the position and the numeric year. Integer.parseInt needs a numeric label; a
     * non-numeric one throws, is caught, and leaves spinnersReady unchanged. The load uses the old
     * yearIndex nowhere, since it reads the label at pos.
     */
    AdapterView.OnItemSelectedListener yearSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            try {
                yearIndex = pos;
                yearValue = Integer.parseInt(yearSpinner.getItemAtPosition(pos).toString());
                if (spinnersReady)
                    loadMonthData(activity, context, monthSpinner.getItemAtPosition(monthIndex).toString(), yearSpinner.getItemAtPosition(pos).toString());
                // Arms loading only after this first selection has been handled, so the first
                // callback never reloads.
                spinnersReady = true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Debounced so that quick repeated taps open at most one add screen.
     */
    private View.OnClickListener addClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (isClickAllowed()) {
                startAddActivity();
            }
        }
    };

    /**
     * Starts at the time of construction, so a click within one second of creating this object is
     * rejected.
     */
    private long lastClickTime = System.currentTimeMillis();
    private final long clickDebounceMs = 1000; // 1 second

    /**
     * The add button, filter label and schedule taps share this one timestamp, so an accepted tap
     * on any of them blocks the others for a second. Example: a tap at 5000 ms passes and stores
     * 5000; one at 5600 is rejected (600 < 1000) without updating the time; one at 6000 passes.
     */
    private boolean isClickAllowed() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < clickDebounceMs) {
            return false;
        }
        lastClickTime = now;
        return true;
    }

    /**
     * If rootView is null, the first lookup throws, the exception is printed, and every widget
     * field stays null.
     */
    private void findViews(){
        try {
            addButton = rootView.findViewById(IdResources.schAddButton);
            cardContainer = rootView.findViewById(IdResources.schCardContainer);
            monthSpinner = rootView.findViewById(IdResources.schMonthSpinner);
            yearSpinner = rootView.findViewById(IdResources.schYearSpinner);
            prevArrow = rootView.findViewById(IdResources.schPrevArrow);
            nextArrow = rootView.findViewById(IdResources.schNextArrow);
            listContainer = rootView.findViewById(IdResources.schListContainer);
            messageContainer = rootView.findViewById(IdResources.schMessageContainer);
            detailContainer = rootView.findViewById(IdResources.schDetailContainer);
            filterLabel = rootView.findViewById(IdResources.schFilterLabel);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * The add listener is attached here only when fabEnabled is already true; setFabEnabled(true)
     * attaches it later. A null widget throws and skips the listeners after it.
     */
    private void setListeners(){
        try {
            if(fabEnabled) addButton.setOnClickListener(addClickListener);
            monthSpinner.setOnItemSelectedListener(monthSelectedListener);
            yearSpinner.setOnItemSelectedListener(yearSelectedListener);
            prevArrow.setOnClickListener(prevClickListener);
            nextArrow.setOnClickListener(nextClickListener);

            filterLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isClickAllowed()) {
                        showFilterDialog();
                    }
                }
            });
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Maps a filter name to its label. Unknown names leave the text as it was, and a null name
     * makes the string switch throw a NullPointerException. "draft" has a label here but no button
     * in the filter sheet.
     */
    private void updateFilterLabel(String filter) {


        switch (filter) {
            case "scheduled": filterLabel.setText(context.getResources().getString(StringIds.statusScheduled)); break;
            case "draft": filterLabel.setText(context.getResources().getString(StringIds.statusDraft)); break;
            case "complete": filterLabel.setText(context.getResources().getString(StringIds.statusComplete)); break;
            case "outstanding": filterLabel.setText(context.getResources().getString(StringIds.statusOutstanding)); break;
            case "all": filterLabel.setText(context.getResources().getString(StringIds.statusAll)); break;
            default: break;
        }


    }
    /**
     * The filter is stored in the shared LibraryUtils.scheduledStatus before reloading, because
     * loadMonthData reads it from there. The reload keeps the month and year the spinners show
     * now.
     */
    private void onFilterSelected(String filter) {
        try {
            LibraryUtils.scheduledStatus = filter;
            updateFilterLabel(filter);
            loadMonthData(activity, context, monthSpinner.getItemAtPosition(monthIndex).toString(), yearSpinner.getItemAtPosition(yearIndex).toString());
        }
        catch (Exception ex){ex.printStackTrace();}
    }

    /**
     * Both arrows go through viewCallback.loadAvatar with the key "default"; without viewCallback
     * the arrows are left as inflated.
     */
    private void applyThemeToArrows() {
        try {
            if (viewCallback != null) {
                viewCallback.loadAvatar("default", prevArrow);
                viewCallback.loadAvatar("default", nextArrow);
            }
        }
        catch (Exception ex){ex.printStackTrace();}
    }

    /**
     * Brings the list to the front, hides the message area, syncs the filter label with the shared
     * status, and sets the add button from fabEnabled.
     */
    private void showList() {
        try {
            listContainer.setVisibility(View.VISIBLE);
            messageContainer.setVisibility(View.GONE);
            updateFilterLabel(LibraryUtils.scheduledStatus);
            if(fabEnabled) addButton.show(); else addButton.hide();
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void loadImage(String imageUrl, ImageView imageView) {
        try {
            if(viewCallback != null) {
                viewCallback.loadImage(imageUrl, imageView);
            }
        }
        catch (Exception ex){ex.printStackTrace();}
    }

    /**
     * Turns activityType into an action name. The add code gives "newactivity" and the edit code
     * "editactivity"; any other value also gives "newactivity", since that is the starting value.
     * The form fields go through in order, with the status fixed to "Active" and the activity id
     * last.
     */
    @Override
    public void onSave(
            String activId,

            String name,
            String description,
            String commentDate,
            String commentDay,
            String commentMonth,
            String hour,
            String minute,
            String endHour,
            String endMinute,
            String completeDate,
            String completeTime,
            String category,
            String assetCode,
            String location,
            String reference,
            String refItemId,
            int activityType,
            long lastUpdatedTs,
            String imagePath,
            int position)
    {


        try {
            int code = EditAction.add.getCode();
            String prop = "newactivity";

            if(activityType == code){
                //adding new one.
                prop = "newactivity";
            } else if (activityType == EditAction.edit.getCode()){
                prop = "editactivity";
            }

            if(viewCallback != null) viewCallback.saveSchedule(

            prop,
            name,
            description,
            commentDate,
            commentDay,
            commentMonth,
            hour,
            minute,
            endHour,
            endMinute,
            completeDate,
            completeTime,
            category,
            assetCode,
            location,
            reference,
            refItemId,
            activityType,
            lastUpdatedTs,
            imagePath,
            position,
            "Active",
            activId);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the id swap straight to viewCallback.
     */
    @Override
    public void replaceItemId(String oldId, String newId) {
        if (viewCallback != null) viewCallback.replaceItemId(oldId, newId);
    }

    /**
     * Deleting only turns off editing through viewCallback here; no list change happens in this
     * class.
     */
    @Override
    public void onDelete() {
        try {
            if(viewCallback != null) viewCallback.setEditable(false);
        }
        catch (Exception ex){ex.printStackTrace();}
    }

    /**
     * Builds a fresh presenter around this screen and the given one on each call, replacing any
     * earlier instance.
     */
    private void initPresenter(SchedulePresenter presenter) {
        this.presenter = new SchedulePresenterImpl(this, presenter);
    }

    @Override
    public void setThemeColorToView(View view) {
        if(viewCallback != null) viewCallback.themeView(view);
    }

    /**
     * Order matters: widgets must be found before showList, theming and listeners dereference
     * them. configure should already have run, because showList and setListeners read fabEnabled.
     */
    @Override
    public void onStart() {
        findViews();
        showList();
        applyThemeToArrows();
        setListeners();
    }

    /**
     * Hides the add button while not idle and shows it again only if fabEnabled, so idle changes
     * never bring back a disabled button.
     */
    @Override
    public void onIdleChanged(boolean isIdle) {
        try {
            if (isIdle) {
                if(fabEnabled) addButton.show();
            } else {
                if(addButton.isShown()) addButton.hide();
            }
        }
        catch (Exception ex){ex.printStackTrace();}
    }

    /**
     * Taps are ignored before a presenter exists and within the shared one-second debounce.
     */
    @Override
    public void onScheduleSelected(View view, int index, Schedule item) {
        try {
            if (presenter != null && isClickAllowed()) {
                presenter.showItem(index, item);
            }
        }
        catch (Exception ex){ex.printStackTrace();}
    }

    /**
     * setSelection may fire monthSelectedListener, which loads only once spinnersReady is true.
     * monthIndex is set first, so the index matches even if no callback follows.
     */
    @Override
    public void showMonths(List<String> months, int selectedIndex) {
        try {
            monthLabels = months;
            monthIndex = selectedIndex;
            StringListAdapter monthAdapter = new StringListAdapter(activity, context, LayoutIds.spinnerItem, months);
            monthSpinner.setAdapter(monthAdapter);
            monthSpinner.setSelection(monthIndex);
        }
        catch (Exception ex){ex.printStackTrace();}
    }
    /**
     * selectedYear is the numeric year and selectedIndex its position in years. While
     * spinnersReady is false, the resulting selection callback only arms it.
     */
    @Override
    public void showYears(List<String> years, int selectedYear, int selectedIndex) {
        try {
            yearLabels = years;
            yearValue = selectedYear;
            yearIndex = selectedIndex;
            StringListAdapter yearAdapter = new StringListAdapter(activity, context, LayoutIds.spinnerItem, years);
            yearSpinner.setAdapter(yearAdapter);
            yearSpinner.setSelection(selectedIndex);
        }
        catch (Exception ex){ex.printStackTrace();}
    }

    /**
     * The rootView parameter is the month view's own layout and hides the field of the same name.
     * The side margins are raw pixels. items must already be set, as setItems and createListView
     * do; otherwise items.size() throws and the catch skips the animation and the flag reset.
     */
    @Override
    public void showCalendarView(View rootView, CalendarMonthView monthView) {
        try {
            currentItem = monthView;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = 2;
            params.rightMargin = 2;
            cardContainer.setVisibility(View.VISIBLE);
            cardContainer.removeAllViews();
            cardContainer.addView(rootView, params);

            onItemCountChanged(items.size());

            // Only one slide direction applies. Clearing both flags afterwards makes later
            // redraws, such as after a filter change, appear without a slide.
            if (cardContainer != null) {
                if (animations == null) animations = new SlideAnimations();
                if (animateNext) cardContainer.setAnimation(animations.createSlideInFromRight(animationDuration));
                else if (animatePrevious) cardContainer.setAnimation(animations.createSlideInFromLeft(animationDuration));
            }

            animateNext = false;
            animatePrevious = false;
        }
        catch (Exception ex){ex.printStackTrace();}
    }

    /**
     * The entry sheet opens only when a default group other than "none" is set; otherwise day taps
     * do nothing.
     */
    @Override
    public void onDayTouched(View view, int index, int year, int month, int day) {
        if(!LibraryUtils.defaultGroup.contentEquals("none")) showEntrySheet(year, month, day);
    }

    /**
     * true moves forward one month, false moves back one, through the same wrapping rules as the
     * arrows.
     */
    @Override
    public void onDragChanged(boolean b) {
        if (b) showNextMonth();
        else showPreviousMonth();
    }

    /**
     * Builds a new form and sheet on every call. Year, month and day go in as unpadded strings, so
     * 2024, 3, 7 become "2024", "3", "7". Tapping outside does not close it.
     */
    public void showEntrySheet(int year, int month, int day) {
        try {
            actionDialog = new BottomSheetDialog(context);
            addEditView = new EntryForm(context, activity, this, String.valueOf(year), String.valueOf(month), String.valueOf(day));
            dialogView = addEditView.inflateView(context, null, null, true, true);
            actionDialog.setContentView(dialogView);
            actionDialog.setCanceledOnTouchOutside(false);
            actionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                }
            });
            actionDialog.show();

            // The sheet frame is looked up after show(); its behavior is forced to fully expanded.
            FrameLayout sheet = actionDialog.findViewById(IdResources.bottomSheet);

            final BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(sheet);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            // A drag snaps the sheet back to expanded, so it cannot be pulled partly down; if it
            // still reaches hidden or collapsed, the dialog is dismissed.
            behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(View view, int i) {
                    try {
                        if (i == BottomSheetBehavior.STATE_DRAGGING) {
                            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        } else if (i == BottomSheetBehavior.STATE_HIDDEN || i == BottomSheetBehavior.STATE_COLLAPSED) {
                            actionDialog.dismiss();
                        }
                    }
                    catch (Exception ex){ex.printStackTrace();}
                }
                @Override
                public void onSlide(View view, float v) {}
            });
        }
        catch (Exception ex){ex.printStackTrace();}
    }


    /**
     * Builds a fresh sheet on each call. Every lookup and style call assumes the filter layout
     * holds these ids; a missing one throws, and the catch leaves the sheet shown but without
     * handlers.
     */
    public void showFilterDialog() {
        try {
            filterDialog = new BottomSheetDialog(activity);
            View sheetView = activity.getLayoutInflater().inflate(LayoutIds.filterSheet, null);
            filterDialog.setContentView(sheetView);
            filterDialog.show();
            FrameLayout sheet = filterDialog.findViewById(IdResources.bottomSheet);
            if (sheet != null) {
                sheet.setBackgroundResource(android.R.color.transparent);
                BottomSheetBehavior.from(sheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            }

            final RadioGroup group = sheetView.findViewById(IdResources.schFilterGroup);
            RadioButton all = sheetView.findViewById(IdResources.schFilterAll);
            RadioButton scheduled = sheetView.findViewById(IdResources.schFilterScheduled);
            RadioButton complete = sheetView.findViewById(IdResources.schFilterComplete);
            RadioButton outstanding = sheetView.findViewById(IdResources.schFilterOutstanding);
            TextView cancel = sheetView.findViewById(IdResources.schFilterCancel);
            TextView ok = sheetView.findViewById(IdResources.schFilterOk);

            View separatorItem = sheetView.findViewById(IdResources.schFilterSeparator);
            View bottomSheetMenu2 = sheetView.findViewById(IdResources.schFilterMenu);
            sheetView.findViewById(IdResources.schFilterTitle);

            if (viewCallback != null){
                viewCallback.themeView(separatorItem);
                viewCallback.themeView(bottomSheetMenu2);
                viewCallback.applyLabelStyle(cancel);
                viewCallback.applyLabelStyle(ok);

                viewCallback.styleRadioButton(all);
                viewCallback.styleRadioButton(scheduled);
                viewCallback.styleRadioButton(complete);
                viewCallback.styleRadioButton(outstanding);
            }

            if (!showAllOption) all.setVisibility(View.GONE);
            if (!showScheduledOption) scheduled.setVisibility(View.GONE);
            if (!showCompleteOption) complete.setVisibility(View.GONE);
            if (!showOutstandingOption) outstanding.setVisibility(View.GONE);

            // filterToIndex gives 1 for "all" and unknown names, 2 scheduled, 3 complete and 4
            // outstanding. "draft" gives 5, which checks no button.
            int checkedId = filterToIndex(LibraryUtils.scheduledStatus);
            if (checkedId == 1) all.setChecked(true);
            else if (checkedId == 2) scheduled.setChecked(true);
            else if (checkedId == 3) complete.setChecked(true);
            else if (checkedId == 4) outstanding.setChecked(true);

            // RadioGroup reports -1 when nothing is checked, which leaves the default "scheduled".
            // The chosen filter is applied and reloaded before the sheet closes.
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int selectedId = group.getCheckedRadioButtonId();
                    String filter = "scheduled";
                    if (selectedId == IdResources.schFilterAll) filter = "all";
                    else if (selectedId == IdResources.schFilterScheduled) filter = "scheduled";
                    else if (selectedId == IdResources.schFilterComplete) filter = "complete";
                    else if (selectedId == IdResources.schFilterOutstanding) filter = "outstanding";
                    onFilterSelected(filter);
                    filterDialog.dismiss();
                }
            });

            // Closes without touching the shared filter.
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    filterDialog.dismiss();
                }
            });
        }
        catch (Exception ex){ex.printStackTrace();}
    }

    /**
     * Unlike configure, this ignores LibraryUtils.defaultGroup and attaches the add listener on
     * every enable. addButton must already be found, or the call throws and is caught after
     * fabEnabled was set.
     */
    public void setFabEnabled(boolean enabled) {
        try {
            fabEnabled = enabled;
            if (enabled) {
                addButton.show();
                addButton.setOnClickListener(addClickListener);
            } else {
                addButton.hide();
            }
        }
        catch (Exception ex){ex.printStackTrace();}
    }

    /**
     * Calendar.MONTH is zero-based, hence the +1. For March 2024: 2 + 1 = 3, padded to "03";
     * "2024".substring(2, 4) is "24"; the result is "0324".
     */
    private String currentMonthCode() {
        try {
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int currentMonth = month + 1;
            String monthStr = String.valueOf(currentMonth).length() == 1 ? "0" + String.valueOf(currentMonth) : String.valueOf(currentMonth);
            String yearStr = String.valueOf(year).substring(2, 4);
            return monthStr + yearStr;
        }
        catch (Exception ex){
            ex.printStackTrace();
            return "";
        }
    }

    /**
     * Uses the default locale for month names. "Mar 2024" parses and formats as "0324".
     * Unparseable text leaves date null, so formatting throws and the outer catch returns the
     * input unchanged.
     */
    private String formatMonthCode(String monthYear) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("MMM yyyy");
            Date date = null;
            try { date = format.parse(monthYear); } catch (ParseException e) { e.printStackTrace(); }
            return new SimpleDateFormat("MMyy").format(date);
        } catch (Exception ex) {
            ex.printStackTrace();
            return monthYear;
        }
    }

    /**
     * Positions match the checks in showFilterDialog. A null filter throws from the string switch.
     */
    private int filterToIndex(String filter) {
        switch (filter) {
            case "scheduled": return 2;
            case "draft": return 5;
            case "complete": return 3;
            case "outstanding": return 4;
             case "all":
            default: return 1;
        }
    }

    /**
     * Opens the add/edit screen with request code 513, position 0, and both name and description
     * marked available.
     */
    private void startAddEditActivity(String des, String name, String docId, String communityId) {
        try {
            Intent intent = new Intent(activity, ClsSchAddEditActivity.class);
            intent.putExtra("com.pelvitec.schedule.scheduleList.EXTRA_POSITION", 0);
            intent.putExtra("com.pelvitec.schedule.scheduleList.EXTRA_NAME", name);
            intent.putExtra("com.pelvitec.schedule.scheduleList.EXTRA_DES", des);
            intent.putExtra("com.pelvitec.schedule.scheduleList.EXTRA_REF_ITEM_ID", docId);
            intent.putExtra("com.pelvitec.schedule.scheduleList.EXTRA_ITEM__COMMUNITY_ID", communityId);
            intent.putExtra("com.pelvitec.schedule.scheduleList.EXTRA_NAME_AVAILABILITY", true);
            intent.putExtra("com.pelvitec.schedule.scheduleList.EXTRA_DES_AVAILABILITY", true);
            activity.startActivityForResult(intent, 513);
        }
        catch (Exception ex){ex.printStackTrace();}
    }

    /**
     * Starts with no name or description, "none" as the reference item id, and the default group
     * as the community id.
     */
    private void startAddActivity() {
        try {
            startAddEditActivity(null, null, "none", LibraryUtils.defaultGroup);
        }
        catch (IndexOutOfBoundsException ex){ex.printStackTrace();}
    }

    /**
     * Runs when the entry form finishes without an open sheet: shows the list and add button,
     * empties and hides the message area, then refreshes the data.
     */
    private void resetContent() {
        try {
            showListWithFab();
            if (messageContainer != null) {
                messageContainer.setVisibility(View.GONE);
                messageContainer.removeAllViews();
            }
            try {
                if (viewCallback != null) viewCallback.notifyDataChanged();
            }
            catch (Exception ex){ex.printStackTrace();}
        }
        catch (Exception ex){ex.printStackTrace();}
    }

    /**
     * Shows the add button only when fabEnabled, and never hides it.
     */
    private void showListWithFab() {
        try {
            listContainer.setVisibility(View.VISIBLE);
            if(fabEnabled) addButton.show();
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Like createListView, this replaces rootView and the contract presenter. It opens details
     * only when the item's activity id equals ActivityKind.activity's value. A null item throws
     * and is caught, and the freshly inflated layout is still returned.
     */
    public View createItemView(Context context, int pos, Schedule item) {
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rootView = inflater.inflate(LayoutIds.scheduleScreen, null);
            initPresenter(viewCallback);

            if(item.getActivityId() == ActivityKind.activity.getValue()) openDetails(pos, item);
        }
        catch (Exception ex){ex.printStackTrace();}
        return rootView;
    }

    /**
     * Both paths hide the empty state: the activity path calls viewCallback directly, and the
     * inline path does so through showDetailsView. The item goes into the intent as an extra, and
     * only IndexOutOfBoundsException is caught here, so other exceptions reach the caller.
     */
    public void openDetails(int pos, Schedule item){

        if(item != null) {
            try {

                if (useActivityDetails) {

                    Intent intent = new Intent(activity, ClsSchDetailsActivity.class);
                    intent.putExtra("com.pelvitec.schedule.scheduleDetails.EXTRA_ITEM_DATA", item);
                    intent.putExtra("com.pelvitec.schedule.scheduleDetails.EXTRA_POSITION", pos);
                    intent.putExtra("com.pelvitec.schedule.scheduleDetails.EXTRA_SWIPE_AVALIABILITY", swipeAvailable);
                    activity.startActivityForResult(intent, 325);

                    if (viewCallback != null) {

                        //hide empty view
                        viewCallback.hideEmptyState();
                    }

                } else {

                    detailsView = new ScheduleDetailsView(activity, context, pos, item, this, viewCallback, swipeAvailable);
                    detailsRootView = detailsView.createView(context);
                    showDetailsView();
                    // The details view is added after the container is made visible; showListView
                    // later removes it on close.
                    detailContainer.addView(detailsRootView);
                }
            } catch (IndexOutOfBoundsException ex) {
                ex.printStackTrace();
            }
        }
    }
    /**
     * Closing the inline details goes back to the list and refreshes the data.
     */
    @Override
    public void onClose() {

        showListView();
    }

    /**
     * Resets items so showCalendarView can count before data arrives. With showPicker it replays
     * the schedules already held by viewCallback's controller through onSchedulesLoaded. Otherwise
     * it asks the new presenter to load the current month code with the shared status on page "1".
     */
    public View createListView(Context context, boolean showPicker) {
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rootView = inflater.inflate(LayoutIds.scheduleScreen, null);
            initPresenter(viewCallback);
            items = new ArrayList<com.pelvitec.schedule.library.Schedule>();
            if(showPicker) viewCallback.onSchedulesLoaded(viewCallback.controller.schedules, false, true);
            else { if(presenter != null) presenter.onSaveEvent(currentMonthCode(), LibraryUtils.scheduledStatus, "1"); }
        }
        catch (Exception ex){ex.printStackTrace();}
        return rootView;
    }

    /**
     * Always loads today's month, whatever the spinners show, with the picker flag set to true,
     * unlike loadMonthData.
     */
    public void reloadCurrentMonth() {
        try { if (loadCallback != null) loadCallback.load(currentMonthCode(), LibraryUtils.scheduledStatus, "1", true, LibraryUtils.defaultRef, LibraryUtils.memberType, LibraryUtils.defaultGroup); }
        catch (Exception ex){ex.printStackTrace();}
    }
    /**
     * Month and year labels are joined with a space and turned into a code, e.g. "Mar" and "2024"
     * become "0324". The activity and context arguments are not used in building the request.
     */
    public void loadMonthData(Activity activity, Context context, String month, String year) {
        try { if(loadCallback != null) loadCallback.load(formatMonthCode(month + " " + year), LibraryUtils.scheduledStatus, "1", false, LibraryUtils.defaultRef, LibraryUtils.memberType, LibraryUtils.defaultGroup); }
        catch (Exception ex){ex.printStackTrace();}
    }
}
