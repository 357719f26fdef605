package com.valtavo.lib.util;

/**
 * Pings server urls and reports each outcome to a listener, on the calling thread.
 */
public class PingHelper {

    public interface PingListener {
        void onPingResult(long pingTime, String url);

        void onPingError(String url, String error);
    }

    /** Exactly one of the listener's callbacks runs for the url. */
    public void ping(String url, PingListener listener) {
        long pingTime;
        try {
            pingTime = PingUtils.measureRoundTrip(url);
        } catch (Exception e) {
            listener.onPingError(url, String.valueOf(e.getMessage()));
            return;
        }
        listener.onPingResult(pingTime, url);
    }
}
