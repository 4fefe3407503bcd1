package com.quaravel.dialoguelogiclib.lib;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws what lies under a row while it is swiped: the side's background colour, its action icon at the
 * outer edge and its label next to the icon. Build it in onChildDraw and call decorate.
 */
public class SwipeActionDraw {

    private final Builder b;

    private SwipeActionDraw(Builder builder) {
        b = builder;
    }

    public void decorate() {
        if (b.actionState != ItemTouchHelper.ACTION_STATE_SWIPE || b.dX == 0) {
            return;
        }
        View item = b.viewHolder.itemView;
        boolean right = b.dX > 0;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(right ? b.rightColor : b.leftColor);
        float left = right ? item.getLeft() : item.getRight() + b.dX;
        float end = right ? item.getLeft() + b.dX : item.getRight();
        b.canvas.drawRect(left, item.getTop(), end, item.getBottom(), paint);

        int horizontal = px(b.paddingHorizontal);
        int x = right ? item.getLeft() + horizontal : item.getRight() - horizontal;
        int icon = right ? b.rightIcon : b.leftIcon;
        Drawable drawable = icon != 0 ? ContextCompat.getDrawable(b.recyclerView.getContext(), icon) : null;
        if (drawable != null) {
            int size = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : px(24);
            int top = item.getTop() + (item.getHeight() - size) / 2;
            int iconLeft = right ? x : x - size;
            drawable.setBounds(iconLeft, top, iconLeft + size, top + size);
            drawable.draw(b.canvas);
            x = right ? x + size + horizontal / 2 : x - size - horizontal / 2;
        }
        String label = right ? b.rightLabel : b.leftLabel;
        if (label != null) {
            paint.setColor(right ? b.rightLabelColor : b.leftLabelColor);
            paint.setTextSize(TypedValue.applyDimension(b.textUnit, b.textSize, b.recyclerView.getResources().getDisplayMetrics()));
            paint.setTextAlign(right ? Paint.Align.LEFT : Paint.Align.RIGHT);
            float baseline = item.getTop() + item.getHeight() / 2f - (paint.descent() + paint.ascent()) / 2;
            b.canvas.drawText(label, x, baseline, paint);
        }
    }

    private int px(float value) {
        return (int) TypedValue.applyDimension(b.paddingUnit, value, b.recyclerView.getResources().getDisplayMetrics());
    }

    public static class Builder {
        private final Canvas canvas;
        private final RecyclerView recyclerView;
        private final RecyclerView.ViewHolder viewHolder;
        private final float dX;
        private final int actionState;
        private int leftColor, rightColor, leftIcon, rightIcon, leftLabelColor, rightLabelColor;
        private String leftLabel, rightLabel;
        private int textUnit = TypedValue.COMPLEX_UNIT_SP;
        private float textSize = 14;
        private int paddingUnit = TypedValue.COMPLEX_UNIT_DIP;
        private float paddingHorizontal = 16;

        public Builder(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY,
                       int actionState, boolean isCurrentlyActive) {
            this.canvas = canvas;
            this.recyclerView = recyclerView;
            this.viewHolder = viewHolder;
            this.dX = dX;
            this.actionState = actionState;
        }

        public Builder setSwipeLeftBackgroundColor(int color) {
            leftColor = color;
            return this;
        }

        public Builder setSwipeRightBackgroundColor(int color) {
            rightColor = color;
            return this;
        }

        public Builder setSwipeLeftActionIcon(int drawableId) {
            leftIcon = drawableId;
            return this;
        }

        public Builder setSwipeRightActionIcon(int drawableId) {
            rightIcon = drawableId;
            return this;
        }

        public Builder setSwipeLeftLabel(String label) {
            leftLabel = label;
            return this;
        }

        public Builder setSwipeRightLabel(String label) {
            rightLabel = label;
            return this;
        }

        public Builder setSwipeLeftLabelColor(int color) {
            leftLabelColor = color;
            return this;
        }

        public Builder setSwipeRightLabelColor(int color) {
            rightLabelColor = color;
            return this;
        }

        public Builder setLabelTextSize(int unit, float size) {
            textUnit = unit;
            textSize = size;
            return this;
        }

        /**
         * Only the horizontal padding is used: it sets the icon off the row's edge.
         */
        public Builder setLabelPadding(int unit, float top, float horizontal, float bottom) {
            paddingUnit = unit;
            paddingHorizontal = horizontal;
            return this;
        }

        public SwipeActionDraw build() {
            return new SwipeActionDraw(this);
        }
    }
}
