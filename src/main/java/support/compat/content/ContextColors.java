package support.compat.content;

/** support.core's ContextColors (androidx's ContextCompat colour lookup), under the name these screens use. */
public final class ContextColors extends support.core.content.ContextColors {

    private ContextColors() {
    }
}
