/*
 * Robolectric tests that drive the diagnostics screens of NavigationActivity (GPS mock, public IP
 * check, protocol check, speed test, VPN consent) against the backend that TestBackend serves. The
 * backend is started once for the class, and each test points the app at it before building a
 * fresh activity. Screens are reached by clicking drawer and row ids, and results are read back
 * from TextViews. Answers from worker threads arrive through the main looper, so await polls and
 * idles it. Timed steps advance the looper clock with idleFor, and setting overrides are written
 * to DiagnosticsSettings prefs before a screen is opened.
 */
package com.valtavo.lib.feature.vpndiagnostics;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;


import com.valtavo.lib.R;
import com.valtavo.lib.TestBackend;
import com.valtavo.lib.data.repo.RepositoryImpl;
import com.valtavo.lib.feature.naviagation.NavigationActivity;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

@RunWith(RobolectricTestRunner.class)
public class VpnDiagnosticsTest {
    static {
        // Runs once per class, before any @Before, so every test shares one backend and its
        // request log.
        TestBackend.start();
    }

    /**
     * Main-thread work posted by the app runs only when this looper is idled or its clock is
     * advanced, so each step that expects the UI to change must idle first.
     */
    private final ShadowLooper main = shadowOf(Looper.getMainLooper());
    private NavigationActivity activity;

