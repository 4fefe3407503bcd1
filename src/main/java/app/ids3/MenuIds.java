/*
 * Holds two menu resource ids as fixed integer constants.
 */
package app.ids3;

/**
 * Resource ids.
 */
public final class MenuIds {
  public static final int mainMenu = 2131820586;
  public static final int contextMenu = 2131820725;
}
