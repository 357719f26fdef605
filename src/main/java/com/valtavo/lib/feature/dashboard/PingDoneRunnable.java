package com.valtavo.lib.feature.dashboard;

/**
 * Runs on the main looper after the last ping outcome (kind 1 after a result, kind 0 after an
 * error; both finish the same way).
 */
public final class PingDoneRunnable implements Runnable {
    public final PingListenerImpl listener;
    public final int kind;

    public PingDoneRunnable(PingListenerImpl listener, int kind) {
        this.listener = listener;
        this.kind = kind;
    }

    @Override
    public void run() {
        DashboardPresenterImpl presenter = listener.presenter;
        if (presenter.isViewAttached()) {
            presenter.view.setPingProgress(false);
        }
        // The round's pings and signals are stored by ip, so the list keeps them.
        presenter.repository.saveItems(presenter.servers);
        DashboardPresenterImpl.applyPingResults(presenter, presenter.servers);
    }
}
