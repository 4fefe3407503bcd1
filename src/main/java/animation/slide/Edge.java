/*
 * These are the edges an image can enter or leave by. RANDOM leaves the choice to EdgePositions.
 */
package animation.slide;

public enum Edge {
	TOP,
	LEFT,
	RIGHT,
	BOTTOM,
	RANDOM
}
