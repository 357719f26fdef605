package com.valtavo.lib.feature.vpndiagnostics

/** Receives a value from an Rx stream (ResultCallbackAdapter, any kind but 2). */
fun interface ValueCallback {
    fun invoke(value: Any?)
}
