/*
 * Runs each data job of RepositoryImpl end to end and checks both its result and the requests that
 * TestBackend records. setUp takes a fresh repository from TestBackend. Each Rx call is wrapped in
 * TestBackend.await, and the tests cast its result either to the value or to the error, which is
 * why they check for instanceof Throwable and HttpException. The static fields of App, such as
 * appName, requestRetried and firestoreFallback, are shared between the repository and the tests.
 * tearDown restores appName and calls TestBackend.freshStart so that one test's changes do not
 * reach the next.
 */
package com.valtavo.lib.data.repo;

import static com.valtavo.lib.TestBackend.await;
import static com.valtavo.lib.TestBackend.requests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.valtavo.lib.App;
import com.valtavo.lib.TestBackend;
import com.valtavo.lib.data.api.ApiMainService;
import com.valtavo.lib.data.pojo.AdSettings;
import com.valtavo.lib.data.pojo.CodeActivationResponse;
import com.valtavo.lib.data.pojo.FaqQuestion;
import com.valtavo.lib.data.pojo.HistoryItem;
import com.valtavo.lib.data.pojo.Server;
import com.valtavo.lib.pem.PemHeader;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.ResponseBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/** The jobs of the data layer, each through the app's RepositoryImpl against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RepositoryJobsTest {
    static {
        // A static block runs once, when the class loads, so the backend is started before setUp
        // first asks it for a repository.
        TestBackend.start();
    }

    /**
     * A new repository is made for each test. The tests read its package-visible fields
     * (settingPreferences, vpnDao, okHttpClient, preferences) directly, since they share its
     * package.
     */
    private RepositoryImpl repo;

    @Before
    public void setUp() {
        repo = TestBackend.repository();
    }

    @After
    public void tearDown() {
        // settingsAreFetched... sets appName to "unknown". Request paths are built from it, as in
        // "GET /r1/unknown-settings", so it has to be put back for the tests that follow.
        App.appName = "valtavo";
        TestBackend.freshStart();
    }

    /**
     * Turns a server list into "ip types" strings so that a whole list can be compared in one
     * assertEquals. It takes an Object because await returns one, and the cast assumes a
     * List<Server>.
     */
    private static List<String> ips(Object servers) {
        List<String> ips = new ArrayList<>();
        for (Server server : (List<Server>) servers) {
            // getTypes prints as comma-joined types, for example "openvpn,ss" for a server in two
            // groups.
            ips.add(server.getIp() + " " + server.getTypes());
        }
        return ips;
    }

    private List<Server> servers() {
        // blockingFirst takes the first list the Observable emits, which is the list for the
        // protocol currently stored in settingPreferences.
        return (List<Server>) await(() -> repo.fetchFirestoreSettings(false).blockingFirst());
    }

    @Test
    public void serverListIsLoadedAndStoredPerProtocolGroup() {
        // With the protocol left at its starting value, the list holds the three openvpn servers.
        assertEquals(Arrays.asList("127.0.0.2 openvpn", "127.0.0.3 openvpn", "127.0.0.4 openvpn"), ips(servers()));
        repo.settingPreferences.setProtocol(1);
        List<Server> ss = servers();
        assertEquals(Arrays.asList("127.0.0.2 openvpn,ss", "127.0.0.5 ss"), ips(ss));
        assertEquals(1, ss.get(1).getPositionSS());
    }

    @Test
    public void serverConfigIsTheConfigOfTheNamedServerAndAFailureIsRetriedOnce() {
        // Protocol 2 gives WireGuard configs. The config returned is the text for the named ip,
        // with its Endpoint on 127.0.0.6.
        repo.settingPreferences.setProtocol(2);
        assertEquals("[Interface]\nAddress = 10.8.0.2/32\n[Peer]\nEndpoint = 127.0.0.6:51820\nAllowedIPs = 0.0.0.0/0\n",
                await(repo.fetchServerConfig(0, "127.0.0.6")::blockingGet));
        // Settings are refreshed before the baseline is taken, so the count below covers only
        // config requests.
        await(() -> repo.refreshSettingsCompletable().blockingGet());
        int before = Collections.frequency(requests(), "POST /api/valtavo-wg_server");
        assertEquals(404, ((HttpException) await(repo.fetchServerConfig(0, "127.0.0.99")::blockingGet)).code());
        // before + 2 means the failed request plus exactly one retry. A third request would mean
        // the retry is not capped at one.
        assertEquals(before + 2, Collections.frequency(requests(), "POST /api/valtavo-wg_server"));
    }

    @Test
    public void settingsAreFetchedCachedAndAnHttpErrorSwitchesTheBuiltApiNotARebuiltOne() {
        // The first fetch goes to the network and returns the settings, whose WireGuard start
        // server is 127.0.0.6.
        assertEquals("127.0.0.6", ((AdSettings) await(repo.fetchSettings()::blockingGet)).getWgStartProServer());
        await(() -> repo.refreshSettingsCompletable().blockingGet());
        assertEquals("127.0.0.5", repo.settingPreferences.getSettings().getSsStartProServer());
        int before = requests().size();
        assertTrue(await(repo.getCachedSettings()::blockingGet) instanceof AdSettings);
        // The request count is unchanged, so getCachedSettings was answered from the settings that
        // the refresh just stored.
        assertEquals(before, requests().size());

        // The active URL moves to mirror r1 and appName to "unknown". The settings path is built
        // from both, as the final assertion shows.
        repo.setApiUrl(TestBackend.mirror("r1"));
        App.appName = "unknown";
        assertEquals("127.0.0.5", ((AdSettings) await(repo.fetchSettings()::blockingGet)).getSsStartProServer());
        // key_fc is set by this fetch, and its result still carries the settings.
        assertTrue(repo.settingPreferences.prefs.getBoolean("key_fc", false));
        await(repo.fetchSettings()::blockingGet);
        // The next fetch still uses the r1 URL and the "unknown" name, so the error left the URL
        // set through setApiUrl in use.
        assertEquals("GET /r1/unknown-settings", requests().get(requests().size() - 1));
    }

    @Test
    public void failedRequestIsRetriedOnceThenTheNextReserveUrlTakesOver() {
        // Nothing answers on this address in these tests, so every request to it fails with a
        // connection error.
        String dead = "http://127.0.0.1:9/api/";
        // The reserve list is saved as JSON in order: the failing URL first, then mirror r1.
        repo.saveReserveUrls("{\"urls\":[\"" + dead + "\",\"" + TestBackend.mirror("r1") + "\"]}");
        repo.setApiUrl(dead);
        // The first failure is retried once on the same URL, which sets App.requestRetried, and
        // the call still fails.
        assertTrue(await(repo.fetchEmergencyConfig()::blockingGet) instanceof Throwable);
        assertTrue(App.requestRetried);
        // The second failure goes to rotation, and the next reserve URL becomes active.
        assertTrue(await(repo.fetchEmergencyConfig()::blockingGet) instanceof Throwable);
        assertEquals(TestBackend.mirror("r1"), repo.getActiveUrl());
        assertTrue(((String) await(repo.fetchEmergencyConfig()::blockingGet)).contains("remote 127.0.0.7 443"));
        // The emergency config path is appended to the r1 base with no app name.
        assertEquals("GET /r1/emergency_config", requests().get(requests().size() - 1));
    }

    @Test
    public void everyCodeIsRefusedAndClearedButAnAcceptedActivationIsStored() {
        // The backend answers this activation with HTTP 500, and await hands back the
        // HttpException.
        Throwable error = (Throwable) await(repo.activateCode("VT7Q2M")::blockingGet);
        // onActivationFailed writes an empty string into key_code and key_app_id. It does not
        // remove them, since the null default would otherwise come back.
        repo.onActivationFailed("VT7Q2M", error);
        assertEquals(500, ((HttpException) error).code());
        assertEquals("", repo.settingPreferences.prefs.getString("key_code", null));
        assertEquals("", repo.settingPreferences.prefs.getString("key_app_id", null));
        // Status 0 is the free state that a refused code leaves.
        assertEquals(0, repo.getSubscriptionStatus());

        // Behind the check: the answer an accepted code would give, built here.
        repo.saveActivation("VT7Q2M", new Gson().fromJson("{\"appId\":\"valtavo-app-7\",\"activeSeconds\":2592000}",
                CodeActivationResponse.class));
        // saveActivation stores the appId and the code under key_app_id and key_code.
        assertEquals("valtavo-app-7", repo.settingPreferences.prefs.getString("key_app_id", ""));
        assertEquals("VT7Q2M", repo.settingPreferences.prefs.getString("key_code", ""));
        // key_ex_time holds an absolute time in ms. Subtracting now leaves the remaining lifetime.
        long expiry = repo.settingPreferences.prefs.getLong("key_ex_time", 0L) - System.currentTimeMillis();
        // 2592000 s times 1000 is 2592000000 ms. The lower bound leaves up to 10 s between the
        // save and this check.
        assertTrue(expiry > 2591990000L && expiry <= 2592000000L);
        // Status 1 follows from an expiry that is still in the future.
        assertEquals(1, repo.getSubscriptionStatus());
    }

    @Test
    public void faqInAnUnknownLanguageIsRetriedOnceInEnglish() {
        // "FR" is sent lowercased, as /faq/fr. The English question in the result shows that the
        // call was retried in English.
        List<FaqQuestion> faq = (List<FaqQuestion>) await(repo.getFaq("FR")::blockingGet);
        assertEquals("How do I connect?", faq.get(0).getQuestion());
        assertTrue(requests().contains("GET /api/valtavo/faq/fr"));
    }

    @Test
    public void emergencyConfigIsFetchedSavedAndRead() {
        String config = (String) await(repo.fetchEmergencyConfig()::blockingGet);
        // The fetched text is saved as it came, and getEmergencyConfig returns it unchanged.
        repo.saveEmergencyConfig(config);
        assertEquals("client\ndev tun\nproto tcp\nremote 127.0.0.7 443\n", repo.getEmergencyConfig());
    }

    @Test
    public void connectionErrorIsReportedOnlyThroughAMainApiOutsideFallback() throws Exception {
        // The repository has no main API yet, so the call fails without a request and its message
        // ends in "No API service".
        assertTrue(((Throwable) await(repo.sendConnectionError("a", "b")::blockingGet)).getMessage().endsWith("No API service"));
        // The main API is built on the backend's base URL with the repository's own OkHttp client.
        // The RxJava2 adapter lets the service return Singles.
        repo.setMainApi(new Retrofit.Builder().baseUrl(TestBackend.start()).client(repo.okHttpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build().create(ApiMainService.class));
        ResponseBody body = (ResponseBody) await(repo.sendConnectionError("127.0.0.3", "timeout")::blockingGet);
        // The response body is JSON whose name is the server ip and whose message is the error
        // text that was passed in.
        assertEquals("{\"name\":\"127.0.0.3\",\"message\":\"timeout\"}", body.string());
        // Once firestoreFallback is set, the same call fails with IllegalStateException even
        // though a main API exists.
        App.firestoreFallback = true;
        assertTrue(await(repo.sendConnectionError("127.0.0.3", "timeout")::blockingGet) instanceof IllegalStateException);
    }

    @Test
    public void purchaseCheckIsRetriedOnceButA403IsNot() {
        int before = requests().size();
        // A null token gets a 400, which is retried once, so two requests are made.
        assertEquals(400, ((HttpException) await(repo.verifyPurchase("monthly", "com.valtavo.lib", null)::blockingGet)).code());
        assertEquals(before + 2, requests().size());
        // The first call set the flag, so it is cleared to see whether the 403 sets it again.
        App.requestRetried = false;
        assertEquals(403, ((HttpException) await(repo.verifyPurchase("monthly", "com.valtavo.lib", "t1")::blockingGet)).code());
        assertEquals(before + 3, requests().size());
        // Only one more request was made, and the flag stayed false, so a 403 is not retried.
        assertFalse(App.requestRetried);
    }

    @Test
    public void historyIsStoredAndPingAndSignalAreSavedPerServer() {
        Server server = servers().get(1);
        // processList emits TRUE once the history is written.
        assertEquals(Boolean.TRUE, await(repo.processList(Collections.singletonList(new HistoryItem(5L, server)))::blockingGet));
        HistoryItem item = ((List<HistoryItem>) await(repo.getLocalHistory()::blockingGet)).get(0);
        // The time 5 comes from the first argument of the HistoryItem constructor.
        assertEquals("127.0.0.3 Loopback B 5", item.ip + " " + item.name + " " + item.time);

        server.setPing(12.5f);
        server.setSignal(3);
        // saveItems writes asynchronously, so the check below polls vpnDao until the new ping
        // shows. The exact float compare holds because 12.5 is exact in binary.
        repo.saveItems(Collections.singletonList(server));
        Server stored = (Server) await(() -> {
            while (repo.vpnDao.getServer("127.0.0.3").getPing() != 12.5f) {
                Thread.sleep(10);
            }
            return repo.vpnDao.getServer("127.0.0.3");
        });
        assertEquals(3, stored.getSignal());
    }

    @Test
    public void warmUpReusesTheStoredPemOrFallsBackWithoutPlayServices() {
        // commit writes synchronously, so warmUp sees the encoded PEM under key_s.
        repo.settingPreferences.prefs.edit().putString("key_s", PemHeader.encode("", "token-1")).commit();
        await(() -> repo.warmUp(false).blockingGet());
        // warmUp(false) reads the stored PEM and leaves its token, "token-1", in App.emptyBytes.
        assertEquals("token-1", new String(App.emptyBytes, StandardCharsets.UTF_8));
        assertFalse(repo.settingPreferences.prefs.getBoolean("key_fc", false));
        // warmUp(true) takes the path that sets key_fc.
        await(() -> repo.warmUp(true).blockingGet());
        assertTrue(repo.settingPreferences.prefs.getBoolean("key_fc", false));
        // with the fallback flag set, warm-up completes without reading a stored PEM
        repo.settingPreferences.prefs.edit().putString("key_s", PemHeader.encode("", "token-2")).commit();
        await(() -> repo.warmUp(false).blockingGet());
        // emptyBytes still holds token-1, which shows that the newly stored token-2 was not read.
        assertEquals("token-1", new String(App.emptyBytes, StandardCharsets.UTF_8));
    }

    @Test
    public void firestoreFallbackServesSettingsServersConfigsAndRefusesCodesAndKeys() {
        // Both firestoreMode and App.firestoreFallback are switched on before the requests are
        // counted.
        TestBackend.firestoreMode(true);
        App.firestoreFallback = true;
        int before = requests().size();
        assertEquals("127.0.0.3", ((AdSettings) await(repo.fetchSettings()::blockingGet)).getStartProServer());
        assertEquals(3, servers().size());
        assertEquals("client\ndev tun\nproto udp\nremote 127.0.0.4 1194\n", await(repo.fetchServerConfig(1, "127.0.0.4")::blockingGet));
        assertTrue(await(repo.activateCode("VT7Q2M")::blockingGet) instanceof Throwable);
        repo.setActivationKey("FK-LOOPBACK-1");
        // In fallback, checkForcedKey answers FALSE for a set key.
        assertEquals(Boolean.FALSE, await(repo.checkForcedKey()::blockingGet));
        // No request reached the recorded HTTP list, so every answer above came through the
        // fallback.
        assertEquals(before, requests().size());
    }
}
