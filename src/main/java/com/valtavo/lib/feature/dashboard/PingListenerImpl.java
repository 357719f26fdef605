package com.valtavo.lib.feature.dashboard;

import android.os.Handler;
import android.os.Looper;

import com.valtavo.lib.data.pojo.Server;
import com.valtavo.lib.util.PingHelper;
import com.valtavo.lib.util.PingUtils;

class PingListenerImpl implements PingHelper.PingListener {
    public final DashboardPresenterImpl presenter;

    public PingListenerImpl(DashboardPresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onPingResult(long pingTime, String url) {
        presenter.pingedCount++;
        for (Server server : presenter.servers) {
            if (("http://" + server.getIp()).equals(url)) {
                float ping = pingTime;
                server.setPing(ping);
                server.setSignal(PingUtils.signalFor(ping));
                break;
            }
        }

        if (presenter.pingedCount == presenter.servers.size()) {
            // Posting to the main looper makes the completion step run on the UI thread, whichever
            // thread delivered the callback. Results post code 1 and errors post code 0.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new PingDoneRunnable(this, 1));
        }
    }

    @Override
    public void onPingError(String url, String error) {
        presenter.pingedCount++;
        for (Server server : presenter.servers) {
            if (("http://" + server.getIp()).equals(url)) {
                server.setPing(999.0F);
                server.setSignal(PingUtils.signalFor(999.0F));
                break;
            }
        }

        if (presenter.pingedCount == presenter.servers.size()) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new PingDoneRunnable(this, 0));
        }
    }
}
