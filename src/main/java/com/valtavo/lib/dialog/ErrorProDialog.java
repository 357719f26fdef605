package com.valtavo.lib.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valtavo.lib.R;
import com.valtavo.lib.SettingPreferences;

/**
 * Tells the user that the subscription could not be checked. Type 3 is the check at start. The
 * buttons: go on with the free version, contact support, close the app.
 */
public class ErrorProDialog extends Dialog {

    public interface FreeVersionListener {
        void onFree();
    }

    public interface ContactSupportListener {
        void onContactSupport();
    }

    public final Activity activity;
    public final SettingPreferences settingPreferences;
    public final int type;
    private FreeVersionListener freeVersionListener;
    private ContactSupportListener contactSupportListener;

    public ErrorProDialog(Activity activity, SettingPreferences settingPreferences, int type) {
        super(activity);
        this.activity = activity;
        this.settingPreferences = settingPreferences;
        this.type = type;
    }

    public void setFreeVersionListener(FreeVersionListener listener) {
        this.freeVersionListener = listener;
    }

    public void setContactSupportListener(ContactSupportListener listener) {
        this.contactSupportListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_error_pro);
        setCancelable(false);
        ((TextView) findViewById(R.id.errorProMessage)).setText(R.string.error_pro_message);
        findViewById(R.id.errorProFree).setOnClickListener(new ErrorProClickListener(this, 0));
        findViewById(R.id.errorProSupport).setOnClickListener(new ErrorProClickListener(this, 1));
        findViewById(R.id.errorProClose).setOnClickListener(new ErrorProClickListener(this, 2));
    }

    /** Free version: the app goes on as a free user. */
    public static void onFirstButtonClick(ErrorProDialog dialog, View view) {
        dialog.dismiss();
        if (dialog.freeVersionListener != null) {
            dialog.freeVersionListener.onFree();
        }
    }

    /** Contact support; the dialog stays open. */
    public static void onSecondButtonClick(ErrorProDialog dialog, View view) {
        if (dialog.contactSupportListener != null) {
            dialog.contactSupportListener.onContactSupport();
        }
    }

    /** Close the app. */
    public static void onThirdButtonClick(ErrorProDialog dialog, View view) {
        dialog.dismiss();
        dialog.activity.finish();
    }
}
