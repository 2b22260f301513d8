/*
 * Long and short toast helpers that take either text or a string resource. The resource forms
 * resolve the string and call the text forms.
 */
package com.app.farmneed.quickutil

import android.widget.Toast
import androidx.annotation.StringRes
import com.app.farmneed.FARMNEED

// Shown through the application context, so they work from any screen or callback on the main
// thread.

fun longToast(text: String) {
    // On a thread without a Looper, makeText throws, so worker threads must post to the main
    // thread first.
    Toast.makeText(FARMNEED.getInstance().applicationContext, text, Toast.LENGTH_LONG).show()
}

fun longToast(@StringRes text: Int) {
    longToast(FARMNEED.getInstance().applicationContext.getString(text))
}

fun shortToast(text: String) {
    Toast.makeText(FARMNEED.getInstance().applicationContext, text, Toast.LENGTH_SHORT).show()
}

fun shortToast(@StringRes text: Int) {
    shortToast(FARMNEED.getInstance().applicationContext.getString(text))
}
