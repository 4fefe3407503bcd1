package lib.notes.app;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class ViewIds {
    public static final int noteAnchorContainer = R.id.noteAnchorContainer;
    public static final int noteCategory = R.id.noteCategory;
    public static final int noteContent = R.id.noteContent;
    public static final int noteContentContainer = R.id.noteContentContainer;
    public static final int noteDate = R.id.noteDate;
    public static final int noteDetailContainer = R.id.noteDetailContainer;
    public static final int noteFlagIcon = R.id.noteFlagIcon;
    public static final int noteFooter = R.id.noteFooter;
    public static final int noteLabel = R.id.noteLabel;
    public static final int noteLabelTitle = R.id.noteLabelTitle;
    public static final int notePinIcon = R.id.notePinIcon;
    public static final int noteScroll = R.id.noteScroll;
    public static final int noteStatus = R.id.noteStatus;
    public static final int noteStatusIcon = R.id.noteStatusIcon;
    public static final int noteTitle = R.id.noteTitle;
    public static final int noteToolbar = R.id.noteToolbar;
}
