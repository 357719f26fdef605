// Stand-in for Google Play services Nearby Connections: PayloadTransferUpdate (no other device here, so none is made).
package com.google.android.gms.nearby.connection;

public final class PayloadTransferUpdate {
}
