/*
 * Shows the archived messages for one chosen day, starting with yesterday, and lets the user step
 * a day back or forward or pick a day from a calendar dialog. The text in dateTextView holds the
 * selected day. The arrows, the picker and the first load all end in setSelectedDate, which writes
 * that text as "dd MMM yyyy" and then reads it back, converts it to "yyyy-MM-dd" and passes it to
 * ChatManager.requestArchiveMessages; the done button re-sends the shown text the same way.
 * onViewCreated must bind the views and build the ChatManager and ShareSheetController before the
 * first date is loaded. ChatManager calls back through DialogCallbacks and DialogView; many of
 * those callbacks are empty, and the rest forward to OnlineArchiveListener or to the
 * ShareSheetController.
 */
package com.synetra.messaging;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.bubble.model.BubbleConfig;
import app.bubble.model.BubbleCorner;
import app.bubble.model.BubbleOutline;
import app.bubble.model.BubbleShape;
import app.bubble.model.BubbleTail;
import app.bubble.model.CornerStyle;
import app.bubble.model.TailArrangement;
import app.chat.feed.ChatManager;
import app.chat.feed.DialogCallbacks;
import app.chat.feed.DialogView;
import app.login2.LoginController;
import app.profile.images.ImageUtils;
import app.resources3.ShareSheetController;
import app.session2.UserSession;
import com.synetra.R;
import com.quaravel.dialoguelib.MessageModule.ClsImgGifPanelActivity;
import com.quaravel.dialoguelogiclib.lib.FileEntry;
import com.quaravel.dialoguelogiclib.lib.FileUtil;
import com.quaravel.dialoguelogiclib.lib.DialogueItem;
import com.quaravel.dialoguelogiclib.lib.ListItem;
import com.quaravel.dialoguelogiclib.lib.MenuNode;
import com.quaravel.dialoguelogiclib.lib.StreamType;
import com.quaravel.roseslibrary.library.AppUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Implements the three callback interfaces so ChatManager and ShareSheetController can call back
 * into it. setListener must be called before the view is created, because onViewCreated calls
 * listener.setEnabledState without a null check.
 */
public class OnlineArchiveFragment extends Fragment implements ShareSheetController.SheetHost, DialogCallbacks, DialogView {
    private LinearLayout archiveListingContainer;
    private RelativeLayout noDataLayout;
    public boolean enabled = true;
    /**
     * Built once in createArchiveController and shared with messagePanel. It stays null if the
     * ChatManager constructor throws, because that exception is caught.
     */
    private ChatManager archiveController;
    private TextView noDataText,  doneButton;
    private OnlineArchiveListener listener;
    private TextView dateTextView;
    /**
     * Read only when the ChatManager is built, so setArchiveFilter has to be called before
     * onViewCreated for the value to reach the controller.
     */
    private String archiveFilter;
    private ImageView scrollDownButton, leftArrowButton,rightArrowButton,calendarButton;
    /**
     * Created in initMessagePanel only while null, so a later call reuses the same panel.
     */
    private ShareSheetController messagePanel;


    // Converts a date from "dd MMM yyyy" to "yyyy-MM-dd"
    private String toIsoDate(String inputDate) {
        // Both formats use the default locale, so the month abbreviation written by
        // formatDateFromParts parses back here as long as the locale does not change in between.
        SimpleDateFormat inputFormat = new SimpleDateFormat("dd MMM yyyy");
        Date date = null;
        try {
            date = inputFormat.parse(inputDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd");
        return outputFormat.format(date);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // bindViews must run first because applyClickEffects and setClickListeners use the fields
        // it fills. Each step catches its own exceptions, so one failure does not stop the next.
        bindViews(view);
        applyClickEffects();
        setClickListeners();

        // getAppDataStore returns null when there is no session store or when loading fails, and
        // in that case "both" is passed to the controller.
        UserSession appCache = getAppDataStore();
        String update = appCache != null ? appCache.getUpdate() : "both";

        // Must come before loadYesterday, since setSelectedDate sends its request through
        // archiveController and the panel is set up inside this call.
        createArchiveController(update);


        // The button starts hidden (see bindViews) and is shown or hidden later through
        // setVisibilityState.
        scrollDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(messagePanel != null) {
                    messagePanel.refreshListController();
                }
            }
        });


