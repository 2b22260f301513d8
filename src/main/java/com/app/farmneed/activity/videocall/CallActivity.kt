/*
 * Shows and ends the current WebRTC call. start saves whether the call is incoming and opens the
 * screen. onCreate starts CallService, then builds the caption from that saved flag and the
 * session in WebRtcSessionManager. The hang-up button ends the session, clears it, stops the
 * service and closes the screen, in that order.
 */
package com.app.farmneed.activity.videocall

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.app.farmneed.AppConstants
import com.app.farmneed.R
import com.app.farmneed.activity.BaseActivity
import com.app.farmneed.quickutil.SharedPrefsHelper
import com.app.farmneed.quickutil.WebRtcSessionManager
import com.app.farmneed.services.CallService
import kotlinx.android.synthetic.main.activity_call.*

/**
 * The call screen for WebRtcSessionManager's current session: who is on it, and a hang-up button
 * that ends it. CallService runs from here until the hang-up.
 */
class CallActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_call)
        startService(Intent(this, CallService::class.java))
        val session = WebRtcSessionManager.currentSession
        // The flag comes from preferences, not the intent. A screen opened without start therefore
        // shows whatever start saved last, or false if it never ran.
        callText.text = if (SharedPrefsHelper.get(AppConstants.EXTRA_IS_INCOMING_CALL, false)) {
            getString(R.string.call_incoming, session?.callerID.toString())
        } else {
            getString(R.string.call_outgoing, session?.opponents?.joinToString(", "))
        }
        callHangUp.setOnClickListener {
            // Sends the hang-up with an empty user-info map. With no session this call is skipped,
            // but the steps below still run.
            session?.hangUp(HashMap<String, String>())
            // Clearing the session lets the next call set a new one.
            WebRtcSessionManager.currentSession = null
            stopService(Intent(this, CallService::class.java))
            finish()
        }
    }

    companion object {
        // The flag is kept because screens that reopen a running call read it back.
        fun start(context: Context, isIncomingCall: Boolean) {
            SharedPrefsHelper.save(AppConstants.EXTRA_IS_INCOMING_CALL, isIncomingCall)
            context.startActivity(Intent(context, CallActivity::class.java))
        }
    }
}
