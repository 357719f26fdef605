/*
 * A dialog fragment with support and close buttons that forwards both to a
 * ConnectionDiagnosticManager listener. The listener comes from a setter, not from arguments.
 * After the fragment is recreated it is therefore null: support then does nothing and close falls
 * back to dismissing the dialog.
 */
package com.valtavo.lib.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.valtavo.lib.R;
import com.valtavo.lib.troubleshooting.ConnectionDiagnosticManager;

/**
 * The connection check failed for good: contact support or close.
 */
public class DiagnosticTotalFailureDialog extends DialogFragment {
    private ConnectionDiagnosticManager.ShowTotalFailureListener listener;

    public static DiagnosticTotalFailureDialog newInstance() {
        return new DiagnosticTotalFailureDialog();
    }

    public void setListener(ConnectionDiagnosticManager.ShowTotalFailureListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_diagnostic_total_failure, container, false);
        // Contacting support does not dismiss the dialog here; the listener decides.
        view.findViewById(R.id.diagnosticSupport).setOnClickListener(v -> {
            if (listener != null) {
                listener.onContactSupport();
            }
        });
        // With a listener, closing is left to it, and this dialog does not dismiss itself;
        // dismissAllowingStateLoss in the fallback avoids an exception when state has already been
        // saved.
        view.findViewById(R.id.diagnosticClose).setOnClickListener(v -> {
            if (listener != null) {
                listener.onDismiss();
            } else {
                dismissAllowingStateLoss();
            }
        });
        return view;
    }
}
