// Stand-in for Google Play services Nearby Connections: PayloadTransferUpdate.
package com.google.android.gms.nearby.connection;

public final class PayloadTransferUpdate {
}
