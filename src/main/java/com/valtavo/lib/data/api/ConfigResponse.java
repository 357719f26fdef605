package com.valtavo.lib.data.api;

/** Answer to a server config request: the config text of the server. */
public class ConfigResponse {
    private String config;

    public String getConfig() {
        return config;
    }
}
