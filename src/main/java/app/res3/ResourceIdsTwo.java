/*
 * Two fixed int constants, assigned when the class first loads.
 */
package app.res3;

public final class ResourceIdsTwo {
    public static final int firstId;

    public static final int secondId;

    static {
        firstId = (int) 2131558414;
        secondId = (int) 2131558416;
    }
}
