/*
 * Handles checked changes for the settings fragment's switches, with index choosing which setting
 * a toggle affects. Most cases pass the new state to the fragment's presenter. Cases 7, 9 and 10
 * share one protocol pattern that refuses changes while App.vpnActive is set. Case 8 either opens
 * a confirmation dialog or opens the system VPN settings. The default case starts or stops the
 * nearby connections helper. Calling setChecked on a switch notifies whatever listener that switch
 * has whenever its state changes.
 */
package com.valtavo.lib.feature.settings;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.google.android.gms.nearby.connection.ConnectionsClient;
import com.valtavo.lib.App;
import com.valtavo.lib.NearbyAPIHelper;
import com.valtavo.lib.feature.dashboard.DashboardDialogClickListener;
import com.valtavo.lib.feature.naviagation.NavigationActivity;
import com.valtavo.lib.util.Protocol;

public final class SettingSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final int index;
    public final SettingFragment fragment;

    public SettingSwitchListener(SettingFragment settingFragment, int i) {
        this.index = i;
        this.fragment = settingFragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        SettingFragment settingFragment = this.fragment;
        switch (this.index) {
            case 0:
                settingFragment.presenter.setEnglish(z);
                // Recreates the host activity right after storing the English flag, so the screen
                // is rebuilt after the change.
                settingFragment.getActivity().recreate();
                return;
            case 1:
                settingFragment.presenter.setStartVpn(z);
                return;
            case 2:
                // Ping and min-clients may not both be on, so turning ping on while min-clients is
                // on clears min-clients and stores it as false. The warning check runs before
                // setPingServer, which hides the warning again when ping is on. For example,
                // turning ping off with min-clients already off leaves the warning visible.
                if (z && settingFragment.minClientsSwitch.isChecked()) {
                    settingFragment.minClientsSwitch.setChecked(false);
                    settingFragment.presenter.setFindMinClientsServer(false);
                }
                if (!settingFragment.pingServerSwitch.isChecked() && !settingFragment.minClientsSwitch.isChecked()) {
                    settingFragment.setWarningVisible(true);
                }
                settingFragment.presenter.setPingServer(z);
                return;
            case 3:
                settingFragment.presenter.setDisconnectNotify(z);
                return;
            case 4:
                settingFragment.presenter.setSortByPing(z);
                return;
            case 5:
                settingFragment.presenter.setGroupByCountry(z);
                return;
            case 6:
                settingFragment.presenter.setPushAlways(z);
                // Once the activity is known to be non-null, it is cast to NavigationActivity
                // without a check.
                if (settingFragment.getActivity() != null) {
                    ((NavigationActivity) settingFragment.getActivity()).onPushAlwaysChanged(z);
                    return;
                }
                return;
            case 7:
                // Unless App.vpnActive is set, the alternate switch mirrors the change. Only
                // turning a protocol on while vpnActive is false stores it. Otherwise the
                // switch reverts to off and the view re-reads the stored protocol.
                if (!App.vpnActive) {
                    SwitchCompat switchCompat = settingFragment.openVpnAltSwitch;
                    if (switchCompat != null) {
                        switchCompat.setChecked(z);
                    }
                }
                if (App.vpnActive || !z) {
                    settingFragment.openVpnSwitch.setChecked(false);
                    settingFragment.presenter.refreshProtocolView();
                    return;
                }
                settingFragment.presenter.setProtocol(Protocol.OPENVPN);
                return;
            case 8:
                // Turning this on changes no setting directly. It only shows a two-button dialog
                // handled by the listeners given to it, and its dismissal is routed to the
                // fragment through SettingDismissListener index 0.
                if (z) {
                    AlertDialog create = new AlertDialog.Builder(settingFragment.context).create();
                    create.setTitle(settingFragment.getString(2132017615));
                    // The message format gets the same string resource as both of its arguments.
                    create.setMessage(settingFragment.getString(2132017614, settingFragment.getString(2132017223), settingFragment.getString(2132017223)));
                    create.setButton(AlertDialog.BUTTON_POSITIVE, settingFragment.getString(2132017613), new VpnSettingsClickListener(settingFragment, 1));
                    create.setButton(AlertDialog.BUTTON_NEGATIVE, settingFragment.getString(2132017261), new DashboardDialogClickListener(1));
                    create.setOnDismissListener(new SettingDismissListener(settingFragment, 0));
                    create.show();
                } else {
                    // Turning this off opens the system VPN settings screen in a new task.
                    try {
                        Intent intent = new Intent("android.net.vpn.SETTINGS");
                        // If no activity handles the action, startActivity throws, which is only
                        // logged.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        settingFragment.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return;
            case 9:
                // Follows the same pattern as case 7 for the WireGuard switches and stores
                // Protocol.WG.
                if (!App.vpnActive) {
                    SwitchCompat switchCompat2 = settingFragment.wireGuardAltSwitch;
                    if (switchCompat2 != null) {
                        switchCompat2.setChecked(z);
                    }
                }
                if (App.vpnActive || !z) {
                    settingFragment.wireGuardSwitch.setChecked(false);
                    settingFragment.presenter.refreshProtocolView();
                    return;
                }
                settingFragment.presenter.setProtocol(Protocol.WG);
                return;
            case 10:
                // Follows the same pattern as case 7 for the Shadowsocks switches and stores
                // Protocol.SS.
                if (!App.vpnActive) {
                    SwitchCompat switchCompat3 = settingFragment.shadowsocksAltSwitch;
                    if (switchCompat3 != null) {
                        switchCompat3.setChecked(z);
                    }
                }
                if (App.vpnActive || !z) {
                    settingFragment.shadowsocksSwitch.setChecked(false);
                    settingFragment.presenter.refreshProtocolView();
                    return;
                }
                settingFragment.presenter.setProtocol(Protocol.SS);
                return;
            default:
                // The helper starts only when permissions are granted and a Bluetooth adapter
                // exists and is enabled. A failed start is printed, and the switch still shows on.
                if (z) {
                    if (settingFragment.nearbyHelper.hasPermissions()) {
                        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
                        if (defaultAdapter != null && defaultAdapter.isEnabled()) {
                            try {
                                settingFragment.nearbyHelper.start();
                            } catch (Exception e3) {
                                e3.printStackTrace();
                            }
                            settingFragment.nearbySwitch.setChecked(true);
                            return;
                        }
                    }
                    // Otherwise the helper asks for permissions. If Bluetooth is missing or off,
                    // the switch is forced off and a toast asks the user to enable it. If
                    // permissions are missing but Bluetooth is on, the switch stays as the user
                    // set it.
                    settingFragment.nearbyHelper.requestPermissions(settingFragment.requireActivity());
                    BluetoothAdapter defaultAdapter2 = BluetoothAdapter.getDefaultAdapter();
                    if (defaultAdapter2 == null || !defaultAdapter2.isEnabled()) {
                        settingFragment.nearbySwitch.setChecked(false);
                        Toast.makeText(App.instance, "Required to TURN ON Bluetooth.", Toast.LENGTH_LONG).show();
                    }
                    return;
                }
                // Turning this off stops advertising and discovery only where the helper's flags
                // show they are running, and it clears each flag. It then disconnects any
                // connected endpoint and forgets its id.
                NearbyAPIHelper nearbyAPIHelper = settingFragment.nearbyHelper;
                ConnectionsClient connectionsClient = nearbyAPIHelper.connectionsClient;
                if (nearbyAPIHelper.isAdvertising) {
                    connectionsClient.stopAdvertising();
                    nearbyAPIHelper.isAdvertising = false;
                }
                if (nearbyAPIHelper.isDiscovering) {
                    connectionsClient.stopDiscovery();
                    nearbyAPIHelper.isDiscovering = false;
                }
                String str = nearbyAPIHelper.connectedEndpointId;
                if (str != null) {
                    connectionsClient.disconnectFromEndpoint(str);
                    nearbyAPIHelper.connectedEndpointId = null;
                    return;
                }
                return;
        }
    }
}
