/*
 * Runs NavigationActivity end to end against TestBackend. Each test opens the dashboard and waits
 * for the server list and the selected server, then clicks views and checks status texts, list
 * rows, stored history, pings and prefs. Work runs on background threads and on Robolectric's
 * paused main looper. waitFor therefore alternates idling the looper with short real sleeps up to
 * a bound and then asserts the condition. The static fields of App carry state between activity
 * instances: freshStart clears the selected server and the connection flag, and stopVpn stops
 * VpnStatusProvider and resets TestBackend after each test.
 */
package com.valtavo.lib.feature.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.valtavo.lib.R;
import com.valtavo.lib.TestBackend;
import com.valtavo.lib.VpnStatusProvider;
import com.valtavo.lib.feature.naviagation.NavigationActivity;

import android.app.Dialog;
import android.widget.ListView;

import com.valtavo.lib.App;
import com.valtavo.lib.Preferences;
import com.valtavo.lib.data.repo.RepositoryImpl;
import com.valtavo.lib.feature.naviagation.RewardedProServerDialog;
import com.valtavo.lib.troubleshooting.EmergencyModeHelper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    /**
     * Tests change subscription, history, pings and prefs through this repository and its DAOs,
     * which the activity reads as well.
     */
    private RepositoryImpl repo;

    @Before
    public void freshStart() {
        repo = TestBackend.repository();
        // Clearing these statics keeps a selection or a connection from an earlier test out of
        // this one.
        App.selectedServer = null;
        App.connectionActive = false;
    }

    @After
    public void stopVpn() {
        TestBackend.freshStart();
        VpnStatusProvider.stop();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private NavigationActivity open() throws InterruptedException {
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        // The dashboard counts as ready once the list has more than one row and the selected text
        // is no longer the no-server string.
        waitFor(() -> activity.findViewById(R.id.server_list) != null && list(activity).size() > 1
                && !activity.getString(R.string.dashboard_no_server).equals(text(activity, R.id.selected_server_text)));
        return activity;
    }

    private static List<String> list(NavigationActivity activity) {
        ListView view = activity.findViewById(R.id.server_list);
        List<String> items = new ArrayList<>();
        // The adapter is null until the list is set, and that case yields an empty list.
        for (int i = 0; view.getAdapter() != null && i < view.getAdapter().getCount(); i++) {
            // Each row is the toString of an adapter item, for example "Loopback B (PRO)  42 ms".
            items.add(String.valueOf(view.getAdapter().getItem(i)));
        }
        return items;
    }

    private static void choose(NavigationActivity activity, String name) {
        ListView view = activity.findViewById(R.id.server_list);
        List<String> items = list(activity);
        for (int i = 0; i < items.size(); i++) {
            // Every row starting with the name is clicked, so names must not be prefixes of one
            // another.
            if (items.get(i).startsWith(name)) {
                // performItemClick is called with a null view and passes i as both position and
                // id.
                view.performItemClick(null, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // There are at most 300 rounds, each one idling 50 ms of looper time and sleeping 10 ms of
        // real time. That makes about 3 s of real time and 15 s of looper time.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        // If time runs out, this final check fails the test.
        assertTrue(condition.getAsBoolean());
    }

    private static String text(NavigationActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void startServerConnectAndDisconnect() throws Exception {
        TestBackend.repository();
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        // Loopback A is the selection at start.
        waitFor(() -> activity.findViewById(R.id.selected_server_text) != null
                && "Loopback A".equals(text(activity, R.id.selected_server_text)));

        // The first click connects.
        activity.findViewById(R.id.connect_button).performClick();
        waitFor(() -> VpnStatusProvider.getState() == VpnStatusProvider.State.CONNECTED
                && activity.getString(R.string.vpn_status_connected).equals(text(activity, R.id.vpn_status_text)));
        // On failure, the message lists the recorded requests.
        assertTrue(TestBackend.requests().toString(), TestBackend.requests().stream().anyMatch(r -> r.contains("server")));
        Object history = TestBackend.await(() -> repo.historyDao.getAll().blockingGet());
        // The connection writes a history entry with Loopback A's ip.
        assertEquals("127.0.0.2", ((List<com.valtavo.lib.data.pojo.HistoryItem>) history).get(0).ip);

        // The second click disconnects, and the button text goes back to the connect string.
        activity.findViewById(R.id.connect_button).performClick();
        waitFor(() -> VpnStatusProvider.getState() == VpnStatusProvider.State.DISCONNECTED
                && activity.getString(R.string.dashboard_connect).equals(text(activity, R.id.connect_button)));
        assertEquals(activity.getString(R.string.vpn_status_disconnected), text(activity, R.id.vpn_status_text));
    }

    @Test
    public void freeUserGetsProDialogForProServerOtherwiseServerIsChosen() throws Exception {
        NavigationActivity activity = open();
        // Loopback B is a PRO server. A free user gets the rewarded dialog, and the selection
        // stays on Loopback A.
        choose(activity, "Loopback B");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RewardedProServerDialog && dialog.isShowing());
        assertEquals("Loopback A", text(activity, R.id.selected_server_text));
        dialog.dismiss();

        // Status 1 lets the same list click select Loopback C.
        repo.setSubscriptionStatus(1);
        choose(activity, "Loopback C");
        assertEquals("Loopback C", text(activity, R.id.selected_server_text));
        // Connect connects the picked server, not the settings' one
        activity.findViewById(R.id.connect_button).performClick();
        waitFor(() -> VpnStatusProvider.getState() == VpnStatusProvider.State.CONNECTED);
        assertEquals("Loopback C", text(activity, R.id.selected_server_text));
        Object history = TestBackend.await(() -> repo.historyDao.getAll().blockingGet());
        assertEquals("127.0.0.4", ((List<com.valtavo.lib.data.pojo.HistoryItem>) history).get(0).ip);
    }

    @Test
    public void thePickedServerIsSelectedAtTheNextStart() throws Exception {
        TestBackend.await(() -> repo.refreshSettingsCompletable().blockingGet());
        // commit writes synchronously, so the new activity reads this value.
        repo.settingPreferences.prefs.edit().putBoolean("key_find_min_clients_server", false).commit();
        repo.setSubscriptionStatus(1);
        choose(open(), "Loopback C");
        App.selectedServer = null; // a new process
        // The new activity reads the same stored prefs and database as the repository.
        NavigationActivity next = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        waitFor(() -> next.findViewById(R.id.selected_server_text) != null
                && "Loopback C".equals(text(next, R.id.selected_server_text)));
    }

    @Test
    public void pingPicksTheLowestPing() throws Exception {
        NavigationActivity activity = open();
        List<Socket> held = new ArrayList<>();
        // Loopback A (127.0.0.2) gets a full accept queue, so its connects stall
        try (ServerSocket slow = new ServerSocket(80, 1, InetAddress.getByName("127.0.0.2"))) {
            for (int i = 0; i < 8; i++) {
                Socket socket = new Socket();
                held.add(socket);
                try {
                    socket.connect(slow.getLocalSocketAddress(), 300);
                } catch (java.io.IOException full) {
                    break;
                }
            }
            activity.findViewById(R.id.ping_button).performClick();
            // The round is done once the ping button is enabled again and every row ends in " ms".
            waitFor(() -> activity.findViewById(R.id.ping_button).isEnabled()
                    && list(activity).stream().allMatch(s -> s.endsWith(" ms")));
        } finally {
            // The sockets are closed in finally so the port is freed even if waitFor fails.
            for (Socket socket : held) {
                socket.close();
            }
        }
        String best = null;
        long bestMs = Long.MAX_VALUE;
        for (String item : list(activity)) {
            // The regex keeps the digits between the two spaces and " ms", so "Loopback B (PRO)
            // 42 ms" gives 42.
            long ms = Long.parseLong(item.replaceAll(".*  (\\d+) ms$", "$1"));
            if (ms < bestMs) {
                bestMs = ms;
                best = item;
            }
        }
        // The selected server is the row with the lowest ping, and it cannot be the stalled
        // Loopback A.
        assertTrue(best, best.startsWith(text(activity, R.id.selected_server_text)));
        assertTrue(best, !best.startsWith("Loopback A"));
        // the round's pings are stored by ip
        assertEquals(Boolean.TRUE, TestBackend.await(() -> {
            while (repo.vpnDao.getServer("127.0.0.4").getPing() == 0) {
                Thread.sleep(10);
            }
            return true;
        }));
    }

    @Test
    public void aChangeToTheStoredListReachesTheListOnScreen() throws Exception {
        NavigationActivity activity = open();
        TestBackend.await(() -> {
            // The DAO is changed directly and not through the activity, so the new row can only
            // come from the list following storage.
            repo.vpnDao.updatePing("127.0.0.3", 42f);
            return null;
        });
        waitFor(() -> list(activity).contains("Loopback B (PRO)  42 ms"));
    }

    @Test
    public void protocolSwitchReloadsSelectionAndList() throws Exception {
        // list mode 1 in a new process, with the list stored and no settings yet
        repo.preferences.prefs.edit().putInt("key_list_mode", 1).commit();
        TestBackend.await(() -> repo.fetchFirestoreSettings(false).blockingFirst());
        // Clearing navigationReady lets the forced load at start go ahead.
        App.navigationReady = false;
        NavigationActivity activity = open();
        // WireGuard lists two servers, E and F, selects F and requests wg_servers.
        activity.findViewById(R.id.protocol_wireguard).performClick();
        waitFor(() -> list(activity).stream().anyMatch(s -> s.startsWith("Loopback E")));
        assertEquals(2, list(activity).size());
        assertEquals("Loopback F", text(activity, R.id.selected_server_text));
        assertTrue(TestBackend.requests().stream().anyMatch(r -> r.contains("wg_servers")));
    }

    @Test
    public void backFromSettingsKeepsTheProtocolChosenThere() throws Exception {
        NavigationActivity activity = open();
        activity.findViewById(R.id.menu_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The switch is changed on the settings screen, and back returns to the dashboard, which
        // reloads for protocol 2.
        activity.findViewById(R.id.wireGuardSwitch).performClick();
        activity.getOnBackPressedDispatcher().onBackPressed();
        waitFor(() -> list(activity).stream().anyMatch(s -> s.startsWith("Loopback E")));
        assertEquals(2, activity.settingPreferences.getProtocol());
    }

    @Test
    public void backAfterARewardedUnlockShowsTheServerPickedSince() throws Exception {
        NavigationActivity activity = open();
        choose(activity, "Loopback B");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> list(activity).size() > 1);
        // Loopback A is picked after the unlock, and the trip to settings and back must keep it
        // rather than B.
        choose(activity, "Loopback A");
        activity.findViewById(R.id.menu_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.getOnBackPressedDispatcher().onBackPressed();
        waitFor(() -> "Loopback A".equals(text(activity, R.id.selected_server_text)));
    }

    @Test
    public void aProtocolWithoutServersListsNoneAndSelectsNone() throws Exception {
        java.io.File data = TestBackend.firestoreMode(true);
        // In the data directory that firestoreMode returns, every "ss" type in
        // servers/valtavo.json becomes "none", so no server carries ss.
        java.nio.file.Path servers = data.toPath().resolve("servers/valtavo.json");
        java.nio.file.Files.write(servers, new String(java.nio.file.Files.readAllBytes(servers)).replace("\"ss\"", "\"none\"").getBytes());
        // The fallback makes the app read the edited data.
        App.firestoreFallback = true;
        NavigationActivity activity = open();
        activity.findViewById(R.id.protocol_shadowsocks).performClick();
        waitFor(() -> list(activity).isEmpty());
        assertEquals(activity.getString(R.string.dashboard_no_server), text(activity, R.id.selected_server_text));
    }

    private static void longPress(NavigationActivity activity, String name) {
        ListView view = activity.findViewById(R.id.server_list);
        // Finds the first row starting with the name. get throws if there is none.
        int i = list(activity).indexOf(list(activity).stream().filter(s -> s.startsWith(name)).findFirst().get());
        // The long-click listener is called directly with a null view.
        view.getOnItemLongClickListener().onItemLongClick(view, null, i, i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void longPressMarksAFavouriteListedFirstAndUnmarksIt() throws Exception {
        NavigationActivity activity = open();
        longPress(activity, "Loopback C");
        // The star U+2605 marks a favourite, and that row moves to the top.
        assertTrue(list(activity).toString(), list(activity).get(0).startsWith("Loopback C \u2605"));
        // Favourites are stored as a JSON array of ips.
        assertEquals("[\"127.0.0.4\"]", new Preferences(activity).prefs.getString("key_favorite_ips", ""));
        longPress(activity, "Loopback C");
        // A second long press removes the mark from every row.
        assertTrue(list(activity).toString(), list(activity).stream().noneMatch(s -> s.contains("\u2605")));
    }

    @Test
    public void aFreeUserSeesTheNewAccountStatus() throws Exception {
        NavigationActivity activity = open();
        assertEquals(activity.getString(R.string.dashboard_account_free), text(activity, R.id.account_status_text));
        repo.setSubscriptionStatus(1);
        // The account text follows the subscription change without the activity being reopened.
        waitFor(() -> activity.getString(R.string.dashboard_account_pro).equals(text(activity, R.id.account_status_text)));
    }

    @Test
    public void emergencyConnectionClosesAfterAConfirmation() throws Exception {
        NavigationActivity activity = open();
        // The state listener does nothing, and the connection starts from an inline config.
        new EmergencyModeHelper(state -> { }).start(activity, "client\nremote 127.0.0.7 443\n");
        // While the emergency connection is up, notificationsEnabled is true and the status reads
        // connected.
        waitFor(() -> App.notificationsEnabled
                && activity.getString(R.string.vpn_status_connected).equals(text(activity, R.id.vpn_status_text)));
        // During the emergency connection, Connect opens the "emergency_connected" dialog in the
        // dashboard's child fragment manager.
        activity.findViewById(R.id.connect_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DashboardFragment dashboard = (DashboardFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        View disconnect = ((DialogFragment) dashboard.getChildFragmentManager().findFragmentByTag("emergency_connected"))
                .requireView().findViewById(R.id.emergency_connected_disconnect);
        disconnect.performClick();
        // The first click only turns the label into the confirm text, and the connection stays up.
        assertEquals(activity.getString(R.string.emergency_connected_confirm_button), ((TextView) disconnect).getText().toString());
        assertTrue(App.notificationsEnabled);
        // The second click disconnects and clears notificationsEnabled.
        disconnect.performClick();
        waitFor(() -> !App.notificationsEnabled
                && activity.getString(R.string.vpn_status_disconnected).equals(text(activity, R.id.vpn_status_text)));
    }

    /** Types the values into the form of the latest dialog and confirms it. */
    private static void fill(String... values) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's custom panel holds a form layout as its first child, and the form's
        // children are the EditTexts in order.
        ViewGroup form = (ViewGroup) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        for (int i = 0; i < values.length; i++) {
            ((EditText) form.getChildAt(i)).setText(values[i]);
        }
        // Confirming runs the dialog's action, and idle lets the posted work run.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void supportRequestReachesTheBackend() throws Exception {
        NavigationActivity activity = open();
        activity.findViewById(R.id.support_button).performClick();
        fill("tester", "cannot connect");
        // The support form sends a POST whose path ends in /connection_error.
        waitFor(() -> TestBackend.requests().stream().anyMatch(r -> r.startsWith("POST") && r.endsWith("/connection_error")));
    }

    @Test
    public void downloadedConfigStartsTheVpn() throws Exception {
        NavigationActivity activity = open();
        activity.findViewById(R.id.config_download_button).performClick();
        // The fields are filled in order: config URL, file name, user. The URL is the backend base
        // with emergency_config appended.
        fill(TestBackend.start() + "emergency_config", "client.ovpn", "user");
        waitFor(() -> VpnStatusProvider.getState() == VpnStatusProvider.State.CONNECTED
                && activity.getString(R.string.vpn_status_connected).equals(text(activity, R.id.vpn_status_text)));
        // The download requested the config that then started the VPN.
        assertTrue(TestBackend.requests().stream().anyMatch(r -> r.equals("GET /api/emergency_config")));
    }

    @Test
    public void pingOnLaunchAutoConnects() throws Exception {
        // Both flags go into the "preference_setting" file before the activity starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("preference_setting", 0).edit()
                .putBoolean("key_ping_server", true).putBoolean("key_start_vpn", true).commit();
        // consentRequired and bannerEnabled are both set to true.
        App.consentRequired = App.bannerEnabled = true;
        repo.setSubscriptionStatus(1); // Connect keeps the ping's pick, which may be a PRO server
        NavigationActivity activity = open();
        // The launch leads both to pinging every row and to connecting.
        waitFor(() -> VpnStatusProvider.getState() == VpnStatusProvider.State.CONNECTED
                && list(activity).stream().allMatch(s -> s.endsWith(" ms")));
    }
}
