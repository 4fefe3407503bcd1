/*
 * Records microphone audio to a time-stamped file as soon as it is constructed and reports the
 * result through RecordCallback. The constructor inflates the layout into this view, starts the
 * blinking indicator and the recorder with its chronometer, and wires the stop image so a touch
 * calls finishRecording. finishRecording stops everything through stopRecording, then reports an
 * abort, or a save when the file passes the size limit. The recorder, the blink animation and the
 * recordingFailed flag are shared between these paths, and releaseRecorder lets the owner stop and
 * free the recorder from outside.
 */
package com.sollaRa.filesBase.fileViewing.audio;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.res3.LayoutRes;
import app.res3.ViewIds;
import app.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

 public class AudioRecordView extends LinearLayout {

     //variable defined to handle the audio recording tasks-start
     private String recordFilePath = null;
     public MediaRecorder recorder = null;
     Context context;
     public Animation blinkAnimation;
     RecordCallback listener;
     private String directoryPath;
     /**
      * Set when recorder start-up or stop fails and never cleared, so any later finishRecording
      * reports an abort.
      */
     private boolean recordingFailed = false;
     //variable defined to handle the audio recording tasks-end

     public AudioRecordView(Context context,RecordCallback listener,String directoryPath){
         super(context);
         this.context=context;
         this.listener=listener;
         this.directoryPath=directoryPath;
         getView();
     }

     private void startBlinkAnimation(LinearLayout audioRecordIndLayout, Button blinkingIcon) {
         audioRecordIndLayout.setVisibility(VISIBLE);
         // Fades the indicator from full to 10% opacity over 500 ms and back, repeating until
         // cancelled.
         blinkAnimation = new AlphaAnimation(1, 0.1f);
         blinkAnimation.setDuration(500);
         blinkAnimation.setInterpolator(new LinearInterpolator());
         blinkAnimation.setRepeatCount(Animation.INFINITE);
         blinkAnimation.setRepeatMode(Animation.REVERSE);
         blinkingIcon.startAnimation(blinkAnimation);
     }

     /**
      * Any earlier recorder is stopped and released first. The MediaRecorder calls follow its
      * required order: source, format, output file, encoder, prepare, then start. A prepare
      * failure or any other exception reaches the outer catch, which marks the recording failed,
      * frees the recorder, hides the view and reports an abort.
      */
     private void startRecording(Chronometer timer,LinearLayout audioRecordLayout) {
            try {
                if (recorder != null) {
                    recorder.stop();
                    recorder.reset();   // set state to idle
                    recorder.release();
                    recorder = null;
                }

                recorder = new MediaRecorder();
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                File audiofile = createRecordFile(directoryPath);//create a real audio file
                recordFilePath = audiofile.toString();
                recorder.setOutputFile(audiofile.toString());
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                // 5 * 60 * 1000 = 300,000 ms; when that is reached, the info listener finishes the
                // recording as a stop touch would.
                recorder.setMaxDuration(5 * 60 * 1000);//5 minutes max

                recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                    @Override
                    public void onInfo(MediaRecorder mediaRecorder, int i, int i1) {
                        if (i == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                            finishRecording(timer,audioRecordLayout);
                        }
                    }
                });

                try {
                    // A prepare failure is logged and passed on to the outer catch, so the timer
                    // does not start.
                    recorder.prepare();
                } catch (IOException e) {
                    Log.e("AudioRecord", "prepare() failed");
                    throw e;
                }

                try {
                    // A start failure is only logged, so the chronometer still starts.
                    recorder.start();
                } catch (java.lang.IllegalStateException e) {
                    e.printStackTrace();
                }

                timer.setBase(SystemClock.elapsedRealtime());
                timer.start();
            } catch (Exception e) {
                e.printStackTrace();
                recordingFailed = true;
                if (recorder != null) {
                    recorder.release();
                    recorder = null;
                }
                if (blinkAnimation != null) {
                    blinkAnimation.cancel();
                }
                audioRecordLayout.setVisibility(GONE);
                listener.onRecordingAborted();
            }
     }

     /**
      * Creates the directory if it is missing and names the file Audio_ plus a 14-digit timestamp
      * accurate to the second. A null directoryPath throws before the try, so that exception goes
      * to the caller.
      */
     public File createRecordFile(String directoryPath) {
         File file = null;

         File audioFile = new File(directoryPath);
         try {

             if (!audioFile.exists()) {
                 audioFile.mkdirs();
             }

             String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
             String FINAL_FILE_NAME="Audio_"+timeStamp + ".mp3";
             file = new File(audioFile.getPath() + File.separator +FINAL_FILE_NAME);
         }catch (Exception e){
             e.printStackTrace();
         }
         return file;
     }

     /**
      * Called from the panel's discard path. It cancels the blink and stops the recorder,
      * releasing it in finally even when stop throws, and the stop error is then logged. The
      * chronometer and recordingFailed are left untouched.
      */
     public void releaseRecorder(){
         try{

             if (blinkAnimation != null) {
                 blinkAnimation.cancel();
             }

             if (recorder != null) {
                 try {
                     recorder.stop();
                 } finally {
                     recorder.release();
                     recorder = null;
                 }
             }

         }catch (Exception e){
             e.printStackTrace();
         }
     }

     public void stopRecording(Chronometer timer,LinearLayout audioRecordIndLayout) {

         try{

             if (blinkAnimation != null) {
                 blinkAnimation.cancel();
             }

             timer.stop();

             audioRecordIndLayout.setVisibility(GONE);

             // A stop failure marks the recording failed; the finally still releases the recorder
             // before the rethrow lands in the outer catch, so the caller sees no exception.
             if (recorder != null) {
                 try {
                     recorder.stop();
                 } catch (RuntimeException e) {
                     recordingFailed = true;
                     throw e;
                 } finally {
                     recorder.release();
                     recorder = null;
                 }
             }
         }catch (Exception e){
             e.printStackTrace();
         }
     }

     /**
      * Must follow startRecording. After stopping, a failed recording is reported as aborted;
      * otherwise FileUtils.isFileWithinLimit decides between a save with the file path and an
      * abort with a size toast.
      */
     public void finishRecording(Chronometer timer,LinearLayout audioRecordIndLayout) {
         try{

             stopRecording(timer,audioRecordIndLayout);
             if(recordingFailed){
                 listener.onRecordingAborted();
             }else if(FileUtils.isFileWithinLimit("audio",recordFilePath,context)){
                 listener.onRecordingSaved(recordFilePath);
             }else{
                 listener.onRecordingAborted();
                 Toast.makeText(context,"File size is too large",Toast.LENGTH_SHORT).show();
             }


         }catch (Exception e){
             e.printStackTrace();
         }
     }

     public String getAudioRecordFileName(){
         return recordFilePath;
     }

     public interface RecordCallback{
         void onRecordingAborted();
         void onRecordingSaved(String filePath);
     }

     class ViewHolder{
         Chronometer timer;
         LinearLayout layout;
         ImageView touchTarget;
         Button blinkButton;
     }

     /**
      * inflate with this as root attaches the layout and returns this view, so holder.layout is
      * the view itself, and hiding it in stopRecording or in the start-up catch hides the whole
      * recorder.
      */
     void getView(){

         ViewHolder holder=new ViewHolder();

         try{
             holder.layout=(LinearLayout) inflate(context, LayoutRes.audioRecordView,this);
             holder.timer=(Chronometer)holder.layout.findViewById(ViewIds.recordTimer);
             holder.blinkButton=(Button)holder.layout.findViewById(ViewIds.recordIndicator);
             holder.touchTarget=(ImageView)holder.layout.findViewById (ViewIds.recordStop);
             startBlinkAnimation(holder.layout,holder.blinkButton);
             startRecording(holder.timer,holder.layout);

             holder.touchTarget.setOnTouchListener(new View.OnTouchListener() {
                     @Override
                     public boolean onTouch(View v, MotionEvent event) {

                         try{

                             finishRecording(holder.timer,holder.layout);

                         }catch (Exception e){
                             e.printStackTrace();
                         }

                         // Any touch event on the stop image finishes the recording; returning
                         // false leaves the event unconsumed.
                         return false;
                     }
                 });
         }catch(Exception e){
             e.printStackTrace();
         }

     }

}
