package com.valtavo.lib.troubleshooting;

/**
 * Told each time a running connection diagnosis changes state.
 */
public interface DiagnosticStateListener {
    void onStateChanged();
}
