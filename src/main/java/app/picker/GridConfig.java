/*
 * Plain holder for grid size, column count, spacing, inset, background resource id and highlight
 * color, filled once by the constructor.
 */
package app.picker;

public class GridConfig {
    public int width;
    public int height;
    public int backgroundId;
    public int columns;
    public int spacing;
    public int highlightColor;
    public int inset;

    /**
     * The argument order differs from the field order. PickerHost passes (size.x, size.y, 5, 3, 0,
     * background id, margin), which gives 5 columns, spacing 3, inset 0 and the host margin as
     * highlightColor.
     */
    public GridConfig(int width, int height, int columns, int spacing, int inset, int backgroundId, int highlightColor) {
        this.width = width;
        this.height = height;
        this.columns = columns;
        this.backgroundId = backgroundId;
        this.spacing = spacing;
        this.highlightColor = highlightColor;
        this.inset = inset;
    }
}
