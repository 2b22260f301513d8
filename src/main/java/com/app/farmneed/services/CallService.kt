/*
 * onBind returns null, so the service can only be started, never bound; it does no work of its
 * own.
 */
package com.app.farmneed.services

import android.app.Service
import android.content.Intent
import android.os.IBinder

/**
 * Runs while a call is on: CallActivity starts it and stops it at hang-up. Screens look for it
 * by class name among the running services to reopen the call screen.
 */
class CallService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null
}
