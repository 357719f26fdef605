/*
 * Carries the three values that the server needs to check a purchase, and Gson writes them to JSON
 * by field name.
 */
package com.valtavo.lib.data.pojo;

/** Request body sent to verify a Play subscription purchase. */
public class GetProRequest {
    /**
     * No getters: the fields are only set before sending, and any field left unset goes out as
     * null.
     */
    private String subscriptionId;
    private String packageName;
    private String token;

    public void setSubscriptionId(String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
