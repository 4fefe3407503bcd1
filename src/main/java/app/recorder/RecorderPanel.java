/*
 * Builds a panel that hosts an AudioRecorderView and forwards its outcome to a Callback.
 * createView inflates the panel and routes the close button and the title to discardRecording. It
 * then adds a new recorder view, which begins recording at once, so setOutputPath has to be called
 * before createView. A saved recording produces onResult followed by onDismiss. A cancel or a
 * discard produces only onDismiss, and a discard also stops the recorder and deletes its file.
 */
package app.recorder;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.resources3.LayoutIds;
import app.resources3.ViewIds;

import java.io.File;

public class RecorderPanel implements AudioRecorderView.Listener {

    Context context;
    Activity activity;

    RelativeLayout rootLayout;

    ImageView closeButton;
    private TextView titleView;
    LinearLayout container;

    AudioRecorderView recorderView;

    Callback callback;

    /**
     * Null until setOutputPath; handed to AudioRecorderView as its storage directory.
     */
    private String outputPath;

    /**
     * Shared by the close button and the title; passes no message, so discarding this way shows no
     * toast.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            discardRecording(null);
        }
    };

    /**
     * Stores references only; no views exist until createView.
     */
    public RecorderPanel(Activity activity, Context context, Callback callback) {
        this.context = context;
        this.activity = activity;
        this.callback = callback;
    }

    private void addRecorderView() {
        try {
            container.setVisibility(View.VISIBLE);

            recorderView = new AudioRecorderView(context, this, outputPath);

            // Clearing the container first keeps a single recorder view in it.
            container.removeAllViews();
            container.addView(recorderView);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onCancel() {
        // A cancel produces only onDismiss, never onResult.
        if(callback != null)
            callback.onDismiss();
    }

    @Override
    public void onSaved(String fileName) {
        try {
            if(callback != null) {
                // onResult comes before onDismiss so the callback has the file before the panel is
                // dismissed.
                callback.onResult(fileName);
                callback.onDismiss();
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    public void discardRecording(String message) {
        try {
            // stop the recording, which releases the microphone, then delete the recorded file
            if(recorderView != null) {
                // The recorder view is passed as the layout because it inflated its content into
                // itself; hiding it hides the whole recorder.
                recorderView.stopRecording(recorderView.findViewById(ViewIds.chronometer), recorderView);
                String fileName = recorderView.getAudioRecordFileName();
                try {
                    // The file name is null after a prepare failure; new File(null) throws
                    // NullPointerException, which this inner catch absorbs so dismissal still
                    // happens.
                    File file = new File(fileName);
                    if (file.exists()) {
                        file.delete();
                    }
                } catch(Exception ex) {
                    ex.printStackTrace();
                }
            }

            if(callback != null)
                callback.onDismiss();
            // Shows a toast only for a non-null, non-empty message.
            if (message != null && message.length() > 0)
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public View createView(Context context) {
        View layout = null;

        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A null root leaves the panel unattached, so the caller must add the returned view to
            // its own hierarchy.
            layout = inflater.inflate(LayoutIds.recorder_panel, null);

            closeButton = layout.findViewById(ViewIds.closeButton);
            // The close button is hidden, which leaves the title text, sharing the same listener,
            // as the visible way to discard.
            closeButton.setVisibility(View.GONE);

            titleView = (TextView)layout.findViewById(ViewIds.titleText);

            closeButton.setOnClickListener(clickListener);
            titleView.setOnClickListener(clickListener);

            rootLayout = layout.findViewById(ViewIds.rootLayout);

            container = layout.findViewById(ViewIds.containerLayout);

            // Runs last because the container must be found before the recorder view can be added
            // to it.
            addRecorderView();
        } catch (Exception ex) {
           ex.printStackTrace();
        }

        // Null if inflation itself threw.
        return layout;
    }

    public void setOutputPath(String path) {
        outputPath = path;
    }

    public interface Callback {
        void onResult(String fileName);
        void onDismiss();
    }
}
