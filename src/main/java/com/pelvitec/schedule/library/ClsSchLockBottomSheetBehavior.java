/*
 * Overrides the touch and nested-scroll hooks of BottomSheetBehavior so that each one either does
 * nothing or declines. As a result, CoordinatorLayout does not act on drags or flings over the
 * sheet, and the sheet's state has to be changed from code through the inherited behavior.
 */
package com.pelvitec.schedule.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * Bottom sheet behavior that ignores touch and nested scroll input, so the sheet cannot be dragged.
 */
public class ClsSchLockBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {

    public ClsSchLockBottomSheetBehavior(){
        super();
    }

    /**
     * Used when the behavior is named in a layout's behavior attribute, which CoordinatorLayout
     * inflates through this constructor.
     */
    public ClsSchLockBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout parent, V child, View view) {
    }

    @Override
    public boolean onTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        return false;
    }

    @Override
    public boolean onNestedPreFling(CoordinatorLayout coordinatorLayout, V child, View target, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, V child, View target, int dx, int dy, int[] consumed) {
    }

    /**
     * Declining here means CoordinatorLayout does not route the nested scroll to this behavior;
     * the empty pre-scroll and stop hooks and the declining pre-fling hook add further refusal.
     */
    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, V child, View directTargetChild, View target, int axes) {
        return false;
    }
}
