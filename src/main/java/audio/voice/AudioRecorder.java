package audio.voice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.NoiseSuppressor;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.score.rahasak.utils.OpusEncoder;

import java.util.Arrays;

public class AudioRecorder {

    private RecordThread recordThread;
    private AudioRecord recorder;
    private Context context;
    private Activity activity;
    private RecorderListener listener;
    private int sampleRate = 8000; // samples per second, in Hertz

    private int frameSize = 160; // samples per channel in a chunk
    private int channels = 1; // mono or stereo channels, 1 or 2

    boolean useOpus = true;


    public AudioRecorder(Context context, Activity activity, int sampleRate, int frameDurationMs, int channels, boolean useOpus, RecorderListener listener) {
        this.listener = listener;
        this.context = context;
        this.activity = activity;
        this.sampleRate = sampleRate;

        // channels and frame size
        this.channels = channels;
        this.frameSize = (this.sampleRate / 1000) * frameDurationMs;

        this.useOpus = useOpus;
    }

    public RecorderListener getListener() {
        return listener;
    }

    /*
     * Start recording
     * */
    public boolean startRecording() {
        if (recordThread != null) {
            // stop current record thread
            // and don't send stopped event yet
            stopRecordThread(false, false);
        }

        // check for microphone permission
        int res = ContextCompat.checkSelfPermission(this.context, "android.permission.RECORD_AUDIO");
        if (res != PackageManager.PERMISSION_GRANTED) {
            // microphone permission not granted
            // request the permission
            int MY_PERMISSIONS_REQUEST_MICROPHONE = 452;
            ActivityCompat.requestPermissions(
                    this.activity,
                    new String[]{"android.permission.RECORD_AUDIO"},
                    MY_PERMISSIONS_REQUEST_MICROPHONE);

            return false;
        }

        recordThread = new RecordThread(this.sampleRate, this.frameSize, this.channels);
        recordThread.start();
        return true;

    }

    /*
     * Stop recording
     * */
    public void stopRecording() {
        // send paused event, not stopped event
        stopRecordThread(false, true);
    }

