/*
 * Plays a quick press effect on a view: it scales down, and an end action scales it back to full
 * size.
 */
package com.sina.wabei.anim;

import android.view.View;

public class AnimationUtils {
    private static final long HALF_DURATION = 75;

    /**
     * Short press feedback: the view shrinks to 90% and springs back.
     */
    public static void startViewImageAnim(final View view) {
        if (view == null) {
            return;
        }
        // Stops any running scale first, so a new press starts from the view's current size.
        view.animate().cancel();
        view.animate().scaleX(0.9f).scaleY(0.9f).setDuration(HALF_DURATION)
                .withEndAction(() -> view.animate().scaleX(1f).scaleY(1f).setDuration(HALF_DURATION).start())
                .start();
    }
}
