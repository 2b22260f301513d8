/*
 * The context and intent parameters are nullable, so an override must cope with either being null.
 */
package com.app.farmneed.helper

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Receives connectivity changes for the screen that registers it; that screen overrides onReceive
 * to react, so by itself it does nothing.
 */
open class ConnectivityReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
    }
}
