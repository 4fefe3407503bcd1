/*
 * Plays received voice audio on the voice-call stream and controls where call audio is routed. The
 * constructor copies the settings and calls initAudio. initAudio builds an AudioRouter over the
 * system AudioManager, turns the speakerphone on, creates a streaming AudioTrack with a
 * LoudnessEnhancer on its session and, when useOpus is set, an Opus decoder. Each packet given to
 * playPacket is decoded into the shared output buffer and written to the track. pause, resume and
 * release set the paused flag that playPacket checks, and PlayerListener receives device-change
 * and pause/resume events.
 */
package audio.voice;

import android.app.Activity;
import android.content.Context;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.audiofx.LoudnessEnhancer;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.score.rahasak.utils.OpusDecoder;

public class AudioPlayer {

    private AudioTrack track;
    /**
     * Decode buffer reused by every playPacket call, sized frameSize * channels shorts, e.g. 160
     * for 8000 Hz mono with 20 ms frames.
     */
    private short[] output;
    private Context context;
    private Activity activity;
    private PlayerListener listener;
    /**
     * Passed back in pause and resume events; device-change callbacks are registered only when it
     * is 0.
     */
    private int mode = 0;
    private int sampleRate = 8000; // samples per second, in Hertz

    /**
     * Duration of a chunk, in milliseconds.
     */
    private int frameDurationMs = 20;
    private int frameSize = sampleRate / 1000 * frameDurationMs; // samples per channel in a chunk
    private int channels = 1; // mono or stereo channels, 1 or 2

    private OpusDecoder decoder;
    /**
     * When true, playPacket drops incoming packets; pause and release set it, resume and initAudio
     * clear it.
     */
    private boolean paused;
    private AudioRouter router;
    private AudioDeviceCallback deviceCallback;
    private LoudnessEnhancer mEnhancer;

    boolean useOpus = true;


