/*
 * Plain holder for picker behavior flags and a selection limit, set once by the constructor.
 */
package app.picker;

public class PickerOptions {
    public int selectionMode;
    public int maxSelection;
    public boolean showCheckbox;
    public boolean showTitle;
    public boolean showDetails;
    public boolean compactLayout;
    public boolean longPressEnabled;

    /**
     * The initializeLayout argument is stored in compactLayout. longPressEnabled is not set here,
     * so it starts false.
     */
    public PickerOptions(int selectionMode, int maxSelection, boolean showCheckbox, boolean showTitle, boolean showDetails, boolean initializeLayout) {

        this.selectionMode = selectionMode;
        this.maxSelection = maxSelection;
        this.showCheckbox = showCheckbox;
        this.showTitle = showTitle;
        this.showDetails = showDetails;
        this.compactLayout = initializeLayout;
    }
}
