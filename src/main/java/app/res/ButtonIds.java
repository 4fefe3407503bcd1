package app.res;

import com.synetra.R;

public final class ButtonIds {

    /**
     * Exposes two view ids from the generated R class under shorter names.
     */
    public static final int confirmButton = R.id.confirm_button;
    public static final int cancelButton = R.id.cancel_button;
}