        // Selects yesterday, which also sends the first archive request, then tells the listener
        // to switch to its disabled state.
        loadYesterday();
        listener.setEnabledState(false);
    }

    /**
     * Walks the static LoginController.sessionManager chain and returns null if either link is
     * null. requireActivity throws when the fragment is detached, and the catch turns that into
     * null too.
     */
    private UserSession getAppDataStore() {
        try {
            if (LoginController.sessionManager!= null){
                if (LoginController.sessionManager.sessionStore != null){
                    return LoginController.sessionManager.sessionStore.loadObject(requireActivity().getApplicationContext(),
                            "AppDataFile");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Builds the bubble style given to attachMessageView. The only value worked out at runtime is
     * 10dp turned into pixels for the current screen density; every other argument is fixed.
     */
    private BubbleConfig buildRoundCornerBackground() {
        return FileUtil.buildConfig(0f, 0, true, BubbleShape.Round_Corner_Rect, BubbleShape.Round_Corner_Rect,
                0f, 0, BubbleTail.Straight, FileUtil.dpToPx(getContext(), 10f), 0, TailArrangement.Left_Right, 0,
                BubbleCorner.RightBottom, 0f, BubbleOutline.Out, CornerStyle.Sharp);
    }


    // Formats year, 1-based month and day as "dd MMM yyyy"
    private String formatDateFromParts(int year, int month, int day) {
        // The unpadded parts are joined with spaces, for example day 5 and month 3 give "5 3 "
        // followed by the year. "dd MM yyyy" accepts these numbers, and the output pads the day to
        // "05" and spells the month as its short name.
        String rawInput = day + " " + month + " " + year;
        SimpleDateFormat inputFormat = new SimpleDateFormat("dd MM yyyy");

        Date date = null;
        try {
            date = inputFormat.parse(rawInput);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy");
        return outputFormat.format(date);
    }

    /**
     * getDayOfMonth, getMonth and getYear each parse the whole "dd MMM yyyy" text again and return
     * one field as digits. getMonth returns "01" to "12", so callers subtract 1 before using it
     * with Calendar.
     */
    private String getDayOfMonth(String inputDate) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("dd MMM yyyy");
        Date date = null;
        try {
            date = inputFormat.parse(inputDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat outputFormat = new SimpleDateFormat("dd");
        return outputFormat.format(date);
    }

    /**
     * Returns the 1-based month, for example "Dec" gives "12", which goToNextDay turns into
     * Calendar index 11.
     */
    private String getMonth(String inputDate) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("dd MMM yyyy");
        Date date = null;
        try {
            date = inputFormat.parse(inputDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat outputFormat = new SimpleDateFormat("MM");
        return outputFormat.format(date);
    }

    /**
     * Returns the four-digit year of the shown date.
     */
    private String getYear(String inputDate) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("dd MMM yyyy");
        Date date = null;
        try {
            date = inputFormat.parse(inputDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy");
        return outputFormat.format(date);
    }

    // Helper to move to next day
    private void goToNextDay(String currentDate) {
        // Calendar.getInstance starts at the current moment and set(year, month, day) changes only
        // the date fields. Setting DATE to day + 1 relies on Calendar's lenient rollover: day 31
        // of month index 11 becomes day 1 of month index 0 of the next year. The 0-based month is
        // passed on, which is what setSelectedDate expects. Nothing here stops the step past
        // yesterday; that limit comes only from hiding the right arrow.
        try {
            int year = Integer.parseInt(getYear(currentDate));
            int month = Integer.parseInt(getMonth(currentDate)) - 1; // Calendar months start at 0
            int day = Integer.parseInt(getDayOfMonth(currentDate));

            Calendar calendar = Calendar.getInstance();
            calendar.set(year, month, day);
            calendar.set(Calendar.DATE, day + 1); // Move to next day

            int nextYear = calendar.get(Calendar.YEAR);
            int nextMonth = calendar.get(Calendar.MONTH); // 0-based
            int nextDay = calendar.get(Calendar.DAY_OF_MONTH);

            setSelectedDate(nextYear, nextMonth, nextDay);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    //previous day
    private void goToPreviousDay(String currentDate) {
        // Setting DATE to day - 1 when day is 1 gives DATE 0, which Calendar turns into the last
        // day of the previous month. For example, day 1 of month index 2 becomes day 28 or 29 of
        // month index 1, depending on the year.
        try {
            int year = Integer.parseInt(getYear(currentDate));
            int month = Integer.parseInt(getMonth(currentDate)) - 1;
            int day = Integer.parseInt(getDayOfMonth(currentDate));

            Calendar calendar = Calendar.getInstance();
            calendar.set(year, month, day);
            calendar.set(Calendar.DATE, day - 1); // Move to previous day

            int prevYear = calendar.get(Calendar.YEAR);
            int prevMonth = calendar.get(Calendar.MONTH); // 0-based
            int prevDay = calendar.get(Calendar.DAY_OF_MONTH);

            setSelectedDate(prevYear, prevMonth, prevDay);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    // Shows or hides the no-data placeholder
    private void setNoDataVisible(boolean visible) {
        // Keeps the placeholder and the listener in step: showing the placeholder reports
        // availability as false, and hiding it reports true. Only Resources.NotFoundException is
        // caught here.
        try {
            if (visible) {
                noDataText.setText(getResources().getString(R.string.no_data_available));
                noDataLayout.setVisibility(View.VISIBLE);
                if (listener != null) {
                    listener.onDataAvailabilityChanged(false);
                }
            } else {
                noDataText.setText("");
                noDataLayout.setVisibility(View.GONE);
                if (listener != null) {
                    listener.onDataAvailabilityChanged(true);
                }
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    //Arrow next visibility
    private void updateNextArrowVisibility(int year, int month, int day) {
        // Both timestamps come from the same Calendar, so they share the current time of day and
        // compare whole days. The selected day equal to yesterday gives equal millis and hides the
        // arrow, and any earlier day shows it. INVISIBLE keeps the arrow's layout space, unlike
        // GONE.
        try {
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.DATE, cal.get(Calendar.DATE) - 1);
            long yesterdayMillis = cal.getTimeInMillis();

            cal.set(year, month, day);
            long selectedMillis = cal.getTimeInMillis();

            if (selectedMillis < yesterdayMillis) {
                rightArrowButton.setVisibility(View.VISIBLE);
            } else {
                rightArrowButton.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Ignores clicks that follow the previous accepted one too quickly
    private boolean isClickAllowed() {
        // Accepts a click only when at least clickDelayMillis (1000 ms) have passed since the last
        // accepted one, and only then moves lastClickTime forward. Only openDatePickerClick uses
        // this check.
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime < clickDelayMillis) {
            return false;
        }
        lastClickTime = currentTime;
        return true;
    }


    /**
     * Starts at the time the fragment object is built, so the picker ignores clicks in the first
     * second after that.
     */
    private long lastClickTime = System.currentTimeMillis();
    private final long clickDelayMillis = 1000;

    private void reloadArchive() {
        // Sends the request again for the date already shown, without changing it. The placeholder
        // is hidden first and comes back only when setMuted(false) is called.
        try {
            setNoDataVisible(false);
            String isoDate = toIsoDate(dateTextView.getText().toString().trim());
            archiveController.requestArchiveMessages(isoDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void initMessagePanel() {
        // Called from createArchiveController right after the ChatManager is built, so the panel
        // and the fragment use the same controller. setHost and attachMessageView run on every
        // call, and attachMessageView places the message list inside archiveListingContainer.
        try {
            if (messagePanel == null) {
                messagePanel = new ShareSheetController(getContext(), getActivity(), "1", archiveController);
            }
            messagePanel.setHost(this);
            int metaColor = getContext().getResources().getColor(R.color.meta_color);

            messagePanel.attachMessageView(StreamType.onlinearchive, archiveListingContainer,
                    "viewmessage", archiveController, metaColor,
                    true, true, true, buildRoundCornerBackground());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindViews(View v) {
        // The done button, the scroll-down button and the placeholder all start GONE. Everything
        // is in one try, so a missing view that fails at setVisibility ends the block and leaves
        // the later fields null.
        try {
            archiveListingContainer = v.findViewById(R.id.archive_listing_container);
            dateTextView = v.findViewById(R.id.dateTxtView);
            leftArrowButton = v.findViewById(R.id.left_arrow);
            rightArrowButton = v.findViewById(R.id.right_arrow);
            calendarButton = v.findViewById(R.id.calender);
            doneButton = v.findViewById(R.id.doneBtn);
            doneButton.setVisibility(View.GONE);
            scrollDownButton = v.findViewById(R.id.scroll_down);
            scrollDownButton.setVisibility(View.GONE);
            noDataLayout = v.findViewById(R.id.nodataparent);
            noDataLayout.setVisibility(View.GONE);
            noDataText = v.findViewById(R.id.nodata);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setClickListeners() {
        try {
            // The date text and the calendar icon share one listener, so both open the picker.
            dateTextView.setOnClickListener(openDatePickerClick);
            calendarButton.setOnClickListener(openDatePickerClick);
            leftArrowButton.setOnClickListener(previousDayClick);
            rightArrowButton.setOnClickListener(nextDayClick);
            doneButton.setOnClickListener(doneClick);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void applyClickEffects() {
        try {
            AppUtils.applyPressFeedback(leftArrowButton, getContext());
            AppUtils.applyPressFeedback(rightArrowButton, getContext());
            AppUtils.applyPressFeedback(calendarButton, getContext());
            AppUtils.applyPressFeedback(scrollDownButton, getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadYesterday() {
        try {
            // Subtracting 1 from DATE rolls back over month and year edges: on the first of a
            // month it gives the last day of the previous month. The 0-based month is passed to
            // setSelectedDate unchanged.
            Calendar yesterday = Calendar.getInstance();
            yesterday.set(Calendar.DATE, yesterday.get(Calendar.DATE) - 1);

            int year = yesterday.get(Calendar.YEAR);
            int month = yesterday.get(Calendar.MONTH);
            int day = yesterday.get(Calendar.DATE);

            setSelectedDate(year, month, day);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showDatePicker(Context context, int requestedyear, int requestedmonth, int requestedday) {
        // requestedmonth is 0-based, as DatePickerDialog expects. The highest date allowed is
        // yesterday at the current time of day, so today and later days cannot be picked.
        try {
            Calendar cal = Calendar.getInstance();
            int currentYear = cal.get(Calendar.YEAR);
            int currentMonth = cal.get(Calendar.MONTH);
            cal.set(Calendar.DATE, cal.get(Calendar.DATE) - 1);

            long yesterdayMillis = cal.getTimeInMillis();

            DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // A picked date takes the same path as the arrows, so formatting, arrow
                    // visibility and the request all happen in one place.
                    setSelectedDate(year, monthOfYear, dayOfMonth);
                }
            };

            DatePickerDialog datePickerDialog = new DatePickerDialog(context,
                    R.style.MyDatePickerDialogTheme,
                    dateSetListener,
                    requestedyear,
                    requestedmonth,
                    requestedday);

            DatePicker datePicker = datePickerDialog.getDatePicker();
            // This limit applies only to the dialog; the arrows rely on updateNextArrowVisibility
            // instead.
            datePicker.setMaxDate(yesterdayMillis);
            datePickerDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setSelectedDate(int year, int month, int dayOfMonth) {
        // Takes a 0-based month. One is added only to build the display text, while
        // updateNextArrowVisibility gets the original 0-based value for Calendar. For example,
        // (year, 11, 31) is shown as "31 Dec" plus the year and requested as year-12-31.
        int monthAdjusted = month + 1;
        try {
            String formattedDate = formatDateFromParts(year, monthAdjusted, dayOfMonth);
            dateTextView.setText(formattedDate);

            updateNextArrowVisibility(year, month, dayOfMonth);
            setNoDataVisible(false);

            // The request date is read back from the text view rather than built from the ints, so
            // the request always matches what is on screen.
            String isoDate = toIsoDate(dateTextView.getText().toString().trim());

            archiveController.requestArchiveMessages(isoDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void createArchiveController(String update) {
        // AppUtils' static session values and the current archiveFilter are read at this moment
        // only. The DialogueItem gets fixed title and subtitle text. The fragment is registered as
        // both chat view and chat listener before the panel is set up.
        try {
            String archiveFilter = getArchiveFilter();
            DialogueItem dialogueItem = new DialogueItem();
            dialogueItem.setTitle("none");
            dialogueItem.setSubtitle("All");

            archiveController = new ChatManager(getActivity(), AppUtils.userId, AppUtils.sessionToken,
                    AppUtils.deviceToken, AppUtils.requestTimeout,dialogueItem,
                    archiveFilter, AppUtils.userDirPath, "",
                    AppUtils.baseUrl, 1, true,false,false,
                    false, "d-M-y24", StreamType.onlinearchive , null,update);

            archiveController.setChatView(this);
            archiveController.setChatListener(this);
            initMessagePanel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onInvitationCountChanged(int resultCode) {

    }

    public String getArchiveFilter() {
        return archiveFilter;
    }

    public void setArchiveFilter(String archiveFilter) {
        this.archiveFilter = archiveFilter;
    }

    // Shows or hides the scroll-down button
    @Override
    public void setVisibilityState(boolean visible) {
        try {
            if (scrollDownButton != null) {
                if (visible) {
                    scrollDownButton.setVisibility(View.VISIBLE);
                } else {
                    scrollDownButton.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void refreshCommunities() {

    }

    public ChatManager getArchiveController() {
        return archiveController;
    }

    @Override
    public void onItemsLoaded(String reqType, String errMessage, ArrayList<MenuNode> dashboardListing) {

    }

    @Override
    public void onItemClicked(MenuNode menuNode) {
        // Passes the tapped archive item to the listener; with no listener the tap is ignored.
        try {
            if (listener != null){
                listener.onArchiveItemOpened(menuNode);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void setApiUrl(String error) {

    }

    @Override
    public void notifyItemRemoved(MenuNode menuNode) {

    }

    /**
     * Always false, as is isTopicOpen.
     */
    public boolean isRunning() {
        return false;
    }

    @Override
    public void onRequest(String itemId, HashMap<String, String> extras) {

    }

    @Override
    public void refreshTopics() {

    }

    public void setListener(OnlineArchiveListener archiveListener) {
        this.listener = archiveListener;
    }

    @Override
    public boolean isTopicOpen() {
        return false;
    }

    @Override
    public void updateContactCount(String itemId, int status) {

    }

    @Override
    public void onCommunityCountChanged(String itemId, int progress) {

    }

    @Override
    public void updateTopicCount(String itemId, int progress) {

    }

    @Override
    public void setRefreshing(boolean refreshing) {
        if (listener != null){
            listener.onRefreshingChanged(refreshing);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.online_archive_frag,container,false);
    }

    @Override
    public void onProfilesLoaded(ArrayList<ListItem> items, ArrayList<FileEntry> comments, boolean undelete, MenuNode recall, DialogueItem recipient, boolean showDetails) {

    }

    @Override
    public void onAddNote(MenuNode menuNode) {

    }

    @Override
    public void openCommunity(String itemId, boolean readOnly, ArrayList<FileEntry> dialog, boolean isActualUser ,boolean fromChatList, MenuNode item) {
        // Forwards four of the six arguments; fromChatList and item are not passed on.
        try {
            if (listener != null) {
                listener.onOpenCommunity(itemId,readOnly, dialog, isActualUser);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void retryMessage(MenuNode recall) {
        if (listener != null) {
            listener.onRetryMessage(recall);
        }
    }

    @Override
    public void setTimeout(int progress) {

    }

    @Override
    public void showNotification(String title, String htmlText, String cancelText, String okText, String message) {

    }

    @Override
    public void scrollToTop() {
        if (listener != null) {
            listener.onDialogDismissed();
        }
    }

    @Override
    public void onSessionExpired() {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void selectTopic(String itemId, String message) {

    }

    @Override
    public void setLoading(boolean loading) {

    }

    @Override
    public void applyOptions(boolean n1, boolean n2, boolean n3, boolean n4, boolean n5, boolean n6,  boolean n7, boolean n8, boolean n9, boolean n10 , boolean n11, boolean n12, boolean n13, boolean n14, boolean n15) {
        if (listener != null) {
            listener.onApplyOptions(n1,n2,n3,n4,n5,n6,n7,n8,n9,n10,n11,n12,n13,n14,n15);        }
    }

    @Override
    public void showRecipientScreen(Bundle outState) {

    }

    @Override
    public void showDetails(Bundle bundle) {
        // Calls startActivityForResult on the activity, not the fragment, so the result arrives in
        // the activity's onActivityResult. getActivity is not null-checked; the catch covers a
        // detached fragment.
        try {
            Intent intent = new Intent(getActivity(), ClsImgGifPanelActivity.class);
            intent.putExtras(bundle);
            getActivity().startActivityForResult(intent, 305);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemProgress(MenuNode menuNode, int progress) {

    }

    @Override
    public void onAddTask(MenuNode item) {
    }

    @Override
    public void onItemMoved(MenuNode menuNode) {

    }

    @Override
    public void setOnline(boolean loading) {

    }

    @Override
    public void onItemShared(MenuNode menuNode) {

    }

    public void setRefreshing2(boolean refreshing) {

    }

    @Override
    public void onFilesPrepared(String title, String message, ArrayList<FileEntry> comments, boolean showConfirm, MenuNode recall, DialogueItem recipient, File suggestedDir, File actualDir, boolean isExternal) {

    }

    @Override
    public void onAddCase(MenuNode recall) {

    }

    @Override
    public void onContactsLoaded(ArrayList<ListItem> listitems) {

    }

    @Override
    public void onGroupsLoaded(ArrayList<ListItem> listitems) {

    }

    @Override
    public void onFilesSelected(ArrayList<FileEntry> messages, boolean reset, boolean hasMore) {
        try {
            if (getMessagePanel() != null) {
                getMessagePanel().sendFileMessage(reset, messages, hasMore);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setMuted(boolean muted) {
        try {
            if (muted){
                setNoDataVisible(false);
            } else {
                setNoDataVisible(true);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void setEnabledState(boolean isenabled) {

    }

    @Override
    public void onCommunityChanged(DialogueItem bmf) {

    }

    @Override
    public void clearSelection() {
        if (listener != null){
            listener.onSelectionCleared();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        try {
            if (messagePanel != null){
                messagePanel.forwardPermissionResult(requestCode, permissions, grantResults);
            }
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Not a Fragment override: the host has to call this on configuration changes for the panel to
     * receive them.
     */
    public void handleConfigurationChanged(Configuration newConfig) {
        try {
            if (messagePanel != null){
                messagePanel.onConfigChanged(newConfig);
            }
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * stopPlayback, pausePlayback and resumePlayback all reach the panel's list controller and do
     * nothing when the panel or its controller is null.
     */
    public void stopPlayback() {
        try {
            if (messagePanel != null) {
                if (messagePanel.getListController() != null){
                    messagePanel.getListController().stopPlayback();
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same guards as stopPlayback.
     */
    public void pausePlayback() {
        try {
            if (messagePanel != null) {
                if (messagePanel.getListController() != null){
                    messagePanel.getListController().pausePlayback();
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same guards as stopPlayback.
     */
    public void resumePlayback() {
        try {
            if (messagePanel != null) {
                if (messagePanel.getListController() != null){
                    messagePanel.getListController().resumePlayback();
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public void onProfileUpdated(ListItem item) {

    }

    @Override
    public void openConversation(String msg) {

    }

    @Override
    public void onAutoRefreshMessage(int resultCode, MenuNode menuItem) {

    }

    @Override
    public void onForwardFile(MenuNode menuNode, ChatManager controller) {
        if (listener != null) {
            listener.onArchiveItemBound(menuNode, controller);
        }
    }

    public ShareSheetController getMessagePanel() {
        return messagePanel;
    }

    @Override
    public void setBusy(boolean busy) {
        if (listener != null){
            listener.onBusyChanged(busy);
        }
    }

    @Override
    public void onBackPressed() {
        if (listener != null) {
            listener.onHideSearchBar();
        }

    }

    /**
     * Implemented by the host and set through setListener. Most callbacks pass fragment or
     * controller events straight through, and setEnabledState is called once, with false, at the
     * end of onViewCreated.
     */
    public interface OnlineArchiveListener {
        void onArchiveItemOpened(MenuNode menuNode);
        void onOpenCommunity(String itemId, boolean readOnly,ArrayList<FileEntry> dialog, boolean isActualUser);
        void onBusyChanged(boolean busy);
        void onRetryMessage(MenuNode recall);
        void onRefreshingChanged(boolean refreshing);
        void onDataAvailabilityChanged(boolean available);
        void onDialogDismissed();
        void onHideSearchBar();
        void onApplyOptions(boolean audio, boolean picture, boolean camera, boolean document, boolean ussd , boolean contact , boolean location,
               boolean recording, boolean snap,  boolean verification ,boolean notification,  boolean notificationlimit, boolean showTransform, boolean transformtype, boolean categories_contacts);
        void setEnabledState(boolean b);
        void onArchiveItemBound(MenuNode menuNode, ChatManager controller);
        void onSelectionCleared();
    }

    /**
     * The only debounced click. It closes any open sheet, and when FileUtil.requestCount is zero
     * it shows a toast instead of the picker. The month is parsed back from the text and made
     * 0-based for the dialog.
     */
    private View.OnClickListener openDatePickerClick = view -> {
        if (isClickAllowed()) {
            if (messagePanel != null) {
                messagePanel.dismissSheet();
            }
            if (FileUtil.requestCount != 0) {
                String dateStr = dateTextView.getText().toString().trim();
                String year = getYear(dateStr);
                String month = getMonth(dateStr);
                String day = getDayOfMonth(dateStr);
                showDatePicker(getContext(), Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day));
            } else {
                Toast.makeText(getContext(), "Need Internet Connection", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Not debounced, so each tap sends a new request for the earlier day. An empty date text is
     * ignored.
     */
    private View.OnClickListener previousDayClick = view -> {
        if (messagePanel != null) {
            messagePanel.dismissSheet();
        }
        String currentDate = dateTextView.getText().toString().trim();
        if (currentDate.length() > 0) {
            goToPreviousDay(currentDate);
        }
    };

    /**
     * Also not debounced. The arrow is only hidden, not disabled, once the shown day reaches
     * yesterday.
     */
    private View.OnClickListener nextDayClick = view -> {
        if (messagePanel != null) {
            messagePanel.dismissSheet();
        }
        String currentDate = dateTextView.getText().toString().trim();
        if (currentDate.length() > 0) {
            goToNextDay(currentDate);
        }
    };

    /**
     * Re-sends the request for the shown date under the same requestCount check as the picker. An
     * empty date text does nothing.
     */
    private View.OnClickListener doneClick = view -> {
        if (messagePanel != null) {
            messagePanel.dismissSheet();
        }

        if (dateTextView.getText().toString().trim().length() > 0) {
            if (FileUtil.requestCount != 0){
                reloadArchive();
            } else {
                Toast.makeText(getContext(), "Need Internet Connection", Toast.LENGTH_SHORT).show();
            }
        }
    };


}
