// Stand-in for firebase-auth (a sign-in service that isn't served here): phone sign-in kept in
// this process. Only the code that PhoneAuthProvider sent for a verification id signs in.
package com.google.firebase.auth

import android.app.Activity
import android.os.Handler
import android.os.Looper
import java.util.UUID

class FirebaseAuth private constructor() {
    var currentUser: FirebaseUser? = null
        private set

    /** The task completes on the main looper; a right code makes its phone number the user. */
    fun signInWithCredential(credential: PhoneAuthCredential): AuthTask {
        val task = AuthTask()
        Handler(Looper.getMainLooper()).post {
            val phone = PhoneAuthProvider.phoneFor(credential)
            if (phone != null) {
                // The same number always gives the same uid, a name-based UUID of its bytes, where
                // the real service assigns one.
                currentUser = FirebaseUser(UUID.nameUUIDFromBytes(phone.toByteArray()).toString(), phone)
                task.complete(null)
            } else {
                task.complete(FirebaseAuthInvalidCredentialsException("The sms verification code is invalid."))
            }
        }
        return task
    }

    fun signOut() {
        currentUser = null
    }

    companion object {
        private val instance = FirebaseAuth()

        fun getInstance(): FirebaseAuth = instance
    }
}

class FirebaseUser internal constructor(val uid: String, val phoneNumber: String?)

/** What signInWithCredential gives: listeners run on the main looper once it completes. */
class AuthTask internal constructor() {
    private var complete = false
    private val listeners = ArrayList<(AuthTask) -> Unit>()
    var exception: Exception? = null
        private set
    val isSuccessful: Boolean
        get() = complete && exception == null

    /**
     * The activity is ignored: the listener stays after the activity stops, unlike Tasks'
     * activity-scoped listeners.
     */
    fun addOnCompleteListener(activity: Activity, listener: (AuthTask) -> Unit): AuthTask {
        if (complete) Handler(Looper.getMainLooper()).post { listener(this) } else listeners.add(listener)
        return this
    }

    internal fun complete(e: Exception?) {
        exception = e
        complete = true
        listeners.forEach { it(this) }
    }
}
