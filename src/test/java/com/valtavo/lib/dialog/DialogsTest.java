/*
 * Drives the app's dialogs on a live AppCompatActivity and checks what each click leaves behind:
 * whether the dialog is showing, which intent was started next, and what was written to
 * SettingPreferences. JUnit builds a new instance for each test method, so the activity and the
 * settings fields are new each time. Dialog fragments are shown through the fragment manager, and
 * the main looper is idled before their views are read.
 */
package com.valtavo.lib.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.valtavo.lib.R;
import com.valtavo.lib.SettingPreferences;
import com.valtavo.lib.feature.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /**
     * setup() takes the activity through its lifecycle to the resumed state, so dialogs and
     * fragments can attach to it.
     */
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    /**
     * The settings are backed by the Robolectric application, and a Gson instance is passed to
     * SettingPreferences.
     */
    private final SettingPreferences settings = new SettingPreferences(RuntimeEnvironment.getApplication(), new Gson());

    @Test
    public void rateUsStoresTheChoices() {
        RateUsDialog later = new RateUsDialog(activity, settings);
        later.show();
        // The rate button stays disabled until a star is chosen.
        assertFalse(later.findViewById(R.id.rate_us_rate).isEnabled());
        later.findViewById(R.id.rate_us_star_2).performClick();
        // The second star sets rating to 2 and enables the rate button.
        assertEquals(2, later.rating);
        assertTrue(later.findViewById(R.id.rate_us_rate).isEnabled());
        later.findViewById(R.id.rate_us_later).performClick();
        assertFalse(later.isShowing());
        // "Later" closes the dialog and stores a remind time above zero.
        assertTrue(settings.prefs.getLong("key_rate_us_remind_at", 0L) > 0L);

        RateUsDialog never = new RateUsDialog(activity, settings);
        never.show();
        never.findViewById(R.id.rate_us_never).performClick();
        // "Never" sets key_rate_us_never.
        assertTrue(settings.prefs.getBoolean("key_rate_us_never", false));
    }

    @Test
    public void rateSendsHighRatingsToTheStoreAndThanksForLowOnes() {
        RateUsDialog high = new RateUsDialog(activity, settings);
        high.show();
        high.findViewById(R.id.rate_us_star_5).performClick();
        high.findViewById(R.id.rate_us_rate).performClick();
        // A 5-star rating starts a market URI for this package.
        assertEquals("market://details?id=" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());

        RateUsDialog low = new RateUsDialog(activity, settings);
        low.show();
        low.findViewById(R.id.rate_us_star_3).performClick();
        low.findViewById(R.id.rate_us_rate).performClick();
        // A 3-star rating opens RateUsResultDialog instead of the store.
        assertTrue(ShadowDialog.getLatestDialog() instanceof RateUsResultDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // A low rating also sets the never flag, so the request is not shown again.
        assertTrue(settings.prefs.getBoolean("key_rate_us_never", false));
    }

    @Test
    public void appErrorShowsItsCodeAndRestarts() {
        boolean[] restarted = {false};
        ErrorAppDialog dialog = new ErrorAppDialog(activity, settings);
        // The code set here is shown inside the message text.
        dialog.setErrorCode(1009);
        dialog.setRestartListener(() -> restarted[0] = true);
        dialog.show();
        assertTrue(((TextView) dialog.findViewById(R.id.error_app_message)).getText().toString().contains("1009"));
        dialog.findViewById(R.id.error_app_restart).performClick();
        assertTrue(restarted[0]);
        // Restart calls the listener and closes the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void unableToConnectTogglesItsInfoAndGoesBackToSplash() {
        UnableToConnectServiceDialog dialog = new UnableToConnectServiceDialog();
        dialog.show(activity.getSupportFragmentManager(), "unable");
        // show commits a fragment transaction. Idling the looper runs it, so requireView has a
        // view to return.
        shadowOf(Looper.getMainLooper()).idle();
        View panel = dialog.requireView().findViewById(R.id.unable_info_panel);
        dialog.requireView().findViewById(R.id.unable_info_toggle).performClick();
        // One toggle click makes the info panel visible.
        assertEquals(View.VISIBLE, panel.getVisibility());
        dialog.requireView().findViewById(R.id.unable_close_to_splash).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        // Closing to splash starts SplashActivity and finishes the host.
        assertTrue(activity.isFinishing());
    }

    /** A host whose finish fails, so that a restart goes no further than opening the splash screen. */
    public static class KeptAliveActivity extends AppCompatActivity {
        @Override
        public void finish() {
            // Throwing here makes any call to finish on this host fail.
            throw new IllegalStateException("kept alive");
        }
    }

    @Test
    public void unableToConnectRestartOpensSplashInAFreshTask() {
        // The host's finish fails, which limits the restart to starting the splash screen.
        AppCompatActivity host = Robolectric.buildActivity(KeptAliveActivity.class).setup().get();
        UnableToConnectServiceDialog dialog = new UnableToConnectServiceDialog();
        dialog.show(host.getSupportFragmentManager(), "unable");
        shadowOf(Looper.getMainLooper()).idle();
        dialog.requireView().findViewById(R.id.unable_restart_app).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        // The flags have to equal NEW_TASK plus CLEAR_TASK exactly, with no other flag.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        // The dialog is removed even though the host's finish threw.
        assertFalse(dialog.isAdded());
    }
}
