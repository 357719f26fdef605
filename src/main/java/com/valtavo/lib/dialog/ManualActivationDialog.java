/*
 * Collects an activation key, typed or pasted, and reports it to a ManualListener; closing is
 * reported to a CloseListener. Back and outside touches are disabled, so only the buttons end it.
 * Each button gets a ManualActivationClickListener built with an index from 0 to 3, and the static
 * onFirst to onFourthButtonClick methods hold the actions. Support is reached through a new
 * SplashMapper, not through the dialog's listeners.
 */
package com.valtavo.lib.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valtavo.lib.R;
import com.valtavo.lib.feature.splash.SplashMapper;

/**
 * Lets the user type or paste an activation key when the service cannot be reached. Buttons:
 * activate, paste, contact support, close.
 */
public class ManualActivationDialog extends Dialog {

    public interface ManualListener {
        void keyActivated(String key);
    }

    public interface CloseListener {
        void onClose();
    }

    public final Activity activity;
    private ManualListener manualListener;
    private CloseListener closeListener;
    private EditText keyInput;
    private TextView errorText;

    public ManualActivationDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public void setManualListener(ManualListener listener) {
        this.manualListener = listener;
    }

    public void setCloseListener(CloseListener listener) {
        this.closeListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_manual_activation);
        // Not cancellable, because a cancel would close the dialog without either listener being
        // told.
        setCancelable(false);
        keyInput = findViewById(R.id.manualKeyInput);
        errorText = findViewById(R.id.manualKeyError);
        findViewById(R.id.manualActivate).setOnClickListener(new ManualActivationClickListener(this, 0));
        findViewById(R.id.manualPaste).setOnClickListener(new ManualActivationClickListener(this, 1));
        findViewById(R.id.manualSupport).setOnClickListener(new ManualActivationClickListener(this, 2));
        findViewById(R.id.manualClose).setOnClickListener(new ManualActivationClickListener(this, 3));
    }

    /** Activate: an empty key shows an error, any other key goes to the listener. */
    public static void onFirstButtonClick(ManualActivationDialog dialog, View view) {
        String key = dialog.keyInput.getText().toString().trim();
        // A blank key, including one of only spaces, shows the error text and leaves the dialog
        // open.
        if (key.isEmpty()) {
            dialog.errorText.setVisibility(View.VISIBLE);
            return;
        }
        // Dismissed before the listener runs; the key goes out trimmed.
        dialog.dismiss();
        if (dialog.manualListener != null) {
            dialog.manualListener.keyActivated(key);
        }
    }

    /** Paste the clipboard text into the key field. */
    public static void onSecondButtonClick(ManualActivationDialog dialog, View view) {
        ClipboardManager clipboard = (ClipboardManager) dialog.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The service or the clip may be missing; either one gives null, and then nothing is
        // pasted.
        ClipData clip = clipboard == null ? null : clipboard.getPrimaryClip();
        // Only the first clip item is used, and only if it has text; an item without text is
        // skipped.
        if (clip != null && clip.getItemCount() > 0 && clip.getItemAt(0).getText() != null) {
            // Trimmed here for display; activation trims the field again anyway.
            dialog.keyInput.setText(clip.getItemAt(0).getText().toString().trim());
        }
    }

    /** Contact support. */
    public static void onThirdButtonClick(ManualActivationDialog dialog, View view) {
        // A fresh SplashMapper built with 0 handles support; the dialog stays open.
        new SplashMapper(0).onContactSupport();
    }

    /** Close. */
    public static void onFourthButtonClick(ManualActivationDialog dialog, View view) {
        dialog.dismiss();
        // The close listener is optional; with none, the tap only closes the dialog.
        if (dialog.closeListener != null) {
            dialog.closeListener.onClose();
        }
    }
}
