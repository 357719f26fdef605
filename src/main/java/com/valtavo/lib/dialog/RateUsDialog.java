/*
 * Asks for a rating with five Lottie stars and four buttons, and stores the answer in
 * SettingPreferences.prefs. A star tap sets rating and fills that star and every star before it;
 * the rate button stays disabled until then. A rating of 4 or 5 opens the store listing, and 1 to
 * 3 shows RateUsResultDialog. In both cases the never flag is stored. Remind later and close store
 * the current time.
 */
package com.valtavo.lib.dialog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatDialog;

import com.airbnb.lottie.LottieAnimationView;
import com.valtavo.lib.R;
import com.valtavo.lib.SettingPreferences;

/**
 * Asks for a rating with five animated stars. Four or five stars lead to the store page, fewer
 * to a thank-you; "remind later" and "don't ask again" are stored.
 */
public class RateUsDialog extends AppCompatDialog {
    /**
     * Set to true both by rating, at any score, and by the don't-ask-again button.
     */
    private static final String KEY_NEVER = "key_rate_us_never";
    /**
     * Holds the millis of the last remind-later or close tap, not a future reminder time.
     */
    private static final String KEY_REMIND_AT = "key_rate_us_remind_at";

    public final Activity activity;
    public final SettingPreferences settingPreferences;
    /**
     * Index i holds star i+1; filled in onCreate in the order of ids.
     */
    public final LottieAnimationView[] stars = new LottieAnimationView[5];
    /** Stars chosen, 0 while none. */
    public int rating;
    private View rateButton;

    public RateUsDialog(Activity activity, SettingPreferences settingPreferences) {
        super(activity);
        this.activity = activity;
        this.settingPreferences = settingPreferences;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rate_us);
        // The order of ids fixes each star's position: index 2 is the third star, and tapping it
        // gives rating 3.
        int[] ids = {R.id.rate_us_star_1, R.id.rate_us_star_2, R.id.rate_us_star_3, R.id.rate_us_star_4, R.id.rate_us_star_5};
        for (int i = 0; i < stars.length; i++) {
            stars[i] = findViewById(ids[i]);
            stars[i].setAnimation(R.raw.rate_star);
            // Each star's listener is built with its own index i.
            stars[i].setOnClickListener(new ItemClickListener(this, i, 0));
        }
        rateButton = findViewById(R.id.rate_us_rate);
        // Disabled until a star is tapped, so onRateClick never sees a rating of 0.
        rateButton.setEnabled(false);
        rateButton.setOnClickListener(new RateUsClickListener(this, 0));
        findViewById(R.id.rate_us_later).setOnClickListener(new RateUsClickListener(this, 1));
        findViewById(R.id.rate_us_never).setOnClickListener(new RateUsClickListener(this, 2));
        findViewById(R.id.rate_us_close).setOnClickListener(new RateUsClickListener(this, 3));
        // Posted to the first star's queue, so it runs after onCreate has returned.
        stars[0].post(new AnimationRunnable(stars[0], 0));
    }

    public static void onStarClick(RateUsDialog dialog, int position, View view) {
        // position is 0-based and rating is 1-based: position 3 gives a rating of 4.
        dialog.rating = position + 1;
        for (int i = 0; i < dialog.stars.length; i++) {
            dialog.stars[i].cancelAnimation();
            // Running animations are cancelled first, then progress is set. Tapping position 2
            // fills stars 0, 1 and 2 and clears 3 and 4.
            dialog.stars[i].setProgress(i <= position ? 1f : 0f);
        }
        // Only the tapped star replays its animation; the others stay at their set progress.
        dialog.stars[position].playAnimation();
        dialog.rateButton.setEnabled(true);
    }

    /** Gives the star the focus and animates it. */
    public static void focusStar(LottieAnimationView star) {
        star.requestFocus();
        star.playAnimation();
    }

    public static void onRateClick(RateUsDialog dialog, View view) {
        // The never flag is stored for any rating, low or high, just as don't ask again stores it.
        dialog.settingPreferences.prefs.edit().putBoolean(KEY_NEVER, true).apply();
        dialog.dismiss();
        // The cutoff is 4: ratings 4 and 5 open the store, and a rating of 3 gets
        // RateUsResultDialog.
        if (dialog.rating >= 4) {
            String pkg = dialog.activity.getPackageName();
            try {
                dialog.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
            } catch (ActivityNotFoundException e) {
                // Fallback to the web store page when no app handles the market scheme.
                dialog.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
            }
        } else {
            new RateUsResultDialog(dialog.activity).show();
        }
    }

    public static void onRemindLaterClick(RateUsDialog dialog, View view) {
        // Stores the moment of the tap, not the time a reminder is due.
        dialog.settingPreferences.prefs.edit().putLong(KEY_REMIND_AT, System.currentTimeMillis()).apply();
        dialog.dismiss();
    }

    public static void onDontAskAgainClick(RateUsDialog dialog, View view) {
        dialog.settingPreferences.prefs.edit().putBoolean(KEY_NEVER, true).apply();
        dialog.dismiss();
    }

    /** The close button: the same as "remind later". */
    public static void onRemindLaterAltClick(RateUsDialog dialog, View view) {
        // Shares the remind-later path, so closing also stores the current time.
        onRemindLaterClick(dialog, view);
    }
}
