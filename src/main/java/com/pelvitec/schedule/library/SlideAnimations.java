/*
 * Builds TranslateAnimation objects whose offsets are fractions of the parent's size. Each one
 * lasts speed milliseconds and uses an accelerating interpolator, so a larger speed gives a slower
 * slide.
 */
package com.pelvitec.schedule.library;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class SlideAnimations {

    public Animation createSlideInFromLeft(int speed){

        // Starts one full parent width to the left and ends at the view's own position.
        TranslateAnimation slide = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        slide.setDuration(speed);
        slide.setInterpolator(new AccelerateInterpolator());
        return slide;
    }

    public Animation createSlideInFromRight(int speed){

        // Starts one parent width to the right and ends in place.
        TranslateAnimation slide = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        slide.setDuration(speed);
        slide.setInterpolator(new AccelerateInterpolator());
        return slide;
    }

    public Animation createSlideUp(int speed){

        // Only X changes: the view moves from its place to a quarter of the parent's width to the
        // left, with Y fixed at 0.
        TranslateAnimation slide = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -0.25f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        slide.setDuration(speed);
        slide.setInterpolator(new AccelerateInterpolator());
        return slide;
    }

    public Animation createSlideDown(int speed){

        // Mirror of createSlideUp: X goes to a quarter of the parent's width to the right, and Y
        // stays at 0.
        TranslateAnimation slide = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.25f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        slide.setDuration(speed);
        slide.setInterpolator(new AccelerateInterpolator());
        return slide;
    }
}
