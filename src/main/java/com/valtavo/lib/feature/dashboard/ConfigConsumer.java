package com.valtavo.lib.feature.dashboard;

import io.reactivex.functions.Consumer;

/**
 * Result of a config download (fetchConfig): kind 0 gets the config text, kind 1 the error. With
 * payload TRUE the downloaded config is started at once.
 */
public final class ConfigConsumer implements Consumer {
    public final DashboardPresenterImpl presenter;
    public final Boolean payload;
    public final int kind;

    public ConfigConsumer(DashboardPresenterImpl presenter, Boolean payload, int kind) {
        this.presenter = presenter;
        this.payload = payload;
        this.kind = kind;
    }

    @Override
    public void accept(Object obj) {
        switch (kind) {
            case 0:
                if (!presenter.isViewAttached()) {
                    return;
                }
                if (Boolean.TRUE.equals(payload)) {
                    presenter.historyPending = true;
                    presenter.view.startVpn(String.valueOf(obj), presenter.currentServer);
                } else {
                    presenter.view.showReady();
                }
                return;
            default:
                presenter.onConfigError((Throwable) obj);
                return;
        }
    }
}
