/*
 * A self-contained recording widget that starts recording from the microphone as soon as it is
 * constructed. The constructor inflates its layout, starts a blinking indicator and a chronometer,
 * and begins writing to a timestamped file in outputDir. Recording ends in one of three ways: the
 * stop button, the five-minute limit (both call finishRecording, which checks the file size and
 * reports to the RecordListener), or an external stopAll, which stops without reporting. Every
 * stop path cancels the blink animation and releases the MediaRecorder, setting it to null so that
 * later stops do nothing.
 */
package app.recorder2;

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

import app.resource.LayoutIds;
import app.resource.ResourceIds;

import com.quaravel.jivemsglib.lib.FileUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AudioRecordView extends LinearLayout {
	/**
	 * Path of the file being recorded, or null until startRecording has created it.
	 */
	private String audioFileName = null;
	Context context;
	RecordListener listener;
	class RecordingHolder {
		Chronometer timer;
		Button blinkButton;
		ImageView stopButton;
		LinearLayout panel;
	}
	public Animation blinkAnimation;
	public MediaRecorder recorder = null;
	private String outputDir;

	/**
	 * Receives the outcome of finishRecording, or a failure from prepare().
	 */
	public interface RecordListener {
		void onRecordSaved(String fileName);
		void onRecordFailed();
	}

	public AudioRecordView(Context context, RecordListener listener, String outputDir) {
		super(context);
		this.context = context;
		this.listener = listener;
		this.outputDir = outputDir;
		getView();
	}

	private void startBlinking(LinearLayout panel, Button blinkButton) {
		panel.setVisibility(View.VISIBLE);
		blinkAnimation = new AlphaAnimation(1, 0.1f); // Change alpha from fully visible to nearly invisible
		blinkAnimation.setDuration(500); // duration - half a second
		blinkAnimation.setInterpolator(new LinearInterpolator()); // do not alter animation rate
		blinkAnimation.setRepeatCount(Animation.INFINITE); // Repeat animation infinitely
		blinkAnimation.setRepeatMode(Animation.REVERSE);
		blinkButton.startAnimation(blinkAnimation);
	}

	private void startRecording(final Chronometer timer, final LinearLayout panel) {
		try {
			// Any previous recorder is torn down first, so only one MediaRecorder holds the
			// microphone.
			if (recorder != null) {
				recorder.stop();
				recorder.reset();
				recorder.release();
				recorder = null;
			}

			recorder = new MediaRecorder();
			// MediaRecorder requires this order: source, then format, then output file and
			// encoder, then prepare, then start.
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			audioFileName = createAudioFile(outputDir).toString();
			recorder.setOutputFile(audioFileName);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			// 300000 ms is five minutes; reaching it triggers the info callback below.
			recorder.setMaxDuration(300000);
			recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
				@Override
				public void onInfo(MediaRecorder mr, int what, int extra) {
					if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
						finishRecording(timer, panel);
					}
				}
			});

			try {
				recorder.prepare();
			} catch (IOException e) {
				Log.e("AudioRecord", "prepare() failed");
				recorder.release();
				recorder = null;
				// The recorder is already null here, so stopRecording only cancels the blink,
				// stops the timer and hides the panel.
				stopRecording(timer, panel);
				listener.onRecordFailed();
				return;
			}

			try {
				recorder.start();
			} catch (IllegalStateException ise) {
				ise.printStackTrace();
			}
			// The chronometer counts from now, so it shows the elapsed recording time.
			timer.setBase(SystemClock.elapsedRealtime());
			timer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates the directory if it is missing, then returns a file named Audio_<yyyyMMddHHmmss>.mp3
	 * inside it. The name resolves to the second, so two recordings started in the same second
	 * share a file. Returns null if anything throws.
	 */
	public File createAudioFile(String storageDir) {
		File audiofile = new File(storageDir);

		try {
			if (!audiofile.exists()) {
				audiofile.mkdirs();
			}

			String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
			audiofile = new File(audiofile.getPath() + File.separator + "Audio_" + timeStamp + ".mp3");
		} catch (Exception e) {
			e.printStackTrace();
			audiofile = null;
		}

		return audiofile;
	}

	/**
	 * Stops recording without touching the timer or panel and without notifying the listener; used
	 * when a recording is cancelled.
	 */
	public void stopAll() {
		try {
			if (blinkAnimation != null) {
				blinkAnimation.cancel();
			}

			if (recorder != null) {
				// The finally block releases the recorder even when stop() throws, as it does when
				// no audio data was captured. The exception is then swallowed by the outer catch.
				try {
					recorder.stop();
				} finally {
					recorder.release();
					recorder = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void stopRecording(Chronometer timer, LinearLayout panel) {
		try {
			if (blinkAnimation != null) {
				blinkAnimation.cancel();
			}

			timer.stop();
			panel.setVisibility(View.GONE);

			if (recorder != null) {
				try {
					recorder.stop();
				} finally {
					recorder.release();
					recorder = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reports onRecordSaved only if the file passes the size check for audio; otherwise it reports
	 * onRecordFailed and shows a toast.
	 */
	public void finishRecording(final Chronometer timer, final LinearLayout panel) {
		try {
			stopRecording(timer, panel);

			if (FileUtils.validateFileSizeByType("audio", audioFileName, context)) {
				listener.onRecordSaved(audioFileName);
			} else {
				listener.onRecordFailed();
				Toast.makeText(context, "File size is too large", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getAudioRecordFileName() {
		return audioFileName;
	}

	void getView() {
		final RecordingHolder holder = new RecordingHolder();
		try {
			// With this view passed as the root, inflate attaches the layout and returns the root
			// itself. The panel is therefore this view, and hiding it hides the whole widget.
			holder.panel = (LinearLayout) LinearLayout.inflate(context, LayoutIds.audioRecordLayout, this);
			holder.timer = findViewById(ResourceIds.recordTimer);
			holder.blinkButton = findViewById(ResourceIds.recordIndicator);
			holder.stopButton = findViewById(ResourceIds.recordStop);
			startBlinking(holder.panel, holder.blinkButton);
			// Recording starts right after inflation, with no separate start call.
			startRecording(holder.timer, holder.panel);

			holder.stopButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					finishRecording(holder.timer, holder.panel);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
