/*
 * Length checks for the login and full-name fields. Both go through isLengthValid with their
 * limits from AppConstants.
 */
package com.app.farmneed.quickutil

import android.content.Context
import android.widget.EditText
import com.app.farmneed.AppConstants
import com.app.farmneed.R

// Each check marks the field with an error when it fails.

fun isLoginValid(context: Context, editText: EditText): Boolean {
    return isLengthValid(context, editText, AppConstants.MAX_LOGIN_LENGTH)
}

fun isFoolNameValid(context: Context, editText: EditText): Boolean {
    return isLengthValid(context, editText, AppConstants.MAX_FULLNAME_LENGTH)
}

private fun isLengthValid(context: Context, editText: EditText, maxLength: Int): Boolean {
    // The trimmed length must be from 3 up to maxLength inclusive. For example, "  ab " trims to 2
    // characters and fails whatever the limit.
    val valid = editText.text.toString().trim().length in 3..maxLength
    if (!valid) {
        editText.error = context.getString(R.string.error_text_length, maxLength)
    }
    return valid
}
