/*
 * Thin wrappers over the QuickBlox SDK for chat users and call pushes. signUp and signInUser run
 * the users API asynchronously and report to the given callback. sendPushMessage builds a JSON
 * payload and sends it as a push event to the listed user ids, and reports nothing back to its
 * caller.
 */
package com.app.farmneed.quickutil

import android.os.Bundle
import android.util.Log
import com.quickblox.core.QBEntityCallback
import com.quickblox.core.exception.QBResponseException
import com.quickblox.core.helper.StringifyArrayList
import com.quickblox.messages.QBPushNotifications
import com.quickblox.messages.model.QBEvent
import com.quickblox.users.QBUsers
import com.quickblox.users.model.QBUser
import org.json.JSONObject

fun signUp(user: QBUser, callback: QBEntityCallback<QBUser>) {
    // performAsync returns at once; the callback later gets the user or the error.
    QBUsers.signUp(user).performAsync(callback)
}

fun signInUser(user: QBUser, callback: QBEntityCallback<QBUser>) {
    QBUsers.signIn(user).performAsync(callback)
}

/**
 * Tells the recipients about a new call through the chat service's push. The message is JSON
 * with what a callee needs to join the session.
 */
fun sendPushMessage(
    recipients: ArrayList<Int>,
    senderName: String,
    newSessionID: String,
    opponentsIDs: String,
    opponentsNames: String,
    isVideoCall: Boolean
) {
    val json = JSONObject()
    json.put("message", "$senderName is calling you")
    json.put("sessionID", newSessionID)
    json.put("opponentsIDs", opponentsIDs)
    json.put("opponentsNames", opponentsNames)
    // Stored as a JSON boolean, not a string.
    json.put("isVideoCall", isVideoCall)

    // QBEvent takes its user ids as the SDK's StringifyArrayList.
    val userIds = StringifyArrayList<Int>()
    userIds.addAll(recipients)
    val event = QBEvent()
    event.userIds = userIds
    event.message = json.toString()
    // Nobody waits for the answer; a push that fails only means the callee is not told.
    QBPushNotifications.createEvent(event).performAsync(object : QBEntityCallback<QBEvent> {
        override fun onSuccess(result: QBEvent?, params: Bundle?) {
        }

        override fun onError(e: QBResponseException) {
            // Only the error's message is logged.
            Log.d("sendPushMessage", "==" + e.message)
        }
    })
}
