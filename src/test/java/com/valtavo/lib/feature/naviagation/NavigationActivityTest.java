package com.valtavo.lib.feature.naviagation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valtavo.lib.R;
import com.valtavo.lib.feature.dashboard.DashboardFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NavigationActivityTest {
    static void dbg(NavigationActivity a, String w) {
        try {
            java.lang.reflect.Field f = androidx.drawerlayout.widget.DrawerLayout.class.getDeclaredField("mFirstLayout");
            f.setAccessible(true);
            android.view.View d = a.findViewById(R.id.drawer_menu);
            Object lp = d.getLayoutParams();
            java.lang.reflect.Field o = lp.getClass().getDeclaredField("openState");
            o.setAccessible(true);
            System.out.println("DBG " + w + " first=" + f.get(a.drawer) + " openState=" + o.get(lp) + " focus=" + a.getCurrentFocus());
        } catch (Exception e) { throw new RuntimeException(e); }
    }

    @Test
    public void freshStartShowsTheDashboardAndTheDrawerOpensAndCloses() {
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof DashboardFragment);

        // no layout pass has run yet, so the drawer moves at once instead of animating
        activity.findViewById(R.id.menu_button).performClick();
        assertTrue(activity.drawer.isOpen());
        dbg(activity, "before close");
        activity.findViewById(R.id.menu_close).performClick();
        dbg(activity, "after close");
        assertFalse(activity.drawer.isOpen());
    }
}
