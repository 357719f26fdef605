/*
 * Shows a non-cancelable dialog in which each of the four buttons gets a click listener object
 * carrying the dialog and a kind from 0 to 3. The static handlers below use the dialog's activity
 * for the store link and for closing.
 */
package com.valtavo.lib.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.valtavo.lib.R;
import com.valtavo.lib.feature.splash.SplashMapper;

/**
 * Warns that this copy of the app was not installed from the official store. Buttons: get the
 * official app, contact support, continue, close the app.
 */
public class UnofficialDialog extends Dialog {
    /**
     * Kept for the handlers: it launches the store intent and is finished by the close button.
     */
    public final Activity activity;

    public UnofficialDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_unofficial);
        // Back and outside touches cannot dismiss it, so the dialog closes only through the
        // continue or close button.
        setCancelable(false);
        findViewById(R.id.unofficialStore).setOnClickListener(new UnofficialClickListener(this, 0));
        findViewById(R.id.unofficialSupport).setOnClickListener(new UnofficialClickListener(this, 1));
        findViewById(R.id.unofficialContinue).setOnClickListener(new UnofficialClickListener(this, 2));
        findViewById(R.id.unofficialClose).setOnClickListener(new UnofficialClickListener(this, 3));
    }

    /** Open the app's store page. */
    public static void onFirstButtonClick(UnofficialDialog dialog, View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + dialog.activity.getPackageName()));
        try {
            dialog.activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /** Contact support. */
    public static void onSecondButtonClick(UnofficialDialog dialog, View view) {
        new SplashMapper(0).onContactSupport();
    }

    /** Continue with this copy. */
    public static void onThirdButtonClick(UnofficialDialog dialog, View view) {
        dialog.dismiss();
    }

    /** Close the app. */
    public static void onFourthButtonClick(UnofficialDialog dialog, View view) {
        dialog.dismiss();
        dialog.activity.finish();
    }
}
