/*
 * Global switch that FileAdapter reads to choose grid or list row layouts.
 */
package com.synetra.filechooserlib;

public class LayoutConfig {
    public static boolean useGridLayout = false;
}
