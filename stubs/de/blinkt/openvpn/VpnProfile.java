// Stand-in for ics-openvpn (de.blinkt.openvpn, a vendored module not served here): VpnProfile. It holds only the members that vpndiagnostics/DispatchRunnable.kt kinds 9 and 10 (OpenVPN's own status-toast code) touch, under the names that code uses.
package de.blinkt.openvpn;

import android.content.Context;

public class VpnProfile {
    /** The profile name. */
    public String b;

    public VpnProfile(String name) {
        this.b = name;
    }

    public void g(int reason, Context context) {
    }
}
