// Stand-in for firebase-auth's phone credential (firebase-auth, a sign-in service, isn't served here).
package com.google.firebase.auth

class PhoneAuthCredential internal constructor(internal val verificationId: String, val smsCode: String?)
