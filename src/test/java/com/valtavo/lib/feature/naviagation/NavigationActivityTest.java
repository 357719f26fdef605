/*
 * Robolectric tests drive NavigationActivity against the test backend, checking the fragments,
 * dialogs, toasts and stored preferences it ends up with. Each test builds the activity, idles the
 * main looper, then taps views or menu items. A static block starts the backend when the class
 * loads, @Before points each test's application at it, and @After clears the static reward fields
 * on App so one test's reward cannot leak into the next. Shared helpers step the drawer animation
 * by hand (settle), poll for asynchronous answers (waitFor) and walk the code-entry dialogs
 * (enterCode).
 */
package com.valtavo.lib.feature.naviagation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.DialogInterface;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.valtavo.lib.App;
import com.valtavo.lib.AppOpenManager;
import com.valtavo.lib.Preferences;
import com.valtavo.lib.SettingPreferences;
import com.valtavo.lib.R;
import com.valtavo.lib.TestBackend;
import com.valtavo.lib.dialog.CodeActivationDialog;
import com.valtavo.lib.dialog.CodeBuyGPDialog;
import com.valtavo.lib.feature.splash.SplashActivity;
import com.valtavo.lib.data.pojo.AdSettings;
import com.valtavo.lib.data.pojo.CodeActivationResponse;
import com.valtavo.lib.data.pojo.Server;
import com.valtavo.lib.data.pojo.Status;
import com.valtavo.lib.data.repo.RepositoryImpl;
import com.valtavo.lib.feature.dashboard.DashboardFragment;

