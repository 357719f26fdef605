package com.valtavo.lib.feature.naviagation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.valtavo.lib.App;
import com.valtavo.lib.R;
import com.valtavo.lib.data.pojo.AdSettings;
import com.valtavo.lib.data.pojo.Server;
import com.valtavo.lib.data.pojo.Status;
import com.valtavo.lib.feature.dashboard.DashboardFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NavigationActivityTest {

    @After
    public void resetRewardState() {
        App.lastError = "";
        App.tvMode = false;
        App.selectedServer = null;
    }

    /** Robolectric draws no frames: the drawer's slide is stepped by hand. */
    private static void settle(NavigationActivity activity) {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            activity.drawer.computeScroll();
        }
    }

    @Test
    public void freshStartShowsTheDashboardAndTheDrawerOpensAndCloses() {
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof DashboardFragment);

        activity.findViewById(R.id.menu_button).performClick();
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
        server.setStatus(Status.PRO);

        NavigationActivity$4 dialog = new NavigationActivity$4(activity, server);
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        DashboardFragment shown = (DashboardFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertEquals("127.0.0.9", shown.getArguments().getString("argument_server_ip"));
        assertEquals("127.0.0.9", App.lastError);
        assertEquals(activity.getString(R.string.status_stop), ((TextView) activity.findViewById(R.id.status_text)).getText().toString());
        assertEquals(1L, activity.settingPreferences.prefs.getLong("key_revard_this_day", 0L));
    }
}
