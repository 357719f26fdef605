/*
 * A dialog fragment with retry and close buttons that forwards both to a
 * ConnectionDiagnosticManager listener. The listener comes from a setter, not from arguments.
 * After the fragment is recreated it is therefore null: retry then does nothing and close falls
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
 * The connection check found problems that a new check may not find: retry or close.
 */
public class DiagnosticFailedRetryableDialog extends DialogFragment {
    private ConnectionDiagnosticManager.ShowFailedRetryableListener listener;

    public static DiagnosticFailedRetryableDialog newInstance() {
        return new DiagnosticFailedRetryableDialog();
    }

    public void setListener(ConnectionDiagnosticManager.ShowFailedRetryableListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_diagnostic_failed_retryable, container, false);
        // Retry never dismisses the dialog here; the listener decides what becomes of it.
        view.findViewById(R.id.diagnosticRetry).setOnClickListener(v -> {
            if (listener != null) {
                listener.onRetry();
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
