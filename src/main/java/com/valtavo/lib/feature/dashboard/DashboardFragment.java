/*
 * Binds the dashboard layout to an injected presenter and implements the view callbacks the
 * presenter calls. In onViewCreated the protocol radio group is first set from the stored setting.
 * The presenter is then attached, either with the reward's server IP from the arguments or as a
 * plain attach, and the VPN status is read. User actions go to the presenter, and the protocol
 * choice is also written to the settings. showFavorites rebuilds the server list from favourites
 * and others, and its positions map to listedServers for clicks; onDestroyView detaches the
 * presenter.
 */
package com.valtavo.lib.feature.dashboard;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.valtavo.lib.App;
import com.valtavo.lib.Preferences;
import com.valtavo.lib.R;
import com.valtavo.lib.SettingPreferences;
import com.valtavo.lib.VpnStatusProvider;
import com.valtavo.lib.data.pojo.Server;
import com.valtavo.lib.data.pojo.Status;
import com.valtavo.lib.dialog.EmergencyModeConnectedDialog;
import com.valtavo.lib.feature.naviagation.NavigationActivity;
import com.valtavo.lib.feature.naviagation.RewardedProServerDialog;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import dagger.android.support.AndroidSupportInjection;
import de.blinkt.openvpn.core.VPNLaunchHelper;

/**
 * The dashboard: the chosen server, the connect button, the protocol choice, ping and the server
 * list, where a long press marks a server as favourite or unmarks it; a problem report and a
 * config download from a URL. Opened with the argument "argument_server_ip" it shows the server a
 * reward unlocked.
 */
public class DashboardFragment extends Fragment implements DashboardView, View.OnClickListener {
    /**
     * Read and removed in onViewCreated; an empty or missing value means a plain attach.
     */
    public static final String ARGUMENT_SERVER_IP = "argument_server_ip";

    /** Implemented by the hosts of the dashboard and the paywall screens. */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction();

