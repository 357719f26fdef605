/*
 * Handles clicks for the settings fragment, with one class serving many views and index choosing
 * what a click does. The cases reach into SettingFragment's switches, its presenter and its host
 * activity, which several cases cast to NavigationActivity. Case 2 keeps the ping and min-clients
 * switches from both being on, and it shows the warning when both are off.
 */
package com.valtavo.lib.feature.settings;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.valtavo.lib.App;
import com.valtavo.lib.dialog.CodeBuyGPDialog;
import com.valtavo.lib.feature.naviagation.NavigationActivity;
import com.valtavo.lib.feature.naviagation.NavigationActivityCallbacks;
import com.valtavo.lib.feature.vpndiagnostics.GpsMockFragment;
import com.valtavo.lib.pem.PemGenerationException;
import com.valtavo.lib.util.BatteryOptimizationHelper;

public final class SettingClickListener implements View.OnClickListener {
    public final int index;
    public final SettingFragment fragment;

    public SettingClickListener(SettingFragment settingFragment, int i) {
        this.index = i;
        this.fragment = settingFragment;
    }

    @Override
    public final void onClick(View view) {
        SettingFragment settingFragment = this.fragment;
        switch (this.index) {
            case 0:
                // serversRequested stops repeated loads. Nothing in this class clears it, so once
                // it is set, later clicks do nothing.
                if (!settingFragment.serversRequested) {
                    settingFragment.serversRequested = true;
                    // A failure in the activity callback is swallowed, including a
                    // ClassCastException when the host is not a NavigationActivity. The server
                    // load below still runs.
                    try {
                        ((NavigationActivity) settingFragment.getActivity()).onServerSelectionRequested();
                    } catch (Exception unused) {
                    }
                    settingFragment.presenter.loadServers();
                    return;
                }
                return;
            case 1:
                NavigationActivity navigationActivity = (NavigationActivity) settingFragment.getActivity();
                // The host is cast without a check, so a host other than NavigationActivity throws
                // ClassCastException here.
                PemGenerationException.prepare(navigationActivity);
                CodeBuyGPDialog codeBuyGPDialog = new CodeBuyGPDialog(navigationActivity, new NavigationActivityCallbacks(navigationActivity, 7));
                codeBuyGPDialog.show();
                return;
            case 2:
                // Stores the new min-clients state first and then adjusts the switches. With both
                // on, ping is turned off. With both off, the warning is shown.
                settingFragment.presenter.setFindMinClientsServer(settingFragment.minClientsSwitch.isChecked());
                if (settingFragment.minClientsSwitch.isChecked() && settingFragment.pingServerSwitch.isChecked()) {
                    settingFragment.pingServerSwitch.setChecked(false);
                }
                if (!settingFragment.pingServerSwitch.isChecked() && !settingFragment.minClientsSwitch.isChecked()) {
                    settingFragment.setWarningVisible(true);
                    return;
                }
                return;
            case 3:
                try {
                    // Any exception from the battery optimization request is printed and then
                    // dropped.
                    BatteryOptimizationHelper.Companion.requestDisableOptimization(settingFragment.requireActivity());
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 4:
                GpsMockFragment gpsMockFragment = new GpsMockFragment();
                // Replaces whatever is in the container with the given view id by the GPS mock
                // screen. The transaction goes on the back stack under GpsMock, so Back returns to
                // settings.
                settingFragment.getParentFragmentManager().beginTransaction().replace(2131427796, gpsMockFragment).addToBackStack("GpsMock").commit();
                return;
            case 5:
                FragmentActivity activity = settingFragment.getActivity();
                // A detached fragment has no activity, so the click is ignored instead of opening
                // the privacy screen.
                if (activity != null) {
                    if (activity instanceof NavigationActivity) {
                        ((NavigationActivity) activity).beforeScreenChange();
                    }
                    settingFragment.startActivity(new Intent(activity, PrivacySettingsActivity.class));
                    return;
                }
                return;
            case 6:
                // Delegates to the fragment's own click handler with the same view.
                settingFragment.onClick(view);
                return;
            case 7:
                // Cases 7 to 9: while App.vpnActive is set, a message asks to disconnect
                // before selecting. Otherwise the click does nothing.
                if (App.vpnActive) {
                    settingFragment.showMessage(settingFragment.getActivity(), "Disconnect before select");
                    return;
                }
                return;
            case 8:
                if (App.vpnActive) {
                    settingFragment.showMessage(settingFragment.getActivity(), "Disconnect before select");
                    return;
                }
                return;
            default:
                if (App.vpnActive) {
                    settingFragment.showMessage(settingFragment.getActivity(), "Disconnect before select");
                    return;
                }
                return;
        }
    }
}
