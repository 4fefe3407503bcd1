/*
 * Builds a confirmation view that shows a peer session's IP with a leave warning and the given
 * detail text, and reports the user's choice to a ConfirmListener. Nothing is inflated until
 * getView is first called. That call inflates the layout, looks up the child views, fills the text
 * and wires the two click handlers, in that order. The confirm and close handlers share the
 * responded flag, so the listener hears at most one result, which carries the detail and session
 * given to the constructor.
 */
package app.dialogs;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import app.chat.LayoutIds;
import app.chat.StringIds2;
import app.chat.ViewIds;
import app.transfer.PeerInfo;

public class ConfirmDialogView {
    ConfirmListener listener;
    Activity activity;
    View rootView;
    Context context;
    AppCompatImageView closeButton;
    AppCompatTextView titleText;
    AppCompatTextView headerText;
    AppCompatTextView messageText;
    AppCompatTextView confirmButton;
    /**
     * Shown as the message body and passed back unchanged with the result.
     */
    String detail = "";
    /**
     * Set by whichever of confirm or close runs first, so later taps on either button are ignored.
     */
    boolean responded = false;
    PeerInfo session;

    public ConfirmDialogView(Activity activity,
                             Context context,
                             ConfirmListener listener,
                             String detail,
                             PeerInfo session){

        try {
            this.activity = activity;
            this.context = context;
            this.listener = listener;
            this.detail = detail;
            this.session = session;
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private void onCancel(){
        try{
            if(!responded){
                responded = true;
                if(listener != null){
                    listener.onResult(false, detail, session);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void onConfirm(){
        try{
            if(!responded){
                responded = true;
                if(listener != null){
                    listener.onResult(true, detail, session);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }



    /**
     * Must run after inflation because every lookup reads rootView, and fillText and bindListeners
     * both use the fields set here.
     */
    private void bindViews(){
        try{
            headerText = rootView.findViewById(ViewIds.dialogHeader);
            titleText = rootView.findViewById(ViewIds.dialogTitle);
            messageText = rootView.findViewById(ViewIds.dialogMessage);
            confirmButton = rootView.findViewById(ViewIds.dialogConfirm);
            closeButton = rootView.findViewById(ViewIds.dialogClose);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void fillText(){
        try{
            String leaveWarning = activity.getResources().getString(StringIds2.loginLeaveWarning);
            // Joins the session IP, a space, then the warning. A null session or null string falls
            // back to empty text, so with no session the title starts with a space.
            String title = (session!=null?session.getIp():"") + " "+(leaveWarning==null?"":leaveWarning);
            titleText.setText(title);
            messageText.setText(detail);
        }catch(Exception e){
            e.printStackTrace();
        }
    }


    private void bindListeners() {
        try{
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        onConfirm();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });


            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        onCancel();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });


        }catch (Exception e){
            e.printStackTrace();
        }
    }


    public View getView(){
        // Inflates only once and later calls return the cached view. If inflation throws, rootView
        // stays null and the next call tries again.
        if (rootView == null) {
            try {
                LayoutInflater loInflater =
                        (LayoutInflater)activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
                // With a null parent the view is returned unattached, for the caller to add to its
                // own container.
                rootView = loInflater.inflate(LayoutIds.loginConfirmDialog, null);
                bindViews();
                fillText();
                bindListeners();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return rootView;
    }

    public interface ConfirmListener{
        /**
         * confirm is true for the confirm button and false for close, and detail and session are
         * the values given to the constructor.
         */
        public void onResult(boolean confirm, String detail, PeerInfo session);
    }
}