    /**
     * Fields must be set before initAudio, which reads sampleRate, channels, frameSize, mode and
     * useOpus. Any exception is only printed, so a failed setup leaves a half-built player rather
     * than a thrown error.
     */
    public AudioPlayer(Context context, Activity activity, int mode, int sampleRate, int frameDurationMs, int channels, boolean useOpus, PlayerListener listener) {
        try {
            this.context = context;
            this.activity = activity;
            this.mode = mode;
            this.sampleRate = sampleRate;
            this.frameDurationMs = frameDurationMs;
            this.channels = channels;
            this.listener = listener;

            // frame size
            this.frameSize = (this.sampleRate / 1000) * this.frameDurationMs;

            this.useOpus = useOpus;

            initAudio();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The router is built before setSpeaker, which dereferences router.audioManager. An exception
     * at any step skips all later steps, so fields such as the decoder or output buffer can stay
     * null.
     */
    private void initAudio() {

        try {

            // initialize audio manager
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            router = new AudioRouter(am);

            // by default use speaker enable
            this.setSpeaker(true);
            Log.v("JiveInitAudioTest", "JiveInitAudioTest 1.1");

            // playing or not
            paused = false;

            int minSize = AudioRecord.getMinBufferSize(
                    sampleRate,
                    channels == 1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO,
                    AudioFormat.ENCODING_PCM_16BIT);

            // create audio track object
            Log.v("JiveInitAudioTest", "JiveInitAudioTest 1.2");
            // MODE_STREAM lets playPacket push PCM as it arrives, and STREAM_VOICE_CALL ties the
            // output to the call routing set through AudioManager.
            track = new AudioTrack(
                    AudioManager.STREAM_VOICE_CALL,
                    sampleRate,
                    channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    minSize,
                    AudioTrack.MODE_STREAM);


            Log.v("JiveInitAudioTest", "JiveInitAudioTest 1.3");

            // register audio device change callback
            if (this.mode == 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (am != null) {
                        deviceCallback = new AudioDeviceCallback() {
                            @Override
                            public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
                                super.onAudioDevicesAdded(addedDevices);

                                // notify activity
                                if (getListener() != null)
                                    getListener().onAudioDevicesAdded(addedDevices);

                            }

                            @Override
                            public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
                                super.onAudioDevicesRemoved(removedDevices);

                                // notify activity
                                if (getListener() != null)
                                    getListener().onAudioDevicesRemoved(removedDevices);
                            }
                        };
                        am.registerAudioDeviceCallback(deviceCallback, new Handler());
                    }
                }
            }

            Log.v("JiveInitAudioTest", "JiveInitAudioTest 1.4");

            // implement audio loudness for weak voices
            mEnhancer = new LoudnessEnhancer(track.getAudioSessionId());
            mEnhancer.setTargetGain(100000);
            mEnhancer.setEnabled(true);
            Log.v("JiveInitAudioTest", "JiveInitAudioTest 1.5");

            // create opus decoder with sample rate and mono/stereo
            // channel count
            if (this.useOpus) {
                // Initialized with the same rate and channel count as the track, so decoded PCM
                // can be written to it directly.
                this.decoder = new com.score.rahasak.utils.OpusDecoder();
                this.decoder.init(sampleRate, channels);
            }
            Log.v("JiveInitAudioTest", "JiveInitAudioTest 1.6");
            Log.v("JiveInitAudioTest", "JiveInitAudioTest 1.7");

            // allocate buffer to hold incoming audio data
            output = new short[this.frameSize * this.channels];
            Log.v("JiveInitAudioTest", "JiveInitAudioTest 1.8");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Returns the current output devices, or null below API 23, when the router or its manager is
     * missing, or when the query throws; callers must check for null.
     */
    public AudioDeviceInfo[] getAudioDevices() {
        // return audio devices
        try {
            if (this.router != null) {
                AudioManager am = this.router.audioManager;
                if (am != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        return am.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Returns 1 for speakerphone, 3 for Bluetooth SCO, 2 for a wired headset or headphones, and 0
     * otherwise. The checks run in that order, so with the speaker on the result is 1 even with a
     * headset plugged in; below API 23 a headset is never detected.
     */
    public int getAudioRoute() {

        // return current audio route
        try {
            if (this.router != null) {

                // check speaker
                if (this.router.isSpeakerOn()) {
                    return 1; // speaker
                }

                // check bluetooth sco
                if (this.router.isBluetoothOn()) {
                    return 3; // bluetooth sco
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    // check wired headset
                    AudioDeviceInfo[] devices = this.router.audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
                    for (AudioDeviceInfo device : devices) {
                        if (device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET || device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES) {
                            // headset connected
                            return 2;
                        }
                    }

                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return 0; // default route
    }


    public int getMode() {
        return mode;
    }

    public PlayerListener getListener() {
        return listener;
    }

    /**
     * Decodes one Opus packet into output and writes it to the track; packets are dropped while
     * paused or when useOpus is false.
     */
    public void playPacket(byte[] packet) {
        // play or not
        try {
            if (!this.paused && this.useOpus) {

                int bytes_decoded;
                // The decoder count is per channel, so the write length is count * channels; 160
                // mono samples write 160 shorts, logged as 320 bytes.
                bytes_decoded = this.decoder.decode(packet, output, this.frameSize);
                Log.v("ClsAudioDataReceive", "Decoded back " + channels * bytes_decoded * 2 + " bytes");
                track.write(output, 0, bytes_decoded * this.channels);

                // if track state is not equal to playing yet then resume
                if (track.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
                    track.play();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * paused is set before the track pauses so playPacket stops writing; only
     * IllegalStateException is caught.
     */
    public void pause() {
        try {
            // stop audio track
            Log.v("JiveInitAudioTest", "JiveInitAudioTest 1.9");
            paused = true;
            track.pause();
            Log.v("JiveInitAudioTest", "JiveInitAudioTest 1.10");

            // notify activity
            if (getListener() != null)
                getListener().onPlaybackPaused(this.getMode());

            Log.v("JiveInitAudioTest", "JiveInitAudioTest 1.11");
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Flushing first discards audio queued before the pause; paused is cleared only after play
     * returns, so a failed play keeps packets dropped.
     */
    public void resume() {
        try {
            // flush and start audio track
            track.flush();
            track.play();
            paused = false;

            // notify activity
            if (getListener() != null)
                getListener().onPlaybackResumed(this.getMode());
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }


    }

    /**
     * Releases the audio track, enhancer, decoder and device callback.
     */
    public void release() {
        try {
            // Set first so playPacket drops packets while resources are freed.
            paused = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && deviceCallback != null
                    && router != null && router.audioManager != null) {
                router.audioManager.unregisterAudioDeviceCallback(deviceCallback);
                deviceCallback = null;
            }
            if (mEnhancer != null) {
                mEnhancer.release();
                mEnhancer = null;
            }
            if (track != null) {
                track.release();
            }
            if (decoder != null) {
                decoder.close();
                decoder = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sets speaker on.
     */
    public void setSpeaker(boolean status) {
        //try enabling speakerphone
        try {
            // Turning the speaker on stops Bluetooth SCO first so both routes are not active
            // together; turning it off only clears the speakerphone flag and leaves SCO as it is.
            if (status) {
                router.audioManager.stopBluetoothSco();
                router.audioManager.setBluetoothScoOn(false);
                router.audioManager.setSpeakerphoneOn(true);
            } else {
                router.audioManager.setSpeakerphoneOn(false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sets bluetooth on.
     */
    public void setBluetoothSco(boolean status) {
        // turn on bluetooth SCO and turn off speaker

        if (status) {
            // Both branches put the manager in communication mode first; with no try block, a null
            // router throws to the caller.
            router.audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            router.audioManager.setSpeakerphoneOn(false);
            router.audioManager.startBluetoothSco();
            router.audioManager.setBluetoothScoOn(true);
        } else {
            router.audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            router.audioManager.stopBluetoothSco();
            router.audioManager.setBluetoothScoOn(false);
            router.audioManager.setSpeakerphoneOn(false);
        }
    }

    /**
     * Sets earpiece on.
     */
    public void setEarpiece(boolean status) {
        // turn off bluetooth SCO and speaker
        if (status) {
            // Enabling clears both SCO and speakerphone; disabling turns the speakerphone on.
            router.audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            router.audioManager.stopBluetoothSco();
            router.audioManager.setBluetoothScoOn(false);
            router.audioManager.setSpeakerphoneOn(false);
        } else {
            router.audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            router.audioManager.setSpeakerphoneOn(true);
        }
    }

    /**
     * Only replaces the stored references; the router and track built from the earlier context are
     * kept.
     */
    public void setContext(Context context, Activity activity) {
        try {
            this.context = context;
            this.activity = activity;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Receives device lists from the AudioDeviceCallback, and this player's mode on pause and
     * resume.
     */
    public interface PlayerListener {

        void onAudioDevicesAdded(AudioDeviceInfo[] added);

        void onAudioDevicesRemoved(AudioDeviceInfo[] removed);

        void onPlaybackResumed(int mode);

        void onPlaybackPaused(int mode);
    }
}
