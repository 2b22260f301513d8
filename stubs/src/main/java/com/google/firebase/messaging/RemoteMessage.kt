// Stand-in for firebase-messaging's message (push isn't served here): a data-only message.
package com.google.firebase.messaging

class RemoteMessage(val data: Map<String, String>) {
    val from: String? get() = null
    val rawData: ByteArray? get() = null
    val notification: Notification? get() = null

    class Notification
}