        /** The fragment with this tag closed itself. */
        default void nullifyFrag(String tag) {
        }
    }

    /**
     * Both injected fields are filled in onAttach, before any view code runs.
     */
    @Inject
    public DashboardPresenter presenter;
    @Inject
    public SettingPreferences settingPreferences;

    private TextView accountStatusText;
    private TextView selectedServerText;
    private TextView vpnStatusText;
    private ProgressBar loading;
    private Button connectButton;
    private Button pingButton;
    private RadioGroup protocolGroup;
    /**
     * The array index is the protocol number kept in the settings: 0 OpenVPN, 1 Shadowsocks, 2
     * WireGuard.
     */
    private RadioButton[] protocolButtons;
    private ListView serverList;
    /**
     * Kept in the same order as the adapter's labels, favourites first, so a list position indexes
     * straight into it.
     */
    private final List<Server> listedServers = new ArrayList<>();
    /**
     * True only while setProtocolSelection checks a button, so the change listener ignores that
     * check instead of storing it and switching protocols.
     */
    private boolean settingProtocol;

    public DashboardFragment() {
    }

    @Override
    public void onAttach(Context context) {
        // Injection comes before super.onAttach, because the presenter is needed as soon as the
        // view is created.
        AndroidSupportInjection.inject(this);
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dashboard, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        accountStatusText = view.findViewById(R.id.account_status_text);
        selectedServerText = view.findViewById(R.id.selected_server_text);
        vpnStatusText = view.findViewById(R.id.vpn_status_text);
        loading = view.findViewById(R.id.dashboard_loading);
        connectButton = view.findViewById(R.id.connect_button);
        pingButton = view.findViewById(R.id.ping_button);
        protocolGroup = view.findViewById(R.id.protocol_group);
        protocolButtons = new RadioButton[]{
                view.findViewById(R.id.protocol_openvpn),
                view.findViewById(R.id.protocol_shadowsocks),
                view.findViewById(R.id.protocol_wireguard)};
        serverList = view.findViewById(R.id.server_list);

        connectButton.setOnClickListener(this);
        pingButton.setOnClickListener(this);
        view.findViewById(R.id.support_button).setOnClickListener(this);
        view.findViewById(R.id.config_download_button).setOnClickListener(this);
        protocolGroup.setOnCheckedChangeListener((group, checkedId) -> onProtocolChecked(checkedId));
        serverList.setOnItemClickListener((parent, item, position, id) -> presenter.selectServer(listedServers.get(position)));
        serverList.setOnItemLongClickListener((parent, item, position, id) -> {
            // A long press toggles the server's IP in the stored favourites, and the refresh then
            // rebuilds the list. Returning true consumes the long press, so no item click follows
            // it.
            new Preferences(requireContext()).toggleFavoriteIp(listedServers.get(position).getIp());
            presenter.refreshFavorites();
            return true;
        });

        // Runs before attachView with the guard flag set, so restoring the stored protocol does
        // not call switchProtocol.
        setProtocolSelection(settingPreferences.getProtocol());
        presenter.attachView(this);
        String serverIp = getArguments() != null ? getArguments().getString(ARGUMENT_SERVER_IP) : null;
        if (!TextUtils.isEmpty(serverIp)) {
            // The reward's server is shown once: the view that Back brings back is a new dashboard's.
            getArguments().remove(ARGUMENT_SERVER_IP);
            presenter.attachFragment(this, serverIp);
            // The server is selected only when App.selectedServer carries the same IP; otherwise
            // only attachFragment runs with that IP.
            if (App.selectedServer != null && serverIp.equals(App.selectedServer.getIp())) {
                presenter.selectServer(App.selectedServer);
            }
        } else {
            presenter.onViewAttached(this);
        }
        // The status text and connect button start from the provider's current state, not from an
        // event.
        refreshStatus();
    }

    @Override
    public void onDestroyView() {
        // The presenter is detached together with the view, before the fragment's own teardown.
        presenter.detachView();
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.connect_button) {
            if (App.notificationsEnabled) {
                // The emergency connection of the splash screen is closed only after a confirmation.
                EmergencyModeConnectedDialog dialog = new EmergencyModeConnectedDialog();
                // Stopping is handed to the dialog's listener, so nothing stops until the dialog
                // invokes it.
                dialog.setListener(() -> VPNLaunchHelper.stopOpenVpn(requireContext()));
                dialog.show(getChildFragmentManager(), "emergency_connected");
            } else if (VpnStatusProvider.getState() == VpnStatusProvider.State.DISCONNECTED) {
                presenter.onConnectRequested();
            } else {
                presenter.notifyVpnStopped();
            }
        } else if (id == R.id.ping_button) {
            presenter.pingAllServers();
        } else if (id == R.id.support_button) {
            // The form is built in code, and its fields are read only when the positive button is
            // pressed.
            LinearLayout form = form();
            EditText name = field(form, R.string.dashboard_support_name);
            EditText message = field(form, R.string.dashboard_support_message);
            new AlertDialog.Builder(requireContext()).setTitle(R.string.dashboard_support).setView(form)
                    .setPositiveButton(R.string.dashboard_send, (dialog, which) -> {
                        // The API service is rebuilt with the activity before the request is
                        // submitted.
                        presenter.rebuildApiService(requireActivity());
                        presenter.submitRequest(name.getText().toString(), message.getText().toString());
                    })
                    .show();
        } else if (id == R.id.config_download_button) {
            // The downloaded config is started at once.
            LinearLayout form = form();
            EditText url = field(form, R.string.dashboard_config_url);
            // All four values go to fetchConfig as entered, with no check for empty fields.
            EditText path = field(form, R.string.dashboard_config_path);
            EditText username = field(form, R.string.dashboard_config_username);
            new AlertDialog.Builder(requireContext()).setTitle(R.string.dashboard_config_download).setView(form)
                    .setPositiveButton(R.string.dashboard_connect, (dialog, which) -> presenter.fetchConfig(
                            url.getText().toString(), Boolean.TRUE, path.getText().toString(), username.getText().toString()))
                    .show();
        }
    }

    private LinearLayout form() {
        LinearLayout form = new LinearLayout(requireContext());
        form.setOrientation(LinearLayout.VERTICAL);
        return form;
    }

    /**
     * Each field is appended to the form in call order and returned so the click handler can read
     * it.
     */
    private EditText field(LinearLayout form, int hint) {
        EditText field = new EditText(requireContext());
        field.setHint(hint);
        form.addView(field);
        return field;
    }

    private void onProtocolChecked(int checkedId) {
        if (settingProtocol) {
            return;
        }
        for (int protocol = 0; protocol < protocolButtons.length; protocol++) {
            // A change is stored only when it differs from the setting. With 0 stored, checking
            // the WireGuard button stores 2 and calls switchProtocol(2), while checking OpenVPN
            // again does nothing.
            if (protocolButtons[protocol].getId() == checkedId && protocol != settingPreferences.getProtocol()) {
                settingPreferences.setProtocol(protocol);
                presenter.switchProtocol(protocol);
                return;
            }
        }
    }

    private void toast(int text) {
        // getContext is null once the fragment is detached, and the toast is then dropped.
        if (getContext() != null) {
            Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
        }
    }

    // DashboardView

    @Override
    public void showLoading() {
        loading.setVisibility(View.VISIBLE);
    }

    @Override
    public void setProtocolSelection(int protocol) {
        // Out-of-range values such as -1 or 3 leave the current check as it is.
        if (protocol < 0 || protocol >= protocolButtons.length) {
            return;
        }
        // setChecked fires the group's change listener at once, so the flag has to be set around
        // it.
        settingProtocol = true;
        protocolButtons[protocol].setChecked(true);
        settingProtocol = false;
    }

    @Override
    public void showSelectedServer(Server server) {
        // A null server shows the no-server text instead of a name.
        selectedServerText.setText(server == null ? getString(R.string.dashboard_no_server) : server.getName());
    }

    @Override
    public void showAlreadyConnecting() {
        toast(R.string.dashboard_already_connecting);
    }

    @Override
    public void setPingProgress(boolean inProgress) {
        pingButton.setEnabled(!inProgress);
        // While a ping round runs, the button is disabled and shows the pinging text.
        pingButton.setText(inProgress ? R.string.dashboard_pinging : R.string.dashboard_ping);
    }

    @Override
    public void refreshServerList() {
        // The list is not redrawn here; the presenter's favourites refresh is asked to supply it.
        presenter.refreshFavorites();
    }

    @Override
    public void startConnect(boolean startVpnOnLaunch, boolean auto) {
        // Both flags are ignored; a connect is requested only when the provider reports
        // DISCONNECTED.
        if (VpnStatusProvider.getState() == VpnStatusProvider.State.DISCONNECTED) {
            presenter.onConnectRequested();
        }
    }

    @Override
    public void setConnecting(Server server, boolean connecting, boolean pending) {
        connectButton.setEnabled(!connecting);
        // The button is disabled while connecting. Otherwise it reads connect only when the VPN is
        // DISCONNECTED, so connecting false with CONNECTED gives an enabled disconnect button.
        boolean idle = !connecting && VpnStatusProvider.getState() == VpnStatusProvider.State.DISCONNECTED;
        connectButton.setText(idle ? R.string.dashboard_connect : R.string.dashboard_disconnect);
    }

    @Override
    public void showAd(boolean show) {
        // The ad state is shown only through the loading bar.
        loading.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showProDialog(Server server) {
        // Only a NavigationActivity host can show the reward dialog; other hosts show nothing.
        if (getActivity() instanceof NavigationActivity) {
            new RewardedProServerDialog((NavigationActivity) getActivity(), server).show();
        }
    }

    @Override
    public void showForbidden(Boolean forbidden) {
        // The flag's value is not used; any call shows the same toast.
        toast(R.string.dashboard_error_forbidden);
    }

    @Override
    public void showConfigError() {
        toast(R.string.dashboard_error_config);
    }

    @Override
    public void showGenericError() {
        toast(R.string.dashboard_error_generic);
    }

    @Override
    public void setAccountStatus(Status status) {
        // Any status but PRO, null included, shows the free text.
        accountStatusText.setText(status == Status.PRO ? R.string.dashboard_account_pro : R.string.dashboard_account_free);
    }

    @Override
    public void showReady() {
        loading.setVisibility(View.GONE);
    }

    @Override
    public void setPlanOptions(boolean openVpn, boolean shadowsocks, boolean wireGuard) {
        // Each plan flag enables the button at its protocol index.
        protocolButtons[0].setEnabled(openVpn);
        protocolButtons[1].setEnabled(shadowsocks);
        protocolButtons[2].setEnabled(wireGuard);
    }

    @Override
    public void resetView() {
        loading.setVisibility(View.GONE);
        // Clears the loading bar and resets the button through setConnecting, whose text still
        // follows the provider's state.
        setConnecting(null, false, false);
    }

    @Override
    public void setStatusText(String text) {
        vpnStatusText.setText(text);
    }

    @Override
    public void refreshStatus() {
        VpnStatusProvider.State state = VpnStatusProvider.getState();
        // Maps CONNECTED and CONNECTING to their own texts and every other state to disconnected.
        vpnStatusText.setText(state == VpnStatusProvider.State.CONNECTED ? R.string.vpn_status_connected
                : state == VpnStatusProvider.State.CONNECTING ? R.string.vpn_status_connecting : R.string.vpn_status_disconnected);
        // A null server and no connecting flag leave the button enabled, labelled from the
        // provider's state.
        setConnecting(null, false, false);
    }

    @Override
    public void showFavorites(List<Server> favorites, List<Server> others) {
        // listedServers is rebuilt in the same order as the labels, so click positions stay
        // aligned.
        listedServers.clear();
        listedServers.addAll(favorites);
        listedServers.addAll(others);
        List<String> labels = new ArrayList<>();
        for (Server server : listedServers) {
            // A star marks favourites, PRO marks pro servers, and the ping appears only when above
            // 0. So a favourite pro server at 41.6 reads Name ★ (PRO)  42 ms.
            StringBuilder label = new StringBuilder(server.getName());
            if (server.isFavorite()) {
                label.append(" \u2605");
            }
            if (server.getStatus() == Status.PRO) {
                label.append(" (PRO)");
            }
            if (server.getPing() > 0) {
                label.append("  ").append(Math.round(server.getPing())).append(" ms");
            }
            labels.add(label.toString());
        }
        // A new adapter with the fresh labels is set on each call.
        serverList.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, labels));
    }

    @Override
    public void onSettingsLoaded() {
        loading.setVisibility(View.GONE);
        // Once the settings are loaded, the presenter is attached to this view again.
        presenter.attachView(this);
    }

    @Override
    public void startVpn(String config, Server server) {
        try {
            // The protocol comes from the settings, not from the server; a null server is started
            // with an empty name.
            VpnStatusProvider.start(requireContext(), settingPreferences.getProtocol(), config, server != null ? server.getName() : "");
        } catch (Exception e) {
            showConfigError();
            presenter.resetState();
        }
    }
}
