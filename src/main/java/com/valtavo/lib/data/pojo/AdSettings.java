/*
 * Gson fills the private fields by name; a key missing from the source leaves 0 or null. With only
 * getters, the values can come only from deserialization.
 */
package com.valtavo.lib.data.pojo;

/**
 * Remote app and ad settings, read from the backend or a Firestore document (Gson) and stored as
 * JSON by SettingPreferences. Int flags are 0 (off) or 1 (on); the String values are server IPs.
 */
public class AdSettings {
    /**
     * The five int flags follow the 0/1 rule; a missing flag reads as 0, that is off.
     */
    private int google;
    private int firestore;
    private int listUpWhenStart;
    private int proForPro;
    private int strtAd;
    /**
     * The unprefixed, "ss" and "wg" fields form one set for each protocol; each set has an fip,
     * free and pro start servers, and free and pro local IPs.
     */
    private String fip;
    private String ssFip;
    private String wgFip;
    /**
     * Each start server has a free and a pro variant, so a caller picks one by the user's status.
     */
    private String startFreeServer;
    private String startProServer;
    private String ssStartFreeServer;
    private String ssStartProServer;
    private String wgStartFreeServer;
    private String wgStartProServer;
    /**
     * A missing IP reads as null, so callers must handle null before using it as a server key.
     */
    private String localIp;
    private String localProIp;
    private String ssLocalIp;
    private String ssLocalProIp;
    private String wgLocalIp;
    private String wgLocalProIp;

    public int getGoogle() {
        return google;
    }

    public int getFirestore() {
        return firestore;
    }

    public int getListUpWhenStart() {
        return listUpWhenStart;
    }

    public int getProForPro() {
        return proForPro;
    }

    public int getStrtAd() {
        return strtAd;
    }

    public String getFip() {
        return fip;
    }

    public String getSsFip() {
        return ssFip;
    }

    public String getWgFip() {
        return wgFip;
    }

    public String getStartFreeServer() {
        return startFreeServer;
    }

    public String getStartProServer() {
        return startProServer;
    }

    public String getSsStartFreeServer() {
        return ssStartFreeServer;
    }

    public String getSsStartProServer() {
        return ssStartProServer;
    }

    public String getWgStartFreeServer() {
        return wgStartFreeServer;
    }

    public String getWgStartProServer() {
        return wgStartProServer;
    }

    public String getLocalIp() {
        return localIp;
    }

    public String getLocalProIp() {
        return localProIp;
    }

    public String getSsLocalIp() {
        return ssLocalIp;
    }

    public String getSsLocalProIp() {
        return ssLocalProIp;
    }

    public String getWgLocalIp() {
        return wgLocalIp;
    }

    public String getWgLocalProIp() {
        return wgLocalProIp;
    }
}
