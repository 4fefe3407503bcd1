/*
 * Builds a text-entry view that asks for a value of 4 to 15 characters and hands it to an
 * InputListener. getView inflates the layout once, then looks up the child views, sets the hint
 * text and attaches handlers. The submit button and the keyboard's done action both go through
 * onSubmit. onSubmit hides the soft keyboard, checks the length, and then either shows an error on
 * the input layout or reports the text once. The close button hides the keyboard and reports a
 * cancel.
 */
package app.dialogs;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import app.chat.LayoutIds;
import app.chat.StringIds2;
import app.chat.ViewIds;

import com.google.android.material.textfield.TextInputLayout;

public class InputDialogView {
    InputListener listener;
    Activity activity;
    View rootView;
    Context context;
    AppCompatImageView closeButton;
    AppCompatTextView headerText;
    AppCompatTextView subtitleText;
    AppCompatTextView submitButton;
    AppCompatEditText inputField;
    TextInputLayout inputLayout;
    /**
     * Set on the first valid submission, so onSubmit reaches the listener at most once.
     */
    boolean submitted = false;

    public InputDialogView(Activity activity, Context context, InputListener listener){
        try {
            this.activity = activity;
            this.context = context;
            this.listener = listener;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Has no once-only guard, so each tap on close calls onCancel again.
     */
    private void onClose(){
        try{
            hideInputKeyboard();
            if(listener != null){
                listener.onCancel();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void onSubmit(){
        try{
            String inputText = inputField.getText().toString();
            // The keyboard is hidden before validation, so it closes even when the length check
            // fails.
            hideInputKeyboard();
            // Both bounds are inclusive. For example, "abc" has three characters and shows the
            // length error, while "abcd" or fifteen characters pass.
            if(inputText.length() >= 4 && inputText.length() <= 15){
                // Clears any error left from an earlier entry that was too short or too long. It
                // does this even when an earlier submission already went through and the listener
                // will not be called again.
                inputLayout.setError(null);
                if(!submitted){
                    submitted = true;
                    if(listener != null){
                        listener.onSubmit(inputText);
                    }
                }
            }else{
                inputLayout.setError(activity.getResources().getString(StringIds2.loginInputLength));
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void bindViews(){
        try{
            headerText = rootView.findViewById(ViewIds.dialogHeader);
            subtitleText = rootView.findViewById(ViewIds.dialogTitle);
            inputLayout = rootView.findViewById(ViewIds.dialogInputLayout);
            inputField = rootView.findViewById(ViewIds.dialogInput);
            submitButton = rootView.findViewById(ViewIds.dialogSubmit);
            closeButton = rootView.findViewById(ViewIds.dialogClose);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void hideKeyboard(EditText edit) {
        try {
            // Uses the field's own context and window token, and a null manager just skips the
            // hide.
            InputMethodManager imm = (InputMethodManager) edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void hideInputKeyboard() {
        try{
            hideKeyboard(inputField);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    private void showHint(){
        try{
            String hintText = activity.getResources().getString(StringIds2.loginInputHint);
            subtitleText.setText(hintText);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void bindListeners() {
        try{
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        onSubmit();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });


            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        onClose();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });

            inputField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean flag = false;
                // Only the done action submits, and it returns true to consume the event. Other
                // actions return false and keep their default handling.
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    onSubmit();
                    flag = true;
                }

                return flag;
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    public View getView(){
        // Inflated once and then cached. bindViews must run before showHint and bindListeners
        // because both use the fields it sets.
        if (rootView == null) {
            try {
                LayoutInflater loInflater =
                        (LayoutInflater)activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
                rootView = loInflater.inflate(LayoutIds.loginInputDialog, null);
                bindViews();
                showHint();
                bindListeners();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return rootView;
    }

    public interface InputListener{
        /**
         * Receives only text that passed the 4 to 15 character length check.
         */
        public void onSubmit(String msg);
        public void onCancel();
    }
}
