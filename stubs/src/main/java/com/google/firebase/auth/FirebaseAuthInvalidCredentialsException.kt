// Stand-in for firebase-auth's wrong-code error (firebase-auth, a sign-in service, isn't served here).
package com.google.firebase.auth

import com.google.firebase.FirebaseException

class FirebaseAuthInvalidCredentialsException(message: String) : FirebaseException(message)
