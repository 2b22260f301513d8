/*
 * A process-wide holder for the one WebRTC session the call screens share. It lives in memory
 * only, so a new process starts with no session.
 */
package com.app.farmneed.quickutil

import com.quickblox.videochat.webrtc.QBRTCSession

object WebRtcSessionManager {

    /**
     * The call in progress, set before the call screen opens and cleared when it hangs up.
     */
    var currentSession: QBRTCSession? = null
}
