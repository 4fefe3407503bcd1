/*
 * Shows a full-screen modal popup for choosing the audio output route and reports the choice
 * through RouteListener. showPopup inflates the layout, reveals rows according to the given output
 * device types, marks the row for selectedAudioRoute with its icon, and wires the row and switch
 * listeners. Each row tap reports the toggled state of that route, judged by whether its icon is
 * showing, then dismisses the popup; the switch reports its checked state and leaves the popup
 * open. The icon and popup fields are replaced on each showPopup, so the listeners act on the
 * latest popup.
 */
package audio.voice;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Switch;

import app.chat.LayoutIds;
import app.chat.ViewIds;

public class AudioRoutePopup {

    private RouteListener listener;
    /**
     * Set by showPopup and read by the row listeners to tell whether a route is currently marked.
     */
    private ImageView speakerIcon, headsetIcon, bluetoothIcon, phoneIcon;
    private PopupWindow popup;

    public interface RouteListener {

        void onSpeakerChanged(boolean isOn);

        void onBluetoothChanged(boolean isOn);

        void onHeadsetChanged(boolean isOn);

        void onPhoneChanged(boolean isOn);

        void onSwitchChanged(boolean isChecked);
    }

    public AudioRoutePopup(RouteListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike dismissPopup, checks isShowing before dismissing.
     */
    public void hidePopup() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    /**
     * devices is read only on API 23 and above, where a null array throws and is caught, leaving
     * no popup shown. selectedAudioRoute values outside 0 to 3 mark no icon.
     */
    public void showPopup(View anchorView, final AudioDeviceInfo[] devices, int selectedAudioRoute, boolean isClipBoardChecked) {

        try {
            // get layout inflater
            LayoutInflater inflater = (LayoutInflater) anchorView.getContext().getSystemService(anchorView.getContext().LAYOUT_INFLATER_SERVICE);

            // inflate the layout of the popup window
            View popupView = inflater.inflate(LayoutIds.popupAudioRoute, null);

            // layouts
            RelativeLayout speakerLayout = popupView.findViewById(ViewIds.layoutSpeaker);
            RelativeLayout headsetLayout = popupView.findViewById(ViewIds.layoutHeadset);
            RelativeLayout bluetoothLayout = popupView.findViewById(ViewIds.layoutBluetooth);
            RelativeLayout phoneLayout = popupView.findViewById(ViewIds.layoutPhone);
            Switch clipBoardSwitch = popupView.findViewById(ViewIds.switchClipBoard);
            clipBoardSwitch.setChecked(isClipBoardChecked);
            clipBoardSwitch.setOnCheckedChangeListener(switchListener);

            // icons
            speakerIcon = popupView.findViewById(ViewIds.iconSpeaker);
            headsetIcon = popupView.findViewById(ViewIds.iconHeadset);
            bluetoothIcon = popupView.findViewById(ViewIds.iconBluetooth);
            phoneIcon = popupView.findViewById(ViewIds.iconPhone);

            // the device list is only available from SDK M
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                // show layouts according to the output devices
                boolean isBluetoothAvailable = false;
                // Each device type can reveal one row; rows for absent types, and all rows below
                // API 23, keep the visibility set in the inflated layout.
                for (AudioDeviceInfo device : devices) {
                    if (device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET || device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES) {
                        bluetoothLayout.setVisibility(View.VISIBLE);
                        isBluetoothAvailable = true;
                    } else if (device.getType() == AudioDeviceInfo.TYPE_BUILTIN_EARPIECE) {
                        speakerLayout.setVisibility(View.VISIBLE);
                    } else if (device.getType() == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER) {
                        headsetLayout.setVisibility(View.VISIBLE);
                    } else if (device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                        phoneLayout.setVisibility(View.VISIBLE);
                    }
                }

                // when a wired headset is present the speaker layout is hidden
                if (isBluetoothAvailable) {
                    speakerLayout.setVisibility(View.GONE);
                }

            }

            // set default/selected device icon
            if (selectedAudioRoute == 0) {
                // Only the selected route's icon is made visible; the click listeners later treat
                // a visible icon as that route being on.
                speakerIcon.setVisibility(View.VISIBLE);
            } else if (selectedAudioRoute == 1) {
                headsetIcon.setVisibility(View.VISIBLE);
            } else if (selectedAudioRoute == 2) {
                bluetoothIcon.setVisibility(View.VISIBLE);
            } else if (selectedAudioRoute == 3) {
                phoneIcon.setVisibility(View.VISIBLE);
            }

            // set click listener
            speakerLayout.setOnClickListener(speakerListener);
            headsetLayout.setOnClickListener(headsetListener);
            bluetoothLayout.setOnClickListener(bluetoothListener);
            phoneLayout.setOnClickListener(phoneListener);

            // create the popup window
            int width = RelativeLayout.LayoutParams.MATCH_PARENT;
            int height = RelativeLayout.LayoutParams.MATCH_PARENT;
            boolean focusable = true;
            // focusable lets the popup take focus so back dismisses it; with MATCH_PARENT size and
            // outside touches disabled it covers the screen.
            popup = new PopupWindow(popupView, width, height, focusable);

            // props
            popup.setOutsideTouchable(false);

            // show the popup window
            popup.showAtLocation(anchorView, Gravity.CENTER, 0, 0);

            // consume touches on the popup background
            popupView.setOnTouchListener(new View.OnTouchListener() {
                // Returning true consumes touches that reach the background, so they do not pass
                // to views beneath.
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void dismissPopup() {
        if (popup != null) {
            popup.dismiss();
        }
    }

    /**
     * Field initializers run before the constructor body, so these listeners exist when showPopup
     * attaches them. The argument is true when the icon was hidden: with route 0 selected,
     * speakerIcon is visible and a tap sends onSpeakerChanged(false).
     */
    View.OnClickListener speakerListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null)
                listener.onSpeakerChanged(speakerIcon.getVisibility() != View.VISIBLE);

            dismissPopup();
        }
    };

    /**
     * Same rule as the speaker row: a tap on an unmarked headset row reports true.
     */
    View.OnClickListener headsetListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null)
                listener.onHeadsetChanged(headsetIcon.getVisibility() != View.VISIBLE);

            dismissPopup();
        }
    };

    /**
     * Reports the switch state directly and does not dismiss the popup.
     */
    CompoundButton.OnCheckedChangeListener switchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (listener != null)
                listener.onSwitchChanged(isChecked);
        }
    };

    /**
     * Reports true when bluetoothIcon was hidden, then closes the popup.
     */
    View.OnClickListener bluetoothListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null)
                listener.onBluetoothChanged(bluetoothIcon.getVisibility() != View.VISIBLE);
            dismissPopup();
        }
    };

    /**
     * Reports true when phoneIcon was hidden, then closes the popup.
     */
    View.OnClickListener phoneListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null)
                listener.onPhoneChanged(phoneIcon.getVisibility() != View.VISIBLE);
            dismissPopup();
        }
    };

}
