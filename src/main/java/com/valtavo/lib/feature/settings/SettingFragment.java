/*
 * Binds the settings views, shows the stored theme and push choice, attaches the presenter so it
 * pushes the rest of the stored state, and only then installs the listeners. Switch toggles go to
 * SettingSwitchListener and row or switch clicks to SettingClickListener, each told apart by an
 * index. The presenter's set* calls go through setChecked, which detaches the listener recorded in
 * switchListeners so a programmatic change is not handled as a user toggle. The three protocol
 * switches are wrapped so the presenter refreshes the protocol view after every change.
 */
package com.valtavo.lib.feature.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.valtavo.lib.NearbyAPIHelper;
import com.valtavo.lib.R;
import com.valtavo.lib.SettingPreferences;
import com.valtavo.lib.data.pojo.Server;
import com.valtavo.lib.feature.base.BaseFragment;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

/**
 * The settings screen, shown inside NavigationActivity. The presenter pushes the stored state when
 * the view is attached; the switches and rows are handled by SettingSwitchListener and
 * SettingClickListener, the theme choice by ThemeRadioListener.
 */
public class SettingFragment extends BaseFragment implements SettingView, View.OnClickListener {
    @Inject
    public SettingPresenter presenter;
    @Inject
    public SettingPreferences settingPreferences;

    /**
     * Set in onAttach; onViewCreated uses it for the helper and the preferences, and the toasts
     * use it.
     */
    public Context context;
    public boolean serversRequested;
    public NearbyAPIHelper nearbyHelper;

    public SwitchCompat englishSwitch;
    public SwitchCompat startVpnSwitch;
    public SwitchCompat pingServerSwitch;
    public SwitchCompat minClientsSwitch;
    public SwitchCompat disconnectNotifySwitch;
    public SwitchCompat sortByPingSwitch;
    public SwitchCompat groupByCountrySwitch;
    public SwitchCompat pushAlwaysSwitch;
    public SwitchCompat openVpnSwitch;
    public SwitchCompat wireGuardSwitch;
    public SwitchCompat shadowsocksSwitch;
    /** Mirror switches; this layout has none, so they stay null. */
    public SwitchCompat openVpnAltSwitch;
    public SwitchCompat wireGuardAltSwitch;
    public SwitchCompat shadowsocksAltSwitch;
    public SwitchCompat alwaysOnSwitch;
    public SwitchCompat nearbySwitch;
    public SwitchCompat secondaryOptionSwitch;

    /**
     * Shows the selected server's name, or the no-servers text while disabled.
     */
    private TextView serverRow;
    private TextView warningText;
    /** The listener of each switch, so that the view can set a switch without triggering it. */
    private final Map<CompoundButton, CompoundButton.OnCheckedChangeListener> switchListeners = new HashMap<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        englishSwitch = view.findViewById(R.id.englishSwitch);
        startVpnSwitch = view.findViewById(R.id.startVpnSwitch);
        pingServerSwitch = view.findViewById(R.id.pingServerSwitch);
        minClientsSwitch = view.findViewById(R.id.minClientsSwitch);
        disconnectNotifySwitch = view.findViewById(R.id.disconnectNotifySwitch);
        sortByPingSwitch = view.findViewById(R.id.sortByPingSwitch);
        groupByCountrySwitch = view.findViewById(R.id.groupByCountrySwitch);
        pushAlwaysSwitch = view.findViewById(R.id.pushAlwaysSwitch);
        openVpnSwitch = view.findViewById(R.id.openVpnSwitch);
        wireGuardSwitch = view.findViewById(R.id.wireGuardSwitch);
        shadowsocksSwitch = view.findViewById(R.id.shadowsocksSwitch);
        alwaysOnSwitch = view.findViewById(R.id.alwaysOnSwitch);
        nearbySwitch = view.findViewById(R.id.nearbySwitch);
        secondaryOptionSwitch = view.findViewById(R.id.secondaryOptionSwitch);
        serverRow = view.findViewById(R.id.serverRow);
        warningText = view.findViewById(R.id.settingWarning);
        nearbyHelper = new NearbyAPIHelper(context, null);

