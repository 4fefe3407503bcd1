/*
 * Sorts NamedValue objects by name with case-sensitive String.compareTo; a null name throws.
 */
package app.about;

import java.util.Comparator;

public class NameComparator implements Comparator<NamedValue> {
    @Override
    public int compare(NamedValue lv, NamedValue lv1) {
        return lv.getName().compareTo(lv1.getName());
    }
}
