/*
 * The TV form of manual activation. The key is either typed into the field or received as a Nearby
 * message. Both paths end in activate, which trims the key, ignores a blank one, closes the dialog
 * and hands the key to the listener. onCreate starts NearbyAPIHelper only when its permissions are
 * already granted, and onStop halts advertising and discovery. handleMessage is the entry point
 * for received text.
 */
package com.valtavo.lib.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.EditText;

import com.valtavo.lib.NearbyAPIHelper;
import com.valtavo.lib.R;

import app.task.TaggedDelegate;

/**
 * The TV form of the manual activation: the key is typed with the remote or sent from the phone
 * over Nearby (Settings, Nearby switch). Buttons: activate, close.
 */
public class ManualActivationDialogTV extends Dialog {

    public interface ManualListener {
        void keyActivated(String key);
    }

    public final Activity activity;
    private ManualListener manualListener;
    private ManualActivationDialog.CloseListener closeListener;
    private EditText keyInput;
    private NearbyAPIHelper nearbyHelper;

    public ManualActivationDialogTV(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public void setManualListener(ManualListener listener) {
        this.manualListener = listener;
    }

    public void setCloseListener(ManualActivationDialog.CloseListener listener) {
        this.closeListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_manual_activation_tv);
        setCancelable(false);
        keyInput = findViewById(R.id.manualKeyInput);
        // The raw field text is passed, and activate does the trimming.
        findViewById(R.id.manualActivate).setOnClickListener(view -> activate(keyInput.getText().toString()));
        findViewById(R.id.manualClose).setOnClickListener(view -> {
            dismiss();
            if (closeListener != null) {
                closeListener.onClose();
            }
        });
        // Created on every onCreate; without permissions it is created but not started.
        nearbyHelper = new NearbyAPIHelper(activity, new TaggedDelegate(this, 0));
        if (nearbyHelper.hasPermissions()) {
            nearbyHelper.start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (nearbyHelper != null) {
            // Both calls run on every stop, even when start was skipped for lack of permissions.
            nearbyHelper.connectionsClient.stopAdvertising();
            nearbyHelper.connectionsClient.stopDiscovery();
        }
    }

    private void activate(String key) {
        String trimmed = key.trim();
        // A blank key is ignored without any message, and the dialog stays open.
        if (trimmed.isEmpty()) {
            return;
        }
        dismiss();
        if (manualListener != null) {
            manualListener.keyActivated(trimmed);
        }
    }

    /** A key received over Nearby is shown and activated. */
    public static void handleMessage(ManualActivationDialogTV dialog, String message) {
        // Messages that arrive after the dialog has closed are dropped, including after a
        // successful activation, so a second message cannot activate again.
        if (message == null || !dialog.isShowing()) {
            return;
        }
        // The field shows the trimmed key; activate gets the raw message and trims it itself.
        dialog.keyInput.setText(message.trim());
        dialog.activate(message);
    }
}
