/*
 * Shows an upsell screen with the app name, version and banner text, and handles close,
 * subscription purchase and terms-link clicks. attachBaseContext first picks the locale from a
 * stored English flag. onCreate then injects the repository, binds views, and registers two
 * listeners on the shared billing helper. It also starts an RxJava chain over repository settings
 * that works on the io scheduler and delivers on the main thread. onDestroy unregisters those
 * listeners and disposes that subscription.
 */
package com.valtavo.lib.feature.banner;

import app.task.TaggedDelegate;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;

import callbacks.BillingErrorListener;
import callbacks.SkuPricesCallback;

import com.google.gson.Gson;
import com.services.BillingClientHelper;
import com.valtavo.lib.App;
import com.valtavo.lib.Preferences;
import com.valtavo.lib.R;
import com.valtavo.lib.SettingPreferences;
import com.valtavo.lib.data.repo.Repository;
import com.valtavo.lib.util.LocaleHelper;
import com.valtavo.lib.util.ProServerCountStep;
import com.valtavo.lib.util.ViewUtils;

import dagger.android.AndroidInjection;

import io.reactivex.Flowable;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.operators.flowable.FlowableFilter;
import io.reactivex.internal.operators.flowable.FlowableInternalHelper;
import io.reactivex.internal.operators.flowable.FlowableMap;
import io.reactivex.internal.operators.flowable.FlowableObserveOn;
import io.reactivex.internal.operators.flowable.FlowableSubscribeOn;
import io.reactivex.internal.subscribers.LambdaSubscriber;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import javax.inject.Inject;

import me.drakeet.support.toast.ToastCompat;

