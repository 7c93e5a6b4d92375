/*
 * Makes a view blink forever: its alpha fades from 0 to 1 over 330 ms, then fades back, and
 * repeats without end.
 */
package com.zenririx.android.zenririx.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class AnimUtils {

    public static void launchLiveDotAnimation(View liveDot) {
        // Drops any running animation first, so each call restarts the blink from the beginning.
        liveDot.clearAnimation();
        Animation animation1 = new AlphaAnimation(0.0f, 1.0f);
        animation1.setDuration(330);
        animation1.setStartOffset(600);
        animation1.setRepeatCount(Animation.INFINITE);
        animation1.setRepeatMode(Animation.REVERSE);
        liveDot.startAnimation(animation1);
    }
}
