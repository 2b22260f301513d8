// Stand-in for Firebase's base exception (firebase-auth, a sign-in service, isn't served here).
package com.google.firebase

open class FirebaseException(message: String) : Exception(message)
