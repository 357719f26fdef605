// Stand-in for the WireGuard Android library (com.wireguard, not served here): BadConfigException.
package com.wireguard.config;

public class BadConfigException extends Exception {
    public BadConfigException(String message) {
        super(message);
    }
}
