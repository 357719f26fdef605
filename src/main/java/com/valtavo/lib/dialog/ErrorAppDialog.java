/*
 * Shows an app error code with four buttons: restart, update, support mail and close. Each button
 * gets an ErrorAppClickListener built with an index from 0 to 3. The actions live in the static
 * onFirst to onFourthButtonClick methods, and each of them dismisses the dialog first.
 * setErrorCode must be called before show(), because onCreate formats the message only once. A
 * later call only changes the mail subject.
 */
package com.valtavo.lib.dialog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.valtavo.lib.R;
import com.valtavo.lib.SettingPreferences;

/**
 * Shown when the backend answers with an app error code (1007-1011): restart, update the app,
 * write to support, or close.
 */
public class ErrorAppDialog extends AppCompatDialog {

    public interface RestartListener {
        void onRestart();
    }

    public final Activity activity;
    public final SettingPreferences settingPreferences;
    private RestartListener restartListener;
    /**
     * 0 until setErrorCode is called; read in onCreate for the message and again for the support
     * mail subject.
     */
    private int errorCode;

    public ErrorAppDialog(Activity activity, SettingPreferences settingPreferences) {
        super(activity);
        this.activity = activity;
        this.settingPreferences = settingPreferences;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_error_app);
        ((TextView) findViewById(R.id.error_app_message)).setText(getContext().getString(R.string.error_app_message, errorCode));
        findViewById(R.id.error_app_restart).setOnClickListener(new ErrorAppClickListener(this, 0));
        findViewById(R.id.error_app_update).setOnClickListener(new ErrorAppClickListener(this, 1));
        findViewById(R.id.error_app_support).setOnClickListener(new ErrorAppClickListener(this, 2));
        findViewById(R.id.error_app_close).setOnClickListener(new ErrorAppClickListener(this, 3));
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setRestartListener(RestartListener restartListener) {
        this.restartListener = restartListener;
    }

    /** Restart. */
    public static void onFirstButtonClick(ErrorAppDialog dialog, View view) {
        dialog.dismiss();
        // The restart listener is optional; with none set, restart only closes the dialog.
        if (dialog.restartListener != null) {
            dialog.restartListener.onRestart();
        }
    }

    /** Update: the app's store page. */
    public static void onSecondButtonClick(ErrorAppDialog dialog, View view) {
        dialog.dismiss();
        String pkg = dialog.activity.getPackageName();
        try {
            // The market scheme opens the store app; when no activity handles it,
            // ActivityNotFoundException leads to the web store page for the same package.
            dialog.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
        } catch (ActivityNotFoundException e) {
            dialog.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
        }
    }

    /** Support: a mail naming the error code. */
    public static void onThirdButtonClick(ErrorAppDialog dialog, View view) {
        dialog.dismiss();
        // ACTION_SENDTO with a mailto URI offers mail apps; the subject is the same formatted
        // error text the dialog shows, so the code reaches support.
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + dialog.activity.getString(R.string.support_email)));
        mail.putExtra(Intent.EXTRA_SUBJECT, dialog.activity.getString(R.string.error_app_message, dialog.errorCode));
        // With no mail app the exception is swallowed, and the tap just closes the dialog.
        try {
            dialog.activity.startActivity(mail);
        } catch (ActivityNotFoundException ignored) {
            // no mail app
        }
    }

    /** Close. */
    public static void onFourthButtonClick(ErrorAppDialog dialog, View view) {
        dialog.dismiss();
    }
}
