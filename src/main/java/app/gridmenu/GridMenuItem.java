/*
 * Serializable value object for one grid menu entry. It holds an icon resource id, a title and a
 * subtitle used for the label and the selection match, and a highlight flag. The shown menu code
 * only ever sets its position and selectable flag.
 */
package app.gridmenu;

import java.io.Serializable;

public class GridMenuItem implements Serializable {
    private final long serialVersionUID = 6529685098267757563L;
    int position;
    /**
     * Resource id; -1 makes the adapter skip setting the icon.
     */
    int iconRes;
    String title;
    String subtitle;
    private boolean highlighted;
    boolean selectable;

    public GridMenuItem() {}

    public int getIconRes() {
        return iconRes;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
