package com.valtavo.lib.troubleshooting;

/**
 * Told when a connection diagnosis is over.
 */
public interface ConnectionDiagnosticListener {
    void onDiagnosticFinished(boolean issuesFound);
}
