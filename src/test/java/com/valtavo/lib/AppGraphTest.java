package com.valtavo.lib;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.valtavo.lib.data.repo.RepositoryImpl;
import com.valtavo.lib.feature.banner.BannerActivity;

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
}
