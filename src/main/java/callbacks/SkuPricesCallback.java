package callbacks;

import android.os.Handler;
import android.os.Looper;

import com.services.BillingClientHelper;
import com.valtavo.lib.App;
import com.valtavo.lib.R;
import com.valtavo.lib.feature.banner.BannerActivity;
import com.valtavo.lib.feature.removead.RemoveAdFragment;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Store prices for a purchase screen. Kind 0: the banner shows the price of its product; kind 1:
 * the remove-ads screen takes the labels and amounts and refreshes its plans.
 */
public final class SkuPricesCallback implements BillingClientHelper.SkuDetailsListener {
    public final Object target;
    public final int kind;

    public SkuPricesCallback(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onSkuDetailsLoaded(LinkedHashMap<String, String> skuDetails, LinkedHashMap<String, Long> securityCode) {
        final HashMap<String, String> labels = new HashMap<>(skuDetails);
        final HashMap<String, Long> amounts = new HashMap<>(securityCode);
        if (kind == 0) {
            final BannerActivity banner = (BannerActivity) target;
            banner.runOnUiThread(() -> {
                App.priceText = labels.get(banner.getString(R.string.subscription_local_id));
                if (banner.appNameView != null) {
                    banner.appNameView.setText(App.priceText);
                }
                if (banner.versionView != null) {
                    banner.versionView.setText(String.format(banner.getString(R.string.version_text),
                            App.priceText + banner.getString(R.string.x_version)));
                }
            });
            return;
        }
        final RemoveAdFragment fragment = (RemoveAdFragment) target;
        new Handler(Looper.getMainLooper()).post(() -> {
            fragment.setPrices(labels);
            fragment.setPriceAmounts(amounts);
            fragment.updatePrices();
        });
    }
}
