package com.valtavo.lib.util;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;

/**
 * Round-trip measurement to a server address, and the signal level shown for a ping.
 */
public final class PingUtils {
    private static final int TIMEOUT_MS = 3000;

    private PingUtils() {
    }

    /**
     * Measures one TCP round trip to the host of the url (port 80 unless the url names one): the
     * time until the host accepts or refuses the connection, both of which are answers from the
     * host. At least 1 ms is reported, because 0 means "not measured" to the callers.
     *
     * @throws IOException when the host does not answer within {@link #TIMEOUT_MS}
     */
    public static long measureRoundTrip(String url) throws IOException {
        URI uri = URI.create(url);
        String host = uri.getHost() != null ? uri.getHost() : url;
        int port = uri.getPort() > 0 ? uri.getPort() : 80;
        long start = System.nanoTime();
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), TIMEOUT_MS);
        } catch (ConnectException refused) {
            // a refusal is the host's own answer, so it still closes the round trip
        }
        long elapsedMs = (System.nanoTime() - start + 999_999L) / 1_000_000L;
        return Math.max(1L, elapsedMs);
    }

    /** Signal level 0..4 for a ping in ms: 0 for none or failed (999), 4 below 100 ms. */
    public static int signalFor(float pingMs) {
        if (pingMs <= 0 || pingMs >= 999) {
            return 0;
        }
        if (pingMs < 100) {
            return 4;
        }
        if (pingMs < 200) {
            return 3;
        }
        if (pingMs < 400) {
            return 2;
        }
        return 1;
    }
}
