// Stand-in for firebase-messaging's service (push needs Google Play services, which aren't here):
// a plain Service whose handlers a caller invokes with a RemoteMessage or a token.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

open class FirebaseMessagingService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    open fun onMessageReceived(remoteMessage: RemoteMessage) {
    }

    open fun onNewToken(token: String) {
    }
}
