package app.chat.meeting;

import com.synetra.R;

/** Resource ids of the meeting details' images. */
public final class DrawableIds {
    public static final int defaultAvatar = R.drawable.default_avatar;
}
