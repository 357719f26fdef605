package com.valtavo.lib.data.pojo;

import java.util.List;

/** A list of backend base URLs, stored as JSON {@code {"urls":[...]}}. */
public class ReserveUrls {
    private List<String> urls;

    public List<String> getUrls() {
        return urls;
    }

    public void setUrls(List<String> urls) {
        this.urls = urls;
    }
}
