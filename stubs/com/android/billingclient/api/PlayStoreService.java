// Stand-in for the Google Play Store's billing service, which Play Billing talks to and which is
// absent here. It holds the store's product catalog for this app and the user's purchases, and it
// answers UNPAID: products come with prices, there are no purchases, and a purchase flow ends
// without payment. Only a test may set `paid` (from code in src/test); no app code touches it.
package com.android.billingclient.api;

import android.os.Handler;
import android.os.Looper;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Currency;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public final class PlayStoreService {

    /** Test switch: when true a purchase flow ends paid. Default false (unpaid). */
    public static volatile boolean paid = false;

    /** Test switch: when false the service cannot be reached and setup fails. */
    public static volatile boolean available = true;

    /** Test switch: when true the service never answers the connection. Default false. */
    public static volatile boolean silent = false;

    /**
     * Test switch: the user owned a subscription before. Play then offers no free trial, and
     * win-back offers are shown while nothing is active.
     */
    public static volatile boolean hadSubscription = false;

    /** The user's subscriptions, as the store keeps them. */
    static final List<Purchase> purchases = new ArrayList<>();

    /** The store catalog: subscription product id -> plan. */
    static final Map<String, Plan> catalog = new LinkedHashMap<>();

    static {
        catalog.put("pro_monthly", new Plan("monthly", "P1M", 4_990_000L)
                .trial("P7D"));
        catalog.put("pro_yearly", new Plan("yearly", "P1Y", 39_990_000L)
                .trial("P7D"));
        catalog.put("pro_monthly_winback", new Plan("monthly", "P1M", 4_990_000L)
                .winback("P1M", 2_490_000L, 3));
        catalog.put("pro_yearly_winback", new Plan("yearly", "P1Y", 39_990_000L)
                .winback("P1Y", 19_990_000L, 1));
        catalog.put("pro_six_months", new Plan("six-months", "P6M", 22_990_000L));
        catalog.put("pro_trial_monthly", new Plan("monthly", "P1M", 3_690_000L)
                .trial("P3D"));
    }

    private static final Handler main = new Handler(Looper.getMainLooper());

    private PlayStoreService() {
    }

    /** Back to a fresh install: unpaid, reachable, no purchase history. */
    public static synchronized void reset() {
        paid = false;
        available = true;
        silent = false;
        hadSubscription = false;
        purchases.clear();
    }

    static void post(Runnable r) {
        main.post(r);
    }

    static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    static synchronized boolean hasActive() {
        for (Purchase p : purchases) {
            if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !p.isSuspended()) {
                return true;
            }
        }
        return false;
    }

    static synchronized ProductDetails details(String productId, String type) {
        Plan plan = catalog.get(productId);
        if (plan == null || !BillingClient.ProductType.SUBS.equals(type)) {
            return null;
        }
        List<ProductDetails.SubscriptionOfferDetails> offers = new ArrayList<>();
        ProductDetails.PricingPhase base = phase(plan.period, plan.micros, 0, 1);
        offers.add(new ProductDetails.SubscriptionOfferDetails(productId, plan.basePlanId, null,
                Collections.<String>emptyList(), Collections.singletonList(base)));
        boolean trialEligible = !hadSubscription && purchases.isEmpty();
        if (plan.trialPeriod != null && trialEligible) {
            offers.add(new ProductDetails.SubscriptionOfferDetails(productId, plan.basePlanId,
                    "free-trial", Collections.singletonList("trial"),
                    Arrays.asList(phase(plan.trialPeriod, 0L, 1, 2), base)));
        }
        boolean lapsed = (hadSubscription || !purchases.isEmpty()) && !hasActive();
        if (plan.winbackPeriod != null && lapsed) {
            offers.add(new ProductDetails.SubscriptionOfferDetails(productId, plan.basePlanId,
                    "win-back", Collections.singletonList("winback"),
                    Arrays.asList(phase(plan.winbackPeriod, plan.winbackMicros, plan.winbackCycles, 2), base)));
        }
        return new ProductDetails(productId, type, offers);
    }

    private static ProductDetails.PricingPhase phase(String period, long micros, int cycles, int recurrence) {
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.getDefault());
        format.setCurrency(Currency.getInstance("USD"));
        String formatted = format.format(micros / 1_000_000.0);
        return new ProductDetails.PricingPhase(formatted, micros, "USD", period, cycles, recurrence);
    }

    /** Ends a purchase flow: unpaid unless a test set `paid`. */
    static synchronized BillingResult buy(ProductDetails product, String oldPurchaseToken, List<Purchase> out) {
        if (!paid) {
            return result(BillingClient.BillingResponseCode.USER_CANCELED, "Payment not completed");
        }
        if (oldPurchaseToken != null) {
            for (int i = purchases.size() - 1; i >= 0; i--) {
                if (oldPurchaseToken.equals(purchases.get(i).getPurchaseToken())) {
                    purchases.remove(i);
                }
            }
        }
        Purchase purchase = new Purchase(product.getProductId(), UUID.randomUUID().toString(),
                System.currentTimeMillis());
        purchases.add(purchase);
        hadSubscription = true;
        out.add(purchase);
        return result(BillingClient.BillingResponseCode.OK, "");
    }

    static synchronized List<Purchase> owned() {
        return new ArrayList<>(purchases);
    }

    static synchronized boolean acknowledge(String token) {
        for (Purchase p : purchases) {
            if (p.getPurchaseToken().equals(token)) {
                p.acknowledged = true;
                return true;
            }
        }
        return false;
    }

    static final class Plan {
        final String basePlanId;
        final String period;
        final long micros;
        String trialPeriod;
        String winbackPeriod;
        long winbackMicros;
        int winbackCycles;

        Plan(String basePlanId, String period, long micros) {
            this.basePlanId = basePlanId;
            this.period = period;
            this.micros = micros;
        }

        Plan trial(String period) {
            this.trialPeriod = period;
            return this;
        }

        Plan winback(String period, long micros, int cycles) {
            this.winbackPeriod = period;
            this.winbackMicros = micros;
            this.winbackCycles = cycles;
            return this;
        }
    }
}
