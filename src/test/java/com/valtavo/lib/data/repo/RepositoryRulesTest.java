/*
 * Checks the rules behind the repository jobs: when the server list is reloaded, when cached
 * settings are fetched again, how the active API URL moves through the reserve lists, and how
 * handleRequestError branches on the status code and on the error number in a body.
 * handleRequestError hands back the very Single it was given when it decides to retry. The tests
 * therefore compare by identity against the one retry instance. hits counts one recorded path
 * before and after a call. tearDown clears App.currentActivity, which the error-dialog test sets.
 */
package com.valtavo.lib.data.repo;

import static com.valtavo.lib.TestBackend.await;
import static com.valtavo.lib.TestBackend.mirror;
import static com.valtavo.lib.TestBackend.requests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.valtavo.lib.App;
import com.valtavo.lib.TestBackend;
import com.valtavo.lib.data.pojo.AdSettings;
import com.valtavo.lib.dialog.ErrorAppDialog;
import com.valtavo.lib.feature.naviagation.NavigationActivity;

import io.reactivex.Single;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import retrofit2.HttpException;
import retrofit2.Response;

/** The rules the data jobs rest on: reload decision, settings cache, URL rotation, error branches. */
@RunWith(RobolectricTestRunner.class)
public class RepositoryRulesTest {
    static {
        TestBackend.start();
    }

    /**
     * This URL appears after the stored reserve URLs and before the mirrors, both in
     * getReserveUrls and in the rotation order.
     */
    private static final String DEFAULT = "https://vpn-service.example/api/";
    /**
     * S1 and S2 point at the same unreachable address and differ only by path, so the rotation
     * order shows in the URL strings.
     */
    private static final String S1 = "http://127.0.0.1:9/s1/";
    private static final String S2 = "http://127.0.0.1:9/s2/";
    /**
     * This one shared instance is what identity checks compare against to detect a retry.
     */
    private final Single<Integer> retry = Single.just(1);
    private RepositoryImpl repo;

    @Before
    public void setUp() {
        repo = TestBackend.repository();
    }

    @After
    public void tearDown() {
        App.currentActivity = null;
    }

    private static HttpException http(int code, String body) {
        // Wraps a Retrofit error response with the given code and JSON body. The repository reads
        // its "error" field, for example 1003.
        return new HttpException(Response.error(code, ResponseBody.create(MediaType.get("application/json"), body)));
    }

    /**
     * Returns true only if the call added at least one request with this exact path.
     */
    private static boolean hits(String path, Callable<?> call) {
        int before = Collections.frequency(requests(), path);
        await(call);
        return Collections.frequency(requests(), path) > before;
    }

    private boolean loads(boolean force) {
        // force goes straight to fetchFirestoreSettings, and the openvpn list path tells whether
        // the call reloaded.
        return hits("GET /api/valtavo-servers", () -> repo.fetchFirestoreSettings(force).blockingFirst());
    }

    @Test
    public void serverListReloadsWhenEmptyStaleForcedAtStartOrReset() {
        // Settings are stored first, so only the server list rules decide the loads below.
        await(() -> repo.refreshSettingsCompletable().blockingGet());
        // With nothing stored yet, the first load requests the list.
        assertTrue(loads(false));
        // A second load inside the freshness window is served from storage.
        assertFalse(loads(false));
        App.navigationReady = true;
        // A forced load is skipped while App.navigationReady is true.
        assertFalse(loads(true));
        App.navigationReady = false;
        // The same forced load is made once navigationReady is false.
        assertTrue(loads(true));
        // Load times are kept per protocol under a key ending in "openvpn". 86401000 ms is one day
        // plus one second, so the stored list is stale.
        repo.preferences.prefs.edit().putLong("key_last_load_timeopenvpn", System.currentTimeMillis() - 86401000L).commit();
        assertTrue(loads(false));
        // resetLoadTime also causes a reload.
        assertTrue(hits("GET /api/valtavo-servers", () -> repo.resetLoadTime().blockingFirst()));
    }

    @Test
    public void cachedSettingsExpireAfterAMinuteUnlessPinned() {
        await(() -> repo.refreshSettingsCompletable().blockingGet());
        // 61000 ms ago is past the one-minute limit, so the next read goes to the network.
        repo.settingPreferences.prefs.edit().putLong("key_last_update", System.currentTimeMillis() - 61000L).commit();
        assertTrue(hits("GET /api/valtavo-settings", repo.getCachedSettings()::blockingGet));
        // With settingsCached set, the stale settings are returned with no request.
        App.settingsCached = true;
        assertFalse(hits("GET /api/valtavo-settings", repo.getCachedSettings()::blockingGet));
    }

