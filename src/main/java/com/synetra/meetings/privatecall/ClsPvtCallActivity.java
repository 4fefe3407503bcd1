/*
 * Shows a full-screen incoming private-call prompt and reports the user's answer to the meeting
 * controller held by MeetingManager. onCreate registers the activity with MeetingManager, builds
 * the views, and passes the launching intent to handleIntent. For the "incomingcall" action,
 * handleIntent stops the call notification service, shows the caller, starts the ringtone service
 * and posts a 30-second timeout. Accept, decline and timeout each call updateMeetingStatus with
 * true or false and then finishCall, which stops the ringtone service, resets the audio mode and
 * closes the screen. The timeout Handler and Runnable are shared by the click handlers and
 * finishCall so a pending timeout can be cancelled.
 */
package com.synetra.meetings.privatecall;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.synetra.dialoguelogic.meetings.callnotification.CallNotificationRingService;
import com.synetra.meetings.MeetingManager;
import com.synetra.meetings.NetworkReceiver;
import com.quaravel.dialoguelogiclib.lib.ProgressBarDot;

import app.meeting.view.MeetingContainerView;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Objects;

public  class ClsPvtCallActivity extends AppCompatActivity {

    private LinearLayout container;
    private Toolbar toolbar;
    /**
     * Nothing shown here changes this value, so applyTitle always receives "" and the toolbar
     * title is blanked.
     */
    private String title = "";
    private Dialog loadingDialog;

    private ImageView acceptBtn, cancelBtn;
    private TextView tvName, tvConnecting;
    private CircleImageView meminageView;
    private CardView connectingCard;
    private ProgressBarDot progressBar;

    /**
     * Created lazily in startRinger and registered with the application context; onDestroy
     * unregisters it through stopRinger.
     */
    private NetworkReceiver ringtone;

