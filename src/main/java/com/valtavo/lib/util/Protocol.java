package com.valtavo.lib.util;

/**
 * VPN protocols. {@code id} is the stored protocol number; {@code key} is the per-protocol tag used
 * as the server group, the Server {@code types} entry and the suffix of {@code key_last_load_time}.
 */
public enum Protocol {
    OPENVPN(0, "openvpn"),
    SS(1, "ss"),
    WG(2, "wg");

    public final int id;
    public final String key;

    Protocol(int id, String key) {
        this.id = id;
        this.key = key;
    }

    /** The protocol with this id; an unknown id gives OPENVPN. */
    public static Protocol fromId(int id) {
        for (Protocol protocol : values()) {
            if (protocol.id == id) {
                return protocol;
            }
        }
        return OPENVPN;
    }
}
