// Stand-in for Google Play services Nearby Connections: ConnectionsClient. There is no
// other device here: advertising and discovery start successfully and find no endpoint.
package com.google.android.gms.nearby.connection;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class ConnectionsClient {
    private final Context context;

    public ConnectionsClient(Context context) {
        this.context = context;
    }

    /**
     * Succeeds at once and never calls the callback, unlike the library.
     */
    public Task<Void> startAdvertising(String name, String serviceId, ConnectionLifecycleCallback callback, AdvertisingOptions options) {
        return Tasks.forResult(null);
    }

    public Task<Void> startDiscovery(String serviceId, EndpointDiscoveryCallback callback, DiscoveryOptions options) {
        return Tasks.forResult(null);
    }

    /**
     * Fails for every endpoint id.
     */
    public Task<Void> requestConnection(String name, String endpointId, ConnectionLifecycleCallback callback) {
        return Tasks.forException(new IllegalStateException("Unknown endpoint " + endpointId));
    }

    public Task<Void> acceptConnection(String endpointId, PayloadCallback callback) {
        return Tasks.forException(new IllegalStateException("Unknown endpoint " + endpointId));
    }

    public void stopAdvertising() {
    }

    public void stopDiscovery() {
    }

    public void disconnectFromEndpoint(String endpointId) {
    }
}
