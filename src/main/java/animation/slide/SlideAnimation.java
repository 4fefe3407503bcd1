/*
 * Slides a scaled bitmap across the screen count times, each pass going from a point on the start
 * edge to a point on the end edge. Settings go in through chained setters before start is called.
 * For each pass, start resolves RANDOM edges, gets positions from EdgePositions and pushes them
 * off screen by the bitmap's size. It then shows the bitmap through a FilesListingView and plays a
 * TranslateAnimation across the gap. The caller's listener hears only the first pass starting and
 * the last-index pass ending.
 */
package animation.slide;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class SlideAnimation {
	private int bitmapResId;
	/**
	 * A value of -1 means each pass gets a random duration from RandomUtil.
	 */
	private int duration = -1;
	private float scale = 1.0f;
	/**
	 * When this is zero or negative, start only logs an error.
	 */
	private int count = 1;
	private Edge startEdge = Edge.RANDOM;
	private Edge endEdge = Edge.RANDOM;
	private Animation.AnimationListener listener;

	public void start(final Activity parent, ViewGroup newParent) {
		EdgePositions edges = new EdgePositions();
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				// The edges are resolved into locals so the fields keep RANDOM, and each pass
				// picks fresh edges.
				Edge startEdgeLocal = startEdge;
				if (startEdge == Edge.RANDOM)
					startEdgeLocal = edges.randomEdge();
				Edge endEdgeLocal = endEdge;
				if (endEdge == Edge.RANDOM)
					endEdgeLocal = edges.randomEdgeExcept(startEdgeLocal);
				int[] startPos = edges.position(parent, startEdgeLocal);
				int[] endPos = edges.position(parent, endEdgeLocal);
				// The resource is decoded again on every pass, and the scaled size is truncated.
				// For example, a 200x100 bitmap at scale 0.2 becomes 40x20.
				Bitmap original = BitmapFactory.decodeResource(parent.getResources(), bitmapResId);
				Bitmap b = Bitmap.createScaledBitmap(original, (int)(original.getWidth() * scale), (int)(original.getHeight() * scale), false);

				// move start and end points outward so the image is just off screen
				switch (startEdgeLocal) {
					case LEFT:
						// For example, a left start at {0, 500} with a 40 px wide bitmap becomes
						// {-40, 500}.
						startPos[0] -= b.getWidth();
						break;
					case RIGHT:
						startPos[0] += b.getWidth();
						break;
					case TOP:
						startPos[1] -= b.getHeight();
						break;
					case BOTTOM:
						startPos[1] += b.getHeight();
						break;
				}
				switch (endEdgeLocal) {
					case LEFT:
						endPos[0] -= b.getWidth();
						break;
					case RIGHT:
						endPos[0] += b.getWidth();
						break;
					case TOP:
						endPos[1] -= b.getHeight();
						break;
					case BOTTOM:
						endPos[1] += b.getHeight();
						break;
				}

				final FilesListingView view = new FilesListingView();
				view.from(parent)
						.scale(scale)
						.parent(newParent)
						.image(b, startPos)
						.show();
				// Only the difference between the two points is used. For example, start {-40,
				// 500} and end {1120, 300} give a translation of 1160, -200.
				int translateX = endPos[0] - startPos[0];
				int translateY = endPos[1] - startPos[1];
				// Without a fixed duration, each pass gets its own length from 3500 to 12499 ms,
				// since smaller random values are raised to 3500.
				final int _duration = this.duration == -1 ? RandomUtil.randomAtLeast(3500, 12500) : this.duration;
				TranslateAnimation translate = new TranslateAnimation(0, translateX, 0, translateY);
				translate.setDuration(_duration);

				// This copies the loop counter so the listener can tell which pass it belongs to.
				final int index = i;
				translate.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						if (index == 0 && SlideAnimation.this.listener != null)
							SlideAnimation.this.listener.onAnimationStart(animation);
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						view.dismiss();
						// count is read when the callback fires, so changing it after start
						// changes which pass reports the end.
						if (index == count - 1 && SlideAnimation.this.listener != null)
							SlideAnimation.this.listener.onAnimationEnd(animation);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}
				});
				view.play(translate);
			}
		} else {
			Log.e(SlideAnimation.class.getSimpleName(), "Count was not provided, animation was not started");
		}
	}

	/**
	 * Each setter returns this so calls can be chained. With a null listener, no events are
	 * forwarded.
	 */
	public SlideAnimation setListener(Animation.AnimationListener listener) {
		this.listener = listener;
		return this;
	}

	public SlideAnimation setCount(int count) {
		this.count = count;
		return this;
	}

	public SlideAnimation setEndEdge(Edge endEdge) {
		this.endEdge = endEdge;
		return this;
	}

	public SlideAnimation setBitmapResId(int bitmapResId) {
		this.bitmapResId = bitmapResId;
		return this;
	}

	public SlideAnimation setStartEdge(Edge startEdge) {
		this.startEdge = startEdge;
		return this;
	}

	public SlideAnimation setScale(float scale) {
		this.scale = scale;
		return this;
	}
}
