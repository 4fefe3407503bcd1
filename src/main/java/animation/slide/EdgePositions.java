/*
 * Picks pixel coordinates on an edge of the activity's display, and picks random edges, to give
 * SlideAnimation its start and end points. Each position is an {x, y} pair. The coordinate along
 * the edge is drawn at random, so repeated calls for the same edge give different points.
 */
package animation.slide;

import android.app.Activity;

import java.util.Random;

public class EdgePositions {
    /**
     * Returns a random x in [0, width) with y fixed at the display height, one past the last row.
     * For example, a 1080x1920 display gives {0..1079, 1920}. Random.nextInt throws if its bound
     * is not positive.
     */
    public int[] bottomPosition(Activity parent) {
        int x = parent.getResources().getDisplayMetrics().widthPixels;
        int y = parent.getResources().getDisplayMetrics().heightPixels;
        return new int[]{new Random().nextInt(x), y};
    }
    /**
     * x is pinned to 0 and y is random in [0, height).
     */
    public int[] leftPosition(Activity parent) {
        int y = parent.getResources().getDisplayMetrics().heightPixels;
        return new int[]{0, new Random().nextInt(y)};
    }
    /**
     * x equals the display width, one past the last column, so the point lies on the right border.
     */
    public int[] rightPosition(Activity parent) {
        int x = parent.getResources().getDisplayMetrics().widthPixels;
        int y = parent.getResources().getDisplayMetrics().heightPixels;
        return new int[]{x, new Random().nextInt(y)};
    }
    public int[] topPosition(Activity parent) {
        int x = parent.getResources().getDisplayMetrics().widthPixels;
        return new int[]{new Random().nextInt(x), 0};
    }
    /**
     * RANDOM, and any other value, resolves through randomEdge. That method returns only the four
     * concrete edges, so the recursion ends after a single step.
     */
    public int[] position(Activity parent, Edge edge) {
        switch (edge) {
            case TOP:
                return topPosition(parent);
            case LEFT:
                return leftPosition(parent);
            case RIGHT:
                return rightPosition(parent);
            case BOTTOM:
                return bottomPosition(parent);
            case RANDOM:
            default:
                return position(parent, randomEdge());
        }
    }
    /**
     * Each of the four concrete edges has an equal chance, and RANDOM is never returned.
     */
    public Edge randomEdge() {
        Edge[] edges = new Edge[]{
                Edge.LEFT, Edge.TOP, Edge.BOTTOM, Edge.RIGHT };
        int rand = new Random().nextInt(edges.length);
        return edges[rand];
    }
    /**
     * Returns one of the three other concrete edges with equal chance, so the start and end sides
     * differ. For RANDOM, any of the four may come back.
     */
    public Edge randomEdgeExcept(Edge next) {
        Edge[] edges = null;
        switch (next) {
            case TOP:
                edges = new Edge[]{
                        Edge.LEFT, Edge.BOTTOM, Edge.RIGHT };
                break;
            case LEFT:
                edges = new Edge[]{
                        Edge.TOP, Edge.BOTTOM, Edge.RIGHT };
                break;
            case RIGHT:
                edges = new Edge[]{
                        Edge.TOP, Edge.BOTTOM, Edge.LEFT };
                break;
            case BOTTOM:
                edges = new Edge[]{
                        Edge.TOP, Edge.LEFT, Edge.RIGHT };
                break;
            case RANDOM:
            default:
                edges = new Edge[]{
                        Edge.LEFT, Edge.TOP, Edge.BOTTOM, Edge.RIGHT };
                break;
        }
        int rand = new Random().nextInt(edges.length);
        return edges[rand];
    }
}
