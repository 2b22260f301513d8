// Stand-in for firebase-messaging's token source: push needs Google Play services and FirebaseApp
// options, which aren't here. It gives a fixed token.
package com.google.firebase.messaging

class FirebaseMessaging private constructor() {
    /**
     * Gives a String, not the real Task<String>.
     */
    fun getToken() = "stand-in-fcm-token"

    companion object {
        private val instance = FirebaseMessaging()

        fun getInstance(): FirebaseMessaging = instance
    }
}