    @Before
    public void openApp() {
        // Pointing the application at the backend must come first, because setup() runs create,
        // start and resume on the new activity.
        TestBackend.pointApp(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
    }

    /** Opens a screen from the drawer. */
    private void open(int menuItem) {
        // Lets work posted during launch run before the drawer item is clicked.
        main.idle();
        click(menuItem);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // performClick runs the listener synchronously; idling afterwards runs what it posted,
        // such as fragment transactions.
        main.idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void type(int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    /** Runs the main looper until the worker threads' answers have arrived. */
    private void await(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 10 ms sleep, about 5 s. Each round idles the looper so that
        // results posted from worker threads are delivered, and the final assert fails the test on
        // timeout.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            main.idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private void openGpsMock(String lat, String lng, String seconds) {
        // The settings screen reads the stored ad settings, which a first fetch leaves behind.
        activity.getSharedPreferences("preference_setting", 0).edit().putString("key_settings", "{}").commit();
        main.idle();
        click(R.id.menu_settings);
        click(R.id.gpsMockRow);
        // Guards the typing below: if another fragment were shown, findViewById would give null
        // and type() would throw.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof GpsMockFragment);
        type(R.id.gps_mock_lat, lat);
        type(R.id.gps_mock_lng, lng);
        type(R.id.gps_mock_duration, seconds);
    }

    /**
     * Robolectric shadows this service, which lets the tests switch location on and off.
     */
    private LocationManager location() {
        return activity.getSystemService(LocationManager.class);
    }

    @Test
    public void gpsMockOpensTheMapMocksTheTypedPlaceAndStops() {
        // Traced through the asserts: 48.5 and 2.25 become the geo URI with its label URL-encoded
        // (a space becomes %20), and the status line formats each coordinate with six decimals,
        // 48.500000.
        openGpsMock("48.5", "2.25", "30");
        ShadowActivity shadow = shadowOf(activity);
        click(R.id.gps_mock_open_map);
        assertEquals("geo:48.5,2.25?q=48.5,2.25(Mock%20location)", shadow.getNextStartedActivity().getDataString());
        click(R.id.gps_mock_dev_options);
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, shadow.getNextStartedActivity().getAction());
        click(R.id.gps_mock_guide);
        assertEquals(activity.getString(R.string.vpn_lib_gps_mock_guide),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        click(R.id.gps_mock_instructions_toggle);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gps_mock_instructions).getVisibility());
        assertEquals("Hide instructions", text(R.id.gps_mock_instructions_toggle));
        click(R.id.gps_mock_instructions_toggle);
        assertEquals(View.GONE, activity.findViewById(R.id.gps_mock_instructions).getVisibility());

        // Permissions are granted only here, after the steps that touch only the UI, so the start
        // click goes straight to mocking.
        shadowOf(activity.getApplication()).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        click(R.id.gps_mock_start);
        assertEquals("Mocking 48.500000, 2.250000 for 30 s", text(R.id.gps_mock_status));
        assertEquals("Current location: 48.500000, 2.250000", text(R.id.gps_mock_current));
        // While a mock runs, start is disabled; stop re-enables it and disables itself.
        assertFalse(activity.findViewById(R.id.gps_mock_start).isEnabled());
        click(R.id.gps_mock_stop);
        assertEquals("Mock stopped", text(R.id.gps_mock_status));
        assertTrue(activity.findViewById(R.id.gps_mock_start).isEnabled());
        assertFalse(activity.findViewById(R.id.gps_mock_stop).isEnabled());
    }

    @Test
    public void gpsMockStartChecksPermissionLocationInputAndEndsOnTime() {
        // Latitude 91 is out of range and duration 0 is invalid, so the start click meets each
        // gate in turn: permission, location enabled, coordinates, then duration.
        openGpsMock("91", "0", "0");
        click(R.id.gps_mock_start);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The second permission requested is coarse location; fine is denied and coarse granted
        // below.
        assertEquals(ACCESS_COARSE_LOCATION, request.requestedPermissions[1]);
        // Clears earlier toasts so the next read sees only the toast from this permission result.
        ShadowToast.reset();
        // Even with coarse granted, denying fine is expected to count as denied.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        main.idle();
        assertEquals("Location permission denied", text(R.id.gps_mock_current));
        assertEquals(activity.getString(R.string.vpn_lib_gps_mock_need_permission), ShadowToast.getTextOfLatestToast());

        shadowOf(activity.getApplication()).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        shadowOf(location()).setLocationEnabled(false);
        click(R.id.gps_mock_start);
        assertEquals("Location is turned off", text(R.id.gps_mock_status));
        shadowOf(location()).setLocationEnabled(true);
        click(R.id.gps_mock_start);
        assertEquals(activity.getString(R.string.vpn_lib_gps_mock_invalid_coords), ShadowToast.getTextOfLatestToast());
        // -90 lies on the boundary and is accepted, so the next failure is the duration of 0.
        type(R.id.gps_mock_lat, "-90");
        click(R.id.gps_mock_start);
        assertEquals(activity.getString(R.string.vpn_lib_gps_mock_invalid_duration), ShadowToast.getTextOfLatestToast());
        type(R.id.gps_mock_duration, "2");
        click(R.id.gps_mock_start);
        // With 2 s typed, the mock is still running 1999 ms after start, and 1 ms later (2000 ms)
        // it has stopped, so the stop fires exactly at seconds × 1000 on the looper clock.
        main.idleFor(Duration.ofMillis(1999));
        assertEquals("Mocking -90.000000, 0.000000 for 2 s", text(R.id.gps_mock_status));
        main.idleFor(Duration.ofMillis(1));
        assertEquals("Mock stopped", text(R.id.gps_mock_status));
    }

    private void setting(String key, String value) {
        // Overrides live in DiagnosticsSettings prefs; commit() makes them visible before the
        // screen reads them.
        DiagnosticsSettings.prefs(activity).edit().putString(key, value).commit();
    }

    @Test
    public void withNothingSetTheChecksUseTheBuildConfigsBackendAndTheAppsServers() throws Exception {
        RepositoryImpl repo = TestBackend.repository();
        // With no overrides, the checks read their defaults from the stored settings, so this
        // refresh has to finish before the screen opens.
        TestBackend.await(() -> repo.refreshSettingsCompletable().blockingGet()); // the settings a launch stores
        // The listener sits where this test expects the default OpenVPN probe to connect, making
        // it REACHABLE. It is closed on leaving the block.
        try (ServerSocket openVpn = new ServerSocket(1194, 1, InetAddress.getByName("127.0.0.2"))) {
            // A null result from prepare means no consent screen is launched, so the check starts
            // at once.
            ShadowVpnService.setPrepareResult(null); // VPN permission held
            open(R.id.menu_diagnostics);
            click(R.id.diagnostics_check_ip);
            await(() -> text(R.id.diagnostics_ip_result).equals("Public IP: 127.0.0.1"));
            click(R.id.diagnostics_check_protocols);
            await(() -> text(R.id.diagnostics_protocol_result).equals("OPENVPN: OK (REACHABLE)"));
        }
        open(R.id.menu_speed_test);
        // Because the request log spans the whole run, only entries after this index belong to
        // this speed test.
        int before = TestBackend.requests().size();
        click(R.id.speedtest_start);
        await(() -> text(R.id.speedtest_result).startsWith("Download: "));
        assertTrue(TestBackend.requests().subList(before, TestBackend.requests().size()).contains("GET /api/speedtest"));
    }

    @Test
    public void ipCheckTriesTheEndpointsInOrderAndShowsTheFirstAnswerOrTheLastError() throws Exception {
        // The endpoint list is split on commas with surrounding whitespace and newlines allowed.
        // The 404 from /diag/nothing moves the check on to /diag/ip, whose answer ends it, so the
        // third endpoint is never asked.
        String diag = TestBackend.mirror("diag");
        setting("ip_check_endpoints", diag + "nothing, " + diag + "ip,\n" + TestBackend.mirror("unused") + "ip");
        open(R.id.menu_diagnostics);
        // The placeholder is set synchronously, so it is read without idling, before any answer
        // arrives.
        activity.findViewById(R.id.diagnostics_check_ip).performClick();
        assertEquals("Checking public IP…", text(R.id.diagnostics_ip_result));
        await(() -> text(R.id.diagnostics_ip_result).equals("Public IP: 127.0.0.1"));
        List<String> asked = TestBackend.requests();
        // lastIndexOf picks this test's requests, because the log also holds earlier ones.
        int first = asked.lastIndexOf("GET /diag/nothing");
        assertTrue(first >= 0 && first < asked.lastIndexOf("GET /diag/ip"));
        assertFalse(asked.contains("GET /unused/ip"));

        int closed;
        // The socket is bound to a free port and closed at once, so nothing listens there and a
        // connection is refused.
        try (ServerSocket gone = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = gone.getLocalPort();
        }
        // Both endpoints now fail, with a 404 and then a refusal, and only the last error is
        // shown.
        setting("ip_check_endpoints", diag + "nothing," + "http://127.0.0.1:" + closed + "/ip");
        click(R.id.diagnostics_check_ip);
        await(() -> text(R.id.diagnostics_ip_result).startsWith("IP check failed"));
        assertEquals("IP check failed: Connection refused", text(R.id.diagnostics_ip_result));
    }

    @Test
    public void speedTestFetchesTheServersShowsTheChosenOneAndMovesOnWhenOneFails() throws Exception {
        // The server list puts a failing "gone" server ahead of a working one. The assertions show
        // the failed download is tried first and the next server is used, and the name, distance
        // and sponsor shown are those of the server that answered.
        setting("speedtest_servers_url", TestBackend.mirror("diag") + "speedtest");
        open(R.id.menu_speed_test);
        click(R.id.speedtest_start);
        await(() -> text(R.id.speedtest_result).startsWith("Download: "));
        assertEquals("Loopback", text(R.id.speedtest_server_name));
        assertEquals("1 km", text(R.id.speedtest_server_distance));
        assertEquals("Local", text(R.id.speedtest_server_sponsor));
        List<String> asked = TestBackend.requests();
        int failed = asked.lastIndexOf("GET /diag/gone/download");
        assertTrue(failed >= 0 && failed < asked.lastIndexOf("GET /diag/download"));

        // A 404 for the list ends the test, and the status text is carried into the message.
        setting("speedtest_servers_url", TestBackend.mirror("diag") + "no-list");
        click(R.id.speedtest_start);
        await(() -> text(R.id.speedtest_result).startsWith("Speed test failed"));
        assertEquals("Speed test failed: Failed to get servers: Not Found", text(R.id.speedtest_result));
    }

    @Test
    public void protocolCheckReportsEachProtocolAndGoesOnASecondLater() throws Exception {
        // One port accepts connections and the other has nothing behind it, so OPENVPN is
        // reachable and SS is not.
        try (ServerSocket open = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            int closed;
            try (ServerSocket gone = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                closed = gone.getLocalPort();
            }
            setting("protocol_probe_openvpn", "127.0.0.1:" + open.getLocalPort());
            setting("protocol_probe_ss", "127.0.0.1:" + closed);
            ShadowVpnService.setPrepareResult(null); // VPN permission held
            open(R.id.menu_diagnostics);
            activity.findViewById(R.id.diagnostics_check_protocols).performClick();
            // The first protocol is shown as CHECKING synchronously, before its probe finishes.
            assertEquals("OPENVPN: CHECKING", text(R.id.diagnostics_protocol_result));
            await(() -> text(R.id.diagnostics_protocol_result).equals("OPENVPN: OK (REACHABLE)"));
            // Each next protocol starts 1000 ms after the previous result: at 999 ms SS has not
            // appeared, and at 1000 ms it has.
            main.idleFor(Duration.ofMillis(999));
            assertFalse(text(R.id.diagnostics_protocol_result).contains("SS: "));
            main.idleFor(Duration.ofMillis(1));
            assertTrue(text(R.id.diagnostics_protocol_result).contains("SS: "));
            await(() -> text(R.id.diagnostics_protocol_result).endsWith("SS: FAILED (UNREACHABLE)"));
            main.idleFor(Duration.ofMillis(999));
            assertFalse(text(R.id.diagnostics_protocol_result).contains("WG: "));
            main.idleFor(Duration.ofMillis(1));
            // WG has no probe setting here, so it fails with NO_ADDRESS without connecting.
            await(() -> text(R.id.diagnostics_protocol_result).endsWith("WG: FAILED (NO_ADDRESS)"));
            // The summary arrives a further second later and counts the OK results: 1 of the 3
            // probed.
            main.idleFor(Duration.ofSeconds(1));
            assertEquals("OPENVPN: OK (REACHABLE)\nSS: FAILED (UNREACHABLE)\nWG: FAILED (NO_ADDRESS)\n"
                    + "Protocols working: 1 of 3", text(R.id.diagnostics_protocol_result));
        }
    }

    @Test
    public void vpnPermissionResultRunsThePendingCheckOnceAndOnlyWhenGranted() throws Exception {
        open(R.id.menu_diagnostics);
        String denied = activity.getString(R.string.vpn_lib_diagnostics_vpn_permission_denied);
        // A non-null intent means consent is needed, so the check launches it for a result.
        ShadowVpnService.setPrepareResult(new Intent("vpn.consent"));
        // With prepare still returning an intent, even RESULT_OK is expected to be refused: the
        // denied toast shows and no result is written.
        int[] results = {Activity.RESULT_CANCELED, Activity.RESULT_OK};
        for (int result : results) {
            click(R.id.diagnostics_check_protocols);
            ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals("vpn.consent", consent.intent.getAction());
            activity.getActivityResultRegistry().dispatchResult(consent.requestCode, result, null);
            main.idle();
            assertEquals(denied, ShadowToast.getTextOfLatestToast());
            assertEquals("", text(R.id.diagnostics_protocol_result));
        }
        ShadowToast.reset();
        click(R.id.diagnostics_check_protocols);
        int code = shadowOf(activity).getNextStartedActivityForResult().requestCode;
        // prepare must already return null when the result is dispatched, so that the pending
        // check is allowed to run.
        ShadowVpnService.setPrepareResult(null);
        activity.getActivityResultRegistry().dispatchResult(code, Activity.RESULT_OK, null);
        // With no probe settings, OPENVPN fails with NO_ADDRESS.
        await(() -> text(R.id.diagnostics_protocol_result).equals("OPENVPN: FAILED (NO_ADDRESS)"));
        // A second dispatch of the same result does not rerun the check: the text is unchanged and
        // no toast appears, so the pending check runs once.
        activity.getActivityResultRegistry().dispatchResult(code, Activity.RESULT_OK, null);
        main.idle();
        assertEquals("OPENVPN: FAILED (NO_ADDRESS)", text(R.id.diagnostics_protocol_result));
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
