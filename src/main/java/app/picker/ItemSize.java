/*
 * Plain holder for an item's width, height, padding and placeholder resource id.
 */
package app.picker;

public class ItemSize {

    public int width;
    public int height;
    public int padding;
    public int placeholderId;

    /**
     * The imageSize argument is stored in padding, so PickerHost's (80, 15, 10, id) gives width
     * 80, height 15 and padding 10.
     */
    public ItemSize (int itemWidth, int itemHeight, int imageSize, int placeholder) {
        this.width = itemWidth;
        this.height = itemHeight;
        this.padding = imageSize;
        this.placeholderId = placeholder;
    }
}