    /*
     * Release recording
     * */
    public void release() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // only notify, the record thread keeps running
            if (getListener() != null) {
                getListener().onRecordingStopped();
            }
        } else {
            // stop the record thread and send stopped event
            stopRecordThread(true, false);
        }
    }

    /**
     * Stops the recording thread. Blocks until the recording thread is finished.
     */
    private void stopRecordThread(boolean sendRecordStoppedEvent, boolean sendPausedEvent) {

        try {
            if (recordThread != null) {
                // Interrupts the worker thread, and waits for it to terminate
                recordThread.interrupt();
                try {
                    recordThread.join();
                } catch (InterruptedException e) {
                    // We were interrupted while waiting to join the worker thread
                    Log.w("ClsAudioDataSend", "Interrupted waiting for audio thread to finish");
                }

                if (getListener() != null) {
                    if (sendRecordStoppedEvent)
                        getListener().onRecordingStopped();
                    else if (sendPausedEvent)
                        getListener().onRecordingPaused();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /*
     * Thread for recording and encoding audio from mic
     * */
    private class RecordThread extends Thread {
        private int sampleRate = 8000; // samples per second, in Hertz

        private int frameSize = 160; // samples per channel in a chunk
        private int channels = 1; // mono or stereo channels, 1 or 2

        private RecordThread(int sampleRate, int frameSize, int channels) {
            this.sampleRate = sampleRate;
            this.frameSize = frameSize;
            this.channels = channels;
        }


        @Override
        @SuppressLint("MissingPermission")
        public void run() {
            try {

                // slightly raise the thread priority
                android.os.Process.setThreadPriority(-1);

                int minSize = AudioRecord.getMinBufferSize(
                        sampleRate,
                        channels == 1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO,
                        AudioFormat.ENCODING_PCM_16BIT);

                // switch to communication mode before recording
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);

                // create recorder object
                recorder = new AudioRecord(
                        MediaRecorder.AudioSource.VOICE_COMMUNICATION,
                        sampleRate,
                        channels == 1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO,
                        AudioFormat.ENCODING_PCM_16BIT,
                        minSize);

                // create and allocate new opus encoder
                OpusEncoder encoder = null;
                if (useOpus) {
                    encoder = new OpusEncoder();
                    encoder.init(sampleRate, channels, 2048); // OPUS_APPLICATION_VOIP
                }

                // clear noise and echo by using Noise Suppressor and Acoustic Echo Canceler
                if (NoiseSuppressor.isAvailable()) {
                    NoiseSuppressor noiseSuppressor = NoiseSuppressor.create(recorder.getAudioSessionId());
                    if (noiseSuppressor != null) {
                        noiseSuppressor.setEnabled(true);
                    } else {
                        Log.e("ClsAudioDataSend", "AudioInput: " + "NoiseSuppressor is null and not enabled");
                    }
                }
                if (AcousticEchoCanceler.isAvailable()) {
                    AcousticEchoCanceler echoCanceler = AcousticEchoCanceler.create(recorder.getAudioSessionId());
                    if (echoCanceler != null) {
                        echoCanceler.setEnabled(true);
                    } else {
                        Log.e("ClsAudioDataSend", "AudioInput: " + "AcousticEchoCanceler is null and not enabled");
                    }
                }

                // start the recording
                recorder.startRecording();
                byte[] buffer = new byte[frameSize * channels * 2]; // 16-bit samples
                byte[] encoded = new byte[1024];
                try {
                    // Loop until we're told to stop
                    while (!interrupted()) //  interrupted() call also clears the interrupted status of the thread
                    {

                        // read the recorded bytes
                        int bytesOffset = 0;
                        int bytesNumberLeft = buffer.length;
                        while (bytesNumberLeft > 0) {
                            //bytesNumberLeft has number of bytes left to be read
                            int bytesNumberRead = recorder.read(buffer, bytesOffset, bytesNumberLeft);
                            if (bytesNumberRead < 0) {
                                throw new RuntimeException("recorder.read() returned error " + bytesNumberRead);
                            }
                            bytesOffset += bytesNumberRead;
                            bytesNumberLeft -= bytesNumberRead;
                        }

                        // audio peak level
                        double audioPeak = measurePeakLevel(buffer);

                        // encode the recorded bytes
                        int bytesToOpus = 0;
                        if (useOpus && encoder != null) {
                            bytesToOpus = encoder.encode(buffer, this.frameSize, encoded);
                        }
                        Log.v("ClsAudioDataSend", "Encoded " + buffer.length + " bytes of audio into " + bytesToOpus + " bytes");

                        final byte[] packet = Arrays.copyOf(encoded, bytesToOpus);
                        if (useOpus) {
                            if (getListener() != null) {
                                getListener().onEncodedAudio(packet, audioPeak);
                            }
                        }
                    }
                } finally {
                    //This is called just before the thread ends and is not affected by thread interruption
                    recorder.stop();
                    recorder.release();

                    if (getListener() != null) {
                        getListener().onRecordingFinished();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Return the highest audio level of a byte[] buffer using 16-bit encoding.
     * The sample rate does not affect the audio level.
     *
     * @param ulaw 16-bit little-endian PCM bytes to process
     * @return peak level between 0 and 100
     */
    double measurePeakLevel(byte[] ulaw) {
        double level = 0;
        try {

            // 16-bit signed samples, ± 32767
            short[] values = new short[ulaw.length / 2];
            short peak = 0;

            // combine every 2 bytes into a single signed 16-bit sample
            for (int i = 0; i < values.length; i++) {
                // decode little-endian
                values[i] = (short) (ulaw[i * 2] & 0xFF);
                values[i] += (short) (ulaw[i * 2 + 1] << 8);
                // limit
                if (values[i] < -32767)
                    values[i] = -32767;
            }

            // peak is a positive value, so abs every sample
            for (int pcm : values) {
                // limit to ± 32767 so that abs fits in a short
                int limit = 32767;
                if (pcm < -limit) pcm = -limit;

                short pcmShort = (short) Math.abs(pcm);
                if (peak < pcmShort)
                    peak = pcmShort;
            }

            // calc percentage peak value for short 16-bit values
            level = ((double) peak / (double) 32767) * 100;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return level;
    }

    public void resetRecording(boolean record){
        if(getListener() != null) {
            getListener().onRecordingRestarted();
        }

        // check record status and reset
        if (record && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            startRecording();
        }
    }

    public void setContext(Context context, Activity activity) {
        try {
            this.context = context;
            this.activity = activity;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public interface RecorderListener {
        void onEncodedAudio(byte[] packet, double audioPeak);

        void onRecordingStopped();

        void onRecordingPaused();

        void onRecordingFinished();

        void onRecordingRestarted();
    }

}
