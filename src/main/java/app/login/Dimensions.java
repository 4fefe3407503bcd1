/*
 * Serializable holder for four edge values (top, left, right and bottom) plus a gravity value,
 * each read and written through a plain getter and setter; LoginState keeps one as its profile.
 */
package app.login;

import java.io.Serializable;

public class Dimensions implements Serializable {
    private int top;
    private int left;
    private int right;
    private int bottom;
    private int gravity;

    public int getGravity() {
        return gravity;
    }

    public int getRight() {
        return right;
    }

    public int getBottom() {
        return bottom;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setRight(int right) {
        this.right = right;
    }

    public void setBottom(int bottom) {
        this.bottom = bottom;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public void setTop(int top) {
        this.top = top;
    }
}
