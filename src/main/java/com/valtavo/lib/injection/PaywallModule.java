/*
 * Registers the two purchase activities and four purchase fragments for dagger.android injection,
 * and maps the paywall and remove-ads presenter interfaces to their implementations. The @Binds
 * methods create nothing themselves; Dagger builds the implementation wherever the interface is
 * injected.
 */
package com.valtavo.lib.injection;

import com.valtavo.lib.feature.banner.BannerActivity;
import com.valtavo.lib.feature.paywall.PaywallActivity;
import com.valtavo.lib.feature.paywall.PaywallFragment;
import com.valtavo.lib.feature.paywall.PaywallPresenter;
import com.valtavo.lib.feature.paywall.PaywallPresenterImpl;
import com.valtavo.lib.feature.paywall.ProManageFragment;
import com.valtavo.lib.feature.paywall.ProOffersFragment;
import com.valtavo.lib.feature.removead.RemoveAdFragment;
import com.valtavo.lib.feature.removead.RemoveAdPresenter;
import com.valtavo.lib.feature.removead.RemoveAdPresenterImpl;

import dagger.Binds;
import dagger.Module;
import dagger.android.ContributesAndroidInjector;

/** The purchase screens: paywall, pro offers and manage, remove-ads and the banner. */
@Module
public abstract class PaywallModule {
    @ContributesAndroidInjector
    abstract PaywallActivity paywallActivity();

    @ContributesAndroidInjector
    abstract BannerActivity bannerActivity();

    @ContributesAndroidInjector
    abstract PaywallFragment paywallFragment();

    @ContributesAndroidInjector
    abstract ProOffersFragment proOffersFragment();

    @ContributesAndroidInjector
    abstract ProManageFragment proManageFragment();

    @ContributesAndroidInjector
    abstract RemoveAdFragment removeAdFragment();

    /**
     * Each injection of PaywallPresenter yields whatever Dagger makes for PaywallPresenterImpl,
     * which is a new instance unless that class carries a scope.
     */
    @Binds
    abstract PaywallPresenter bindPaywallPresenter(PaywallPresenterImpl presenter);

    /**
     * RemoveAdPresenter follows the same pattern.
     */
    @Binds
    abstract RemoveAdPresenter bindRemoveAdPresenter(RemoveAdPresenterImpl presenter);
}
