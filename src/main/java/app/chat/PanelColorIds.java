package app.chat;

import com.synetra.R;

/** Resource ids of the meeting panels' colours. */
public final class PanelColorIds {
    public static final int panelColorIdFirst = R.color.meeting_panel_first;
    public static final int panelColorIdSecond = R.color.meeting_panel_second;
}
