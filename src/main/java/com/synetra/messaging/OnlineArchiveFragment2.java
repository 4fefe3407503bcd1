/*
 * Shows archived messages one day at a time, with the day held only as "dd MMM yyyy" text in
 * dateText. onViewCreated binds and tints the views and wires the clicks. It then reads a
 * direction value from the stored session, defaulting to "both", builds the ChatManager listing
 * with that value and the archive id, attaches a ShareSheetController panel to the list container,
 * and selects yesterday. The picker and both arrows parse the shown text back into fields, shift
 * or replace the day, and go through onDateSelected, which reformats the text, updates the right
 * arrow, hides the no-data view and loads the day as yyyyMMdd. Many DialogView and DialogCallbacks
 * methods are empty; others relay to ArchiveListener or the panel. setArchiveId and setListener
 * must be called before the view is created.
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

import app.login2.LoginController;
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
import app.session2.FileStore;
import app.session2.UserSession;
import app.resources3.ShareSheetController;
import app.profile.images.ImageUtils;
import com.synetra.R;
import com.quaravel.dialoguelib.MessageModule.ClsImgGifPanelActivity;
import com.quaravel.dialoguelogiclib.lib.DialogueItem;
import com.quaravel.dialoguelogiclib.lib.FileEntry;
import com.quaravel.dialoguelogiclib.lib.FileUtil;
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

public class OnlineArchiveFragment2 extends Fragment implements DialogView, DialogCallbacks, ShareSheetController.SheetHost {
    public boolean isActive = true;

    /**
     * Starts at construction time, so a date click within the first second after the fragment is
     * created is rejected by isClickAllowed.
     */
    private  long lastClickTime = System.currentTimeMillis();
    /**
     * One second: if a click is accepted at t=5000 ms, one at 5800 is dropped and one at 6000
     * passes, because the test is strictly less than.
     */
    private final long clickIntervalMs = 1000L;
    /**
     * Created in initArchiveListing and replaced each time it runs; stays null if the constructor
     * throws, and then the load in onDateSelected throws and is caught there.
     */
    private ChatManager  archiveListing;
    /**
     * Built lazily once in setupActionPanel; every public panel wrapper below does nothing while
     * it is null.
     */
    private ShareSheetController actionPanel;
    /**
     * The only place the selected day is kept, as "dd MMM yyyy"; the arrow and picker handlers
     * parse it back, so its format must not change.
     */
    private TextView dateText;
    private LinearLayout archiveContainer;
    private ImageView leftArrow, rightArrow,calendarIcon,scrollDown;
    private RelativeLayout noDataParent;
    private TextView noDataText;
  /**
   * Set through setListener. Most relays check it for null, but onViewCreated calls it directly.
   */
  private ArchiveListener listener;
   /**
    * Read only when the listing is built, so changing it afterwards does not affect an existing
    * ChatManager.
    */
   private String archiveId;



    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
          // attachToRoot is false because the fragment machinery adds the returned view to the
          // container itself.
          View v = inflater.inflate(R.layout.online_archive_frag, container, false);

        return v;
    }


    /**
     * year, day and a 0-based month (as DatePickerDialog expects) preset the picker; the chosen
     * date goes through onDateSelected like the arrow moves do.
     */
    private void showDatePicker(Context context, int year, int month, int day) {
        try {
            // Create a calendar instance
            Calendar calendar = Calendar.getInstance();
           // Calendar Year
             calendar.get(calendar.YEAR);
              calendar.get(calendar.MONTH);
            // Subtract one day from the current day
            calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - 1);
            // Get the time in milliseconds for the previous day
            long maxDateInMillis = calendar.getTimeInMillis();
            // Create and show the DatePickerDialog
            DatePickerDialog datePickerDialog = new DatePickerDialog(context, R.style.MyDatePickerDialogTheme, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
                    // Handle selected date
                    onDateSelected(selectedYear,selectedMonth,selectedDay);
                }
            }, year, month, day);
            // The cap is the current moment minus one day, so today and later dates are disabled;
            // Calendar normalises day 0, so on 1 March the cap falls on the last day of February.
            datePickerDialog.getDatePicker().setMaxDate(maxDateInMillis);
            datePickerDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Takes a 0-based month, as Calendar and DatePicker give it. For (2025, 7, 24) the text
     * becomes "24 Aug 2025" and "20250824" is requested. The text is set before loading because
     * the request string is read back from dateText.
     */
    private void onDateSelected(int year, int month, int day) {
       // formatDate parses with "MM", which is 1-based, so August (7) must become 8.
       int displayMonth = month + 1;
      try {
        String date = formatDate(year, displayMonth, day);
        dateText.setText(date);
         // Gets the original 0-based month, because updateArrowVisibility passes it straight to
         // Calendar.set.
         updateArrowVisibility(year, month, day);
          setNoDataVisible(false);
          // Re-reading the shown text means the request always matches what the user sees,
          // whichever path set it.
          archiveListing.loadArchive(toApiDate(dateText.getText().toString().trim()));
      } catch (Exception Ex){
          Ex.printStackTrace();
      }
    }
    /*
    Method to convert 24 Aug 2025 -> 20250824
     */

    private String toApiDate(String uiDate) {
        // Uses the default locale, the same one formatDate used to write the month name, so the
        // text round-trips on one device.
        SimpleDateFormat inFmt = new SimpleDateFormat("dd MMM yyyy");
        Date d = null;
        try {
            d = inFmt.parse(uiDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Only the numeric date survives, e.g. "24 Aug 2025" becomes "20250824".
        return new SimpleDateFormat("yyyyMMdd").format(d);
    }


    /**
     * Returns null when there is no session manager, no store, or loading "AppDataFile" throws
     * (including requireActivity on a detached fragment); the caller then keeps its default.
     */
    private UserSession loadAppDataStore() {
        UserSession sNode =null;
        try {
            if(LoginController.sessionManager != null) {
                final FileStore fileStore = LoginController.sessionManager.sessionStore;
                if (fileStore != null) {
                    sNode = fileStore.loadObject(requireActivity().getApplicationContext(), "AppDataFile");
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return sNode;

    }
/*
    BubbleConfig
    Define the style for chat bubble

    */
    private BubbleConfig buildBubbleStyle() {
        // The same Round_Corner_Rect shape is passed for both shape arguments, and the only size
        // given is 10 dp turned into pixels for this device; the rest are fixed enum choices or
        // zero.
        BubbleShape bubbleShape = BubbleShape.Round_Corner_Rect;
        // ---------------- BUBBLE STYLE ----------------
        return FileUtil.buildConfig(
                0.0f,
                0,
                true,
                bubbleShape,
                bubbleShape,
                0.0f,
                0.0f,
                BubbleTail.Straight,
                FileUtil.dpToPx(getContext(), 10.0f),
                0.0f,
                TailArrangement.Left_Right,
                0,
                BubbleCorner.RightBottom,
                0.0f,
                BubbleOutline.Out,
                CornerStyle.Sharp
        );
    }
// Format a day, 1-based month and year as "dd MMM yyyy"

    private String formatDate(int year, int month, int day) {
        // Builds e.g. "24 8 2025"; parsing with "dd MM yyyy" accepts single digits, and a lenient
        // default parser rolls over out-of-range values, so day 32 of month 8 becomes 01 Sep.
        String unformatteddate = day + " " + month + " " + year;
        String newdateregex = "dd MM yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(newdateregex);
        Date dt = null;
        try {
            dt = sdf.parse(unformatteddate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String formateddate = "dd MMM yyyy";
        SimpleDateFormat sdf2 = new SimpleDateFormat(formateddate);
        // Re-emits as "dd MMM yyyy", e.g. "24 Aug 2025", with a zero-padded day and a locale month
        // name.
        String actualdate = sdf2.format(dt);
        return actualdate;
    }

    /*
    Extract Day From Date
     */
    private String extractDay(String dateString) {
        // Parses the shown text and returns the zero-padded day, e.g. "05 Aug 2025" gives "05";
        // Integer.parseInt then reads it as 5.
        String formateddate = "dd MMM yyyy";
        SimpleDateFormat sdf2 = new SimpleDateFormat(formateddate);
        Date  dt=null;
        try {
            dt = sdf2.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    //return day with number
        String newdateregex = "dd";
        SimpleDateFormat sdf = new SimpleDateFormat(newdateregex);
        String actualdate = sdf.format(dt);

        return   actualdate;
    }

/*
Extract Month
 */
    private String extractMonth(String dateString) {
        // Returns a 1-based two-digit month, e.g. "08" for Aug, so callers subtract 1 before
        // giving it to Calendar or DatePicker.
        String formateddate = "dd MMM yyyy";
        SimpleDateFormat sdf2 = new SimpleDateFormat(formateddate);
        Date  dt=null;
        try {
            dt = sdf2.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        //return month with number
        String newdateregex = "MM";
        SimpleDateFormat sdf = new SimpleDateFormat(newdateregex);
        String actualdate = sdf.format(dt);
        return   actualdate;

    }

    /*
    Extract Year From Date
     */

    private String extractYear(String dateString) {
        // Returns the four-digit year, e.g. "2025" from "24 Aug 2025".
        String formateddate = "dd MMM yyyy";
        SimpleDateFormat sdf2 = new SimpleDateFormat(formateddate);
        Date  dt=null;
        try {
            dt = sdf2.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        //return Year with number
        String newdateregex = "yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(newdateregex);
        String actualdate = sdf.format(dt);
        return   actualdate;
    }


    /*
    Method For Move To Next Date
     */
    private void moveToNextDay(String currentDate) {
        // Sets the date fields on a calendar that keeps the current time of day, adds one to the
        // day, and reads back normalised fields for onDateSelected.
        Calendar calendar = Calendar.getInstance();
        try {
            int year = Integer.parseInt(extractYear(currentDate));
            int month = Integer.parseInt(extractMonth(currentDate)) - 1;// Subtract 1 to convert to 0-based month
            int day = Integer.parseInt(extractDay(currentDate));
            calendar.set(year,month,day);
            // Calendar rolls overflow into the next month or year, e.g. 31 Dec 2024 with day 32
            // becomes year 2025, month 0, day 1.
            calendar.set(Calendar.DAY_OF_MONTH, day + 1);
            int newYear = calendar.get(Calendar.YEAR);
            int newMonth = calendar.get(Calendar.MONTH);
            int newDay = calendar.get(Calendar.DAY_OF_MONTH);
            // newMonth is 0-based, which is what onDateSelected expects.
            onDateSelected(newYear, newMonth, newDay);

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }
/*
Date Move To Previous Date
 */
    private void moveToPreviousDay(String currentDate) {
        // Mirror of moveToNextDay, taking one off the day and letting Calendar normalise it.
        Calendar calendar = Calendar.getInstance();
        try {
        int year = Integer.parseInt(extractYear(currentDate));
        int month = Integer.parseInt(extractMonth(currentDate)) - 1;
        int day = Integer.parseInt(extractDay(currentDate));
        calendar.set(year,month,day);
        // Day 0 rolls back a month, e.g. 1 Mar 2024 becomes 29 Feb 2024 and 1 Jan 2025 becomes 31
        // Dec 2024.
        calendar.set(Calendar.DAY_OF_MONTH, day - 1);
        int newYear = calendar.get(Calendar.YEAR);
        int newMonth = calendar.get(Calendar.MONTH);
        int newDay = calendar.get(Calendar.DAY_OF_MONTH);
        onDateSelected(newYear,newMonth,newDay);


    } catch (NumberFormatException e) {
        e.printStackTrace();
    }

    }






    /*
    Set condition for show NoData in Empty case
    */
    private void setNoDataVisible(boolean showNoData) {
        // The flag is the inverse of what the listener gets: showing the no-data view reports
        // hasData false, hiding it reports true.
        try {
            if (showNoData) {
                noDataText.setText(getResources().getString(R.string.no_data_available));
                noDataParent.setVisibility(View.VISIBLE);
                if (listener != null){
                    listener.onDataVisibilityChanged(false);
                }

            } else {
                // The text is cleared as well as hidden, so a stale message cannot flash when the
                // view is shown again.
                noDataText.setText("");
                noDataParent.setVisibility(View.GONE);
                if (listener != null){
                    listener.onDataVisibilityChanged(true);
                }



            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }
/*
Method For Arrow visibility on off case
 */
    private void updateArrowVisibility(int selectedYear, int selectedMonth, int selectedDay) {
        // Compares the selected date, at the current time of day, with now minus one day, so only
        // the time-of-day noise between the two getInstance calls differs. Yesterday is not
        // earlier (hidden) and the day before yesterday is (shown). Only the right arrow is
        // managed; the left arrow always stays visible.
        try {
            // Get yesterday's date
            Calendar todayCalendar = Calendar.getInstance();
            todayCalendar.set(Calendar.DAY_OF_MONTH, todayCalendar.get(Calendar.DAY_OF_MONTH) - 1);
            long todayInMillis = todayCalendar.getTimeInMillis();

            // Create selected date calendar
            Calendar selectedCalendar = Calendar.getInstance();
            // selectedMonth is 0-based here, as Calendar.set requires.
            selectedCalendar.set(selectedYear, selectedMonth, selectedDay);
            long selectedInMillis = selectedCalendar.getTimeInMillis();

            // Check if selected date is before yesterday
            if (selectedInMillis < todayInMillis) {
                // Selected date is before yesterday, show arrow
                rightArrow.setVisibility(View.VISIBLE);
            } else {
                // Selected date is yesterday or later, hide arrow
                rightArrow.setVisibility(View.INVISIBLE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /*
    Method For Configuration Action Panel
     */
    private void setupActionPanel() {
      // Builds the panel on the first call and reuses it afterwards, but re-sets the host and
      // re-attaches the message view into archiveContainer on every call. It needs archiveListing
      // already built, because both the constructor and attachMessageView receive it.
      try {
        if (actionPanel == null) {
            actionPanel = new ShareSheetController(getContext(), getActivity(), "1", archiveListing);
        }
         actionPanel.setHost(this);
        // The actions are one comma-separated string; the colour comes from the app's meta_color
        // resource and the bubble look from buildBubbleStyle.
        actionPanel.attachMessageView(StreamType.saveddata,
                                      archiveContainer,
                                      "delete,forward,savefile,viewmessage,share",
                                               archiveListing,
                                               getContext().getResources().getColor(R.color.meta_color),
                                               true, true, true,
                                               buildBubbleStyle());

      } catch(Exception Ex) {
          Ex.printStackTrace();
      }

    }

    /*
    Method For Initialize Archive Listing
  */

    private void initArchiveListing(String direction) {
        // direction comes from onViewCreated: the stored session value, or "both". Everything else
        // is fixed here or read from AppUtils statics, and getArchiveId supplies the archive, so
        // setArchiveId must come first.
        try {

            // A placeholder item with title "none" and subtitle "All" is passed as the listing's
            // current item.
            DialogueItem communityItem = new DialogueItem();
            communityItem.setTitle("none");
            communityItem.setSubtitle("All");
            archiveListing = new ChatManager( getActivity(), AppUtils.userId, AppUtils.sessionToken, AppUtils.deviceToken,
                    AppUtils.requestTimeout, communityItem, getArchiveId(), AppUtils.userDirPath, "",
                    AppUtils.baseUrl, 1, true, true, false, false,
                    "d-M-y24", StreamType.saveddata, null, direction);
            // This fragment is registered as both view and listener before the panel is attached,
            // so callbacks raised during setup reach it.
            archiveListing.setChatView(this);
            archiveListing.setChatListener(this);
            setupActionPanel();
        } catch(Exception Ex) {
            Ex.printStackTrace();

        }
    }


    // Ignores clicks that come within clickIntervalMs of the last accepted one
    private boolean isClickAllowed() {
        // Only the date picker click uses this throttle; the arrow listeners call their moves with
        // no interval check.
        long now = System.currentTimeMillis();
        if (now - lastClickTime < clickIntervalMs) return false;
        lastClickTime = now;
        return true;
    }




    /**
     * Everything is in one try, so a missing view stops the remaining lookups and leaves those
     * fields null.
     */
    private  void bindViews(View view) {

        try {
        archiveContainer = view.findViewById(R.id.archive_listing_container);
        dateText = view.findViewById(R.id.dateTxtView);
        leftArrow = view.findViewById(R.id.left_arrow);
        rightArrow = view.findViewById(R.id.right_arrow);
        calendarIcon = view.findViewById(R.id.calender);

            TextView doneBtn = view.findViewById(R.id.doneBtn);
            // The done button in the shared layout has no role on this screen, so it is hidden.
            doneBtn.setVisibility(View.GONE);
         scrollDown = view.findViewById(R.id.scroll_down);
          // Starts hidden; setVisibilityState shows or hides it later as the listing reports.
          scrollDown.setVisibility(View.GONE);

         noDataParent = view.findViewById(R.id.nodataparent);
         // Hidden until setNoDataVisible(true) is called through setMuted(false).
         noDataParent.setVisibility(View.GONE);
         noDataText = view.findViewById(R.id.nodata);
    } catch (Exception Ex){
           Ex.printStackTrace();
       }
    }
    /**
     * Picks the initial day to match the picker cap, and by going through onDateSelected also sets
     * the text, the arrow and the first load.
     */
    private void setToYesterday() {

        try {
            Calendar instance = Calendar.getInstance();
            // Day-minus-one is normalised, so on 1 Jan 2025 this gives 31 Dec 2024.
            instance.set(Calendar.DAY_OF_MONTH, instance.get(Calendar.DAY_OF_MONTH) - 1);
            onDateSelected(instance.get(Calendar.YEAR), instance.get(Calendar.MONTH), instance.get(Calendar.DAY_OF_MONTH));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The date text and the calendar icon share one listener, so both open the same picker and
     * share its one-second throttle.
     */
    private  void bindClickListeners() {
     try{
        dateText.setOnClickListener(dateClickListener);
            calendarIcon.setOnClickListener(dateClickListener);

        leftArrow.setOnClickListener(previousDayListener);

        rightArrow.setOnClickListener(nextDayListener);
    } catch (Exception Ex){
           Ex.printStackTrace();
       }
    }
    /**
     * Applies ImageUtils.tintImageView to the four icon views; this runs after bindViews so the
     * fields are set.
     */
    private void applyRippleEffects() {
   try {

       ImageUtils.tintImageView(getContext(), leftArrow);
       ImageUtils.tintImageView(getContext(), rightArrow);
       ImageUtils.tintImageView(getContext(), calendarIcon);
       ImageUtils.tintImageView(getContext(), scrollDown);
           } catch (Exception Ex){
       Ex.printStackTrace();
   }

    }

    /**
     * Closes any open sheet, then opens the picker preset to the shown date, turning the 1-based
     * month from extractMonth into DatePicker's 0-based one.
     */
    private View.OnClickListener dateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isClickAllowed()) {
                 if(actionPanel != null) {
                     actionPanel.dismissSheet();
                 }
                 // A zero FileUtil.requestCount is treated as no connection: a toast is shown and
                 // the picker stays closed.
                 if(FileUtil.requestCount != 0) {
                     String date = dateText.getText().toString().trim();
                     showDatePicker(getContext(),
                             Integer.parseInt(extractYear(date)),
                             Integer.parseInt(extractMonth(date)) - 1,
                             Integer.parseInt(extractDay(date)));

                 } else {
                     Toast.makeText(getContext(),"Need Internet Connection",Toast.LENGTH_SHORT).show();
                 }
        }
        }
        };
    /**
     * Skips empty date text, which happens before the first day is set or if binding failed;
     * unlike the date click it is not throttled.
     */
    private View.OnClickListener previousDayListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(actionPanel != null) {
                actionPanel.dismissSheet();
            }
            String date = dateText.getText().toString().trim();
            if(date.length()>0) {
                if(FileUtil.requestCount != 0) {
                    moveToPreviousDay(date);
                } else {
                    Toast.makeText(getContext(),"Need Internet Connection",Toast.LENGTH_SHORT).show();
                }
            }
        }};
    /**
     * Same checks as previousDayListener, moving one day forward instead.
     */
    private View.OnClickListener nextDayListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (actionPanel != null) {
                actionPanel.dismissSheet();
            }
            String date = dateText.getText().toString().trim();
            if (date.length() > 0) {
                if (FileUtil.requestCount != 0) {
                    moveToNextDay(date);
                } else {
                    Toast.makeText(getContext(), "Need Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };



    /**
     * Order matters: views must be bound before listeners and tints; the session direction must be
     * read before the listing is built; and the listing must exist before setToYesterday, whose
     * onDateSelected calls loadArchive.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViews(view);
        applyRippleEffects();
        bindClickListeners();


        UserSession sNode = loadAppDataStore();
        // Used when no session object can be loaded; otherwise whatever getUpdate returns is
        // passed through to ChatManager as is.
        String direction = "both";
        if(sNode != null) {
            direction = sNode.getUpdate();
        }
        initArchiveListing(direction);
        // The scroll-down button delegates to the panel's list refresh and does nothing before the
        // panel exists.
        scrollDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(actionPanel != null) {
                    actionPanel.refreshListController();
                }

            }
        });
        setToYesterday();
        // Called without a null check, so setListener must be called before the view is created.
        listener.onEmptyStateChanged(false);
    }


    @Override
    public void setApiUrl(String str) {

    }

    @Override
    public void openConversation(String message) {

    }

    @Override
    public void updateTopicCount(String pendingCount, int selectionCount) {

    }
      /**
       * mute is used as a has-data flag: true hides the no-data view, false shows the no-data
       * text.
       */
      @Override
    public void setMuted(boolean mute) {
        try {
            if (mute) {
                setNoDataVisible(false);
            } else {
                setNoDataVisible(true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public void onCommunityCountChanged(String progressTxt, int Percent) {

    }

    @Override
    public void updateContactCount(String statusTxt, int status) {

    }

    @Override
    public void setTimeout(int Percent) {

    }

    public void setRefreshing2(boolean refreshing) {

    }
    /**
     * The refreshing state reaches the host as onMuteChanged, under a different name.
     */
    @Override
    public void setRefreshing(boolean refreshing) {
         if (listener != null) {
             listener.onMuteChanged(refreshing);
         }
    }

    @Override
    public void setLoading(boolean loading) {

    }

    @Override
    public void setBusy(boolean enabled) {

    }

    @Override
    public void onProfileUpdated(ListItem item) {

    }
    @Override
    public void onItemsLoaded(String selectionType, String lastMessageId, ArrayList<MenuNode> studentList) {

    }

    public boolean isRunning() {
        return false;
    }

    @Override
    public boolean isTopicOpen() {
        return false;
    }

    /**
     * Item clicks are reported to the host as onMessageClicked.
     */
    @Override
    public void onItemClicked(MenuNode item) {
           try {
            if(listener != null) {
                listener.onMessageClicked(item);
            }
        } catch(Exception Ex) {
               Ex.printStackTrace();
           }
    }

    @Override
    public void onRefresh() {

    }
    @Override
    public void retryMessage(MenuNode item) {
       // A retry is reported to the host as onMessageOpened.
       if(listener != null) {
          listener.onMessageOpened(item);
       }

    }

    /**
     * Only four of the six arguments are forwarded, by position: allowActions lands in the
     * listener's loading parameter and loading in its reset parameter; allowList and item are
     * dropped.
     */
    @Override
    public void openCommunity(String refername, boolean allowActions, ArrayList<FileEntry> list, boolean loading, boolean allowList, MenuNode item) {
         try {
            if(listener != null) {
                listener.onMessagesLoaded(refername,allowActions,list,loading);
            }
        } catch(Exception Ex) {
               Ex.printStackTrace();
           }
    }


    /**
     * The null check covers calls that arrive before bindViews has set scrollDown.
     */
    @Override
    public void setVisibilityState(boolean visible) {
         try {
             if(scrollDown != null) {
                 if(visible) {
                     scrollDown.setVisibility(View.VISIBLE);
                 }
                 else {
                     scrollDown.setVisibility(View.GONE);
                 }

             }
    } catch (Exception e){
           e.printStackTrace();

       }
    }

    @Override
    public void onAutoRefreshMessage(int result, MenuNode item) {

    }

    @Override
    public void onItemProgress(MenuNode item, int action) {

    }

    @Override
    public void onFilesPrepared(String courseName, String categoryName, ArrayList<FileEntry> media, boolean autoDownload,
                                      MenuNode messagenode, DialogueItem currentItem, File savePath, File filePath, boolean isImage) {
    }

    /**
     * Host-side callbacks. Every method here is reached from a differently named relay in this
     * fragment, so trace callers by the relay, not by the name.
     */
    public  interface ArchiveListener {
        /**
         * true when the no-data view has just been hidden, false when it has been shown.
         */
        void onDataVisibilityChanged(boolean hasData);

        void onMuteChanged(boolean refreshing);

        void onOptionsChanged(boolean visible, boolean layer, boolean fav, boolean timer, boolean star, boolean images, boolean manage, boolean copy, boolean delete, boolean forward, boolean report, boolean developer, boolean folder, boolean preview, boolean close);

        void onBack();

        void onMessageClicked(MenuNode item);

        void onItemOpened(MenuNode item);

        void onMessageStatusChanged(MenuNode item, ChatManager message);

        void onMessageOpened(MenuNode item);

        /**
         * Called once with false at the end of onViewCreated.
         */
        void onEmptyStateChanged(boolean hasData);

        void onVisibilityChanged(boolean visible);

        void onMessagesLoaded(String action, boolean loading, ArrayList<FileEntry> messages, boolean reset);
        void dismissDialog();


        void onRefresh();


    }

    /**
     * Each panel wrapper from here on checks the panel and its list controller for null, then
     * calls one method on the controller, catching and printing any exception.
     */
    public void releaseActionPanel() {
        try {
            if (actionPanel != null) {
                if(actionPanel.getListController() != null) {
                    actionPanel.getListController().release();
                }

            }
        } catch (Exception Ex) {
            Ex.printStackTrace();
        }
    }
    public void startActionPanel() {
        try {
            if (actionPanel != null) {
                if(actionPanel.getListController() != null) {
                    actionPanel.getListController().start();
                }

            }
        } catch (Exception Ex) {
            Ex.printStackTrace();
        }
    }

    /**
     * Must be called before onViewCreated, which calls the listener without a null check.
     */
    public void setListener(ArchiveListener listener) {
        this.listener = listener;
    }

    @Override
    public void onItemShared(MenuNode shareItem) {

    }

    /**
     * A moved item is reported to the host as onItemOpened.
     */
    @Override
    public void onItemMoved(MenuNode item) {
        try {
            if(listener != null) {
                listener.onItemOpened(item);
            }
        } catch(Exception Ex) {
            Ex.printStackTrace();
        }
    }

    @Override
    public void onAddCase(MenuNode item) {

    }

    @Override
    public void showNotification(String detailType, String createdDate, String subTitle, String courseName, String categoryName) {

    }

    @Override
    public void onCommunityChanged(DialogueItem block) {

    }
    @Override
    public void onGroupsLoaded(ArrayList<ListItem> targets) {

    }

    /**
     * The scroll-to-top request is turned into the host's dismissDialog.
     */
    @Override
    public void scrollToTop() {
        if (listener != null) {
            listener.dismissDialog();
        }
    }

    @Override
    public void onBackPressed() {
        // Back handling is delegated to the host.
        if (listener != null) {
            listener.onBack();
        }
    }

    @Override
    public void notifyItemRemoved(MenuNode removed) {

    }
    public void clearActionPanel() {

        try {
            if (actionPanel != null) {
                if(actionPanel.getListController() != null) {
                    actionPanel.getListController().clear();
                }

            }
        } catch (Exception Ex) {
            Ex.printStackTrace();
        }
    }
    public void hideActionPanel() {
          try {
            if (actionPanel != null) {
                if(actionPanel.getListController() != null) {
                    actionPanel.getListController().hide();
                }

            }
        } catch (Exception Ex) {
              Ex.printStackTrace();
          }
    }

    public void finishActionPanel() {
        try {
            if (actionPanel != null) {
                if(actionPanel.getListController() != null) {
                    actionPanel.getListController().finish();
                }

            }
        } catch (Exception Ex) {
            Ex.printStackTrace();
        }
    }
    public void showActionPanel() {
        try {
            if (actionPanel != null) {
                if(actionPanel.getListController() != null) {
                    actionPanel.getListController().show();
                }

            }
        } catch (Exception Ex) {
            Ex.printStackTrace();
        }
    }

    public void resetActionPanel() {
        try {
            if (actionPanel != null) {
                if(actionPanel.getListController() != null) {
                    actionPanel.getListController().reset();
                }

            }
        } catch (Exception Ex) {
            Ex.printStackTrace();
        }
    }

    @Override
    public void onForwardFile(MenuNode item, ChatManager message) {
        // A forwarded file is reported through onMessageStatusChanged together with the
        // ChatManager that raised it.
        if(listener != null) {
           listener.onMessageStatusChanged(item,message);
        }
    }
   @Override
    public void onRequest(String selectionType, HashMap<String,String> extraInfo) {
    }
    @Override
    public void showRecipientScreen(Bundle bundle) {
    }

    @Override
    public void setEnabledState(boolean state) {

    }

    @Override
    public void onContactsLoaded(ArrayList<ListItem> targets) {
    }

    @Override
    public void selectTopic(String message, String extras) {

    }

    @Override
    public void onSessionExpired() {
      }
    /**
     * startActivityForResult is called on the activity, so the result with request code 305 is
     * delivered to the activity's onActivityResult, not to this fragment.
     */
    @Override
    public void showDetails(Bundle extras) {
        try {
            Intent intent = new Intent(getActivity(), ClsImgGifPanelActivity.class);
            intent.putExtras(extras);
            getActivity().startActivityForResult(intent, 305);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
  /**
   * This fragment does not override onConfigurationChanged, so the host must call this for the
   * panel to learn of the new configuration.
   */
  public void notifyConfigurationChanged(Configuration newConfig) {
        try {
            if (actionPanel != null) {
                actionPanel.onConfigChanged(newConfig);
            }
      } catch (Exception Ex) {
            Ex.printStackTrace();

        }
    }

    /*
    Forwards permission request results to the action panel
    */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        try {
            if(actionPanel != null) {
                // Nothing happens when the panel has not been built yet.
                actionPanel.forwardPermissionResult(requestCode,permissions,grantResults);
            }
        } catch (Exception Ex){
            Ex.printStackTrace();
        }
    }
    @Override
    public void setOnline(boolean visible) {
        // Online status is reported to the host as onVisibilityChanged.
        if (listener != null) {
            listener.onVisibilityChanged(visible);
        }
    }
    @Override
    public void onFilesSelected(ArrayList<FileEntry> files, boolean increment, boolean allowmove) {
        try {

            // The panel's sendFileMessage takes the arguments in a different order: increment
            // first, then files, then allowmove.
            if (getActionPanel() != null) {
                getActionPanel().sendFileMessage(increment,files,allowmove);

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    @Override
    public void onAddNote(MenuNode item) {

    }
    @Override
    public void onAddTask(MenuNode item) {
    }

   @Override
    public void applyOptions(boolean isVisible, boolean layerClick, boolean favClick, boolean removeClick,
                             boolean myMessageClick, boolean imageClick, boolean messageClick, boolean deleteClick, boolean copyClick, boolean forwardClick, boolean moveClick, boolean newBubbleClick, boolean fileClick, boolean fileSharingClick, boolean developerClick) {
        // The fifteen flags are passed strictly by position, so names on the two sides differ; for
        // example removeClick lands in timer and deleteClick in copy.
        if (listener != null) {
            listener.onOptionsChanged(isVisible, layerClick, favClick, removeClick, myMessageClick, imageClick, messageClick, deleteClick, copyClick, forwardClick, moveClick, newBubbleClick, fileClick, fileSharingClick, developerClick);
        }

    }
    @Override
    public void clearSelection() {
        if (listener != null) {
           // Clearing the selection is reported to the host as onRefresh.
           listener.onRefresh();
        }
    }

    @Override
    public void onInvitationCountChanged(int requestCode) {
     }
    @Override
    public void refreshCommunities() {

    }
    @Override
    public void refreshTopics() {

    }
    @Override
    public void onProfilesLoaded(ArrayList<ListItem> selectedItems, ArrayList<FileEntry> links, boolean isListEmpty, MenuNode selectNode, DialogueItem clickedItem, boolean isFirstLevel) {

    }
    /*
    Archive ID
     */
    public String getArchiveId() {
        return archiveId;
    }

    public void setArchiveId(String archiveId) {
        // Takes effect only for a listing built afterwards, so set it before onViewCreated.
        this.archiveId = archiveId;
    }

    public ShareSheetController getActionPanel() {
        // null until setupActionPanel has run.
        return actionPanel;
    }


    public ChatManager getArchiveListing() {
        // null until initArchiveListing has built the listing.
        return archiveListing;
    }
}