    //call decline and timeout
    private Handler timeoutHandler;
    /**
     * Posted only for an "incomingcall" intent. It is removed on accept, on decline, or by
     * finishCall(true); after it runs, the call is declined.
     */
    private Runnable timeoutRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any exception skips the remaining setup steps, so a failure in bindViews or setupToolbar
        // also means the intent is never handled and the ringer never starts.
        try {
            // Registered first so MeetingManager can reach this instance (for example to call
            // finishCall) until onDestroy clears it.
            MeetingManager.getInstance().setPrivateCallActivity(this);
            // Android requires window features to be requested before setContentView, otherwise it
            // throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setStatusBarTransparent(this);
            hideKeyboard(this);
            setContentView(com.synetra.R.layout.jive_meeting_activity);
            // Views must be bound before setupToolbar and handleIntent, which use the toolbar,
            // card, text and button fields.
            bindViews();
            setupToolbar(toolbar);
            createLoadingDialog();
            handleIntent(getIntent());
            startRinger();
        } catch(Exception e){
            e.printStackTrace();
        }
    }


    private void bindViews()
    {
        try{
            connectingCard = findViewById(com.synetra.R.id.call_connecting_card_view);
            // Kept hidden until showIncomingCall makes it visible, so a launch without the
            // "incomingcall" action shows no call card.
            connectingCard.setVisibility(View.GONE);
            meminageView = findViewById(com.synetra.R.id.mem_imgview);
            tvName = findViewById(com.synetra.R.id.tv_name);
            tvConnecting = findViewById(com.synetra.R.id.tv_connecting);
            cancelBtn = findViewById(com.synetra.R.id.call_cancel);
            acceptBtn=findViewById(com.synetra.R.id.call_accept);
            toolbar = findViewById(com.synetra.R.id.about_toolbar);

            progressBar=(ProgressBarDot) findViewById(com.synetra.R.id.progressbar);
            progressBar.setVisibility(View.GONE);
            container = findViewById(com.synetra.R.id.container);

            // setTooltipText exists only from API 26, so older devices get no tooltips.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                cancelBtn.setTooltipText(getResources().getString(com.synetra.R.string.cancel));
                acceptBtn.setTooltipText(getResources().getString(com.synetra.R.string.accept));
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    private void setupToolbar(Toolbar toolbar) {
        try {

            // Setting toolbar as the ActionBar with setSupportActionBar() call
            setSupportActionBar(toolbar);
            final ActionBar actionBar = getSupportActionBar();
            // A null ActionBar is tolerated here and in the branch below; only the toolbar styling
            // depends on it.
            applyTitle(actionBar, title);
            // Display back arrow button in toolbar
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), com.synetra.R.drawable.community_activity_actionbar));

                // Change color of back arrow button in toolbar
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // requireNonNull throws NullPointerException when the toolbar has no
                    // navigation icon. The catch below handles only Resources.NotFoundException,
                    // so the exception reaches onCreate's catch and the rest of setup is skipped.
                    Objects.requireNonNull(toolbar.getNavigationIcon()).setColorFilter(new BlendModeColorFilter(ContextCompat.getColor(this, com.synetra.R.color.app_color), BlendMode.SRC_ATOP));
                } else
                    Objects.requireNonNull(toolbar.getNavigationIcon()).setColorFilter(getResources().getColor(com.synetra.R.color.app_color), PorterDuff.Mode.SRC_ATOP);

                // Change color of three dot button in toolbar
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    Objects.requireNonNull(toolbar.getOverflowIcon()).setColorFilter(new BlendModeColorFilter(ContextCompat.getColor(this, com.synetra.R.color.app_color), BlendMode.SRC_ATOP));
                } else
                    Objects.requireNonNull(toolbar.getOverflowIcon()).setColorFilter(getResources().getColor(com.synetra.R.color.app_color), PorterDuff.Mode.SRC_ATOP);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    private void applyTitle(ActionBar actionBar, String title) {
        if (actionBar != null) {
            try {
                // The span tints the whole text black. For example, "Call" gets a span from 0 to
                // 4; a null or empty title sets "" instead.
                if (title != null && title.length() > 0) {
                    SpannableString s = new SpannableString(title);
                    s.setSpan(new ForegroundColorSpan(Color.BLACK), 0, title.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    actionBar.setTitle(s);
                } else
                    actionBar.setTitle("");
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    private void createLoadingDialog() {
        try {
            loadingDialog = new Dialog(this);
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            // A transparent background with no dimming leaves only the dialog's own content
            // visible over the screen.
            loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            loadingDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void loadImage(String filepath, ImageView imageview, int placeholder) {
        try {
            // For a null or empty path Glide is never called, so neither the placeholder nor any
            // image is set and the view keeps its layout drawable.
            if (filepath != null && filepath.length() > 0) {
                // Both caches are bypassed, so each call fetches the image again, and a changed
                // profile picture at the same path is always shown fresh.
                Glide.with(this).load(filepath)
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .placeholder(placeholder)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                // Returning false in both callbacks lets Glide apply its default
                                // handling: the loaded image on success, and on failure the
                                // placeholder stays.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                return false;
                            }
                        })
                        .into(imageview);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void handleIntent(Intent intent)
    {
        try {
            // Only the "incomingcall" action starts the prompt; other intents, or none, leave the
            // card hidden and post no timeout.
            if (intent != null && intent.getAction() != null && intent.getAction().equals("incomingcall")) {

                //stop foreground service
                PrivateCallServiceLauncher.stopCallService(getApplicationContext());

                // The extra keys are the constants defined by ClsPvtCallBroadcastReceiver; a
                // missing extra yields null.
                String memConnectionId = intent.getStringExtra(ClsPvtCallBroadcastReceiver.memConnectionIdKey);
                String meetingId = intent.getStringExtra(ClsPvtCallBroadcastReceiver.meetingIdKey);
                String memName = intent.getStringExtra(ClsPvtCallBroadcastReceiver.memNameKey);
                String path = intent.getStringExtra(ClsPvtCallBroadcastReceiver.memProfilePathKey);
                String titleName = intent.getStringExtra(ClsPvtCallBroadcastReceiver.titleNameKey);
                showIncomingCall(titleName, memName, memConnectionId, meetingId, path);
                //start call timeout
                timeoutHandler = new Handler();
                // The runnable captures this call's ids, so a timeout declines the same meeting
                // and connection that the prompt shows.
                timeoutRunnable = () -> onCallTimeout(meetingId, memConnectionId);
                // 30000 ms is 30 seconds from when the intent is handled, not from when the
                // notification first appeared.
                timeoutHandler.postDelayed(timeoutRunnable, 30000);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void showIncomingCall(String titleName, String memName, String memConnectionId, String meetingId, String imageUrl)
    {
        try {
            connectingCard.setVisibility(View.VISIBLE);
            // String concatenation turns null into "null". For example, titleName "Weekly" and
            // memName "Guest" display as "Weekly" on one line and "Private call from Guest" on the
            // next.
            tvName.setText(titleName + "\n" + "Private call from " + memName);
            loadImage(imageUrl, meminageView, com.synetra.R.drawable.default_avatar);
            Animation animation = AnimationUtils.loadAnimation(this, com.synetra.R.anim.wobble_anim);
            acceptBtn.startAnimation(animation);

            // Only RINGER_MODE_NORMAL starts the ringtone service; in silent or vibrate mode the
            // prompt appears without sound from that service.
            AudioManager manager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            //enable sound alert and ringer
            if (manager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL)
                startRingtoneService(getApplicationContext());

            // Each call to showIncomingCall replaces the listeners, so the buttons always report
            // the ids from the most recently handled intent.
            acceptBtn.setOnClickListener(v -> {
                onAcceptClicked(meetingId, memConnectionId, v);
            });

            cancelBtn.setOnClickListener(v -> {
                onDeclineClicked(meetingId, memConnectionId, v);
            });
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void startRingtoneService(Context context)
    {
        try {
            Intent serviceIntent = new Intent(context, CallNotificationRingService.class);
            // The service chooses start or stop by action string; stopRingtoneService sends the
            // stop action through startService as well.
            serviceIntent.setAction("ACTION_START_FOREGROUND_SERVICE");
            context.startService(serviceIntent);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void stopRingtoneService(Context context)
    {
        try {
            Intent serviceIntent = new Intent(context, CallNotificationRingService.class);
            serviceIntent.setAction("ACTION_STOP_FOREGROUND_SERVICE");
            context.startService(serviceIntent);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void startRinger()
    {
        try {
            // Reusing the existing instance keeps a single receiver object, so stopRinger
            // unregisters the same one that was registered.
            if(ringtone==null)
                ringtone=new NetworkReceiver();
            ringtone.register(getApplicationContext());
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void stopRinger()
    {
        try{
            if (ringtone!=null)
                ringtone.unregister(getApplicationContext());
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private MeetingContainerView getCallListener()
    {
        // Null when no meeting controller is set on MeetingManager, so every caller checks before
        // reporting a status.
        return MeetingManager.getInstance().meetingController;
    }

    private void onCallTimeout(String meetingId, String memConnectionId)
    {
        //decline on calltimeout
        if(getCallListener()!=null){
            // false reports the call as declined, the same status that the decline button sends.
            getCallListener().updateMeetingStatus(false, meetingId, memConnectionId);
        }

        // Passes false because this runnable has already run, so there is no pending timeout left
        // to remove.
        finishCall(false);
    }

    private void onAcceptClicked(String meetingId, String memConnectionId, View v)
    {
        //stop timeout
        if(timeoutHandler!=null && timeoutRunnable!=null)
            timeoutHandler.removeCallbacks(timeoutRunnable);

        //accept the call
        if(getCallListener()!=null){
            // true reports acceptance; finishCall then closes the prompt whether or not a
            // controller was present.
            getCallListener().updateMeetingStatus(true, meetingId, memConnectionId);
        }
        finishCall(false);
    }

    private void onDeclineClicked(String meetingId, String memConnectionId, View v)
    {
        //stop timeout
        if(timeoutHandler!=null && timeoutRunnable!=null)
            timeoutHandler.removeCallbacks(timeoutRunnable);

        //decline the call
        if(getCallListener()!=null){
            getCallListener().updateMeetingStatus(false, meetingId, memConnectionId);
        }
        finishCall(false);
    }

    //status Bar transparent
    public void setStatusBarTransparent(Activity activity) {
        try{
            // Uses this activity's window; the argument is used only to resolve the color.
            // Clearing the translucent flag and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS are
            // needed for setStatusBarColor to take effect.
            Window w = getWindow();
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(ContextCompat.getColor(activity, com.synetra.R.color.app_color_t));
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so an empty options menu is shown.
        return true;
    }

    // Handling action bar item clicks here.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The toolbar back arrow goes through onBackPressed and is therefore blocked the same
            // way during an incoming call.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        try{
            // getIntent keeps returning the launching intent, because onNewIntent does not call
            // setIntent, so back stays blocked for the whole life of a prompt launched for an
            // incoming call.
            if (getIntent() != null && getIntent().getAction() != null && getIntent().getAction().equals("incomingcall")) {
                //remind the user to answer the incoming call
                Toast.makeText(getApplicationContext(), "Please Accept or Decline Incoming call", Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        super.onBackPressed();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        //handle accept and decline
        handleIntent(intent);
    }

    @Override
    protected void onDestroy() {
        // The MeetingManager reference is cleared before super.onDestroy so it no longer points at
        // a destroyed activity.
        MeetingManager.getInstance().setPrivateCallActivity(null);
        stopRinger();
        super.onDestroy();
    }

    public void finishCall(boolean disconnected) {
        try{
            // Only callers passing true have a timeout that may still be pending; the shown
            // callers pass false after they have already cleared it or while running it.
            if(disconnected) {
                //stop timeout
                if (timeoutHandler != null && timeoutRunnable != null)
                    timeoutHandler.removeCallbacks(timeoutRunnable);
            }

            stopRingtoneService(getApplicationContext());
            // The audio mode is reset on every way out of the prompt, including timeout.
            MeetingManager.getInstance().setCallAudioMode(getApplicationContext());
            finish();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void hideKeyboard(Activity activity) {
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
            // isAcceptingText being true means an input connection is active; with no focused view
            // there is no window token, and nothing is hidden.
            if (imm.isAcceptingText()) { // verify if the soft keyboard is open
                View view = activity.getCurrentFocus();
                if (view != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
