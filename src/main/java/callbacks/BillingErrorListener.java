package callbacks;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.services.BillingClientHelper;
import com.valtavo.lib.App;
import com.valtavo.lib.data.repo.Repository;
import com.valtavo.lib.feature.banner.BannerActivity;
import com.valtavo.lib.feature.removead.RemoveAdFragment;
import com.valtavo.lib.feature.splash.SplashActivity;

import app.task.DispatchRunnable;
import kotlin.Triple;

/**
 * Pro state for a purchase screen (kind 0: banner, kind 1: remove-ads). When the user has just
 * become PRO, the state is stored and the app starts again from the splash screen.
 */
public final class BillingErrorListener implements BillingClientHelper.ProListener {
    public final Object target;
    public final int kind;

    public BillingErrorListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onProStateChanged(boolean proLoaded, Triple proInfo, Throwable error) {
        if (!proLoaded) {
            return;
        }
        Repository repository = kind == 0
                ? ((BannerActivity) target).repository
                : ((RemoveAdFragment) target).getRepository();
        if (repository == null || repository.getSubscriptionStatus() != 0) {
            return;
        }
        repository.setSubscriptionStatus(1);
        Intent restart = new Intent(App.instance, SplashActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        new Handler(Looper.getMainLooper()).post(new DispatchRunnable(kind == 0 ? 22 : 27, target, restart));
    }
}
