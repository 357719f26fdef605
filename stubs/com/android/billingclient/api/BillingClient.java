// Stand-in for Google Play Billing (com.android.billingclient:billing): BillingClient. It talks to
// PlayStoreService (the absent Play Store) and answers every call on the main thread, as the
// library does.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    private final PurchasesUpdatedListener listener;
    private volatile boolean ready;

    BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored here. The library's builder keeps it, and its build() throws when the
     * context is null.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        // When silent is set, the state listener is never called and isReady stays false.
        if (PlayStoreService.silent) {
            return;
        }
        final boolean reachable = PlayStoreService.available;
        PlayStoreService.post(() -> {
            ready = reachable;
            stateListener.onBillingSetupFinished(reachable
                    ? PlayStoreService.result(BillingResponseCode.OK, "")
                    : PlayStoreService.result(BillingResponseCode.BILLING_UNAVAILABLE, "Play Store is not available"));
        });
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener responseListener) {
        if (!ready) {
            PlayStoreService.post(() -> responseListener.onProductDetailsResponse(
                    PlayStoreService.result(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected"),
                    new QueryProductDetailsResult(new ArrayList<>(), new ArrayList<>())));
            return;
        }
        final List<ProductDetails> found = new ArrayList<>();
        final List<UnfetchedProduct> missing = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products) {
            ProductDetails details = PlayStoreService.details(product.productId, product.productType);
            if (details != null) {
                found.add(details);
            } else {
                missing.add(new UnfetchedProduct(product.productId));
            }
        }
        PlayStoreService.post(() -> responseListener.onProductDetailsResponse(
                PlayStoreService.result(BillingResponseCode.OK, ""),
                new QueryProductDetailsResult(found, missing)));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener responseListener) {
        final boolean connected = ready;
        final List<Purchase> owned = connected && ProductType.SUBS.equals(params.productType)
                ? PlayStoreService.owned() : new ArrayList<>();
        PlayStoreService.post(() -> responseListener.onQueryPurchasesResponse(connected
                ? PlayStoreService.result(BillingResponseCode.OK, "")
                : PlayStoreService.result(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected"), owned));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener responseListener) {
        final boolean done = ready && PlayStoreService.acknowledge(params.purchaseToken);
        PlayStoreService.post(() -> responseListener.onAcknowledgePurchaseResponse(done
                ? PlayStoreService.result(BillingResponseCode.OK, "")
                : PlayStoreService.result(BillingResponseCode.ITEM_NOT_OWNED, "Purchase not found")));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return PlayStoreService.result(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected");
        }
        if (params.productDetailsParams.isEmpty() || params.productDetailsParams.get(0).productDetails == null) {
            return PlayStoreService.result(BillingResponseCode.DEVELOPER_ERROR, "No product given");
        }
        ProductDetails product = params.productDetailsParams.get(0).productDetails;
        String oldToken = params.subscriptionUpdateParams == null ? null : params.subscriptionUpdateParams.oldPurchaseToken;
        final List<Purchase> bought = new ArrayList<>();
        final BillingResult outcome = PlayStoreService.buy(product, oldToken, bought);
        PlayStoreService.post(() -> listener.onPurchasesUpdated(outcome, bought.isEmpty() ? null : bought));
        return PlayStoreService.result(BillingResponseCode.OK, "");
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public Builder enableAutoServiceReconnection() {
            return this;
        }

        /**
         * This stub builds a client with a null listener and without enablePendingPurchases, where
         * the library's build() throws IllegalArgumentException.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public @interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
        int NETWORK_ERROR = 12;
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }
}
