package app.picker;

/**
 * Look of one grid item: its size and image size in dp, the selection frame and the label, caption
 * and details text.
 */
public class ItemPadding {
    public int strokeWidth;
    public int selectedBackgroundId;
    public int strokeColor;
    public int labelColorId;
    public int labelTypeface;
    public int itemWidth;
    public int itemHeight;
    public boolean showCaption;
    public int captionTextSize;
    public int labelTextSize;
    public int imageSize;
    public boolean showDetails;
    public int detailsTextSize;

    /**
     * strokeColor and labelColorId are -1 for none; a stroke colour is a colour value, a label
     * colour a colour resource.
     */
    public ItemPadding(int strokeWidth, int selectedBackgroundId, int strokeColor, int labelColorId, int labelTypeface,
                       int itemWidth, int itemHeight, boolean showCaption, int captionTextSize, int labelTextSize,
                       int imageSize, boolean showDetails, int detailsTextSize) {
        this.strokeWidth = strokeWidth;
        this.selectedBackgroundId = selectedBackgroundId;
        this.strokeColor = strokeColor;
        this.labelColorId = labelColorId;
        this.labelTypeface = labelTypeface;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        this.showCaption = showCaption;
        this.captionTextSize = captionTextSize;
        this.labelTextSize = labelTextSize;
        this.imageSize = imageSize;
        this.showDetails = showDetails;
        this.detailsTextSize = detailsTextSize;
    }
}
