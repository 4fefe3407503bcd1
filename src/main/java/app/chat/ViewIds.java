package app.chat;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class ViewIds {
    public static final int layoutSpeaker = R.id.layoutSpeaker;
    public static final int layoutHeadset = R.id.layoutHeadset;
    public static final int layoutBluetooth = R.id.layoutBluetooth;
    public static final int layoutPhone = R.id.layoutPhone;
    public static final int switchClipBoard = R.id.switchClipBoard;
    public static final int iconSpeaker = R.id.iconSpeaker;
    public static final int iconHeadset = R.id.iconHeadset;
    public static final int iconBluetooth = R.id.iconBluetooth;
    public static final int iconPhone = R.id.iconPhone;
}
