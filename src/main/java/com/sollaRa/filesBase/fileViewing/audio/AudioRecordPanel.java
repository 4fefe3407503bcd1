/*
 * Hosts an audio recording panel. createView inflates the layout, wires the close button and
 * places a new AudioRecordView in the content area; that view starts recording as soon as it is
 * built. The panel is that view's RecordCallback and forwards results to a PanelListener: on a
 * save it passes the file path and then closes, and on an abort it only closes. The close button
 * discards the recording and deletes its file. setDirectory must be called before createView,
 * because the record view takes the directory when it is built.
 */
package com.sollaRa.filesBase.fileViewing.audio;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.res3.LayoutRes;
import app.res3.ViewIds;

import java.io.File;

public class AudioRecordPanel implements AudioRecordView.RecordCallback{

    Context context;
    Activity activity;
    ImageView closeButton;
    RelativeLayout rootLayout;
    LinearLayout contentLayout;
    PanelListener listener;
    AudioRecordView recordView;
    private String directory;

    public AudioRecordPanel(Activity _activity,Context _context,PanelListener listener){
        this.context=_context;
        this.activity=_activity;
        this.listener=listener;
    }

    View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // An empty message closes the panel without a toast.
            discardRecording("");
        }
    };

    /**
     * Replaces any earlier record view, so each call starts a new recording; with no directory set
     * the record file cannot be created and recording aborts, which closes the panel.
     */
    private void showRecordView(){

        try{
            contentLayout.setVisibility(View.VISIBLE);
            recordView=new AudioRecordView(context,this,directory);
            contentLayout.removeAllViews();
            contentLayout.addView(recordView);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onRecordingAborted() {
        if(listener!=null) {
            listener.onPanelClosed();
        }
    }

    @Override
    public void onRecordingSaved(String filePath) {
        try{
            if(listener!=null){
                // onFileReady runs before onPanelClosed; with no listener both calls are skipped.
                listener.onFileReady(filePath);
                listener.onPanelClosed();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public interface PanelListener{
        void onFileReady(String filePath);
        void onPanelClosed();
    }

    /**
     * Stops and releases the recorder and deletes the partial file when one was named. It then
     * closes the panel and shows the message as a short toast only if it is non-empty. Failures
     * are logged, not thrown.
     */
    public void discardRecording(String message){
        try{
            if(recordView!=null){
                recordView.releaseRecorder();
                String audioFileName=recordView.getAudioRecordFileName();
                if(audioFileName!=null){
                    try{
                        File recordFile=new File(audioFileName);
                        if(recordFile.exists()){
                            recordFile.delete();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }

            if(listener!=null){
                listener.onPanelClosed();
            }
            if(message!=null && message.length()>0){
                Toast.makeText(context,message,Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * On a failed inflate or a missing view the error is logged, and the view, possibly null or
     * only partly wired, is still returned.
     */
    public View createView(Context actContext) {
        View v = null;

        try{
            LayoutInflater inflater = (LayoutInflater) actContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(LayoutRes.audioRecordPanel, null);

            closeButton=(ImageView)v.findViewById(ViewIds.recordClose);
            closeButton.setOnClickListener(cancelClickListener);
            rootLayout=(RelativeLayout)v.findViewById(ViewIds.recordPanelRoot);
            contentLayout=(LinearLayout)v.findViewById(ViewIds.recordContainer);
            showRecordView();

        }catch (Exception e){
            e.printStackTrace();
        }

        return v;

    }

    public void setDirectory(String dirPath){
        this.directory = dirPath;
    }

}
