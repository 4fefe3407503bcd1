package app.chat;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class LayoutIds {
    public static final int popupAudioRoute = R.layout.composer_audio_route;
}
