/*
 * Robolectric tests drive a launch from the manifest's launcher intent through each screen it
 * opens until a filled server list shows. Each test first seeds shared preferences (stored
 * settings, the last API URL and its time) or the backends' state, then checks which settings were
 * stored, which server was chosen and which requests the backends logged. The static block starts
 * TestBackend once per class. setUp and tearDown both reset it, and tearDown also stops any VPN
 * and clears the list of down backends, so no test relies on another's leftovers.
 */
package com.valtavo.lib.feature.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendStub;

import com.google.gson.Gson;
import com.valtavo.lib.App;
import com.valtavo.lib.Preferences;
import com.valtavo.lib.R;
import com.valtavo.lib.SettingPreferences;
import com.valtavo.lib.TestBackend;
import com.valtavo.lib.data.pojo.AdSettings;

import de.blinkt.openvpn.core.VPNLaunchHelper;

import java.time.Duration;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Issue 15: a launch with nothing stored reaches the backend of the build config, or its reserve mirrors. */
@RunWith(RobolectricTestRunner.class)
public class FreshInstallTest {
    static {
        // A static initializer runs once, when the runner loads the class, so the backend is
        // already up when the first setUp calls userInstall and freshStart.
        TestBackend.start();
    }

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestBackend.userInstall(app);
        TestBackend.freshStart();
    }

    @After
    public void tearDown() {
        VPNLaunchHelper.stopOpenVpn(app); // the emergency connection a failed settings load opens
        TestBackend.down().clear();
        TestBackend.freshStart();
    }

    /** Starts the launcher activity, follows the screens it opens and gives the last one once the server list shows. */
    private Activity launch() throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity last = null;
        // Up to 300 rounds of 50 ms looper time, about 15 s simulated; the 5 ms real sleeps give
        // background threads time to post their results.
        for (int i = 0; i < 300; i++) {
            // A null intent means no new screen was started in the last round, so the same
            // activity is checked again.
            if (intent != null) {
                last = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                        .setup().windowFocusChanged(true).get();
            }
            ListView list = last.findViewById(R.id.server_list);
            // Returns only when the list has an adapter with at least one row; an empty list keeps
            // the loop going.
            if (list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0) {
                return last;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
            // getNextStartedActivity removes the intent it returns, so each started screen is
            // built once.
            intent = shadowOf(app).getNextStartedActivity();
        }
        throw new AssertionError("no server list on " + last);
    }

    @Test
    public void theBackendsSettingsAreStoredAndItsStartServerIsChosen() throws Exception {
        Activity dashboard = launch();
        // A new SettingPreferences reads back what the launch stored.
        assertEquals("127.0.0.2", new SettingPreferences(app, new Gson()).getSettings().getFip());
        assertEquals("Loopback A", ((TextView) dashboard.findViewById(R.id.selected_server_text)).getText().toString());
    }

    @Test
    public void aLaterStartInTheSameProcessStoresTheBackendsChangedSettings() throws Exception {
        // an earlier start of this process stored settings over a minute ago; the backend's fip changed since
        SettingPreferences settings = new SettingPreferences(app, new Gson());
        // Seeds stored settings whose fip differs from the backend's value, so a refresh shows up
        // as a change.
        settings.setAdSettings(new Gson().fromJson("{\"fip\":\"127.0.0.4\",\"startFreeServer\":\"127.0.0.4\"}", AdSettings.class));
        // 120000 ms is two minutes, which makes the stored settings older than the minute the
        // test's own comment gives.
        settings.prefs.edit().putLong("key_last_update", System.currentTimeMillis() - 120000).commit();
        // Marks the settings as already loaded in this process, so this launch counts as a later
        // start.
        App.settingsCached = true;
        Activity dashboard = launch();
        // The refresh may land after the dashboard shows, so this polls up to 200 rounds, about 10
        // s of looper time.
        for (int i = 0; i < 200 && !"127.0.0.2".equals(settings.getSettings().getFip()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
        assertEquals("127.0.0.2", settings.getSettings().getFip());
        assertEquals("Loopback A", ((TextView) dashboard.findViewById(R.id.selected_server_text)).getText().toString());
    }

    @Test
    public void backendSettingsThatAskForFirestoreModeTakeSettingsAndServersFromFirestore() throws Exception {
        // BackendStub is given the Firestore data with its app document, and a 0.
        BackendStub backend = new BackendStub(TestBackend.firestoreMode(true), 0);
        try {
            // A fresh key_last_url_time next to the stub's URL makes the launch ask the stub
            // first.
            new Preferences(app).prefs.edit().putString("key_last_url", backend.url("api"))
                    .putLong("key_last_url_time", System.currentTimeMillis()).commit();
            Activity dashboard = launch();
            assertTrue(App.firestoreFallback);
            assertEquals(3, ((ListView) dashboard.findViewById(R.id.server_list)).getAdapter().getCount());
            // The stub logs only the settings request, so the three servers came from Firestore
            // and not from this backend.
            assertEquals(Collections.singletonList("GET /api/valtavo-settings"), backend.log);
        } finally {
            backend.stop();
        }
    }

    @Test
    public void backendSettingsThatAskForGoogleModeSendTheNextRequestsToTheBuildConfigsUrl() throws Exception {
        BackendStub backend = new BackendStub(TestBackend.dataWith("google"), 0);
        try {
            new Preferences(app).prefs.edit().putString("key_last_url", backend.url("api"))
                    .putLong("key_last_url_time", System.currentTimeMillis()).commit();
            // Records the size of TestBackend's request log so the later check sees only requests
            // made by this launch.
            int before = TestBackend.requests().size();
            // The splash is built directly, not through launch(), so no started screens are
            // followed.
            Robolectric.buildActivity(SplashActivity.class).setup().windowFocusChanged(true);
            // The main thread runs until the settings are applied and then stops, so that the failed
            // integrity check (whose callback also switches the URL) cannot stand in for Google mode.
            SettingPreferences settings = new SettingPreferences(app, new Gson());
            // Runs the main looper one task at a time and stops as soon as the stored google flag
            // reads 1, up to 2000 rounds; this keeps the integrity-check callback from running
            // first.
            for (int i = 0; i < 2000 && settings.getSettings().getGoogle() != 1; i++) {
                // A zero next-task time means nothing is queued, so the loop sleeps to let
                // background work post a task.
                if (shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero()) {
                    Thread.sleep(5);
                } else {
                    shadowOf(Looper.getMainLooper()).runOneTask();
                }
            }
            // meanwhile the splash counts the PRO servers of a server list it requests
            for (int i = 0; i < 200 && backend.log.size() < 2 && !TestBackend.requests().subList(before, TestBackend.requests().size()).contains("GET /api/valtavo-servers"); i++) {
                Thread.sleep(50);
            }
            // The stub saw only the settings request, so the request after Google mode went to the
            // build config's URL.
            assertEquals(Collections.singletonList("GET /api/valtavo-settings"), backend.log);
            assertTrue(TestBackend.requests().subList(before, TestBackend.requests().size()).contains("GET /api/valtavo-servers"));
        } finally {
            backend.stop();
        }
    }

    @Test
    public void aDeadApiUrlAndBuildUrlFailOverToAReserveMirror() throws Exception {
        // the reserve mirrors come from Remote Config at the start
        new Preferences(app).prefs.edit().putString("key_last_url", "http://127.0.0.1:9/api/")
                .putLong("key_last_url_time", System.currentTimeMillis()).commit();
        // The build config's api path also fails, which leaves only the reserve mirrors.
        TestBackend.down().add("api");
        Activity dashboard = launch();
        // The mirror that answered, r1, is stored as the last URL.
        assertEquals(TestBackend.mirror("r1"), new Preferences(app).getLastUrl());
        assertEquals(3, ((ListView) dashboard.findViewById(R.id.server_list)).getAdapter().getCount());
        assertTrue(TestBackend.requests().contains("GET /r1/valtavo-servers"));
    }
}
