// Stand-in for Google Play services Nearby Connections: DiscoveredEndpointInfo (no other device here, so none is made).
package com.google.android.gms.nearby.connection;

public final class DiscoveredEndpointInfo {
}
