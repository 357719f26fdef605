/*
 * Shows a dialog with a Lottie star animation and an OK button that dismisses it. The animation is
 * loaded in onCreate and is started later by a runnable posted to the animation view.
 */
package com.valtavo.lib.dialog;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDialog;

import com.airbnb.lottie.LottieAnimationView;
import com.valtavo.lib.R;

/**
 * Thanks the user for a rating below four stars, with an animation.
 */
public class RateUsResultDialog extends AppCompatDialog {

    public RateUsResultDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rate_us_result);
        LottieAnimationView animation = findViewById(R.id.rate_us_result_animation);
        animation.setAnimation(R.raw.rate_star);
        findViewById(R.id.rate_us_result_ok).setOnClickListener(v -> dismiss());
        // Posting queues the runnable on the view's message queue, so it runs only after onCreate
        // has returned and the content view is set.
        animation.post(new AnimationRunnable(animation, 1));
    }

    public static void playAnimation(LottieAnimationView animation) {
        animation.playAnimation();
    }
}
