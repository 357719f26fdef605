package com.valtavo.lib.feature.vpndiagnostics

/** Receives a value from an Rx stream (ResultCallbackAdapter kind 2). */
fun interface ValueAction {
    fun invoke(value: Any?)
}
