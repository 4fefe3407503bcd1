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
    public static final int Z0 = R.id.dialogHeader;
    public static final int Y0 = R.id.dialogTitle;
    public static final int X0 = R.id.dialogMessage;
    public static final int o = R.id.dialogConfirm;
    public static final int O = R.id.dialogClose;
    public static final int S0 = R.id.dialogInputLayout;
    public static final int G = R.id.dialogInput;
    public static final int n = R.id.dialogSubmit;
}
