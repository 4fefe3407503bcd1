/*
 * Builds a link-entry view on first request, wires its submit and close buttons, and reports the
 * outcome through a LinkListener. getView inflates the layout once, then bindViews looks up the
 * child views before setListeners attaches handlers to them. Submit either passes a valid link to
 * onLinkSubmitted or reveals the error text, and close calls onCancel; both hide the keyboard
 * first. Nothing here removes or hides the view itself, so the listener decides what follows
 * either callback.
 */
package com.quaravel.jivemsglib.MessageModule.linkinput;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.resource.LayoutIds;
import app.resource.ResourceIds;

public class LinkDialog {
    LinkListener listener;
    View rootView;
    Context context;
    Activity activity;

    RelativeLayout container;

    EditText urlField;
    TextView errorText;
    ScrollView scrollView;

    ImageView submitButton;
    ImageView closeButton;

    public LinkDialog(Activity activity, Context context, LinkListener listener) {
        try {
            this.activity = activity;
            this.context = context;
            this.listener = listener;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With a null listener, closing only hides the keyboard.
     */
    private void cancel() {
        try{
            dismissKeyboard();

            if (listener != null) {
                listener.onCancel();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    //Check to see if link is an actual URL
    private boolean isValidLink(String url) {
        boolean isValid = false;
        isValid = URLUtil.isValidUrl(url.toLowerCase());
        return isValid;
    }

    private void bindViews() {
        try {
            scrollView = rootView.findViewById(ResourceIds.linkScrollView);
            container = rootView.findViewById(ResourceIds.linkContainer);
            urlField = rootView.findViewById(ResourceIds.linkUrlField);
            errorText = rootView.findViewById(ResourceIds.linkErrorText);
            submitButton = rootView.findViewById(ResourceIds.linkSubmitButton);
            closeButton = rootView.findViewById(ResourceIds.linkCloseButton);
            // Error text starts hidden so it appears only after a rejected submit.
            errorText.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Make keyboard dissapear
    private void hideKeyboard(EditText editText) {
        try {
            // The field's window token tells the input service which window's keyboard to close;
            // if getView has not run, urlField is null and the exception is caught here.
            InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dismissKeyboard() {
        try {
            hideKeyboard(urlField);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //Setup button listeners for sending and closing
    private void setListeners() {

        try {
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        submitLink();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Validate the entered link and pass it to the listener
    private void submitLink() {
        try {
            String link = urlField.getText().toString().trim();
            dismissKeyboard();
            if (isValidLink(link)) {
                errorText.setVisibility(View.GONE);
                if (listener != null) {
                    listener.onLinkSubmitted(link);
                }
            } else {
                errorText.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Get the view that the actual dialog will be in
    public View getView() {
        // The view is built once and cached, so repeated calls return the same view and listeners;
        // if inflation throws, rootView stays null, null is returned and the next call tries
        // again.
        if (rootView == null) {
            try {

                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rootView = inflater.inflate(LayoutIds.LINK_DIALOG, null);
                bindViews();
                setListeners();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return rootView;
    }

    /**
     * onLinkSubmitted receives only links that passed validation; onCancel follows the close
     * button.
     */
    public interface LinkListener {
        void onLinkSubmitted(String link);

        void onCancel();
    }
}
