/*
 * Writes each network error to the debug log as JSON, under the tag "onError".
 */
package com.app.farmneed.activity

import android.util.Log
import com.androidnetworking.error.ANError
import com.google.gson.Gson

internal object ApiErrorLogger : (ANError) -> Unit {
    override fun invoke(it: ANError) {
        Log.d("onError", "apiHandelerAlert : ${Gson().toJson(it)}")
    }
}