public class BannerActivity extends AppCompatActivity implements
        View.OnClickListener {

    public static final int DEFAULT_MODE = 0;

    /**
     * Field-injected by AndroidInjection.inject in onCreate, so it is null before that call;
     * onClick and the settings chain both read it.
     */
    @Inject
    public Repository repository;
    public BillingClientHelper billingHelper;
    public TextView appNameView;
    public TextView versionView;
    public TextView infoView;
    public TextView linkView;
    /**
     * Holds the settings subscription so onDestroy can cancel it together with anything else added
     * here.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Kept as fields so onDestroy removes exactly the instances registered in onCreate.
     */
    public SkuPricesCallback billingListener;
    public BillingErrorListener billingObserver;

    @Override
    public final void attachBaseContext(Context newBase) {
        // Runs before onCreate, so preferences are built straight from newBase. Any exception
        // while building them or reading key_eng leaves english false and the incoming context
        // unchanged.
        boolean english = false;
        try {
            SettingPreferences prefs = new SettingPreferences(
                    newBase,
                    new Gson()
            );
            english = prefs.prefs.getBoolean("key_eng", false);
        } catch (Exception e) {
            // settings unreadable: keep the default locale
        }
        if (english) {
            // The context returned by setEnglishLocale becomes this activity's base, so later
            // resource lookups resolve through it.
            super.attachBaseContext(LocaleHelper.setEnglishLocale(newBase));
        } else {
            super.attachBaseContext(newBase);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.buttonClose) {
            finish();
            return;
        }

        if (id == R.id.buttonBuyPro) {
            // A status of 1 skips the purchase and shows update_play_msg instead. Every other
            // value, including 0, starts the purchase flow for subscription_local_id.
            int playState = repository.getSubscriptionStatus();
            if (playState != 1) {
                String productId = getResources()
                        .getString(R.string.subscription_local_id);
                billingHelper.purchase(productId, this, true);
            } else {
                // Android 7.1 (N_MR1) uses ToastCompat, and all other versions use the platform
                // Toast.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                    ToastCompat.makeText(
                            App.instance,
                            getString(R.string.update_play_msg), Toast.LENGTH_SHORT
                    ).show();
                } else {
                    Toast.makeText(App.instance,
                            getString(R.string.update_play_msg),
                            Toast.LENGTH_SHORT).show();
                }
            }
            return;
        }

        if (id == R.id.linkView) {
            Intent intent = new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(getString(R.string.terms_and_conditions_url))
            );
            // If no app can handle ACTION_VIEW, startActivity throws ActivityNotFoundException,
            // which is caught here and shown as a long toast instead.
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(
                        App.instance,
                        getString(R.string.vpn_will_update),
                        Toast.LENGTH_LONG
                ).show();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Injecting first means repository is set before any line below reads it.
        AndroidInjection.inject(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banner);

        infoView = (TextView) findViewById(R.id.infoText);
        linkView = (TextView) findViewById(R.id.linkView);
        appNameView = (TextView) findViewById(R.id.appNameView);
        versionView = (TextView) findViewById(R.id.versionText);

        // findViewById returns null when the id is absent from the layout, so these two views are
        // guarded. infoView and linkView are used without checks.
        if (appNameView != null) {
            appNameView.setText(App.priceText);
        }

        if (versionView != null) {
            // version_text is a format string filled with priceText followed by x_version.
            versionView.setText(
                    String.format(
                            getString(R.string.version_text),
                            App.priceText + getString(R.string.x_version)
                    )
            );
        }

        linkView.setMovementMethod(LinkMovementMethod.getInstance());
        ((ImageButton) findViewById(R.id.buttonClose)).setOnClickListener(new BannerClickListener(this, 3));
        ((FrameLayout) findViewById(R.id.buttonBuyPro)).setOnClickListener(new BannerClickListener(this, 3));

        billingListener = new SkuPricesCallback(this, 0);
        billingObserver = new BillingErrorListener(this, 0);
        billingHelper = BillingClientHelper.Companion.getInstance(this);
        billingHelper.addSkuDetailsListener(billingListener);
        billingHelper.addProListener(billingObserver);

        // True only when the stored subscription status is 0. This flag selects what
        // fetchFirestoreSettings loads.
        boolean freePro = new Preferences(this).getSubscriptionStatus() == 0;

        // The chain is built step by step: settings are flat-mapped, mapped and filtered through
        // ProServerCountStep codes 20, 21 and 22. The result is then subscribed on io and observed
        // on the main thread with the default buffer size.
        Flowable prodFlowable = repository
                .fetchFirestoreSettings(freePro)
                .flatMap(new ProServerCountStep(20));

        FlowableMap modeFlowable = new FlowableMap<>(prodFlowable, new ProServerCountStep(21));
        FlowableFilter filtered = new FlowableFilter<>(modeFlowable, new ProServerCountStep(22));

        Scheduler background = Schedulers.io();
        ObjectHelper.requireNonNull(background, "scheduler is null");
        FlowableSubscribeOn subscribed = new FlowableSubscribeOn<>(filtered, background, true);
        Scheduler mainThread = AndroidSchedulers.mainThread();
        int bufferSize = Flowable.bufferSize();
        ObjectHelper.verifyPositive(bufferSize, "bufferSize");
        // With delayError false, an error can reach the subscriber ahead of items still queued for
        // the main thread.
        Flowable core = RxJavaPlugins.onAssembly(new FlowableObserveOn<>(subscribed, mainThread, false, bufferSize));

        // LambdaSubscriber takes onNext, onError, onComplete and onSubscribe in that order. Items
        // go to TaggedDelegate code 7 and errors to ProServerCountStep code 23. Completion does
        // nothing, and RequestMax asks for an unbounded number of items.
        LambdaSubscriber subscriber = new LambdaSubscriber<>(new TaggedDelegate(this, 7), new ProServerCountStep(23), Functions.EMPTY_ACTION, FlowableInternalHelper.RequestMax.INSTANCE);
        core.subscribe(subscriber);

        // Adding the subscriber ties its lifetime to onDestroy's dispose.
        disposables.add(subscriber);

        SettingPreferences prefs = new SettingPreferences(this, new Gson());
        // banner_info is filled with the banner text stored in settings.
        infoView.setText(String.format(getString(R.string.banner_info), prefs.getBannerText()));

        int orientation = getResources().getConfiguration().orientation;
        View baner = findViewById(R.id.imageBanner);
        // In landscape the banner image is stretched to the full screen height. In portrait the
        // layout's own height stands.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE && baner != null) {
            int height = ViewUtils.getScreenHeight(this);
            baner.getLayoutParams().height = height;
        }

        // On Android 15 (VANILLA_ICE_CREAM) and later, content is laid out behind the system bars.
        // Window insets on the root content view are then handed to a TaggedDelegate holding
        // containerBanner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            View content = findViewById(android.R.id.content);
            View containerBanner = findViewById(R.id.containerBanner);
            ViewCompat.setOnApplyWindowInsetsListener(content, new TaggedDelegate(containerBanner, 6));
        }
    }

    @Override
    public final void onDestroy() {
        // Listeners are removed before super.onDestroy so the billing helper no longer holds them.
        // SKU listeners are taken out of its public list directly, while the pro listener goes
        // through removeProListener.
        if (billingHelper != null) {
            if (billingListener != null) {
                billingHelper.skuDetailsListeners.remove(billingListener);
            }
            if (billingObserver != null) {
                billingHelper.removeProListener(billingObserver);
            }
        }
        super.onDestroy();
        // Disposing cancels the settings chain so no result is delivered after destruction.
        if (disposables != null && !disposables.isDisposed()) {
            disposables.dispose();
        }
    }
}
