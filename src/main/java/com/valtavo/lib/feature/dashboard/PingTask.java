/*
 * Pings each url in list order on whatever thread runs this task, giving every ping its own
 * PingListenerImpl bound to the presenter, which tallies the outcomes.
 */
package com.valtavo.lib.feature.dashboard;

import com.valtavo.lib.util.PingHelper;

import java.util.ArrayList;

/**
 * Pings every url in turn on its own thread; PingListenerImpl counts the outcomes.
 */
public final class PingTask implements Runnable {
    public final DashboardPresenterImpl presenter;
    public final PingHelper pingHelper;
    public final ArrayList<String> urls;

    public PingTask(DashboardPresenterImpl presenter, PingHelper pingHelper, ArrayList<String> urls) {
        this.presenter = presenter;
        this.pingHelper = pingHelper;
        this.urls = urls;
    }

    @Override
    public void run() {
        // An empty url list starts no ping at all.
        for (String url : urls) {
            pingHelper.ping(url, new PingListenerImpl(presenter));
        }
    }
}
