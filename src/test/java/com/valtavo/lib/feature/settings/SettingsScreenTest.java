/*
 * Robolectric tests of the settings screen, opened through the drawer of NavigationActivity.
 * Before each test, the stored ad settings are seeded so that all three protocols have servers.
 * open() builds the activity, taps the settings item and returns the shown SettingFragment; it
 * first tears down any activity from an earlier open, so reopening picks up newly stored values.
 * Tests tap switches and rows, then check preferences, visibility, requested permissions, started
 * intents and dialogs. @After tears down the activity, stops the VPN status provider, and restores
 * App.consentRequired and the default night mode, static state that some tests change.
 */
package com.valtavo.lib.feature.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;

import com.valtavo.lib.App;
import com.valtavo.lib.Preferences;
import com.valtavo.lib.R;
import com.valtavo.lib.TestBackend;
import com.valtavo.lib.VpnStatusProvider;
import com.valtavo.lib.feature.naviagation.NavigationActivity;
import com.valtavo.lib.feature.vpndiagnostics.GpsMockFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.BooleanSupplier;

/** The settings screen as the drawer of NavigationActivity opens it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
    static {
        TestBackend.start();
    }

    /** Ad settings naming servers for all three protocols. */
    private static final String ALL = "{\"fip\":\"1\",\"startFreeServer\":\"1\",\"startProServer\":\"1\",\"ssFip\":\"1\","
            + "\"ssStartFreeServer\":\"1\",\"ssStartProServer\":\"1\",\"wgFip\":\"1\",\"wgStartFreeServer\":\"1\",\"wgStartProServer\":\"1\"}";

    /**
     * Stays null until the first open(). It holds the current activity so close() can drive it
     * down.
     */
    private ActivityController<NavigationActivity> controller;
    private SharedPreferences prefs;

    @Before
    public void storeSettings() {
        // Mode 0 is MODE_PRIVATE. commit writes synchronously, so the activity reads these
        // settings on start.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("preference_setting", 0);
        prefs.edit().putString("key_settings", ALL).commit();
        TestBackend.repository();
    }

    @After
    public void close() {
        // Takes the activity through the rest of its lifecycle before the next activity or test.
        controller.pause().stop().destroy();
        VpnStatusProvider.stop();
        // togglesAreStoredAndApplied turns this off through the start-VPN switch, and
        // themeIsStoredAndApplied changes the night mode.
        App.consentRequired = true;
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    private SettingFragment open() {
        // Lets one test open the screen twice; the earlier activity is torn down first.
        if (controller != null) {
            close();
        }
        controller = Robolectric.buildActivity(NavigationActivity.class).setup();
        idle();
        click(R.id.menu_settings);
        return (SettingFragment) shown();
    }

    private Fragment shown() {
        return controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles after every click, so work the click handler posted has run before the test checks.
     */
    private void click(int id) {
        controller.get().findViewById(id).performClick();
        idle();
    }

    private boolean on(int id) {
        return ((CompoundButton) controller.get().findViewById(id)).isChecked();
    }

    private int visibility(int id) {
        return controller.get().findViewById(id).getVisibility();
    }

    /** Runs the main looper until done holds (or about 10 s passed). */
    private static void waitFor(BooleanSupplier done) {
        waitFor(500, done);
    }

    /**
     * Running out of rounds simply returns without failing; the caller's own asserts report. The
     * last idle runs work posted during the final sleep.
     */
    private static void waitFor(int rounds, BooleanSupplier done) {
        for (int i = 0; i < rounds && !done.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Wrapped in AssertionError because the helper declares no checked exceptions.
                throw new AssertionError(e);
            }
        }
        idle();
    }

    private static long serverLoads() {
        // Counts backend requests whose path ends in "-servers", that is, server list loads.
        return TestBackend.requests().stream().filter(r -> r.endsWith("-servers")).count();
    }

    private static List<?> servers(SettingFragment fragment) {
        // Casts to the implementation to read its servers field.
        return ((SettingPresenterImpl) fragment.presenter).servers;
    }

    private Intent started() {
        // Each call takes the next recorded started intent, so a test reads it once.
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    @Test
    public void openingShowsTheStoredState() {
        // Only the wg keys are stored, so only WireGuard has servers. Protocol 2 is WireGuard, as
        // protocolChoiceIsStoredAndShown shows.
        prefs.edit().putString("key_settings", "{\"wgFip\":\"1\",\"wgStartFreeServer\":\"1\",\"wgStartProServer\":\"1\"}")
                .putBoolean("key_start_vpn", true).putBoolean("key_ping_server", true)
                .putBoolean("key_find_min_clients_server", false).putBoolean("key_disconnect_notify", false)
                .putBoolean("key_sort_by_ping", false).putBoolean("key_group_by_coutry", true)
                .putInt("key_protocol", 2).putBoolean("key_secondary_option", true)
                .putString("key_selected_server", "{\"name\":\"Stored 7\",\"status\":\"PRO\"}").commit();
        open();
        assertTrue(on(R.id.startVpnSwitch) && on(R.id.pingServerSwitch) && on(R.id.groupByCountrySwitch) && on(R.id.secondaryOptionSwitch));
        assertFalse(on(R.id.minClientsSwitch) || on(R.id.disconnectNotifySwitch) || on(R.id.sortByPingSwitch) || on(R.id.englishSwitch));
        assertTrue(on(R.id.wireGuardSwitch));
        assertEquals("Stored 7", ((TextView) controller.get().findViewById(R.id.serverRow)).getText().toString());
        // only WireGuard has servers: OpenVPN and Shadowsocks are not offered
        assertEquals(View.VISIBLE, visibility(R.id.wireGuardSwitch));
        assertEquals(View.GONE, visibility(R.id.openVpnSwitch));
        assertEquals(View.GONE, visibility(R.id.shadowsocksSwitch));
    }

    @Test
    public void serverListFollowsTheUserStatus() {
        SettingFragment free = open();
        // A free user sees 1 server, Loopback A.
        waitFor(() -> !servers(free).isEmpty());
        assertEquals(1, servers(free).size());
        assertEquals("Loopback A", ((TextView) controller.get().findViewById(R.id.serverRow)).getText().toString());

        // The status is written, then the screen reopened, because the list is loaded when the
        // screen opens; a pro user sees 3 servers.
        new Preferences(RuntimeEnvironment.getApplication()).prefs.edit().putInt("key_subscription_status_new", 1).commit();
        SettingFragment pro = open();
        waitFor(() -> !servers(pro).isEmpty());
        assertEquals(3, servers(pro).size());
    }

    @Test
    public void serverRowLoadsTheServersOnce() {
        SettingFragment fragment = open();
        waitFor(() -> !servers(fragment).isEmpty());
        long before = serverLoads();
        // Two quick taps must cause only one more load.
        click(R.id.serverRow);
        click(R.id.serverRow);
        waitFor(() -> serverLoads() > before);
        // 50 rounds with a condition that never holds just let about 1 s pass, so a second load
        // would have time to show up.
        waitFor(50, () -> false);
        assertEquals(before + 1, serverLoads());
        // The row is enabled again once its load is done.
        assertTrue(controller.get().findViewById(R.id.serverRow).isEnabled());
    }

    @Test
    @Config(qualifiers = "de")
    public void togglesAreStoredAndApplied() {
        open();
        click(R.id.startVpnSwitch);
        assertTrue(prefs.getBoolean("key_start_vpn", false));
        // Turning on start-VPN clears consentRequired.
        assertFalse(App.consentRequired);
        click(R.id.disconnectNotifySwitch);
        assertFalse(prefs.getBoolean("key_disconnect_notify", true));
        click(R.id.pushAlwaysSwitch);
        assertTrue(prefs.getBoolean("key_push_always", false));
        // Turning on push-always asks for the notification permission.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions[0]);

        NavigationActivity before = controller.get();
        click(R.id.englishSwitch);
        assertTrue(prefs.getBoolean("key_eng", false));
        // The language change recreates the activity, so the controller now holds a new instance
        // that still shows the switch on.
        assertNotSame(before, controller.get());
        assertEquals("en", controller.get().getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertTrue(on(R.id.englishSwitch));
    }

    @Test
    public void pingServerAndFewestClientsExcludeEachOtherAndWarnWhenBothAreOff() {
        open();
        // Ping and fewest-clients turn each other off. With both off the warning appears, and
        // turning either back on hides it.
        click(R.id.pingServerSwitch);
        assertTrue(on(R.id.pingServerSwitch) && !on(R.id.minClientsSwitch));
        assertFalse(prefs.getBoolean("key_find_min_clients_server", true));
        click(R.id.minClientsSwitch);
        assertTrue(on(R.id.minClientsSwitch) && !on(R.id.pingServerSwitch));
        assertFalse(prefs.getBoolean("key_ping_server", true));
        assertEquals(View.GONE, visibility(R.id.settingWarning));
        click(R.id.minClientsSwitch);
        assertFalse(prefs.getBoolean("key_find_min_clients_server", true));
        assertEquals(View.VISIBLE, visibility(R.id.settingWarning));
        click(R.id.pingServerSwitch);
        assertEquals(View.GONE, visibility(R.id.settingWarning));
    }

    @Test
    public void sortByPingAndGroupByCountryExcludeEachOther() {
        open();
        click(R.id.groupByCountrySwitch);
        assertTrue(on(R.id.groupByCountrySwitch) && !on(R.id.sortByPingSwitch));
        assertFalse(prefs.getBoolean("key_sort_by_ping", true));
        click(R.id.sortByPingSwitch);
        assertTrue(on(R.id.sortByPingSwitch) && !on(R.id.groupByCountrySwitch));
        assertFalse(prefs.getBoolean("key_group_by_coutry", true));
    }

    @Test
    public void protocolChoiceIsStoredAndShown() {
        open();
        // With nothing stored, OpenVPN is selected. Shadowsocks stores 1 and WireGuard stores 2.
        assertTrue(on(R.id.openVpnSwitch));
        click(R.id.shadowsocksSwitch);
        assertEquals(1, prefs.getInt("key_protocol", -1));
        assertTrue(on(R.id.shadowsocksSwitch) && !on(R.id.openVpnSwitch) && !on(R.id.wireGuardSwitch));
        click(R.id.wireGuardSwitch);
        assertEquals(2, prefs.getInt("key_protocol", -1));
        assertTrue(on(R.id.wireGuardSwitch) && !on(R.id.shadowsocksSwitch));
    }

    @Test
    public void protocolChoiceIsBlockedWhileConnected() throws Exception {
        open();
        // Starts a connection with a one-server config and waits until the provider reports
        // CONNECTED.
        VpnStatusProvider.start(controller.get(), 0, "client\nremote 127.0.0.2 1194\n", "Loopback A");
        waitFor(() -> VpnStatusProvider.getState() == VpnStatusProvider.State.CONNECTED);
        click(R.id.wireGuardSwitch);
        // The default 0 is read whether the key is absent or holds 0; what is checked is that 2
        // was not stored.
        assertEquals(0, prefs.getInt("key_protocol", 0));
        assertTrue(on(R.id.openVpnSwitch) && !on(R.id.wireGuardSwitch));
        assertTrue(ShadowToast.showedToast("Disconnect before select"));
        VpnStatusProvider.stop();
        waitFor(() -> VpnStatusProvider.getState() == VpnStatusProvider.State.DISCONNECTED);
        click(R.id.wireGuardSwitch);
        assertEquals(2, prefs.getInt("key_protocol", 0));
    }

    @Test
    public void themeIsStoredAndApplied() {
        open();
        // no idling after a theme tap: AppCompat recreates every activity it still knows, those of
        // earlier tests too, which Robolectric can't drive
        controller.get().findViewById(R.id.dark).performClick();
        // Dark stores 2 and auto stores 0, each applied at once as the default night mode.
        assertEquals(2, prefs.getInt("key_theme", 0));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        controller.get().findViewById(R.id.auto).performClick();
        assertEquals(0, prefs.getInt("key_theme", -1));
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void alwaysOnExplainsThenOpensTheVpnSettings() {
        open();
        // The switch first shows an explanation. Its positive button opens the system VPN
        // settings, and the switch is left off.
        click(R.id.alwaysOnSwitch);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("android.net.vpn.SETTINGS", started().getAction());
        assertFalse(on(R.id.alwaysOnSwitch));
    }

    @Test
    public void batteryRowAsksForTheExemption() {
        open();
        click(R.id.batteryRow);
        Intent intent = started();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, intent.getAction());
        // The request names this app's own package in a package: URI.
        assertEquals("package:" + controller.get().getPackageName(), intent.getDataString());
    }

    @Test
    public void gpsMockOpensOnTheBackStack() {
        open();
        click(R.id.gpsMockRow);
        // GpsMockFragment is added on the back stack, so back returns to the settings fragment.
        assertTrue(shown() instanceof GpsMockFragment);
        controller.get().getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertTrue(shown() instanceof SettingFragment);
    }

    @Test
    public void privacySettingsRefreshConsentShowOptionsAndClose() {
        open();
        click(R.id.privacyRow);
        Intent intent = started();
        assertEquals(PrivacySettingsActivity.class.getName(), intent.getComponent().getClassName());
        PrivacySettingsActivity privacy = Robolectric.buildActivity(PrivacySettingsActivity.class, intent).setup().get();
        TextView status = privacy.findViewById(R.id.privacyConsentStatus);
        String notRequired = privacy.getString(R.string.privacy_status_not_required);
        // The status text is cleared before each click, so the check proves that the click rewrote
        // it.
        status.setText("");
        privacy.findViewById(R.id.privacyUpdateConsent).performClick();
        assertEquals(notRequired, status.getText().toString());
        status.setText("");
        privacy.findViewById(R.id.privacyOptions).performClick();
        assertEquals(notRequired, status.getText().toString());
        privacy.findViewById(R.id.privacyBack).performClick();
        assertTrue(privacy.isFinishing());
    }

    @Test
    public void nearbyStartsAndStops() {
        // All listed permissions are granted and Bluetooth is on, so turning the switch on starts
        // both advertising and discovering, and turning it off stops both.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.NEARBY_WIFI_DEVICES);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        SettingFragment fragment = open();
        click(R.id.nearbySwitch);
        assertTrue(on(R.id.nearbySwitch));
        assertTrue(fragment.nearbyHelper.isAdvertising && fragment.nearbyHelper.isDiscovering);
        click(R.id.nearbySwitch);
        assertFalse(fragment.nearbyHelper.isAdvertising || fragment.nearbyHelper.isDiscovering);
    }

    @Test
    public void nearbyWithoutPermissionOrBluetoothAsksAndStaysOff() {
        // No permissions are granted and Bluetooth is off. The tap requests location first, the
        // switch stays off, and a toast asks for Bluetooth.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        SettingFragment fragment = open();
        click(R.id.nearbySwitch);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(on(R.id.nearbySwitch));
        assertFalse(fragment.nearbyHelper.isAdvertising);
        assertEquals("Required to TURN ON Bluetooth.", ShadowToast.getTextOfLatestToast());
    }
}
