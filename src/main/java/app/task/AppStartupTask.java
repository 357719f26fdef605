package app.task;

import android.content.Context;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.integrity.IntegrityManagerFactory;
import com.google.android.play.core.integrity.IntegrityTokenRequest;
import com.google.firebase.FirebaseException;
import com.google.firebase.appcheck.internal.DefaultAppCheckTokenResult;
import com.google.firebase.appcheck.internal.DefaultFirebaseAppCheck;
import com.valtavo.lib.App;
import com.valtavo.lib.SettingPreferences;
import com.valtavo.lib.data.pojo.AdSettings;
import com.valtavo.lib.data.repo.Repository;
import com.valtavo.lib.data.repo.RepositoryImpl;
import com.valtavo.lib.feature.dashboard.DashboardPresenterImpl;
import com.valtavo.lib.feature.dashboard.DashboardView;
import com.valtavo.lib.injection.NetworkModule;
import com.valtavo.lib.pem.PemHeader;

import de.blinkt.openvpn.core.BuildConfig;

import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.functions.Consumer;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Random;

/**
 * The target is cast per interface: RepositoryImpl in subscribe, DashboardPresenterImpl in accept,
 * DefaultFirebaseAppCheck in then.
 */
public final class AppStartupTask implements CompletableOnSubscribe, Continuation, Consumer {
    public final Object target;
    public final boolean refresh;

    public AppStartupTask(Object target, boolean refresh) {
        this.target = target;
        this.refresh = refresh;
    }

    @Override
    public void subscribe(CompletableEmitter emitter) {
        RepositoryImpl repositoryImpl = (RepositoryImpl) this.target;
        Context context = repositoryImpl.context;
        SettingPreferences settingPreferences = repositoryImpl.settingPreferences;
        // "key_fc" is set after an HTTP error in RepositoryCallback and switches requests to the
        // BuildConfig.g base URL.
        if (settingPreferences.prefs.getBoolean("key_fc", false)) {
            NetworkModule.setBaseUrl(context, BuildConfig.g);
            emitter.onComplete();
            return;
        }
        // A stored PEM is reused unless a refresh is requested; an empty one always forces an
        // integrity token request.
        if (!this.refresh && !settingPreferences.getPem().isEmpty()) {
            App.emptyBytes = PemHeader.decode(settingPreferences.getPem()).getBytes(StandardCharsets.UTF_8);
            App.updateAvailable = false;
            emitter.onComplete();
        } else {
            // 32 random lowercase letters used as the integrity request nonce
            Random random = new SecureRandom();
            StringBuilder sb = new StringBuilder(32);
            for (int i = 0; i < 32; i++) {
                // nextFloat is in [0, 1), so the value spans [97, 123) and truncates to 'a'..'z';
                // e.g. 0.5 gives 110, 'n'.
                sb.append((char) (random.nextFloat() * 26 + 97));
            }
            // Completion and failure each get their own IntegrityTokenListener; cancellation goes
            // to a separate delegate.
            IntegrityManagerFactory.create(context)
                    .requestIntegrityToken(IntegrityTokenRequest.builder().setNonce(sb.toString()).build())
                    .addOnCompleteListener(new IntegrityTokenCallback(repositoryImpl, emitter))
                    .addOnFailureListener(new IntegrityTokenCallback(repositoryImpl, emitter))
                    .addOnCanceledListener(new TaggedDelegate(emitter, 0));
        }
    }

    @Override
    public void accept(Object obj) {
        boolean shouldSave;
        DashboardPresenterImpl dashboardPresenterImpl = (DashboardPresenterImpl) this.target;
        AdSettings adSettings = (AdSettings) obj;
        Repository repository = dashboardPresenterImpl.repository;
        try {
            App.settingsCached = true;
            // Settings are saved only if more than 60000 ms have passed since "key_last_update"
            // and nothing native is pending; a missing key reads as 0, so the first run saves.
            if (System.currentTimeMillis() - dashboardPresenterImpl.settings.prefs.getLong("key_last_update", 0) <= 60000 || App.connectionActive) {
                shouldSave = false;
            } else {
                shouldSave = true;
            }
            // The view is told before adSettings is replaced.
            if (dashboardPresenterImpl.isViewAttached()) {
                dashboardPresenterImpl.view.onSettingsLoaded();
            }
            dashboardPresenterImpl.adSettings = adSettings;
            if (shouldSave) {
                repository.saveAdSettings(dashboardPresenterImpl.adSettings);
                // rewardedShown follows getGoogle: it is set when the value is 1 and cleared, with
                // a client reset, when it is 0.
                if (dashboardPresenterImpl.adSettings.getGoogle() == 1 && !App.rewardedShown) {
                    App.rewardedShown = true;
                }
                if (dashboardPresenterImpl.adSettings.getGoogle() == 0 && App.rewardedShown) {
                    NetworkModule.reset(App.instance);
                    App.rewardedShown = false;
                }
            }
            if (!dashboardPresenterImpl.servers.isEmpty() && !App.connectionActive) {
                // A connected, selected server takes precedence over applying the current server.
                if (App.selectedServer != null && App.vpnConnected) {
                    dashboardPresenterImpl.selectServer(App.selectedServer);
                } else if (App.bannerEnabled) {
                    dashboardPresenterImpl.applyCurrentServer();
                }
            }
            // With refresh set, applyCurrentServer runs here as well, possibly a second time in
            // this call.
            if (!this.refresh) {
                return;
            }
            dashboardPresenterImpl.applyCurrentServer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Object then(Task task) {
        DefaultFirebaseAppCheck defaultFirebaseAppCheck = (DefaultFirebaseAppCheck) this.target;
        // A forced refresh skips the stored token even when d() is true.
        if (!this.refresh && defaultFirebaseAppCheck.d()) {
            DefaultAppCheckTokenResult result = DefaultAppCheckTokenResult.c(defaultFirebaseAppCheck.m);
            return Tasks.forResult(result);
        } else if (defaultFirebaseAppCheck.l == null) {
            FirebaseException firebaseException = new FirebaseException("No AppCheckProvider installed.");
            DefaultAppCheckTokenResult errorResult = new DefaultAppCheckTokenResult("eyJlcnJvciI6IlVOS05PV05fRVJST1IifQ==", Preconditions.checkNotNull(firebaseException));
            return Tasks.forResult(errorResult);
        } else {
            Task pending = defaultFirebaseAppCheck.n;
            // A new provider request starts only when none exists or the last finished or was
            // cancelled, so concurrent callers share the one in flight.
            if (pending == null || pending.isComplete() || defaultFirebaseAppCheck.n.isCanceled()) {
                defaultFirebaseAppCheck.n = defaultFirebaseAppCheck.l.a().onSuccessTask(defaultFirebaseAppCheck.g, new TaggedDelegate(defaultFirebaseAppCheck, 14));
            }
            return defaultFirebaseAppCheck.n.continueWithTask(defaultFirebaseAppCheck.h, new com.google.firebase.c_2(defaultFirebaseAppCheck, 4));
        }
    }
}
