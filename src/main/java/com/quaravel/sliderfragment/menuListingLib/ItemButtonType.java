/*
 * Gives the two row action controls integer codes: 1 shows an icon, 2 a switch.
 */
package com.quaravel.sliderfragment.menuListingLib;

public enum ItemButtonType {
    btnIcon(1),
    btnSwitch(2);

    private int _value;
    ItemButtonType(int value) {
        _value = value;
    }

    public int getValue() {
        return _value;
    }
}
