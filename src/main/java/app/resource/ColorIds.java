package app.resource;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class ColorIds {
    public static final int iconTint = R.color.composer_icon_tint;
    public static final int statusBar = R.color.composer_status_bar;
    public static final int toggleOffText = R.color.composer_toggle_off_text;
    public static final int pickerBackground = R.color.composer_picker_background;
    public static final int backgroundColor = R.color.backgroundColor;
    public static final int textColor = R.color.textColor;
    public static final int progressTint = R.color.composer_progress_tint;
    public static final int bubbleIncomingColor = R.color.chat_message_in_background;
    public static final int bubbleOutgoingColor = R.color.chat_message_out_background;
    public static final int textIncomingColor = R.color.chat_message_in_text;
    public static final int textOutgoingColor = R.color.chat_message_out_text;
    public static final int defaultTextColor = R.color.chat_incoming_text;
    public static final int incomingTextColor = R.color.chat_message_in_text;
    public static final int outgoingTextColor = R.color.chat_message_out_text;
    public static final int incomingLinkColor = R.color.chat_link;
    public static final int outgoingLinkColor = R.color.chat_outgoing_text;
    public static final int linkColor = R.color.chat_link;
    public static final int progressColor = R.color.composer_progress_tint;
    public static final int incomingProgressColor = R.color.composer_progress_tint;
    public static final int outgoingProgressColor = R.color.chat_outgoing_text;
    public static final int incomingTint = R.color.chat_icon_tint;
    public static final int outgoingTint = R.color.chat_outgoing_text;
    public static final int queuedTint = R.color.composer_queued_tint;
    public static final int selectedBackground = R.color.chat_selected_background;
    public static final int toggleOnText = R.color.composer_toggle_on_text;
}
