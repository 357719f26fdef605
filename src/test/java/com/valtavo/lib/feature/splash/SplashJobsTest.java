/*
 * Robolectric tests run each SplashActivity start-up job from the manifest's launcher intent and
 * check the state the activity exposes (preparingDone, preparedSteps, attemptCount and several
 * flags) along with stored preferences, shown dialogs and the next started activity. Before
 * launching, a test seeds the repository, preferences, PlayStoreService switches, network state or
 * the Firestore data. It then moves the main looper forward in 50 ms steps with run. setUp takes
 * the application and repository for each test, and tearDown stops any VPN and resets the backend.
 */
package com.valtavo.lib.feature.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.billingclient.api.PlayStoreService;
import com.google.gson.Gson;
import com.valtavo.lib.App;
import com.valtavo.lib.Preferences;
import com.valtavo.lib.R;
import com.valtavo.lib.TestBackend;
import com.valtavo.lib.data.pojo.AdSettings;
import com.valtavo.lib.data.repo.RepositoryImpl;
import com.valtavo.lib.dialog.UnableToConnectServiceDialog;
import com.valtavo.lib.dialog.UnofficialDialog;
import com.valtavo.lib.feature.naviagation.NavigationActivity;

import de.blinkt.openvpn.core.VPNLaunchHelper;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Issue 4: the start-up jobs, each from the manifest's launcher activity against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SplashJobsTest {
    static {
        // Runs once at class load, so the backend is up before any setUp.
        TestBackend.start();
    }

    private Application app;
    private RepositoryImpl repo;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestBackend.userInstall(app);
        // The repository the tests seed before a launch and read back after it.
        repo = TestBackend.repository();
    }

    @After
    public void tearDown() {
        VPNLaunchHelper.stopOpenVpn(app);
        TestBackend.freshStart();
    }

    /**
     * Firestore mode as a launch whose backend asked for it leaves it: the stored settings say so, and
     * so does the Firestore data, whose app document is missing without {@code appDocument}.
     */
    private File firestoreMode(boolean appDocument) {
        // The returned data directory lets a caller change it further, as the troubleshooting test
        // does by deleting its remote_config.json.
        File data = TestBackend.firestoreMode(appDocument);
        // Stored settings with firestore set to 1 make the launch start in Firestore mode.
        repo.saveAdSettings(new Gson().fromJson("{\"firestore\":1}", AdSettings.class));
        return data;
    }

    private SplashActivity launch() throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        controller.windowFocusChanged(true);
        run(5000); // the first preparing run found no focus and comes back after 5 s
        // The cast holds only while the manifest's launcher activity is SplashActivity.
        return (SplashActivity) controller.get();
    }

    /**
     * Moves the looper forward ms/50 rounds of 50 ms, with a 5 ms real sleep each so background
     * threads can post; run(8000) is 160 rounds and at least 800 ms of real time.
     */
    private static void run(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }

    private String nextStarted() {
        Intent next = shadowOf(app).getNextStartedActivity();
        // Returns null when nothing was started; since the call removes the intent, two calls in a
        // row check that exactly one screen was started.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void launchCompletesEveryStepAndOpensTheMainScreen() throws Exception {
        SplashActivity splash = launch();
        run(8000);
        assertTrue(splash.preparingDone);
        assertEquals(5, splash.preparedSteps.size());
        // All five recorded steps must have finished; a FALSE entry means a step is still pending.
        assertFalse(splash.preparedSteps.containsValue(Boolean.FALSE));
        assertEquals(NavigationActivity.class.getName(), nextStarted());
        assertNull(nextStarted());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aCopyNotInstalledByTheOfficialStoreIsWarnedAboutAndContinueGoesOn() throws Exception {
        // A null installer package makes the copy look as if the official store did not install
        // it.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), null);
        SplashActivity splash = launch();
        run(8000);
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning instanceof UnofficialDialog && warning.isShowing());
        // The message is the first child of the view group that holds the unofficialStore view.
        assertEquals(app.getString(R.string.unofficial_message), ((TextView) ((ViewGroup) warning.findViewById(R.id.unofficialStore).getParent()).getChildAt(0)).getText().toString());
        assertTrue(splash.preparingDone);
        // The warning holds the main screen back until Continue is clicked, even though preparing
        // is done.
        assertNull(nextStarted());
        warning.findViewById(R.id.unofficialContinue).performClick();
        run(100);
        assertEquals(NavigationActivity.class.getName(), nextStarted());
    }

    @Test
    public void theRemoveAdsScreenShowsTheNumberOfProServersCountedAtStart() throws Exception {
        launch();
        run(1000);
        // The main screen is built by hand, after the splash has had a second to count the PRO
        // servers.
        NavigationActivity main = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        main.findViewById(R.id.menu_remove_ad).performClick();
        run(100);
        assertEquals("2 private servers", ((TextView) main.findViewById(R.id.txt_btn_servers_count)).getText().toString());
    }

    @Test
    public void startButtonOpensTheMainScreen() throws Exception {
        SplashActivity splash = launch();
        // Clicking start right after launch opens the main screen without waiting for the later
        // steps.
        splash.findViewById(R.id.splashStart).performClick();
        assertTrue(splash.startClicked);
        assertEquals(NavigationActivity.class.getName(), nextStarted());
    }

    @Test
    public void billingStoresTheUnpaidStatus() throws Exception {
        // Seeding a paid status shows that the billing answer overwrites it with 0.
        repo.setSubscriptionStatus(1);
        SplashActivity splash = launch();
        run(1000);
        assertTrue(splash.billingChecked);
        assertEquals(Boolean.TRUE, splash.preparedSteps.get(SplashActivity.PreparingSteps.BILLING));
        assertEquals(0, repo.getSubscriptionStatus());
    }

    @Test
    public void billingFailureKeepsAProUserOnceThenTheFreeChoiceCompletesTheStep() throws Exception {
        // An unavailable store makes the billing check fail.
        PlayStoreService.available = false;
        repo.setSubscriptionStatus(1);
        SplashActivity first = launch();
        run(300);
        assertEquals(Boolean.TRUE, first.preparedSteps.get(SplashActivity.PreparingSteps.BILLING));
        assertEquals(1, repo.getSubscriptionStatus());
        // The first failure keeps status 1, finishes the step and sets key_pro_issue for the next
        // launch.
        assertTrue(first.settingPreferences.prefs.getBoolean("key_pro_issue", false));

        // The second launch shares the same preferences, finds key_pro_issue, shows the pro error
        // and leaves BILLING unfinished until the free choice is clicked.
        SplashActivity second = launch();
        run(300);
        assertTrue(second.proErrorShown);
        assertNotEquals(Boolean.TRUE, second.preparedSteps.get(SplashActivity.PreparingSteps.BILLING));
        ShadowDialog.getLatestDialog().findViewById(R.id.errorProFree).performClick();
        assertEquals(Boolean.TRUE, second.preparedSteps.get(SplashActivity.PreparingSteps.BILLING));
    }

    @Test
    public void billingTimeoutCompletesTheStepWhenTheStoreNeverAnswers() throws Exception {
        // The store never answers, so only a timeout can finish the billing step.
        PlayStoreService.silent = true;
        SplashActivity splash = launch();
        run(1000);
        // After one second the step is recorded but not done.
        assertEquals(Boolean.FALSE, splash.preparedSteps.get(SplashActivity.PreparingSteps.BILLING));
        run(10000);
        // billingChecked stays false because the store never answered; the step was finished by
        // the timeout alone.
        assertFalse(splash.billingChecked);
        assertEquals(Boolean.TRUE, splash.preparedSteps.get(SplashActivity.PreparingSteps.BILLING));
        assertEquals(NavigationActivity.class.getName(), nextStarted());
    }

    @Test
    public void settingsAndTheRemoteAndEmergencyConfigsAreStored() throws Exception {
        SplashActivity splash = launch();
        run(2000);
        assertEquals("127.0.0.2", splash.settingPreferences.getSettings().getFip());
        Preferences preferences = new Preferences(app);
        // from the Remote Config stand-in's file
        assertTrue(preferences.prefs.getString("key_reserve_urls", "").contains(TestBackend.mirror("r1")));
        assertTrue(repo.getEmergencyConfig().contains("remote 127.0.0.7 443"));
    }

    @Test
    public void settingsFailingTwiceGoOnWithTheStoredOnes() throws Exception {
        // Without the app document the settings load fails, and after a retry the launch goes on
        // with the stored settings.
        firestoreMode(false);
        SplashActivity splash = launch();
        run(8000);
        assertTrue(splash.settingsRetried);
        assertEquals(NavigationActivity.class.getName(), nextStarted());
    }

    @Test
    public void rejectedStoredKeyIsClearedAndPreparingRestarts() throws Exception {
        firestoreMode(true);
        // A key the Firestore data does not accept.
        repo.setActivationKey("FK-UNKNOWN");
        SplashActivity splash = launch();
        run(1000);
        assertEquals("", repo.getActivationKey());
        // A nonzero key_shortcode_check_time shows the stored key was checked before it was
        // cleared.
        assertTrue(splash.settingPreferences.prefs.getLong("key_shortcode_check_time", 0L) > 0L);
    }

    @Test
    public void manualKeyIsStoredThenRefusedAndClearedAndClosingRechecks() throws Exception {
        firestoreMode(true);
        // This flag in flexVPNPreferences makes the splash open the manual key dialog.
        app.getSharedPreferences("flexVPNPreferences", Context.MODE_PRIVATE).edit()
                .putBoolean("keyEmergencyAwaitingManualConfig", true).commit();
        SplashActivity splash = launch();
        run(100);
        // A nonzero count set here shows that activation resets attemptCount to 0.
        splash.attemptCount = 2;
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.manualKeyInput)).setText("FK-LOOPBACK-1");
        dialog.findViewById(R.id.manualActivate).performClick();
        assertEquals("FK-LOOPBACK-1", repo.getActivationKey());
        assertFalse(app.getSharedPreferences("flexVPNPreferences", Context.MODE_PRIVATE).getBoolean("keyEmergencyAwaitingManualConfig", true));
        assertEquals(0, splash.attemptCount);
        // Activation restarts preparing, so it is not done yet.
        assertFalse(splash.preparingDone);
        run(1000);
        // The data refuses the key once it is checked, so it is cleared again.
        assertEquals("", repo.getActivationKey());

        splash.showManualConfigDialog();
        ShadowDialog.getLatestDialog().findViewById(R.id.manualClose).performClick();
        long before = splash.settingPreferences.prefs.getLong("key_shortcode_check_time", 0L);
        run(1500);
        // Closing the dialog sets a newer check time, which shows that closing runs the check
        // again.
        assertTrue(splash.settingPreferences.prefs.getLong("key_shortcode_check_time", 0L) > before);
    }

    @Test
    public void emergencyModeConnectsWhenSettingsFailThenSwitchesTheApiUrlAndReloadsSettings() throws Exception {
        // With an emergency config stored and settings failing, the launch opens the emergency
        // connection.
        repo.saveEmergencyConfig("client\nremote 127.0.0.7 443\n");
        firestoreMode(false);
        launch();
        run(300);
        assertEquals("https://api.vpnservice.example/api/", new Preferences(app).getLastUrl());
        // Three SplashActivity log lines begin with getSettings, the reload after the URL switch
        // among them.
        assertEquals(3, ShadowLog.getLogsForTag("SplashActivity").stream().filter(l -> l.msg.startsWith("getSettings")).count());
    }

    @Test
    public void aRefusedNotificationPermissionKeepsEmergencyModeOff() throws Exception {
        repo.saveEmergencyConfig("client\nremote 127.0.0.7 443\n");
        firestoreMode(false);
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Only create() runs, so the permission request can be answered before the rest of the
        // lifecycle.
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).create();
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);
        // Answers the notification request with a denial.
        controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        controller.start().postCreate(null).resume().visible().windowFocusChanged(true);
        // 5300 ms covers the 5 s comeback of the first preparing run and a little more.
        run(5300);
        assertTrue(controller.get().emergencyHelper.permissionDenied);
        assertFalse(App.notificationsEnabled);
        // With notifications refused, emergency mode never switches the API URL.
        assertNotEquals("https://api.vpnservice.example/api/", new Preferences(app).getLastUrl());
    }

    private static UnableToConnectServiceDialog troubleshooting(SplashActivity splash) {
        // Null while the troubleshooting dialog is not shown.
        return (UnableToConnectServiceDialog) splash.getSupportFragmentManager().findFragmentByTag("unable_to_connect");
    }

    @Test
    public void troubleshootingFromTheSecondAttemptOffersManualSettingsAndEmergencyMode() throws Exception {
        // no emergency config from Remote Config, so a failure does not open the emergency connection
        new File(firestoreMode(false), "remote_config.json").delete();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network, so the first attempt fails without troubleshooting.
        shadowOf(manager).setActiveNetworkInfo(null);
        SplashActivity splash = launch();
        run(300);
        assertEquals(1, splash.attemptCount);
        assertNull(troubleshooting(splash));
        // A reported network triggers the second attempt, and from that attempt on,
        // troubleshooting is shown.
        shadowOf(manager).getNetworkCallbacks().iterator().next().onAvailable(null);
        run(300);
        troubleshooting(splash).requireView().findViewById(R.id.unable_manual_settings).performClick();
        run(100);
        assertTrue(app.getSharedPreferences("flexVPNPreferences", Context.MODE_PRIVATE).getBoolean("keyEmergencyAwaitingManualConfig", false));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.manualKeyInput));
        // Dismissing the manual dialog leaves no troubleshooting dialog, so the next line reopens
        // it directly.
        ShadowDialog.getLatestDialog().dismiss();
        assertNull(troubleshooting(splash));
        splash.showTroubleshooting(null);
        run(100);
        troubleshooting(splash).requireView().findViewById(R.id.unable_emergency_mode).performClick();
        // Polls up to 100 × 50 ms for the emergency connection to turn notifications on.
        for (int i = 0; i < 100 && !App.notificationsEnabled; i++) {
            run(50);
        }
        assertTrue(repo.getEmergencyConfig().contains("remote 127.0.0.7 443"));
        assertTrue(App.notificationsEnabled);
        assertEquals("https://api.vpnservice.example/api/", new Preferences(app).getLastUrl());
        // The launch goes on; the main screen's connect button asks before it closes the emergency connection.
        run(8000);
        assertEquals(NavigationActivity.class.getName(), nextStarted());
        NavigationActivity main = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        // Gives the main screen 600 ms before the click so the dashboard can load.
        run(600);
        main.findViewById(R.id.connect_button).performClick();
        run(100);
        Fragment dashboard = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The dialog tagged emergency_connected asks before the emergency connection is closed.
        assertNotNull(dashboard.getChildFragmentManager().findFragmentByTag("emergency_connected"));
    }

    @Test
    public void consentInitialisesAdsAndShowsTheAppOpenAdWithoutHoldingUpTheLaunch() throws Exception {
        SplashActivity splash = launch();
        run(1000);
        // The app-open ad is ready a second after consent, while the launch goes on.
        assertTrue(((App) app).appOpenManager.isAdAvailable());
        run(4500);
        // After 4.5 s more, the ADS step is done.
        assertEquals(Boolean.TRUE, splash.preparedSteps.get(SplashActivity.PreparingSteps.ADS));
    }
}
