/*
 * Measures the soft keyboard's height by showing an invisible popup window that resizes with the
 * input method, and reports each change to a KeyboardListener. The popup has zero width and full
 * height, and its soft input mode is adjust-resize. As the keyboard opens or closes, the popup's
 * visible frame shrinks or grows, and every global layout pass runs handleGlobalLayout. That
 * method compares the display height, plus any top cutout, with the bottom of the visible frame.
 * Call setListener and then showPopup once the activity's content view is attached. dismissPopup
 * drops the listener first, so no callback fires during teardown.
 */
package app.keyboard;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import app.resource.LayoutIds;

import java.util.List;

/**
 * Heights last seen for each orientation; they are written only when the keyboard is open (height
 * not zero).
 */
public class KeyboardPopup extends PopupWindow {
    private int portraitHeight;
    private int landscapeHeight;
    private View contentView;
    private Activity activity;
    private View anchorView;
    private View spacerChild;
    private FrameLayout.LayoutParams spacerParams;
    private KeyboardListener listener;
    /**
     * When true, the first child of the activity's content frame is resized to the visible frame's
     * height on every layout.
     */
    private boolean adjustSpacer = false;

    public KeyboardPopup(Activity activity, boolean adjustSpacer) {
        super(activity);
        this.activity = activity;
        this.adjustSpacer = adjustSpacer;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(LayoutIds.keyboardPopupLayout, null, false);
        setContentView(contentView);

        //Resize with the soft keyboard and keep it visible.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setInputMethodMode(INPUT_METHOD_NEEDED);
        // The activity's content frame serves as the anchor for showing the popup, and as the
        // parent of the spacer child.
        anchorView = activity.findViewById(android.R.id.content);

        //Set width and height.
        setWidth(0);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);

        // Fires on every layout pass of the popup content, including the one caused by the
        // keyboard resizing the window.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                if (contentView != null) {
                    handleGlobalLayout();
                }
            }
        });

        // Requires the content frame to be a FrameLayout with at least one child; otherwise the
        // cast or getChildAt fails here in the constructor.
        if (adjustSpacer) {
            spacerChild = ((FrameLayout) anchorView).getChildAt(0);
            spacerParams = (FrameLayout.LayoutParams) spacerChild.getLayoutParams();
        }
    }

    private int getOrientation() {
        return activity.getResources().getConfiguration().orientation;
    }

    /**
     * Sums the heights of the display cutouts that touch the top edge (rect.top == 0). This gives
     * 0 below API 28, when no cutout exists, or when the decor view has no insets yet (for
     * example, before it is attached).
     */
    private int getCutoutHeight() {
        View view = activity.getWindow().getDecorView();
        int cutoutHeight = 0;

        // getRootWindowInsets needs API 23, and getDisplayCutout needs API 28; each check guards
        // one of them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            WindowInsets windowInsets = view.getRootWindowInsets();
            if (windowInsets != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    DisplayCutout cutout = windowInsets.getDisplayCutout();
                    if (cutout != null) {
                        //Get cutouts height.
                        List<Rect> cutoutRects = cutout.getBoundingRects();
                        for (Rect rect : cutoutRects) {
                            if (rect.top == 0) {
                                cutoutHeight += (rect.bottom - rect.top);
                            }
                        }
                    }
                }
            }
        }
        return cutoutHeight;
    }

    private void notifyKeyboardChanged(int keyboardHeight, int orientation) {
        if (listener != null) {
            listener.onKeyboardChanged(keyboardHeight, orientation);
        }
    }

    public void dismissPopup() {
        listener = null;
        dismiss();
    }

    public void handleGlobalLayout() {
        try {
            Point point = new Point();
            activity.getWindowManager().getDefaultDisplay().getSize(point);

            Rect availableRect = new Rect();
            contentView.getWindowVisibleDisplayFrame(availableRect);

            int orientation = getOrientation();
            int cutoutHeight = getCutoutHeight();
            // The cutout is added back because the reported display size can exclude it, while the
            // visible frame is measured in full-screen coordinates. Example: display 2000, top
            // cutout 80, visible bottom 1280 gives a keyboard height of 800.
            int displayHeight = point.y + cutoutHeight;
            int keyboardHeight = displayHeight - availableRect.bottom;
            Log.v("ChatKeyboardTest1", "handleOnGlobalLayout 0 keyboardHeight = "
                    + keyboardHeight + ", rect = " + availableRect.flattenToString());

            if (adjustSpacer) {
                //Change the spacer layout.
                setSpacerHeight(availableRect.bottom - availableRect.top);
                spacerChild.requestLayout();
            }
            // A height of zero means the visible frame reaches the display bottom, so no keyboard
            // is shown.
            if (keyboardHeight == 0) {
                //Keyboard disappeared.
                notifyKeyboardChanged(0, orientation);
            } else {
                //Keyboard size changed.
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    portraitHeight = keyboardHeight;
                } else {
                    landscapeHeight = keyboardHeight;
                }
                notifyKeyboardChanged(keyboardHeight, orientation);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only valid when adjustSpacer was true at construction, because spacerParams is set only
     * then. The caller must request a layout for the change to show.
     */
    public void setSpacerHeight(int newheight) {
        spacerParams.height = newheight;
    }

    public void setListener(KeyboardListener listener) {
        this.listener = listener;
    }

    public void showPopup() {
        // The popup is shown only once, and only after the anchor has a window token; before
        // attachment, showAtLocation would have no window to attach to.
        if (!isShowing() && anchorView.getWindowToken() != null) {
            setBackgroundDrawable(new ColorDrawable(0));
            showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);
        }
    }
}
