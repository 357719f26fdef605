/*
 * Runs one deferred step of DashboardPresenterImpl, chosen by kind, when the main handler reaches
 * it. The steps are: refresh the view, request the server list, subscribe to the status, stop the
 * VPN or start connecting again (the two halves of a reconnect), or refresh the server list. Each
 * step reads the presenter's fields directly. Steps that touch the view first check
 * isViewAttached, because the view can be gone by the time the delay ends. Any other kind does
 * nothing.
 */
package com.valtavo.lib.feature.dashboard;

import java.util.ArrayList;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Delayed steps of the dashboard presenter, posted on the main handler.
 */
public final class DelayedRunnable implements Runnable {
    public final DashboardPresenterImpl presenter;
    public final int kind;

    public DelayedRunnable(DashboardPresenterImpl presenter, int kind) {
        this.presenter = presenter;
        this.kind = kind;
    }

    @Override
    public void run() {
        DashboardPresenterImpl p = this.presenter;
        switch (kind) {
            case 0:
                p.refreshView();
                return;
            case 1:
                // the deferred server list request
                Flowable servers = p.repository.fetchFirestoreSettings(p.preferences.getListMode() == 1);
                // An error becomes an empty list, and first() takes only the first emission,
                // defaulting to an empty list. A failing or empty stream therefore still ends in
                // one list, fetched on the io scheduler and delivered on the main thread.
                Single single = servers.onErrorReturnItem(new ArrayList<>())
                        .first(new ArrayList<>())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
                // The subscription is kept in the presenter's disposables, and DashboardConsumer
                // kind 4 receives the list.
                p.disposables.add(single.subscribe(new DashboardConsumer(p, 4), new DashboardConsumer(p, 5)));
                return;
            case 2:
                if (p.isViewAttached()) {
                    p.subscribeStatus();
                }
                return;
            case 3:
                // "reconnect", step one: stop the running VPN
                p.notifyVpnStopped();
                return;
            case 4:
                // "reconnect", step two: connect again
                if (p.isViewAttached()) {
                    p.view.startConnect(true, true);
                }
                return;
            case 10:
                if (p.isViewAttached()) {
                    p.view.refreshServerList();
                }
                return;
            default:
                return;
        }
    }
}
