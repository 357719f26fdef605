package com.valtavo.lib.troubleshooting;

/**
 * Stages of a connection diagnosis; the order of the constants is used by the state dispatch.
 */
public enum DiagnosticState {
    IDLE, CHECKING, PASSED, FAILED_RETRYABLE, FAILED_TOTAL
}
