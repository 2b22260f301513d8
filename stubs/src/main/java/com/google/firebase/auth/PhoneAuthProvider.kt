// Stand-in for firebase-auth's phone verification (firebase-auth, a sign-in service, isn't served
// here). No SMS is sent: a 6-digit code is made and handed over as Android's SMS auto-retrieval
// does, after onCodeSent, on the main looper.
package com.google.firebase.auth

import android.os.Handler
import android.os.Looper
import com.google.firebase.FirebaseException
import java.util.Random
import java.util.UUID

object PhoneAuthProvider {
    /** verification id -> (phone number, code) */
    private val sent = HashMap<String, Pair<String, String>>()

    /**
     * Any number is accepted and onVerificationFailed is never called, whereas the real service
     * reports malformed numbers through it.
     */
    fun verifyPhoneNumber(options: PhoneAuthOptions) {
        val verificationId = UUID.randomUUID().toString()
        val code = String.format("%06d", Random().nextInt(1000000))
        sent[verificationId] = Pair(options.phoneNumber, code)
        val main = Handler(Looper.getMainLooper())
        main.post { options.callbacks.onCodeSent(verificationId, ForceResendingToken()) }
        main.post { options.callbacks.onVerificationCompleted(PhoneAuthCredential(verificationId, code)) }
    }

    fun getCredential(verificationId: String, code: String) = PhoneAuthCredential(verificationId, code)

    /** The phone number the credential's code was sent to, or null for any other code. */
    internal fun phoneFor(credential: PhoneAuthCredential): String? {
        val (phone, code) = sent[credential.verificationId] ?: return null
        return if (code == credential.smsCode) phone else null
    }

    abstract class OnVerificationStateChangedCallbacks {
        abstract fun onVerificationCompleted(credential: PhoneAuthCredential)

        abstract fun onVerificationFailed(e: FirebaseException)

        open fun onCodeSent(verificationId: String, token: ForceResendingToken) {
        }
    }

    class ForceResendingToken
}
