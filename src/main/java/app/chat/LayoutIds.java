package app.chat;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class LayoutIds {
}
