/*
 * Wraps a Lottie animation call as a Runnable so it can be posted and run later. The action code
 * fixed at construction picks which of two static helpers gets the view.
 */
package com.valtavo.lib.dialog;

import com.airbnb.lottie.LottieAnimationView;

public final class AnimationRunnable implements Runnable {
    public final int action;
    public final LottieAnimationView animationView;

    public AnimationRunnable(LottieAnimationView animationView, int action) {
        this.action = action;
        this.animationView = animationView;
    }

    @Override
    public final void run() {
        // Only 0 is matched explicitly, so every other action value runs the result-dialog
        // animation.
        switch (action) {
            case 0:
                RateUsDialog.focusStar(this.animationView);
                break;
            default:
                RateUsResultDialog.playAnimation(this.animationView);
                break;
        }
    }
}
