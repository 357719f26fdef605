// Stand-in for de.blinkt.openvpn.core.BuildConfig, the build config that the app's build generates
// (ics-openvpn module). Its URL values are read at run time from system properties, so that a run
// points them at this machine: "valtavo.api.url" (the base URL that requests switch to when
// key_fc is set or Google services are used; a and g are that one value) and
// "valtavo.reserve.urls" (the build's reserve URL list, JSON {"urls":[...]}, "" for none).
package de.blinkt.openvpn.core;

public final class BuildConfig {
    public static final String a = System.getProperty("valtavo.api.url", "http://127.0.0.1:8080/api/");
    public static final String g = a;
    public static final String RESERVE_URLS = System.getProperty("valtavo.reserve.urls", "");

    private BuildConfig() {
    }
}
