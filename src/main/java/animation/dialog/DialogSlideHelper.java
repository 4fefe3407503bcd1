/*
 * Starts one slide of the given drawable resource, shrunk to a fifth of its size, moving from the
 * bottom edge to the top edge inside newParent. Any exception raised during setup or start is
 * printed and then swallowed.
 */
package animation.dialog;

import android.view.ViewGroup;
import android.view.animation.Animation;

import androidx.appcompat.app.AppCompatActivity;

import animation.slide.Edge;
import animation.slide.SlideAnimation;

public class DialogSlideHelper {

	public void show(AppCompatActivity parent, ViewGroup newParent, int src) {
		try {
			SlideAnimation slider = new SlideAnimation();
			slider.setCount(1);
			slider.setScale(0.2f);
			slider.setStartEdge(Edge.BOTTOM);
			slider.setEndEdge(Edge.TOP);
			slider.setBitmapResId(src);
			// The listener's callbacks are empty, so nothing runs when the slide starts or ends.
			slider.setListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
			slider.start(parent, newParent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
