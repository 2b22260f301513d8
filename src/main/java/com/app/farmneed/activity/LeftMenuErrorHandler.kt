/*
 * Ignores any network error it receives; nothing is shown, logged or hidden.
 */
package com.app.farmneed.activity

import com.androidnetworking.error.ANError

internal object LeftMenuErrorHandler : (ANError) -> Unit {
    override fun invoke(it: ANError) {
    }
}
