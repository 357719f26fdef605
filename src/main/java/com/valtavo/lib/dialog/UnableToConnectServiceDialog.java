/*
 * Builds a dialog fragment in which each of the four buttons gets a click listener object carrying
 * the dialog and a kind number from 0 to 3. The info toggle gets one carrying the panel and its
 * arrow. The static methods below take the dialog as their first argument and do the work. Manual
 * settings and emergency mode reach the host through the optional Listener, while the splash and
 * restart buttons act on the activity directly.
 */
package com.valtavo.lib.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.valtavo.lib.R;
import com.valtavo.lib.feature.splash.SplashActivity;
import com.valtavo.lib.util.ReserveHelper;

/**
 * Shown when the service cannot be reached: back to the start screen, manual settings, emergency
 * mode, restart of the app, and an expandable explanation of emergency mode.
 */
public class UnableToConnectServiceDialog extends DialogFragment {

    /** The host's part: manual settings and emergency mode. */
    public interface Listener {
        void onManualSettings();

        void onEmergencyMode();
    }

    /**
     * Set by the host with setListener and may stay null; the two listener-driven clicks then only
     * dismiss the dialog.
     */
    private Listener listener;

    public UnableToConnectServiceDialog() {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_unable_to_connect, container, false);
        view.findViewById(R.id.unable_close_to_splash).setOnClickListener(new UnableToConnectClickListener(this, 0));
        view.findViewById(R.id.unable_manual_settings).setOnClickListener(new UnableToConnectClickListener(this, 1));
        view.findViewById(R.id.unable_emergency_mode).setOnClickListener(new UnableToConnectClickListener(this, 2));
        view.findViewById(R.id.unable_restart_app).setOnClickListener(new UnableToConnectClickListener(this, 3));
        View panel = view.findViewById(R.id.unable_info_panel);
        ImageView arrow = view.findViewById(R.id.unable_info_arrow);
        view.findViewById(R.id.unable_info_toggle).setOnClickListener(new MultiClickListener(this, panel, arrow, 1));
        return view;
    }

    public static void onCloseToSplashClick(UnableToConnectServiceDialog dialog, View view) {
        // requireActivity throws if the fragment is not attached. The activity is taken before
        // dismiss so it is still in hand for starting the splash screen and finishing itself.
        FragmentActivity activity = dialog.requireActivity();
        dialog.dismiss();
        activity.startActivity(new Intent(activity, SplashActivity.class));
        activity.finish();
    }

    public static void onManualSettingsClick(UnableToConnectServiceDialog dialog, View view) {
        // The dialog is dismissed before the host is called, so the host's action starts with the
        // dialog already closing.
        dialog.dismiss();
        if (dialog.listener != null) {
            dialog.listener.onManualSettings();
        }
    }

    public static void onEmergencyModeClick(UnableToConnectServiceDialog dialog, View view) {
        dialog.dismiss();
        if (dialog.listener != null) {
            dialog.listener.onEmergencyMode();
        }
    }

    /** Starts the app afresh from the splash screen. */
    public static void onRestartAppClick(UnableToConnectServiceDialog dialog, View view) {
        FragmentActivity activity = dialog.requireActivity();
        dialog.dismiss();
        new ReserveHelper(activity).restartApp();
    }

    public static void onEmergencyInfoToggle(UnableToConnectServiceDialog dialog, View panel, ImageView arrow, View view) {
        // Any state other than VISIBLE counts as collapsed. A GONE panel becomes VISIBLE and the
        // arrow turns to 180 degrees; a VISIBLE one becomes GONE and the arrow goes back to 0.
        boolean expand = panel.getVisibility() != View.VISIBLE;
        panel.setVisibility(expand ? View.VISIBLE : View.GONE);
        arrow.setRotation(expand ? 180f : 0f);
    }
}
