package com.valtavo.lib.troubleshooting;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.valtavo.lib.R;
import com.valtavo.lib.feature.vpndiagnostics.DispatchRunnable;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks why the app cannot reach its service and collects the problems found in {@link #issues}.
 * Each stage is passed through the state dispatch (DispatchRunnable kind 12), which shows or
 * dismisses the diagnostic dialogs while a check is running; the listener gets the result.
 */
public class ConnectionDiagnosticManager {

    /** Buttons of the dialog shown when the check failed and may pass on a retry. */
    public abstract static class ShowFailedRetryableListener {
        public abstract void onRetry();

        public abstract void onDismiss();
    }

    /** Buttons of the dialog shown when the check failed for good. */
    public abstract static class ShowTotalFailureListener {
        public abstract void onContactSupport();

        public abstract void onDismiss();
    }

    public final FragmentActivity activity;
    public final List<String> issues = new ArrayList<>();
    public FragmentManager fragmentManager;
    public DialogFragment currentDialog;
    public boolean isRetrying;

    private final ConnectionDiagnosticListener listener;
    private boolean running;
    private AlertDialog progressDialog;

    public ConnectionDiagnosticManager(FragmentActivity activity, ConnectionDiagnosticListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.fragmentManager = activity.getSupportFragmentManager();
    }

    public boolean isRunning() {
        return running;
    }

    public void performDiagnostics() {
        running = true;
        isRetrying = false;
        issues.clear();
        dispatch(DiagnosticState.CHECKING);
        if (!isNetworkConnected()) {
            issues.add(activity.getString(R.string.diagnostic_no_network));
        }
        dispatch(issues.isEmpty() ? DiagnosticState.PASSED : DiagnosticState.FAILED_RETRYABLE);
        running = false;
        listener.onDiagnosticFinished(!issues.isEmpty());
    }

    private void dispatch(DiagnosticState state) {
        new DispatchRunnable(12, this, state).run();
    }

    private boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /** Shows that a check is in progress. */
    public void showProgress() {
        if (activity.isFinishing() || progressDialog != null) {
            return;
        }
        progressDialog = new AlertDialog.Builder(activity)
                .setMessage(R.string.diagnostic_checking)
                .setCancelable(false)
                .show();
    }

    public void dismissDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (currentDialog != null) {
            try {
                currentDialog.dismissAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            currentDialog = null;
        }
    }
}
