package animation.slide;

import java.util.Random;

public class RandomUtil{
	public static int randomAtLeast(int least, int duration) {
		// random value below duration, raised to least if smaller
		int rand = (new Random().nextInt(Integer.MAX_VALUE - 1)) % duration;
		// The result lies in least..duration-1, for example 3500..12499. A duration of 0 throws.
		return rand >= least ? rand : least;
	}
}
