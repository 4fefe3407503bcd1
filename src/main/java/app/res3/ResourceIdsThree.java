/*
 * Two fixed int constants, assigned when the class first loads.
 */
package app.res3;

public final class ResourceIdsThree {
    public static final int firstId;

    public static final int secondId;

    static {
        firstId = (int) 2131820585;
        secondId = (int) 2131820724;
    }
}