import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.valtavo.lib.injection.NetworkModule;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class NavigationActivityTest {
    static {
        // Runs once when the class loads, so the backend is up before any @Before method or test.
        TestBackend.start();
    }

    @Before
    public void pointAtBackend() {
        // Robolectric builds a fresh application for every test, so the backend address has to be
        // set again before each one.
        TestBackend.pointApp(RuntimeEnvironment.getApplication());
    }

    @After
    public void resetRewardState() {
        // These App fields are static and outlive a test; earnedRewardOpensTheProServer sets
        // rewardedServerIp, so resetting all three here lets later tests start with no reward.
        App.rewardedServerIp = "";
        App.rewardUnlocked = false;
        App.selectedServer = null;
    }

    /** Robolectric draws no frames: the drawer's slide is stepped by hand. */
    private static void settle(NavigationActivity activity) {
        // 50 rounds of 20 ms advance the clock by 1 s in total. After each step, computeScroll
        // moves the drawer to where its scroller says it should be at that time.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            activity.drawer.computeScroll();
        }
    }

    /** Lets the main looper run until the backend's answer has been handled. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Allows up to 300 rounds with a real 50 ms sleep each, about 15 s. The sleep lets other
        // threads deliver the backend's answer, and idle runs whatever they posted to the main
        // looper.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Checked again after the loop, so running out of rounds fails the test instead of passing
        // silently.
        assertTrue(done.getAsBoolean());
    }

    /**
     * Builds a fresh activity and takes the user's path: the toolbar code item opens the buy
     * dialog, its "have code" button opens the entry dialog, and the code is typed and sent. It
     * returns without waiting, so callers poll for the outcome themselves.
     */
    private static NavigationActivity enterCode(String code) {
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_code, 0);
        // getLatestDialog returns the most recently shown dialog, so each lookup must come
        // straight after the click that shows it.
        Dialog buy = ShadowDialog.getLatestDialog();
        assertTrue(buy instanceof CodeBuyGPDialog);
        buy.findViewById(R.id.code_buy_have_code).performClick();
        Dialog entry = ShadowDialog.getLatestDialog();
        assertTrue(entry instanceof CodeActivationDialog);
        ((EditText) entry.findViewById(R.id.code_activation_input)).setText(code);
        entry.findViewById(R.id.code_activation_activate).performClick();
        return activity;
    }

    @Test
    public void acceptedCodeShowsTheResultAndTheProCountAndItsDismissalRestartsAtSplash() throws Exception {
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Behind the licence check: the app's own result handler gets the answer of an accepted code.
        new NavigationCallback(0, activity.presenter, "VT7Q2M").accept(new Gson().fromJson(
                "{\"appId\":\"valtavo-app-7\",\"activeSeconds\":60}", CodeActivationResponse.class));
        // The pro count is filled in asynchronously from the backend's server list. Waiting for
        // its expected value of 2 lets the main looper run the callback's follow-up work before
        // the result dialog is read.
        TextView count = activity.findViewById(R.id.pro_count_text);
        waitFor(() -> count.getText().toString().equals(activity.getString(R.string.pro_servers_count, 2)));
        Dialog result = ShadowDialog.getLatestDialog();
        // The dialog must show the appId taken from the response, formatted into the string
        // resource.
        assertEquals(activity.getString(R.string.code_activated_app_id, "valtavo-app-7"),
                ((TextView) result.findViewById(R.id.code_activated_app_id)).getText().toString());
        result.findViewById(R.id.code_activated_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Dismissing the result dialog restarts the app at SplashActivity and finishes this
        // activity.
        assertEquals(SplashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void everyCodeIsRefusedAndTheAccountStaysFree() throws Exception {
        NavigationActivity activity = enterCode("VT7Q2M");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // Formatting the error string with an empty argument yields its fixed prefix, so
        // startsWith matches whatever detail the app appends after it.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.code_activation_error, "")));
        // After a refusal the entry dialog is still the latest dialog, so it stays open for
        // another try, and status 0 below means the account is still free.
        assertTrue(ShadowDialog.getLatestDialog() instanceof CodeActivationDialog);
        assertEquals(0, new Preferences(activity).getSubscriptionStatus());
    }

    @Test
    public void firstTimeoutRetriesOnceThenTheErrorIsShown() throws Exception {
        // A copy-on-write list, because the accept thread adds sockets while the test thread reads
        // the size.
        List<Socket> accepted = new CopyOnWriteArrayList<>();
        // Port 0 picks any free port on loopback. The server accepts connections but never
        // answers, so each request from the app times out.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            // The loop ends when closing the socket at the end of the try makes accept throw.
            new Thread(() -> {
                try {
                    while (true) accepted.add(silent.accept());
                } catch (Exception closed) {
                }
            }).start();
            // the server list is stored, so that only the code goes to the silent server
            RepositoryImpl repo = TestBackend.repository();
            // await blocks until the fetch is done, so the list is stored before the base URL is
            // switched below.
            TestBackend.await(() -> repo.fetchFirestoreSettings(false).blockingFirst());
            NetworkModule.setBaseUrl(RuntimeEnvironment.getApplication(), "http://127.0.0.1:" + silent.getLocalPort() + "/api/");
            NavigationActivity activity = enterCode("VT7Q2M");
            // The retry toast must come first and the error toast after it, matching one retry
            // followed by failure.
            waitFor(() -> activity.getString(R.string.code_activation_retrying).equals(ShadowToast.getTextOfLatestToast()));
            waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.code_activation_error, "")));
            // Two connections are the first request plus its single retry; a third would mean a
            // second retry.
            assertEquals(2, accepted.size());
        } finally {
            // Runs even when an assertion fails, so later tests reach the test backend again and
            // no accepted socket stays open.
            NetworkModule.reset(RuntimeEnvironment.getApplication());
            for (Socket socket : accepted) socket.close();
        }
    }

    @Test
    public void tvFocusOpensTheDrawerAndFiresTheArmedClick() {
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Leaving the dashboard first means that ending on DashboardFragment can only come from
        // the armed menu click.
        activity.findViewById(R.id.menu_remove_ad).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.statusText.requestFocus(); // the window gave the left edge the first focus
        // Moving focus onto the drawer edge view is what opens the drawer.
        activity.findViewById(R.id.drawer_edge).requestFocus();
        settle(activity);
        assertTrue(activity.drawer.isOpen());
        // Focusing the dashboard item arms it, and focus leaving it fires its click.
        activity.findViewById(R.id.menu_dashboard).requestFocus();
        activity.statusText.requestFocus();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof DashboardFragment);
    }

    @Test
    public void theDrawerShowsTheProCountOfTheServerList() throws Exception {
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        TextView count = activity.findViewById(R.id.pro_count_text);
        // Expects 2, the number of pro servers in the backend's list.
        waitFor(() -> count.getText().toString().equals(activity.getString(R.string.pro_servers_count, 2)));
    }

    @Test
    public void backFromADrawerScreenReturnsToTheDashboardOneScreenAtATime() {
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Goes from the dashboard to remove-ad, then to speed test. Remove-ad locks the drawer
        // closed, so the unlocked mode checked below shows that leaving it undoes the lock.
        activity.findViewById(R.id.menu_remove_ad).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.menu_speed_test).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, activity.drawer.getDrawerLockMode(activity.findViewById(R.id.drawer_menu)));
        activity.findViewById(R.id.back_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> shown = activity.getSupportFragmentManager().getFragments();
        // Only one fragment remains after back, so the remove-ad screen was not left behind under
        // the dashboard.
        assertEquals(1, shown.size());
        assertTrue(shown.get(0) instanceof DashboardFragment);

        activity.findViewById(R.id.menu_diagnostics).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The first back from a drawer screen returns to the dashboard without finishing; the
        // second back, now on the dashboard, finishes the activity.
        activity.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof DashboardFragment);
        assertFalse(activity.isFinishing());
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** Whether the main screen's start shows the loaded app-open ad (the loaded one is then replaced). */
    private static boolean appOpenAdShown(String settings, int status) throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        new SettingPreferences(app, new Gson()).setAdSettings(new Gson().fromJson(settings, AdSettings.class));
        // Written straight to the key with commit, so the value is on disk before the activity
        // reads it.
        new Preferences(app).prefs.edit().putInt("key_subscription_status_new", status).commit();
        Field field = AppOpenManager.class.getDeclaredField("appOpenAd");
        // setAccessible lets the test read the field whatever its declared access.
        field.setAccessible(true);
        app.appOpenManager.loadAd();
        Object loaded = field.get(app.appOpenManager);
        Robolectric.buildActivity(NavigationActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return loaded != field.get(app.appOpenManager);
    }

    @Test
    public void theAppOpenAdIsShownOnlyToFreeUsersWhoseSettingsAskForIt() throws Exception {
        // The cases are strtAd 0 for a free user (not shown), strtAd 1 for a pro user (not shown)
        // and strtAd 1 for a free user (shown).
        assertFalse(appOpenAdShown("{\"strtAd\":0}", 0));
        assertFalse(appOpenAdShown("{\"strtAd\":1}", 1));
        assertTrue(appOpenAdShown("{\"strtAd\":1}", 0));
    }

    @Test
    public void faqFromTheDrawerListsTheQuestionsAndATapShowsAnAnswer() throws Exception {
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.menu_faq).performClick();
        // The list exists only after the FAQ fragment is shown and its questions have arrived, so
        // both the view and its adapter must be present.
        waitFor(() -> activity.findViewById(R.id.faq_list) != null && ((ListView) activity.findViewById(R.id.faq_list)).getAdapter() != null);
        ListView list = activity.findViewById(R.id.faq_list);
        assertEquals(2, list.getAdapter().getCount());
        // Passing null as convertView makes the adapter build a fresh row for position 1.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Why is a server locked?", ((TextView) row.findViewById(R.id.question_text)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.answer_text).getVisibility());
        row.performClick();
        // A new row is built after the click and shows the answer, so the expanded state is kept
        // by the adapter and not only by the old view.
        row = list.getAdapter().getView(1, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.answer_text).getVisibility());
        assertEquals("It is a Pro server.", ((TextView) row.findViewById(R.id.answer_text)).getText().toString());
    }

    @Test
    public void finishedConsentInitialisesTheAds() {
        // Cleared first, so a non-null value after setup proves this start created the rewarded
        // ad.
        App.rewardedAd2 = null;
        Robolectric.buildActivity(NavigationActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(App.rewardedAd2);
    }

    @Test
    public void removeAdsCloseAndBackReturnToTheDashboardAndUnlockTheDrawer() {
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View menu = activity.findViewById(R.id.drawer_menu);
        // Runs twice: once leaving through the close view, once through system back. Both must
        // bring back the dashboard and unlock the drawer.
        for (boolean close : new boolean[]{true, false}) {
            activity.findViewById(R.id.menu_remove_ad).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // While remove-ad is shown, the drawer is locked closed.
            assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, activity.drawer.getDrawerLockMode(menu));
            if (close) {
                activity.findViewById(R.id.back_view).performClick();
            } else {
                activity.getOnBackPressedDispatcher().onBackPressed();
            }
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof DashboardFragment);
            assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, activity.drawer.getDrawerLockMode(menu));
        }
    }

    @Test
    public void freshStartShowsTheDashboardAndTheDrawerOpensAndCloses() {
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof DashboardFragment);

        activity.findViewById(R.id.menu_button).performClick();
        // Each click is followed by settle, because the drawer only reaches open or closed once
        // its slide has been stepped through.
        settle(activity);
        assertTrue(activity.drawer.isOpen());
        activity.findViewById(R.id.menu_close).performClick();
        settle(activity);
        assertFalse(activity.drawer.isOpen());
    }

    @Test
    public void earnedRewardOpensTheProServer() {
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.settingPreferences.setAdSettings(new AdSettings());
        Server server = new Server();
        server.setIp("127.0.0.9");
        server.setName("Pro 9");
        // A PRO server is the kind the rewarded dialog unlocks.
        server.setStatus(Status.PRO);

        RewardedProServerDialog dialog = new RewardedProServerDialog(activity, server);
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // After the reward, the dashboard shows the server's name and App holds its IP. The status
        // still reads stop, and the day's reward counter stored under key_revard_this_day has gone
        // from 0 to 1.
        DashboardFragment shown = (DashboardFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertEquals("Pro 9", ((TextView) shown.getView().findViewById(R.id.selected_server_text)).getText().toString());
        assertEquals("127.0.0.9", App.rewardedServerIp);
        assertEquals(activity.getString(R.string.status_stop), ((TextView) activity.findViewById(R.id.status_text)).getText().toString());
        assertEquals(1L, activity.settingPreferences.prefs.getLong("key_revard_this_day", 0L));
    }
}
