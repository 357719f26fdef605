// Stand-in for ics-openvpn (de.blinkt.openvpn, a vendored module not served here): ConnectionStatus, the levels VpnStatus reports.
package de.blinkt.openvpn.core;

public enum ConnectionStatus {
    LEVEL_CONNECTED,
    LEVEL_CONNECTING_NO_SERVER_REPLY_YET,
    LEVEL_NOTCONNECTED
}
