package app.task;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.services.BillingClientHelper;
import com.valtavo.lib.data.pojo.GetProRequest;
import com.valtavo.lib.data.repo.RepositoryImpl;
import com.valtavo.lib.dialog.ErrorAppDialog;
import com.valtavo.lib.util.ReserveHelper;

import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

import java.util.List;

import kotlin.jvm.internal.Ref;

/**
 * Kind 0 (RepositoryImpl, GetProRequest): the error step of verifyPurchase, which hands the failed
 * request to handleRequestError (retry, failover or the error). Kind 1 (RepositoryImpl, Activity):
 * the restart choice of ErrorAppDialog, which starts the app anew. Kind 26 (Ref.BooleanRef,
 * BillingClientHelper): the store's answer to the purchases query, taken once.
 */
public final class GetProMapper implements Function<Throwable, SingleSource>, ErrorAppDialog.RestartListener,
        PurchasesResponseListener {
    public final int kind;
    public final Object first;
    public final Object second;

    public GetProMapper(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public SingleSource apply(Throwable throwable) {
        RepositoryImpl repository = (RepositoryImpl) this.first;
        return repository.handleRequestError(repository.apiService.getPro((GetProRequest) this.second), throwable);
    }

    @Override
    public void onRestart() {
        new ReserveHelper((Activity) this.second).restartApp();
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
        Ref.BooleanRef answered = (Ref.BooleanRef) this.first;
        BillingClientHelper helper = (BillingClientHelper) this.second;
        if (answered.element || billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            return;
        }
        answered.element = true;
        helper.setPurchases(purchases);
        helper.setHasLoadedPurchases(true);
        helper.setTrialEligible(true);
        helper.handlePurchases(purchases);
        helper.updateSubscriptionStatus();
    }
}
