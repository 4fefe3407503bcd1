package app.message.ui;

import com.synetra.R;

/**
 * Dimension resource ids.
 */
public final class ResDimensions {
    public static final int phone = R.dimen.phone;
    public static final int largephone = R.dimen.largephone;
    public static final int tablet = R.dimen.tablet;
}
