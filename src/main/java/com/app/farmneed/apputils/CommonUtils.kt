/*
 * Small helpers shared by the screens: an email format check using Android's built-in pattern, and
 * the non-dismissable spinner that BaseActivity keeps track of.
 */
package com.app.farmneed.apputils

import android.app.ProgressDialog
import android.content.Context
import android.util.Patterns

object CommonUtils {

    fun isEmailValid(email: String): Boolean {
        // matches() needs the whole string to fit the pattern, so surrounding spaces make it fail.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

    /**
     * Shows a spinner the user cannot dismiss; the caller cancels it.
     */
    fun showLoadingDialog(context: Context): ProgressDialog {
        val progressDialog = ProgressDialog(context)
        progressDialog.setCancelable(false)
        progressDialog.show()
        return progressDialog
    }
}
