package com.quaravel.sliderfragment.menuListingLib;

import android.view.View;

/**
 * One row of a MenuListingView. MenuListingAdapter reads several fields in other roles: the text
 * color selects the trailing control (ItemButtonType), the background color is that control's
 * icon, the subtitle an image path, the summary a hex color bar, the index the title's line count,
 * the description the badge and the order (read as priority) the divider color.
 */
public class MenuListingItem {
    private String key;
    private String title;
    private String label;
    private String subtitle;
    private String description;
    private String summary;
    private int iconRes;
    private int index;
    private int backgroundColor;
    private int textColor;
    private int priority;
    private boolean enabled;
    private boolean expanded;
    private boolean selected;
    private View view;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSummary() {
        return summary;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public int getIndex() {
        return index;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getPriority() {
        return priority;
    }

    public void setOrder(int order) {
        this.priority = order;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isSelected() {
        return selected;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }
}
