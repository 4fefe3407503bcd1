/*
 * Holds three layout resource id constants, set in a static block placed above their declarations.
 */
package app.resources4;

public final class ResourceIds {
  public static final int firstLayoutId;
  static {
    firstLayoutId = 2131493220;
    secondLayoutId = 2131493221;
    thirdLayoutId = 2131493223;
  }

  public static final int secondLayoutId;
  public static final int thirdLayoutId;

}
