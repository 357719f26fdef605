package com.valtavo.lib;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.valtavo.lib.data.pojo.AdSettings;
import com.valtavo.lib.data.pojo.Server;
import com.valtavo.lib.util.Protocol;

/** User settings and stored remote settings, in the "preference_setting" file. */
public class SettingPreferences {
    public final Context context;
    public final SharedPreferences prefs;
    private final Gson gson;

    public SettingPreferences(Context context, Gson gson) {
        this.context = context;
        this.gson = gson;
        this.prefs = context.getSharedPreferences("preference_setting", Context.MODE_PRIVATE);
    }

    /** The stored remote settings; null until settings were stored. */
    public AdSettings getSettings() {
        String json = prefs.getString("key_settings", "");
        if (json.isEmpty()) {
            return null;
        }
        return gson.fromJson(json, AdSettings.class);
    }

    /** Stores the remote settings and stamps {@code key_last_update} with the current time. */
    public void setAdSettings(AdSettings adSettings) {
        prefs.edit()
                .putString("key_settings", gson.toJson(adSettings))
                .putLong("key_last_update", System.currentTimeMillis())
                .apply();
    }

    /** The chosen protocol id (see {@link Protocol}). */
    public int getProtocol() {
        return prefs.getInt("key_protocol", Protocol.OPENVPN.id);
    }

    public void setProtocol(int protocol) {
        prefs.edit().putInt("key_protocol", protocol).apply();
    }

    /** Endpoint prefix of the chosen protocol: "" for OpenVPN, "ss_" and "wg_". */
    public String getProtocolPrefix() {
        switch (getProtocol()) {
            case 1:
                return "ss_";
            case 2:
                return "wg_";
            default:
                return "";
        }
    }

    /** Server group of the chosen protocol, the same as {@code Protocol.key}. */
    public String getServerGroup() {
        return Protocol.fromId(getProtocol()).key;
    }

    /** Protocol of the selected server. */
    public int getSelectedIndex() {
        return prefs.getInt("key_selected_index", Protocol.OPENVPN.id);
    }

    public void setSelectedIndex(int index) {
        prefs.edit().putInt("key_selected_index", index).apply();
    }

    /** The stored selected server; null when none was stored. */
    public Server getSelectedServer() {
        String json = prefs.getString("key_selected_server", "");
        if (json.isEmpty()) {
            return null;
        }
        return gson.fromJson(json, Server.class);
    }

    /** Stores the server the user picked. */
    public void setSelectedServer(Server server) {
        prefs.edit().putString("key_selected_server", gson.toJson(server)).apply();
    }

    /** True when a selected server was stored. */
    public boolean hasSavedConfig() {
        return prefs.contains("key_selected_server");
    }

    public void setAction(String action) {
        prefs.edit().putString("key_action", action).apply();
    }

    /** The connection-type option of the settings screen. */
    public boolean isSecondaryOptionEnabled() {
        return prefs.getBoolean("key_secondary_option", false);
    }

    /** The stored integrity token / PEM; "" when none. */
    public String getPem() {
        return prefs.getString("key_s", "");
    }

    public void setAppId(String appId) {
        prefs.edit().putString("key_app_id", appId).apply();
    }

    public void setCode(String code) {
        prefs.edit().putString("key_code", code).apply();
    }

    /** Stores the last-update time of one protocol's server list. */
    public void setLastUpdate(long time, String key) {
        prefs.edit().putLong("key_last_update".concat(key), time).apply();
    }

    /** Number of servers, stored at start. */
    public int getServerCount() {
        return prefs.getInt("key_servers_count", 0);
    }

    /** The server count as text for the banner. */
    public String getBannerText() {
        return String.valueOf(getServerCount());
    }
}
