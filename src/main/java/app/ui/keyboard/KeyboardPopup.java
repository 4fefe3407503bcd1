/*
 * Measures the soft keyboard with an invisible, zero-width, full-height popup whose window shrinks
 * when the keyboard opens. On each layout pass of the popup, measureKeyboard subtracts the visible
 * frame's bottom from the display height plus any top cut-out and reports the result to the
 * KeyboardListener. When built with resizeNeeded, it also sizes the activity's first content child
 * to the visible frame. release detaches the listener before dismissing.
 */
package app.ui.keyboard;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import java.util.List;

import app.ids.LayoutIds;

public class KeyboardPopup extends PopupWindow {

    /**
     * When true, measureKeyboard resizes childView, which the constructor looks up only in that
     * case.
     */
    private boolean resizeContent = false;
    private View childView;
    private View contentView;
    private View contentRoot;
    /**
     * Last nonzero height seen in each orientation; a zero reading leaves them unchanged.
     */
    private int portraitHeight;
    private int landscapeHeight;
    private Activity activity;
    private FrameLayout.LayoutParams childParams;
    private KeyboardListener keyboardListener;

    public KeyboardPopup(Activity activity, boolean resizeNeeded) {
        super(activity);
        try {
            this.activity = activity;
            this.resizeContent = resizeNeeded;
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            contentView = inflater.inflate(LayoutIds.keyboard_popup, null, false);
            setContentView(contentView);
            // ADJUST_RESIZE lets the keyboard shrink the popup's window, and this moves the
            // visible frame bottom that measureKeyboard reads.
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            setInputMethodMode(INPUT_METHOD_NEEDED);
            contentRoot = activity.findViewById(android.R.id.content);
            // Zero width hides the popup, and full height makes the keyboard's top edge the bottom
            // of its visible frame.
            setWidth(0);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    if (contentView != null)
                        measureKeyboard();
                }
            });
            // Requires the content root to be a FrameLayout whose first child has
            // FrameLayout.LayoutParams.
            if (resizeNeeded) {
                childView = ((FrameLayout) contentRoot).getChildAt(0);
                childParams = (FrameLayout.LayoutParams) childView.getLayoutParams();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private int getOrientation() {
        return activity.getResources().getConfiguration().orientation;
    }

    /**
     * Sums the heights of the cut-out rectangles that touch the top edge. It returns 0 below API
     * 28, when there are no insets, or when there is no cut-out. Example: one notch from 0 to 80
     * gives 80.
     */
    private int getCutoutHeight() {
        View decorView = activity.getWindow().getDecorView();
        int displayCutoutTop = 0;
        try {
            // API level 23+ => root window insets are available
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                final WindowInsets windowInsets = decorView.getRootWindowInsets();
                // API level 28+ => check for a display cut-out
                if (windowInsets != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {

                    DisplayCutout cutout = windowInsets.getDisplayCutout();
                    if (cutout != null) {
                        List<Rect> rs = cutout.getBoundingRects();
                        for (Rect r:rs) {
                            if (r.top == 0)
                                displayCutoutTop += r.bottom - r.top;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return displayCutoutTop;
    }

    private void measureKeyboard() {
        try {
            Point size = new Point();
            WindowManager manager = activity.getWindowManager();
            Display display = manager.getDefaultDisplay();
            display.getSize(size);

            Rect rect = new Rect();
            contentView.getWindowVisibleDisplayFrame(rect);

            int orientation = getOrientation();
            int cH = getCutoutHeight();
            // screen height plus the top cut-out, minus the bottom of the visible frame
            int keyboardHeight = size.y + cH - rect.bottom;

            if (resizeContent) {
                // Example: frame top 80 and bottom 1200 give 1120, so the child ends above the
                // keyboard.
                int adjustedHeight = rect.bottom - rect.top;
                childParams.height = adjustedHeight;
                childView.requestLayout();
            }

            if (keyboardHeight == 0) {
                notifyKeyboardHeight(0, orientation);
            } else {
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    portraitHeight = keyboardHeight;
                } else {
                    landscapeHeight = keyboardHeight;
                }
                notifyKeyboardHeight(keyboardHeight, orientation);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void notifyKeyboardHeight(int keyboardHeight, int orientation) {
        if (keyboardListener != null) {
            keyboardListener.onKeyboardHeightChanged(keyboardHeight, orientation);
        }
    }

    public void release() {
        keyboardListener = null;
        dismiss();
    }

    public void setKeyboardListener(KeyboardListener listener) {
        keyboardListener = listener;
    }

    /**
     * Shows the popup only once the content root is attached to a window; before that the call is
     * silently skipped and has to be repeated.
     */
    public void showPopup() {
        try {
            if (!isShowing()) {
                if (contentRoot.getWindowToken() != null) {
                    setBackgroundDrawable(new ColorDrawable(0));
                    showAtLocation(contentRoot, Gravity.NO_GRAVITY, 0, 0);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
