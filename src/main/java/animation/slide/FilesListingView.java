package animation.slide;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * One sliding image: shown in a parent view at a point, moved by an animation and removed again.
 */
public class FilesListingView {
	private Activity activity;
	private ViewGroup parent;
	private ImageView imageView;

	public FilesListingView from(Activity activity) {
		this.activity = activity;
		return this;
	}

	/**
	 * The bitmap comes at its final size already, so the scale only tells how it was made.
	 */
	public FilesListingView scale(float scale) {
		return this;
	}

	public FilesListingView parent(ViewGroup parent) {
		this.parent = parent;
		return this;
	}

	/** The image and the point of its top left corner. */
	public FilesListingView image(Bitmap bitmap, int[] position) {
		imageView = new ImageView(activity);
		imageView.setImageBitmap(bitmap);
		imageView.setX(position[0]);
		imageView.setY(position[1]);
		return this;
	}

	public FilesListingView show() {
		parent.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return this;
	}

	public void play(Animation animation) {
		imageView.startAnimation(animation);
	}

	/** Removed after the current drawing pass, since an animation ends in the middle of one. */
	public void dismiss() {
		parent.post(() -> parent.removeView(imageView));
	}
}
