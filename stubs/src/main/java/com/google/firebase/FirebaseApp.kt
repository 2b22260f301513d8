// Stand-in for Firebase's app object: firebase-auth isn't served here, and FirebaseApp is shared
// by sign-in and push, so both are stood in for. Nothing needs setting up.
package com.google.firebase

import android.content.Context

object FirebaseApp {
    fun initializeApp(context: Context) {
    }
}
