/*
 * Shows that emergency mode is connected, with disconnect and close buttons. The disconnect button
 * goes through a MultiClickListener to onConfirmDisconnectClick. The first tap there swaps the
 * title and button text for a confirmation and sets confirming. The second tap closes the dialog
 * and calls the listener.
 */
package com.valtavo.lib.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.valtavo.lib.R;

/**
 * Emergency mode is connected. Disconnecting takes two taps: the first asks for confirmation.
 */
public class EmergencyModeConnectedDialog extends DialogFragment {

    public interface Listener {
        void onDisconnect();
    }

    private Listener listener;
    /**
     * Set by the first disconnect tap and never cleared; a new instance, such as a recreated
     * fragment, asks again.
     */
    private boolean confirming;

    public EmergencyModeConnectedDialog() {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_emergency_connected, container, false);
        TextView title = view.findViewById(R.id.emergency_connected_title);
        TextView disconnect = view.findViewById(R.id.emergency_connected_disconnect);
        disconnect.setOnClickListener(new MultiClickListener(this, title, disconnect, 0));
        view.findViewById(R.id.emergency_connected_close).setOnClickListener(v -> dismiss());
        return view;
    }

    /**
     * Static and given the dialog as an argument, so the listener class only needs these
     * references.
     */
    public static void onConfirmDisconnectClick(EmergencyModeConnectedDialog dialog, TextView title, TextView button, View view) {
        if (!dialog.confirming) {
            dialog.confirming = true;
            title.setText(R.string.emergency_connected_confirm_title);
            button.setText(R.string.emergency_connected_confirm_button);
            return;
        }
        // Dismissed before the listener runs; with no listener, the second tap only closes the
        // dialog.
        dialog.dismiss();
        if (dialog.listener != null) {
            dialog.listener.onDisconnect();
        }
    }
}
