/*
 * Sorts LabeledItem objects by title with case-sensitive String.compareTo; a null title throws.
 */
package app.about;

import java.util.Comparator;

public class TitleComparator implements Comparator<LabeledItem> {
    @Override
    public int compare(LabeledItem lv, LabeledItem lv1) {
        return lv.getTitle().compareTo(lv1.getTitle());
    }
}
