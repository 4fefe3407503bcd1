/*
 * Shows a recording strip and records microphone audio as soon as it is constructed. The
 * constructor's call to getView inflates the layout, makes the record button blink and calls
 * startRecording, which writes to a timestamped file under storageDir while a Chronometer counts
 * up. Tapping the stop image or reaching the MediaRecorder duration cap both run finishRecording.
 * That method calls stopRecording to end the animation, timer and recorder, then reports the path
 * through Listener.onSaved or gives up with onCancel. The recorder and audioFilePath fields are
 * the shared state: startRecording sets them, stopRecording releases and nulls the recorder, and
 * getAudioRecordFileName exposes the path. Most failures are printed and swallowed rather than
 * rethrown.
 */
package app.recorder;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.resources3.LayoutIds;
import app.resources3.ViewIds;

import com.quaravel.dialoguelogiclib.lib.FileUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AudioRecorderView extends LinearLayout {

    Context context;
    Listener listener;
    /**
     * Stays null until startRecording builds a file, and is set back to null when prepare fails,
     * so callers of getAudioRecordFileName must handle null.
     */
    private String audioFilePath = null;
    private final String storageDir;
    /**
     * Non-null only between startRecording and stopRecording; stopRecording nulls it, so a second
     * stop call skips the recorder entirely.
     */
    public MediaRecorder recorder = null;
    /**
     * Kept as a field so stopRecording can cancel the endless blink that startBlink began.
     */
    public Animation blinkAnimation;

    /**
     * Recording starts inside this constructor, so the microphone is opened as soon as the view is
     * created, not when it is attached.
     */
    public AudioRecorderView(Context context, Listener listener, String storageDir) {
        super(context);

        this.context = context;
        this.listener = listener;
        this.storageDir = storageDir;

        // Must run after storageDir is assigned, because startRecording reads it through
        // createAudioFile.
        getView();
    }

    private void startBlink(LinearLayout layout, Button recordButton) {
        // Besides blinking, this is what makes the recorder layout visible; stopRecording hides it
        // again.
        layout.setVisibility(VISIBLE);

        // start blink animation
        blinkAnimation = new AlphaAnimation(1.0f, 0.1f);
        blinkAnimation.setDuration(500); // duration - half a second
        blinkAnimation.setInterpolator(new LinearInterpolator()); // do not alter animation rate
        blinkAnimation.setRepeatCount(Animation.INFINITE); // Repeat animation infinitely
        blinkAnimation.setRepeatMode(Animation.REVERSE); // Reverse animation at the end so the button will fade back in
        recordButton.startAnimation(blinkAnimation);
    }

    private void startRecording(final Chronometer timer, final LinearLayout layout) {
        try {
            // Releases any earlier recorder first so two MediaRecorder instances never hold the
            // microphone at once.
            if (recorder != null) {
                recorder.stop();
                recorder.reset();
                recorder.release();
                recorder = null;
            }

            recorder = new MediaRecorder();
            // MediaRecorder requires this order: audio source, then output format, then output
            // file and encoder, then prepare, then start.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);

            // If createAudioFile returns null, toString throws and the outer catch ends the method
            // before prepare, leaving the timer stopped.
            File file = createAudioFile(storageDir);
            audioFilePath = file.toString();
            recorder.setOutputFile(audioFilePath);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            // 5 × 60 × 1000 = 300000 ms; when reached, the info listener below fires.
            recorder.setMaxDuration(5 * 60 * 1000); // 5 minutes in ms
            recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder med, int what, int ext) {
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                        // The duration cap takes the same finish path as the stop button,
                        // including the size check and listener call.
                        finishRecording(timer, layout);
                    }
                }
            });

            try {
                recorder.prepare();
            } catch (IOException e) {
                Log.e("AudioRecord", "prepare() failed");
                // stop() on a recorder that was never started throws, but stopRecording catches
                // that and still releases it.
                stopRecording(timer, layout);
                // Cleared after stopRecording so no listener or discard path sees a file that was
                // never written.
                audioFilePath = null;
                listener.onCancel();
                return;
            }

            try {
                recorder.start();
            } catch (IllegalStateException e) {
                // A start failure is only printed; the timer below still starts.
                e.printStackTrace();
            }

            // Resetting the base to the current elapsed time makes the Chronometer count from
            // zero.
            timer.setBase(SystemClock.elapsedRealtime());
            timer.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only builds the File object; nothing is written here, since MediaRecorder creates the file
     * when recording.
     */
    public File createAudioFile(String baseStorageDir) {
        File fileDir = new File(baseStorageDir);
        File audioFile = null;
        SimpleDateFormat sdf;
        String timeStamp;
        String path;

        try {
            if (!fileDir.exists()) {
                // Creates any missing parent directories so the output path is writable.
                fileDir.mkdirs();
            }

            sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            timeStamp = sdf.format(new Date());
            // The name is "Audio_" plus a 14-digit year-to-second timestamp, so two calls in the
            // same second produce the same path.
            path = fileDir.getPath() + File.separator + "Audio_" + timeStamp + ".mp3";

            audioFile = new File(path);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Returns null if anything above throws.
        return audioFile;
    }

    /**
     * Safe to call more than once: the animation cancel and timer stop repeat harmlessly, and the
     * recorder block runs only while the recorder is non-null.
     */
    public void stopRecording(Chronometer timer, LinearLayout layout) {
        try {
            if (blinkAnimation != null) blinkAnimation.cancel();
            timer.stop();
            layout.setVisibility(GONE);

            if (recorder != null) {
                try {
                    // stop() throws a RuntimeException when no valid audio was captured, for
                    // example right after start; it is caught so release still runs.
                    recorder.stop();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                recorder.release();
                recorder = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void finishRecording(Chronometer timer, LinearLayout layout) {
        try {
            // The recorder must be stopped and released before the file is checked, so its
            // contents are complete.
            stopRecording(timer, layout);

            // verify file size
            if (FileUtil.validateFileSize("audio", getAudioRecordFileName(), context))
                listener.onSaved(getAudioRecordFileName());
            else {
                // A failed check reports onCancel rather than onSaved, and the toast explains it.
                listener.onCancel();
                Toast.makeText(context, "File size is too large", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public String getAudioRecordFileName() {
        // Null before recording and after a prepare failure.
        return audioFilePath;
    }

    /*
     * UI Code
     **************************************************************************************************/

    void getView() {
        // Final so the anonymous stop-button listener can capture it.
        final ViewRefs refs = new ViewRefs();

        try {
            // Inflating with this as root attaches the layout to this view and returns this, so
            // refs.layout is the AudioRecorderView itself.
            refs.layout = (LinearLayout) LinearLayout.inflate(context, LayoutIds.audio_recorder, this);
            refs.timer = refs.layout.findViewById(ViewIds.chronometer);
            refs.recordButton = refs.layout.findViewById(ViewIds.recordButton);
            // Looked up on this view, which is the same view as refs.layout.
            refs.stopButton = findViewById(ViewIds.stopButton);

            // start blink on rec button
            startBlink(refs.layout, refs.recordButton);

            // start audio recording and the timer
            startRecording(refs.timer, refs.layout);

            // handle events for stop button
            refs.stopButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishRecording(refs.timer, refs.layout);
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Holds the found views so the click listener and recording methods share the same references.
     */
    class ViewRefs {
        LinearLayout layout;
        Button recordButton;
        ImageView stopButton;
        Chronometer timer;
    }

    /**
     * onSaved is called only after the size check passes. onCancel is called after a prepare
     * failure or a failed check.
     */
    public interface Listener {
        void onSaved(String fileName);
        void onCancel();
    }

}
