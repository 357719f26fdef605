// Stand-in for ics-openvpn (de.blinkt.openvpn, a vendored module not served here): OpenVPNService. It holds only the members that vpndiagnostics/DispatchRunnable.kt kinds 9 and 10 (OpenVPN's own status-toast code) touch, under the names that code uses.
package de.blinkt.openvpn.core;

import android.net.VpnService;
import android.widget.Toast;
import de.blinkt.openvpn.VpnProfile;

public class OpenVPNService extends VpnService {
    /** The last status toast shown, so the next one can replace it. */
    public Toast u;
    /** The profile being run, or null. */
    public VpnProfile f;
}
