/*
 * Robolectric tests of the purchase screens (the paywall activity and its fragments, the remove-ad
 * fragment, and the banner opened from the navigation drawer). Each test chooses the store's
 * answers by setting static PlayStoreService flags: available, paid and hadSubscription. Before
 * each test freshStore runs, since those flags are set per test. Screens are opened as the app
 * opens them, the main looper is idled so billing results are routed, and the tests check shown
 * prices, the fragment routing picked, toasts and the stored subscription status.
 */
package com.valtavo.lib.feature.paywall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.billingclient.api.PlayStoreService;
import com.services.BillingClientHelper;
import com.valtavo.lib.R;
import com.valtavo.lib.TestBackend;
import com.valtavo.lib.feature.banner.BannerActivity;
import com.valtavo.lib.feature.naviagation.NavigationActivity;
import com.valtavo.lib.feature.removead.RemoveAdFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs of issue 8 on the screens as the app opens them, against the unpaid billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseScreensTest {

    @Before
    public void freshStore() throws Exception {
        // Every test starts from freshStore, because the tests below change static
        // PlayStoreService flags.
        TestBackend.freshStore();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles after setup, so the status query's result has already been routed to a fragment when
     * the test looks.
     */
    private static PaywallActivity openPaywall() {
        PaywallActivity activity = Robolectric.buildActivity(PaywallActivity.class).setup().get();
        idle();
        return activity;
    }

    /**
     * The fragment in paywallContainer is whichever one routing chose for the current status.
     */
    private static Fragment shown(PaywallActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.paywallContainer);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void pricesComeFromTheStoreWithPerMonthAndSavings() {
        PaywallActivity activity = openPaywall();
        assertTrue(shown(activity) instanceof PaywallFragment);
        assertEquals("$39.99", text(activity, R.id.yearPrice));
        assertEquals("$4.99", text(activity, R.id.monthPrice));
        // The per-month note is the yearly price over 12: 39.99 / 12 = 3.3325, shown as $3.33.
        assertEquals("$3.33 a month, billed yearly", text(activity, R.id.yearPriceNote));
        // The saving compares a year of monthly payments with the yearly price: 4.99 × 12 = 59.88,
        // and 1 − 39.99 / 59.88 ≈ 0.332, shown as 33%.
        assertEquals("Save 33%", text(activity, R.id.savingsTitle));
        assertEquals("7 days free", text(activity, R.id.trialBadge));
    }

    @Test
    public void fallbackPricesShowWhenTheStoreCannotBeReached() {
        // With the store unreachable the same prices must still appear, so the fallback values
        // equal the store's.
        PlayStoreService.available = false;
        PaywallActivity activity = openPaywall();
        assertEquals("$39.99", text(activity, R.id.yearPrice));
        assertEquals("$4.99", text(activity, R.id.monthPrice));
    }

    @Test
    public void routesByStatusAndReroutesWhenItChanges() {
        PaywallActivity activity = openPaywall();
        assertEquals(SubscriptionKind.NEW, BillingClientHelper.Companion.getInstance(activity).getCurrentStatus().getKind());
        assertTrue(shown(activity) instanceof PaywallFragment);

        // From here the store reports a paid purchase. The CTA buy then moves the status to
        // ACTIVE, routing switches to ProManageFragment, and the repository stores 1.
        PlayStoreService.paid = true;
        activity.findViewById(R.id.ctaButton).performClick();
        idle();
        assertEquals(SubscriptionKind.ACTIVE, BillingClientHelper.Companion.getInstance(activity).getCurrentStatus().getKind());
        assertTrue(shown(activity) instanceof ProManageFragment);
        assertEquals(1, activity.repository.getSubscriptionStatus());
    }

    @Test
    public void lapsedUserGetsTheWinbackOfferThenFullPricesOnceUsed() {
        // A past subscription makes the status LAPSED, which routes to the offers screen with the
        // winback badge.
        PlayStoreService.hadSubscription = true;
        PaywallActivity activity = openPaywall();
        assertEquals(SubscriptionKind.LAPSED, BillingClientHelper.Companion.getInstance(activity).getCurrentStatus().getKind());
        assertTrue(shown(activity) instanceof ProOffersFragment);
        assertEquals("-50%", text(activity, R.id.offerYearBadge));

        // Marking the winback offer as used now, then routing again, makes the offers screen fall
        // back to full plans.
        new WinbackStore(activity).getPrefs().edit().putLong("winbackUsedAt", System.currentTimeMillis()).apply();
        activity.routeToPaywall();
        assertEquals("Choose your PRO plan", text(activity, R.id.offersTitle));
    }

    @Test
    public void buyingEndsUnpaidAndNothingUnlocks() {
        PaywallActivity activity = openPaywall();
        activity.findViewById(R.id.monthOption).performClick();
        // With the store unpaid, the purchase ends as canceled: status 0 and the paywall stays.
        activity.findViewById(R.id.ctaButton).performClick();
        idle();
        assertEquals("Purchase canceled!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, activity.repository.getSubscriptionStatus());
        assertTrue(shown(activity) instanceof PaywallFragment);
    }

    @Test
    public void removeAdScreenShowsPlansBuysAndStopsAProUser() {
        PaywallActivity activity = openPaywall();
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.paywallContainer, new RemoveAdFragment()).commitNow();
        idle();
        assertEquals("$4.99 /month", text(activity, R.id.txt_btn_monthly));
        assertEquals("$39.99 /year", text(activity, R.id.txt_btn_yearly));

        activity.findViewById(R.id.btn_yearly).performClick();
        idle();
        assertEquals("Purchase canceled!", ShadowToast.getTextOfLatestToast());

        // With status 1 the monthly button answers with a toast, and its check ends before a
        // purchase.
        activity.repository.setSubscriptionStatus(1);
        activity.findViewById(R.id.btn_monthly).performClick();
        assertEquals("You are already PRO", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.back_view).performClick();
    }

    @Test
    public void bannerFromTheDrawerShowsTheProCountBuysOpensTermsAndCloses() throws Exception {
        NavigationActivity main = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        idle();
        main.findViewById(R.id.menu_pro_servers).performClick();
        // The drawer item only records an intent; the banner is built from that intent.
        BannerActivity banner = Robolectric.buildActivity(BannerActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Polls for up to 300 rounds of 10 ms, about 3 s, until the count of 2 pro servers from
        // the backend appears.
        for (int i = 0; i < 300 && !text(banner, R.id.infoText).equals("Unlock 2 PRO servers"); i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals("Unlock 2 PRO servers", text(banner, R.id.infoText));
        assertEquals("$39.99", text(banner, R.id.appNameView));

        banner.findViewById(R.id.buttonBuyPro).performClick();
        idle();
        assertEquals("Purchase canceled!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, banner.repository.getSubscriptionStatus());

        // For a PRO user the buy button shows update_play_msg.
        banner.repository.setSubscriptionStatus(1);
        banner.findViewById(R.id.buttonBuyPro).performClick();
        assertEquals(banner.getString(R.string.update_play_msg), ShadowToast.getTextOfLatestToast());

        banner.findViewById(R.id.linkView).performClick();
        // The terms link starts a view of the terms URL from resources.
        Intent terms = shadowOf(banner).getNextStartedActivity();
        assertEquals(banner.getString(R.string.terms_and_conditions_url), terms.getDataString());

        banner.findViewById(R.id.buttonClose).performClick();
        assertTrue(banner.isFinishing());
    }
}
