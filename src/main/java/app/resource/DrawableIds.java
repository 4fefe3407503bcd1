package app.resource;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class DrawableIds {
    public static final int ICON_ALL = R.drawable.composer_everyone;
    public static final int ICON_PARTICIPANT = R.drawable.composer_person;
    public static final int tickIcon = R.drawable.composer_everyone;
    public static final int personIcon = R.drawable.composer_person;
    public static final int privateCall = R.drawable.composer_private_call;
    public static final int endPrivateCall = R.drawable.composer_end_private_call;
    public static final int endCallProgress = R.drawable.composer_end_call_progress;
    public static final int makeHost = R.drawable.composer_make_host;
    public static final int makeCohost = R.drawable.composer_make_cohost;
    public static final int makeMember = R.drawable.composer_make_member;
    public static final int remove = R.drawable.composer_remove_member;
    public static final int iconSaveFile = R.drawable.composer_save_file;
}
