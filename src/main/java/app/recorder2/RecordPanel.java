/*
 * Hosts an AudioRecordView inside an inflated panel, and turns its results, or a user cancel, into
 * PanelListener calls. createView inflates the panel, wires the cancel icon and label, and
 * immediately creates the recorder view, which starts recording. setOutputDir must therefore be
 * called before createView, because the directory is passed to the recorder when it is
 * constructed. Every path ends in onDismiss; only a successful save first calls
 * onRecordingFinished.
 */
package app.recorder2;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.resource.LayoutIds;
import app.resource.ResourceIds;

import java.io.File;

public class RecordPanel implements AudioRecordView.RecordListener {
	Activity activity;
	Context context;
	AudioRecordView recordView;
	LinearLayout container;
	RelativeLayout rootLayout;
	ImageView cancelButton;
	PanelListener listener;
	private TextView cancelLabel;
	/**
	 * Shared by the cancel icon and the cancel label; it cancels without a message.
	 */
	View.OnClickListener cancelClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			cancelRecording(null);
		}
	};
	private String outputDir;

	public interface PanelListener {
		void onRecordingFinished(String fileName);

		void onDismiss();
	}

	public RecordPanel(Activity activity, Context context, PanelListener listener) {
		this.context = context;
		this.activity = activity;
		this.listener = listener;
	}

	private void setupRecorder() {
		try {
			container.setVisibility(View.VISIBLE);
			recordView = new AudioRecordView(context, this, outputDir);
			// Any earlier recorder view is removed, so the container holds only the new one.
			container.removeAllViews();
			container.addView(recordView);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onRecordFailed() {
		if (listener != null) {
			listener.onDismiss();
		}
	}

	/**
	 * Finished is reported before dismiss, so the file name arrives while the panel is still
	 * present.
	 */
	public void onRecordSaved(String fileName) {
		try {
			if (listener != null) {
				listener.onRecordingFinished(fileName);
				listener.onDismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops the recorder, deletes any partial file and dismisses. A toast is shown only for a
	 * non-empty message.
	 */
	public void cancelRecording(String message) {
		try {
			if (recordView != null) {
				recordView.stopAll();
				String audioFileName = recordView.getAudioRecordFileName();
				try {
					// If no file name was ever set, this throws and the inner catch skips the
					// deletion; dismissal still happens.
					File recordFile = new File(audioFileName);
					if (recordFile.exists()) {
						recordFile.delete();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (listener != null) {
				listener.onDismiss();
			}

			if (message != null && message.length() > 0) {
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public View createView(Context context) {
		View view = null;
		try {
			// Inflation uses the context passed in, while the recorder view uses the context given
			// to the constructor.
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(LayoutIds.recordPanelLayout, null);
			cancelButton = view.findViewById(ResourceIds.cancelIcon);
			// The cancel icon starts hidden; the label stays clickable, so the user can still
			// cancel.
			cancelButton.setVisibility(View.GONE);
			cancelLabel = view.findViewById(ResourceIds.cancelText);
			cancelButton.setOnClickListener(cancelClickListener);
			cancelLabel.setOnClickListener(cancelClickListener);

			rootLayout = view.findViewById(ResourceIds.recordRoot);
			container = (LinearLayout) view.findViewById(ResourceIds.recordContainer);

			setupRecorder();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	public void setOutputDir(String outputDir) {
		this.outputDir = outputDir;
	}
}
