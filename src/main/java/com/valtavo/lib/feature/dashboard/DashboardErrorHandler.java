package com.valtavo.lib.feature.dashboard;

import io.reactivex.functions.Action;

/**
 * Actions of the dashboard presenter's streams. Kind 0 runs after the config request ended,
 * kind 1 when the account event stream completes.
 */
public final class DashboardErrorHandler implements Action {
    public final DashboardPresenterImpl presenter;
    public final int kind;

    public DashboardErrorHandler(DashboardPresenterImpl presenter, int kind) {
        this.presenter = presenter;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                if (presenter.isViewAttached()) {
                    presenter.view.showAd(false);
                }
                return;
            default:
                // the stream is over, so the next attach subscribes anew
                presenter.statusSubscriber = null;
                return;
        }
    }
}
