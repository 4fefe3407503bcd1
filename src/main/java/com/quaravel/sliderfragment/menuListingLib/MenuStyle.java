package com.quaravel.sliderfragment.menuListingLib;

import android.graphics.drawable.Drawable;

/**
 * Look of a MenuListingView's rows. Colors are color values, sizes are sp (text) and dp (images),
 * styles are Typeface constants; MenuListingAdapter applies them.
 */
public class MenuStyle {
    int titleColor, titleStyle, titleSize;
    int subtitleColor, subtitleStyle, subtitleSize;
    int imageSize, baseSize;
    int rootColor, badgeSolidColor, dividerColor, badgeTextSize, badgeTextColor;
    Drawable badgeBackground;
    int enabledTextColor;
    int defaultIcon;

    public MenuStyle(int titleColor, int titleStyle, int titleSize, int subtitleColor, int subtitleStyle,
                     int subtitleSize, int imageSize, int baseSize, int rootColor, int badgeSolidColor,
                     int dividerColor, int badgeTextSize, int badgeTextColor, Drawable badgeBackground,
                     int enabledTextColor, int defaultIcon) {
        this.titleColor = titleColor;
        this.titleStyle = titleStyle;
        this.titleSize = titleSize;
        this.subtitleColor = subtitleColor;
        this.subtitleStyle = subtitleStyle;
        this.subtitleSize = subtitleSize;
        this.imageSize = imageSize;
        this.baseSize = baseSize;
        this.rootColor = rootColor;
        this.badgeSolidColor = badgeSolidColor;
        this.dividerColor = dividerColor;
        this.badgeTextSize = badgeTextSize;
        this.badgeTextColor = badgeTextColor;
        this.badgeBackground = badgeBackground;
        this.enabledTextColor = enabledTextColor;
        this.defaultIcon = defaultIcon;
    }
}
