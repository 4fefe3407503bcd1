package app.resources3;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class ColorIds {
    public static final int progressTint = R.color.composer_progress_tint;
    public static final int defaultSenderColor = R.color.chat_default_sender;
    public static final int incomingTextColor = R.color.chat_incoming_text;
    public static final int outgoingTextColor = R.color.chat_outgoing_text;
    public static final int linkColor = R.color.chat_link;
    public static final int selectedBackground = R.color.chat_selected_background;
    public static final int message_in_background = R.color.chat_message_in_background;
    public static final int message_out_background = R.color.chat_message_out_background;
    public static final int message_in_text = R.color.chat_message_in_text;
    public static final int message_out_text = R.color.chat_message_out_text;
    public static final int swipe_background = R.color.chat_swipe_background;
    public static final int iconTint = R.color.chat_icon_tint;
    public static final int toggleText = R.color.chat_toggle_text;
    public static final int statusBar = R.color.composer_status_bar;
    public static final int activeTint = R.color.selection_active_tint;
    public static final int inactiveTint = R.color.selection_inactive_tint;
    public static final int formatButtonText = R.color.composer_format_button_text;
}
