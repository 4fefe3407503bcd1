/*
 * Full-screen, zoomable viewer for the shared-screen bitmap. In onCreate it registers itself as
 * the bridge's ScreenShareView, which may replay the latest frame; after that the bridge pushes
 * frames through showBitmap and can close it through closeView, and both switch to the UI thread.
 * Pause and resume set a flag that the bridge reads through isScreenViewOpen, and they notify the
 * last session through applyViewFlags, except when the activity is closing itself. onDestroy
 * unregisters only if this is still the most recently registered instance, so destroying an older
 * copy does not detach a newer one.
 */
package com.synetra.jivelibrary.screenshare.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.chat.LayoutIds;
import app.chat.PanelColorIds;
import app.chat.ViewIds;
import app.meeting.view.MeetingContainerView;

import com.synetra.jivelibrary.meeting.MeetingBridge;
import com.synetra.jivelibrary.meeting.MeetingView;
import com.quaravel.jivemsglib.MessageModule.fileViewing.ClsMsgTouchImageview;

/**
 * To Show Shared Screen On Full View Click Activity
 */
public class ClsFullScreenViewActivity extends AppCompatActivity implements ClsMsgTouchImageview.OnImageTouchListener, MeetingBridge.ScreenShareView {

    /**
     * Taps on the image are ignored.
     */
    @Override
    public void onImageClick() {

    }

    ClsMsgTouchImageview imageView;
    ImageView closeButton;
    RelativeLayout container;
    /**
     * Set by the first showBitmap call; until then, pause and resume notify no session.
     */
    MeetingContainerView session;
    boolean paused = false;
    /**
     * Set by closeActivity so that the onPause caused by finishing neither marks the activity
     * paused nor notifies the session.
     */
    boolean finishing = false;
    /**
     * The instance that most recently registered itself with the bridge in onCreate.
     */
    private static ClsFullScreenViewActivity registeredInstance;

    /**
     * Back press is ignored
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Called When The Layout changed Like (LandScape to portrait)
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            if (imageView != null) {
                // Resets the zoom to 1.0 on rotation so that the image refits the new dimensions.
                imageView.setSaveScale(1.0F);
                imageView.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called When Activity Created
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Registration comes before setContentView; the bridge posts any cached frame, so it
            // arrives after bindViews has run.
            MeetingBridge.getInstance().setScreenShareView(this);
            registeredInstance = this;
            // Must come before setContentView, which Android requires for window features.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            applyWindowStyle();
            // Hide the soft keyboard if it is showing
            InputMethodManager imm = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            // True when an editor is connected to the input method; only then is there a keyboard
            // to hide.
            boolean isKeyboardUp = imm.isAcceptingText();
            if (isKeyboardUp) {
                View view = this.getCurrentFocus();
                if(view != null) {
                    imm.hideSoftInputFromWindow(
                            view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
            setContentView(LayoutIds.fullScreenLayout);
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
            bindViews();
            setupCloseButton();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Initialize All The Views
     */
    private void bindViews() {
        try {
            container = (RelativeLayout) findViewById(ViewIds.container);
            imageView = (ClsMsgTouchImageview) findViewById(ViewIds.imageView);
            closeButton = (ImageView) findViewById(ViewIds.closeButton);

            imageView.setImageTouchListener(this);
            // Limits pinch zoom to a factor of 5.
            imageView.setMaxZoom(5);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Close Button OnClick Setting
     */
    private void setupCloseButton() {
        try {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        closeActivity();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On Destroy Called
     */
    @Override
    protected void onDestroy() {
        try {
            // An identity check, because a newer instance may already have replaced this one as
            // the bridge's view.
            if (registeredInstance == this) {
                MeetingBridge.getInstance().setScreenShareView(null);
                registeredInstance = null;
            }
            this.session = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Method called when activity is paused
     */
    @Override
    protected void onPause() {
        try {
            if (!finishing) {
                paused = true;
                if (session != null) {
                    // true marks the view as paused; onResume sends false with the same second
                    // argument.
                    session.applyViewFlags(true, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    /**
     * Method Called when activity is resumed
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            paused = false;
            if (session != null) {
                session.applyViewFlags(false, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method to close activity
     */
    public void closeActivity() {
        try {
            // Must be set before finish(), because the onPause that follows reads it.
            finishing = true;
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method To Applying Style
     */
    public void applyWindowStyle() {
        try {
            Window window = getWindow();
            // Clearing the translucent flag and enabling system-bar background drawing is needed
            // for setStatusBarColor to take effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, PanelColorIds.panelColorIdFirst));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the activity on the UI thread
     */
    @Override
    public void closeView() {
        try {
            // The bridge may call this from any thread, so closing is moved to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        closeActivity();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method to determine whether the activity is in pause
     */
    @Override
    public boolean isPaused() {
        return paused;
    }

    /**
     * Shows the shared screen bitmap
     */
    @Override
    public void showBitmap(final Bitmap image, MeetingView oneView, MeetingContainerView session) {
        try {
            // The session is stored on the caller's thread; the bitmap is applied on the UI thread
            // and is dropped if the image view is not bound yet.
            this.session = session;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (imageView != null) {
                            imageView.setImageBitmap(image);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