        // The stored state is shown before the listeners are set, so showing it stores nothing.
        pushAlwaysSwitch.setChecked(context.getSharedPreferences("preference_setting", 4).getBoolean("key_push_always", false));
        // A stored theme of 1 checks light and 2 checks dark; any other value, including the
        // default 0, checks auto.
        RadioGroup themeGroup = view.findViewById(R.id.themeGroup);
        int theme = settingPreferences.prefs.getInt("key_theme", 0);
        themeGroup.check(theme == 1 ? R.id.light : theme == 2 ? R.id.dark : R.id.auto);
        // Attached before listen() runs, so the state pushed through the set* methods triggers
        // nothing: setChecked restores switchListeners.get(...), which is still null here, and the
        // real listeners are installed just below.
        presenter.attachView(this);

        // The index tells SettingSwitchListener which setting the switch stands for;
        // minClientsSwitch and secondaryOptionSwitch get no checked listener, only the click
        // listeners below.
        listen(englishSwitch, 0);
        listen(startVpnSwitch, 1);
        listen(pingServerSwitch, 2);
        listen(disconnectNotifySwitch, 3);
        listen(sortByPingSwitch, 4);
        listen(groupByCountrySwitch, 5);
        listen(pushAlwaysSwitch, 6);
        listen(openVpnSwitch, 7);
        listen(alwaysOnSwitch, 8);
        listen(wireGuardSwitch, 9);
        listen(shadowsocksSwitch, 10);
        listen(nearbySwitch, 11);
        // The OpenVPN, WireGuard and Shadowsocks switches get a click listener here as well as the
        // checked listener installed above.
        serverRow.setOnClickListener(new SettingClickListener(this, 0));
        view.findViewById(R.id.buyCodeRow).setOnClickListener(new SettingClickListener(this, 1));
        minClientsSwitch.setOnClickListener(new SettingClickListener(this, 2));
        view.findViewById(R.id.batteryRow).setOnClickListener(new SettingClickListener(this, 3));
        view.findViewById(R.id.gpsMockRow).setOnClickListener(new SettingClickListener(this, 4));
        view.findViewById(R.id.privacyRow).setOnClickListener(new SettingClickListener(this, 5));
        secondaryOptionSwitch.setOnClickListener(new SettingClickListener(this, 6));
        openVpnSwitch.setOnClickListener(new SettingClickListener(this, 7));
        wireGuardSwitch.setOnClickListener(new SettingClickListener(this, 8));
        shadowsocksSwitch.setOnClickListener(new SettingClickListener(this, 9));
        // Set after themeGroup.check above, so restoring the stored theme does not reach
        // ThemeRadioListener.
        themeGroup.setOnCheckedChangeListener(new ThemeRadioListener(this, settingPreferences));
    }

    @Override
    public void onDestroyView() {
        // Detached before the view goes, mirroring attachView in onViewCreated.
        presenter.detachView();
        super.onDestroyView();
    }

    private void listen(SwitchCompat switchCompat, int index) {
        CompoundButton.OnCheckedChangeListener listener = new SettingSwitchListener(this, index);
        // Indices 7, 9 and 10 are the OpenVPN, WireGuard and Shadowsocks switches, the only ones
        // wrapped.
        if (index == 7 || index == 9 || index == 10) {
            listener = new ProtocolSwitchListener(listener);
        }
        // The wrapper, where there is one, is what gets stored, so setChecked puts back the whole
        // chain.
        switchListeners.put(switchCompat, listener);
        switchCompat.setOnCheckedChangeListener(listener);
    }

    /** After a protocol switch was handled, the switches show the one stored protocol. */
    private final class ProtocolSwitchListener implements CompoundButton.OnCheckedChangeListener {
        private final CompoundButton.OnCheckedChangeListener listener;

        ProtocolSwitchListener(CompoundButton.OnCheckedChangeListener listener) {
            this.listener = listener;
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            listener.onCheckedChanged(compoundButton, isChecked);
            // Runs after the wrapped listener has handled the change, so the refresh reflects what
            // that listener stored.
            presenter.refreshProtocolView();
        }
    }

    /** Sets a switch without running its listener. */
    private void setChecked(SwitchCompat switchCompat, boolean checked) {
        // The Alt mirror switches are null in this layout, so calls for them end here.
        if (switchCompat == null) {
            return;
        }
        // The map entry goes back afterwards; a switch never passed to listen() gets null back.
        switchCompat.setOnCheckedChangeListener(null);
        switchCompat.setChecked(checked);
        switchCompat.setOnCheckedChangeListener(switchListeners.get(switchCompat));
    }

    /** The secondary option (connection type) switch. */
    @Override
    public void onClick(View view) {
        // isChecked is read after the click has toggled the switch, so the new state is what gets
        // stored.
        if (view == secondaryOptionSwitch) {
            settingPreferences.prefs.edit().putBoolean("key_secondary_option", secondaryOptionSwitch.isChecked()).apply();
        }
    }

    /** The always-on dialog is closed; the switch only opens the system settings, so it goes back off. */
    public void onAlwaysOnDialogDismissed() {
        // Going through setChecked keeps this programmatic change from running the switch's
        // listener again.
        setChecked(alwaysOnSwitch, false);
    }

    @Override
    public void setServersAvailable(boolean isAvailable) {
        serverRow.setEnabled(isAvailable);
        // When servers are available the text is left as it is; showSelectedServer sets the name.
        if (!isAvailable) {
            serverRow.setText(R.string.setting_no_servers);
        }
    }

    @Override
    public void setFindMinClientsChecked(boolean isChecked) {
        setChecked(minClientsSwitch, isChecked);
    }

    @Override
    public void setDisconnectNotifyChecked(boolean isChecked) {
        setChecked(disconnectNotifySwitch, isChecked);
    }

    @Override
    public void setProtocolSelected(int selected) {
        // Exactly one pair ends up checked: 0 means OpenVPN, 1 Shadowsocks and 2 WireGuard; for
        // example 2 checks wireGuardSwitch and unchecks the rest, and any other value unchecks all
        // of them.
        setChecked(openVpnSwitch, selected == 0);
        setChecked(openVpnAltSwitch, selected == 0);
        setChecked(shadowsocksSwitch, selected == 1);
        setChecked(shadowsocksAltSwitch, selected == 1);
        setChecked(wireGuardSwitch, selected == 2);
        setChecked(wireGuardAltSwitch, selected == 2);
    }

    @Override
    public void showSelectedServer(Server server) {
        // server must not be null; its name replaces whatever the row showed, including the
        // no-servers text.
        serverRow.setText(server.getName());
    }

    @Override
    public void setSecondaryOptionChecked(boolean connectionType) {
        setChecked(secondaryOptionSwitch, connectionType);
    }

    @Override
    public void setEnglishChecked(boolean eng) {
        setChecked(englishSwitch, eng);
    }

    @Override
    public void setWarningVisible(boolean visible) {
        warningText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showVpnWarning() {
        Toast.makeText(context, R.string.setting_vpn_warning, Toast.LENGTH_LONG).show();
    }

    @Override
    public void setProtocolAvailability(boolean isOvpnAvailable, boolean isSsAvailable, boolean isWgAvailable) {
        // Only visibility changes; a hidden switch keeps its checked state.
        openVpnSwitch.setVisibility(isOvpnAvailable ? View.VISIBLE : View.GONE);
        shadowsocksSwitch.setVisibility(isSsAvailable ? View.VISIBLE : View.GONE);
        wireGuardSwitch.setVisibility(isWgAvailable ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setGroupByCountryChecked(boolean groupByCountry) {
        setChecked(groupByCountrySwitch, groupByCountry);
    }

    @Override
    public void setSortByPingChecked(boolean isChecked) {
        setChecked(sortByPingSwitch, isChecked);
    }

    @Override
    public void setPingServerChecked(boolean pingServer) {
        setChecked(pingServerSwitch, pingServer);
    }

    @Override
    public void setStartVpnChecked(boolean isChecked) {
        setChecked(startVpnSwitch, isChecked);
    }

    @Override
    public void showError() {
        Toast.makeText(context, R.string.setting_servers_error, Toast.LENGTH_SHORT).show();
    }
}
