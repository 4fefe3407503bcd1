package app.theme.res;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class AppDrawables {
    public static final int selected_tool_background = R.drawable.edit_selected_tool_background;
}
