/*
 * Three fixed int constants, assigned once in a static initializer when the class loads.
 */
package app.res3;

public final class ResourceIdsOne {
    public static final int firstId;

    public static final int secondId;

    public static final int thirdId;

    static {
        firstId = (int) 2131099922;
        secondId = (int) 2131099933;
        thirdId = (int) 2131100226;
    }
}