    @Test
    public void rotationRetriesEachUrlOnceThenGoesThroughStoredThenBuildUrls() {
        repo.saveReserveUrls("{\"urls\":[\"" + S1 + "\",\"" + S2 + "\"]}");
        repo.setApiUrl(S1);
        List<String> active = new ArrayList<>();
        // Each IOException either retries on the current URL or moves to the next one. The loop
        // stops at the first call that no longer hands back retry, which happens after the last
        // URL.
        while (repo.handleRequestError(retry, new IOException()) == retry) {
            active.add(repo.getActiveUrl());
        }
        // Each URL is active for two calls: the call that moves to it and its one retry. The
        // exception is S1, which is active already, so its first call is its retry. That makes 9
        // entries, running from the stored URLs to DEFAULT to the mirrors r1 and r2.
        assertEquals(Arrays.asList(S1, S2, S2, DEFAULT, DEFAULT, mirror("r1"), mirror("r1"), mirror("r2"), mirror("r2")), active);
    }

    @Test
    public void manualReserveUrlComesFirstAndIsNeverRotatedAway() {
        repo.saveReserveUrls("{\"urls\":[\"" + S1 + "\"]}");
        // The manual URL goes to the head of the list, ahead of S1, and DEFAULT is appended after
        // the stored URLs.
        repo.setManualReserveUrl(S2);
        assertEquals(Arrays.asList(S2, S1, DEFAULT), repo.getReserveUrls().getUrls());
        repo.handleRequestError(retry, new IOException());
        // Two errors would rotate to S1 for a stored URL, as the rotation test shows, but the
        // manual URL stays active.
        repo.handleRequestError(retry, new IOException());
        assertEquals(S2, repo.getActiveUrl());
    }

    @Test
    public void activeUrlIsCheckedAgainstTheReserveListEvery30Days() {
        // 31 days in ms is past the 30-day check.
        long old = System.currentTimeMillis() - 31L * 86400000L;
        repo.saveReserveUrls("{\"urls\":[\"" + S1 + "\"]}");
        repo.setApiUrl(S2);
        // Inside the window, S2 stays active even though it is not in the reserve list.
        assertEquals(S2, repo.getActiveUrl());
        repo.preferences.prefs.edit().putLong("key_last_url_time", old).commit();
        // Once the window has passed, S2 is not in the list, so it is replaced by DEFAULT.
        assertEquals(DEFAULT, repo.getActiveUrl());
        repo.setApiUrl(S1);
        repo.preferences.prefs.edit().putLong("key_last_url_time", old).commit();
        // S1 is in the list, so it stays active.
        assertEquals(S1, repo.getActiveUrl());
        // The check also moves key_last_url_time forward, which starts a new 30-day window.
        assertTrue(repo.preferences.prefs.getLong("key_last_url_time", 0L) > old);
    }

    @Test
    public void error1002To1004RefreshesSettingsWarmsUpAndRetriesOnce() {
        // A 500 whose body carries error 1003, which falls in the 1002 to 1004 range.
        HttpException error = http(500, "{\"error\":1003}");
        assertSame(retry, await(() -> repo.handleRequestError(retry, error)));
        assertEquals("127.0.0.2", repo.settingPreferences.getSettings().getFip());
        assertTrue(repo.settingPreferences.prefs.getBoolean("key_fc", false));
        assertTrue(App.settingsRefreshed && App.requestRetried);
        // requestRetried is now set, so the same error is no longer retried.
        assertNotSame(retry, await(() -> repo.handleRequestError(retry, error)));
    }

    @Test
    public void error1007To1011WipesServersAndAppIdAndShowsTheErrorDialog() {
        // Servers are loaded first so that the wipe shows as an empty list.
        await(() -> repo.fetchFirestoreSettings(false).blockingFirst());
        repo.settingPreferences.setAppId("valtavo-app-7");
        // The error dialog is shown on App.currentActivity, so one has to be set.
        App.currentActivity = Robolectric.buildActivity(NavigationActivity.class).get();
        assertSame(retry, await(() -> repo.handleRequestError(retry, http(500, "{\"error\":1008}"))));
        // The dialog and the wipe are posted to the main looper, and idle runs them before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        // The openvpn servers are gone from vpnDao, and key_app_id is cleared to an empty string.
        assertEquals(Collections.emptyList(), await(repo.vpnDao.getServersByType("openvpn")::blockingGet));
        assertEquals("", repo.settingPreferences.prefs.getString("key_app_id", null));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ErrorAppDialog);
    }

    @Test
    public void a404InGoogleModeRefreshesSettingsAndRetriesOnceTheyLeaveIt() {
        // before any settings are stored, a 404 is retried once
        assertSame(retry, repo.handleRequestError(retry, http(404, "{}")));
        // The first 404 set the flag, so it is cleared before the Google-mode case.
        App.requestRetried = false;
        // The stored settings now have google set to 1.
        repo.saveAdSettings(new Gson().fromJson("{\"google\":1}", AdSettings.class));
        assertSame(retry, await(() -> repo.handleRequestError(retry, http(404, "{}"))));
        // The refresh replaced the settings with ones whose google is 0, and the request was
        // retried once.
        assertEquals(0, repo.settingPreferences.getSettings().getGoogle());
        assertTrue(App.requestRetried);
    }
}
