/*
 * Holds four drawable icon resource ids as fixed integer constants, for lookup by name.
 */
package app.ids3;

/**
 * Resource ids.
 */
public final class IconIds {
  public static final int homeIcon = 2131230874;
  public static final int settingsIcon = 2131230875;
  public static final int alertIcon = 2131231280;
  public static final int checkIcon = 2131231281;
}
