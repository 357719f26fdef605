/*
 * Acts as a small multi-purpose callback whose kind and two untyped slots decide the role it
 * plays. Kind 0 is the success consumer of a code activation. It shows the response, saves it, and
 * starts an RxJava chain that resets the load time and pushes a non-zero count to the view. Any
 * other kind used as a Consumer is the error consumer, which retries once on a socket timeout. As
 * an AdDismissListener, it reads an activity and a saved Bundle from the same slots and decides
 * whether to show the initial screen.
 */
package com.valtavo.lib.feature.naviagation;

import android.os.Bundle;

import com.valtavo.lib.AppOpenManager;
import com.valtavo.lib.data.pojo.CodeActivationResponse;
import com.valtavo.lib.data.repo.Repository;
import com.valtavo.lib.util.ProServerCountStep;

import io.reactivex.Flowable;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.operators.flowable.FlowableCreate;
import io.reactivex.internal.operators.flowable.FlowableFilter;
import io.reactivex.internal.operators.flowable.FlowableInternalHelper;
import io.reactivex.internal.operators.flowable.FlowableMap;
import io.reactivex.internal.operators.flowable.FlowableObserveOn;
import io.reactivex.internal.operators.flowable.FlowableSubscribeOn;
import io.reactivex.internal.subscribers.LambdaSubscriber;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.net.SocketTimeoutException;

public final class NavigationCallback implements Consumer, AppOpenManager.AdDismissListener {
    public final int kind;
    /**
     * For accept, first is the NavigationPresenterImpl and second is the activation code String.
     * For onAdDismissed, first is the NavigationActivity and second is a Bundle that may be null.
     */
    public final Object first;
    public final Object second;

    public NavigationCallback(int i, Object obj, Object obj2) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
    }

    @Override
    public void accept(Object obj) {
        switch (this.kind) {
            case 0:
                NavigationPresenterImpl navigationPresenterImpl = (NavigationPresenterImpl) this.first;
                String str = (String) this.second;
                CodeActivationResponse codeActivationResponse = (CodeActivationResponse) obj;
                Repository repository = navigationPresenterImpl.repository;
                // If the view is no longer attached, the response is dropped completely: nothing
                // is shown, saved or reloaded.
                if (navigationPresenterImpl.isViewAttached()) {
                    navigationPresenterImpl.view.setLoading(false);
                    navigationPresenterImpl.view.showActivationResult(codeActivationResponse);
                    // The activation is saved before the load-time reset chain is built, so the
                    // reset follows the newly stored activation.
                    repository.saveActivation(str, codeActivationResponse);
                    CompositeDisposable disposables = navigationPresenterImpl.disposables;
                    Flowable flowable = repository.resetLoadTime();
                    Scheduler scheduler = Schedulers.io();
                    ObjectHelper.requireNonNull(scheduler, "scheduler is null");
                    // This matches what Flowable.subscribeOn does by default: requests are routed
                    // through the scheduler unless the source is a FlowableCreate.
                    boolean requestOn = !(flowable instanceof FlowableCreate);
                    // The upstream work of resetLoadTime is subscribed to on the io scheduler.
                    FlowableSubscribeOn subscribeOn = new FlowableSubscribeOn<>(flowable, scheduler, requestOn);
                    Scheduler mainScheduler = AndroidSchedulers.mainThread();
                    int bufferSize = Flowable.bufferSize();
                    // Throws if the buffer size is zero or negative. observeOn needs a positive
                    // prefetch.
                    ObjectHelper.verifyPositive(bufferSize, "bufferSize");
                    // Results are moved to the main thread before flatMap, so the following steps
                    // run there. NavigationRxHelper kind 8 maps each emitted List to a list of
                    // only the servers whose status is not FREE.
                    Flowable observed = RxJavaPlugins.onAssembly(new FlowableObserveOn<>(subscribeOn, mainScheduler, false, bufferSize)).flatMap(new NavigationRxHelper(8));
                    ProServerCountStep mapper = new ProServerCountStep(21);
                    FlowableMap map = new FlowableMap<>(observed, mapper);
                    NavigationRxHelper nonZero = new NavigationRxHelper(0);
                    // ProServerCountStep turns each list into a value that the kind 0 predicate
                    // reads as an Integer. Zero counts are dropped, and only non-zero ones reach
                    // showCount.
                    Flowable filtered = new FlowableFilter<>(map, nonZero);
                    NavigationPresenterConsumer onNext = new NavigationPresenterConsumer(navigationPresenterImpl, 0);
                    // Errors go to NavigationRxHelper kind 1, which swallows them, so a failed
                    // reset does not reach the view.
                    NavigationRxHelper onError = new NavigationRxHelper(1);
                    LambdaSubscriber subscriber = new LambdaSubscriber<>(onNext, onError, Functions.EMPTY_ACTION, FlowableInternalHelper.RequestMax.INSTANCE);
                    filtered.subscribe(subscriber);
                    // Adding the subscriber to the presenter's disposables lets clearing them
                    // cancel this chain.
                    disposables.add(subscriber);
                    return;
                }
                return;
            default:
                NavigationPresenterImpl navigationPresenterImpl2 = (NavigationPresenterImpl) this.first;
                String str2 = (String) this.second;
                Throwable th = (Throwable) obj;
                if (navigationPresenterImpl2.isViewAttached()) {
                    navigationPresenterImpl2.view.setLoading(false);
                    // Trace: on the first SocketTimeoutException, retried is false, so the code
                    // below sets it to true and calls activateCode again. If that retry times out
                    // too, retried is true, so this branch shows the error and resets the flag.
                    if (!(th instanceof SocketTimeoutException) || navigationPresenterImpl2.retried) {
                        // The flag is reset so the next activation attempt gets its own single
                        // retry.
                        navigationPresenterImpl2.retried = false;
                        navigationPresenterImpl2.view.showActivationError(th);
                        // The repository is told of the failure only after any retry has been used
                        // up.
                        navigationPresenterImpl2.repository.onActivationFailed(str2, th);
                        return;
                    }
                    // retry once after the first timeout
                    navigationPresenterImpl2.retried = true;
                    navigationPresenterImpl2.view.showRetrying();
                    navigationPresenterImpl2.activateCode(str2);
                    return;
                }
                return;
        }
    }

    @Override // com.valtavo.lib.AppOpenManager.AdDismissListener
    public void onAdDismissed() {
        NavigationActivity navigationActivity = (NavigationActivity) this.first;
        Bundle bundle = (Bundle) this.second;
        boolean z = NavigationActivity.staticFlag;
        // Without a saved Bundle the initial screen is shown. With one, nothing more is done here.
        if (bundle == null) {
            navigationActivity.showInitialScreen();
        } else {
            navigationActivity.getClass();
        }
    }
}
