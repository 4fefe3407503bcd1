package app.ids;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class StringIds {
    public static final int firstId = R.string.chat_last_event_key;
    public static final int secondId = R.string.chat_event_prefs;
}
