package com.valtavo.lib;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.blinkt.openvpn.core.BuildConfig;

import java.util.ArrayList;

/** App-wide stored state: API URLs, server list load times, subscription status, favourites. */
public class Preferences {
    /** The build config's API URL. */
    public static final String DEFAULT_URL = BuildConfig.a;

    public final SharedPreferences prefs;

    public Preferences(Context context) {
        this.prefs = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
    }

    /** The API base URL in use; the default URL until another one was saved. */
    public String getLastUrl() {
        return prefs.getString("key_last_url", DEFAULT_URL);
    }

    /** The reserve URL the user entered; "" when none. */
    public String getManualReserveUrl() {
        return prefs.getString("key_reserve_url_manual", "");
    }

    /** 0 free, 1 pro. */
    public int getSubscriptionStatus() {
        return prefs.getInt("key_subscription_status_new", 0);
    }

    /** 1 when the server list is shown as a list. */
    public int getListMode() {
        return prefs.getInt("key_list_mode", 0);
    }

    /** IPs of the servers the user marked as favourite, in the order they were stored. */
    public ArrayList<String> getFavoriteIps() {
        String json = prefs.getString("key_favorite_ips", "");
        if (json.isEmpty()) {
            return new ArrayList<>();
        }
        return new Gson().fromJson(json, new TypeToken<ArrayList<String>>() { }.getType());
    }

    /** Marks the server with this IP as favourite, or unmarks it when it is one. */
    public void toggleFavoriteIp(String ip) {
        ArrayList<String> ips = getFavoriteIps();
        if (!ips.remove(ip)) {
            ips.add(ip);
        }
        prefs.edit().putString("key_favorite_ips", new Gson().toJson(ips)).apply();
    }
}
