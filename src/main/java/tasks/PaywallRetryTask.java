package tasks;

import com.services.BillingClientHelper;

import java.util.LinkedHashMap;

/**
 * Tasks BillingClientHelper posts when the store fails it. Kind 2: setup did not finish in time,
 * so fallback prices are shown (if none are) and the failure is reported. Kinds 0 and 1: product
 * details or setup failed; the subscription status is worked out with what is known.
 */
public final class PaywallRetryTask implements Runnable {
    public final BillingClientHelper helper;
    public final int kind;

    public PaywallRetryTask(BillingClientHelper helper, int kind) {
        this.helper = helper;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 2) {
            if (helper.getSkuDetailsMap() == null) {
                helper.updateSkuDetails(new LinkedHashMap<>(), new LinkedHashMap<>());
            }
            helper.notifyProState(false, null, new Throwable("Error"));
            return;
        }
        helper.updateSubscriptionStatus();
    }
}
