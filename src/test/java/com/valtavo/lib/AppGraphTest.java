/*
 * Robolectric checks of App startup: App.instance is the running application, the dependency graph
 * injects a RepositoryImpl into BannerActivity, and a stored theme is applied on the next
 * onCreate.
 */
package com.valtavo.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AppCompatDelegate;

import com.valtavo.lib.data.repo.RepositoryImpl;
import com.valtavo.lib.feature.banner.BannerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppGraphTest {

    @Test
    public void appBuildsItsGraphAndInjectsTheRepository() {
        assertSame(RuntimeEnvironment.getApplication(), App.instance);
        BannerActivity activity = Robolectric.buildActivity(BannerActivity.class).create().get();
        assertTrue(activity.repository instanceof RepositoryImpl);
    }

    /**
     * The default night mode is process-wide static state, so it is reset after each test to keep
     * the MODE_NIGHT_YES set below from reaching other tests.
     */
    @After
    public void followTheSystem() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    @Test
    public void theStoredThemeIsAppliedAtStart() {
        App app = (App) RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the value is stored before onCreate reads it; key_theme
        // 2 must give MODE_NIGHT_YES.
        app.getSharedPreferences("preference_setting", 0).edit().putInt("key_theme", 2).commit();
        app.onCreate(); // the next start of the app
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }
}
