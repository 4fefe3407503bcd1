package app.res4;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class ItemLayoutRes {
    public static final int listItem = R.layout.login_list_item;
}
