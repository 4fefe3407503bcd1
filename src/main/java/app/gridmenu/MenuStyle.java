/*
 * Serializable set of pixel sizes, colour resource ids and text settings shared by GridMenu,
 * GridMenuView and GridItemAdapter. The same instance is passed to all three, so when GridMenu
 * changes the column count, the grid built afterwards sees it.
 */
package app.gridmenu;

import java.io.Serializable;

public class MenuStyle implements Serializable {
    private final long serialVersionUID = 6529685908267757563L;
    /**
     * Sizes are in pixels; a containerHeight of 0 means cells and rows use columnWidth as their
     * height.
     */
    int columnCount, containerHeight, columnWidth, horizontalSpacing, padding, verticalSpacing;

    int imageSize;

    /**
     * Colours are resource ids resolved through the context, and a background colour of 0 means
     * none. textStyle is a Typeface style passed to setTypeface, and textSize is in pixels.
     */
    int backgroundColor, textColor, textSize, textStyle;
    /**
     * The stroke and item border values have no setters here. GridMenuView and GridItemAdapter
     * read them directly within the package, and a zero colour skips the stroke.
     */
    int strokeColor, strokeWidth;
    int itemBorderColor;

    public MenuStyle() {}

    public int getContainerHeight() {
        return containerHeight;
    }

    public int getColumnWidth() {
        return columnWidth;
    }

    public int getHorizontalSpacing() {
        return horizontalSpacing;
    }

    public int getPadding() {
        return padding;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public int getVerticalSpacing() {
        return verticalSpacing;
    }

    public int getImageSize() {
        return imageSize;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getTextSize() {
        return textSize;
    }

    public int getTextStyle() {
        return textStyle;
    }

    public void setContainerHeight(int containerHeight) {
        this.containerHeight = containerHeight;
    }

    public void setColumnWidth(int columnWidth) {
        this.columnWidth = columnWidth;
    }

    public void setHorizontalSpacing(int horizontalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public void setVerticalSpacing(int verticalSpacing) {
        this.verticalSpacing = verticalSpacing;
    }

    public void setImageSize(int imageSize) {
        this.imageSize = imageSize;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setTextStyle(int textStyle) {
        this.textStyle = textStyle;
    }
}
