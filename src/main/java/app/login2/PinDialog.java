/*
 * Shows a PIN entry dialog that cannot be cancelled, built from a layout and titled with a string
 * looked up through AppUtils. The OK button dismisses the dialog and then notifies the optional
 * PinListener given to setCallback. The text field calls readPin when exactly four characters are
 * present, on Enter or the IME done action, and when the submit button is pressed.
 */
package app.login2;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.theme.AppIds;
import app.theme.AppLayouts;

import com.quaravel.roseslibrary.library.AppUtils;

/**
 * Dialog with a PIN field. OK notifies the callback through onPinEntered. onPause copies the field
 * text into the static lastPin before calling the superclass's onPause.
 */
public class PinDialog extends DialogFragment
{
    EditText pinField;
    AppUtils resourceHelper;
    Button submitButton;
    Button cancelButton;
    Button okButton;
    private final String dialogTag="enterpindialog";

    /**
     * Static, so the value outlives the dialog and is shared by every PinDialog instance.
     */
    private static String lastPin = "";
    private PinListener callback;

    // general constructor
    public PinDialog() {
        // Created at construction so onCreateDialog can look up the title, which it requests with
        // an empty default.
        resourceHelper=new AppUtils();
    }

    public interface PinListener {
        void onPinEntered();
    }

    private void readPin()
    {
        String pinText= pinField.getText().toString();
        return;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Back presses and outside touches do not dismiss the dialog; in this code, only the OK
        // button calls dismiss.
        builder.setCancelable(false);
        View layoutView=inflater.inflate(AppLayouts.pinDialog,null);

        TextView titleTextView=layoutView.findViewById(AppIds.heading);
        okButton=layoutView.findViewById(AppIds.done);
        titleTextView.setText(resourceHelper.getStringOrDefault("authenticatecredentialstitle",""));
        builder.setView(layoutView);
        pinField=layoutView.findViewById(AppIds.pinEditText);
        submitButton=layoutView.findViewById(AppIds.submitButton);
        cancelButton=layoutView.findViewById(AppIds.cancelButton);
        // Text change listener to listen for the number of digits and process them
        pinField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    pinField.getText().toString().length();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    String passcodeString = pinField.getText().toString();

                    // Fires only at exactly four characters; typing a fifth character or deleting
                    // back below four does not call readPin.
                    if (passcodeString.length() == 4) {
                        readPin();

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {

                    // The dialog is dismissed before the callback runs. With no callback set, OK
                    // only closes the dialog.
                    dismiss();
                    if(callback!=null)
                    {
                        callback.onPinEntered();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
                final Dialog dialog = builder.create();
        dialog.getWindow();

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams wlp = dialog.getWindow().getAttributes();

        // A dim amount of 1.0 together with FLAG_DIM_BEHIND darkens the content behind the dialog
        // fully.
        wlp.dimAmount = 1.0f;
        dialog.getWindow().setAttributes(wlp);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        wlp.gravity = Gravity.TOP;
        wlp.y = 100;

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {

                try
                {
                    // process pin
                    readPin();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

            }
        });
        pinField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent)
            {
                try
                {
                    // keyEvent is null for IME actions, so it is checked for null before its key
                    // code is read.
                    if(((keyEvent!=null)&&(keyEvent.getKeyCode()== KeyEvent.KEYCODE_ENTER))||(i== EditorInfo.IME_ACTION_DONE))
                    {
                        readPin();
                    }
                }catch (Exception e) {e.printStackTrace();}

                // Returning false leaves the event unconsumed, so the editor's default handling
                // still runs.
                return false;
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });



        return dialog;
    }

    /**
     * Must be set before OK is pressed for onPinEntered to be delivered; each call replaces any
     * earlier callback.
     */
    public void setCallback(PinListener callback)
    {
        this.callback  = callback;
    }

    /**
     * The text is read before super.onPause runs, while pinField still holds the entered value.
     */
    @Override
    public void onPause() {

        try {
            /* get selected pin */
            lastPin = pinField.getText().toString();
            super.onPause();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
