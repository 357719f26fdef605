package com.valtavo.lib.feature.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.valtavo.lib.R;
import com.valtavo.lib.TestBackend;
import com.valtavo.lib.VpnStatusProvider;
import com.valtavo.lib.feature.naviagation.NavigationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static String text(NavigationActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void startServerConnectAndDisconnect() throws Exception {
        TestBackend.repository();
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        waitFor(() -> activity.findViewById(R.id.selected_server_text) != null
                && "Loopback A".equals(text(activity, R.id.selected_server_text)));

        activity.findViewById(R.id.connect_button).performClick();
        waitFor(() -> VpnStatusProvider.getState() == VpnStatusProvider.State.CONNECTED
                && activity.getString(R.string.vpn_status_connected).equals(text(activity, R.id.vpn_status_text)));
        assertTrue(TestBackend.requests().toString(), TestBackend.requests().stream().anyMatch(r -> r.contains("server")));

        activity.findViewById(R.id.connect_button).performClick();
        waitFor(() -> VpnStatusProvider.getState() == VpnStatusProvider.State.DISCONNECTED
                && activity.getString(R.string.dashboard_connect).equals(text(activity, R.id.connect_button)));
        assertEquals(activity.getString(R.string.vpn_status_disconnected), text(activity, R.id.vpn_status_text));
    }
}
