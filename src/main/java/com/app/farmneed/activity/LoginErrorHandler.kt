/*
 * Also on a network error, only hides the dashboard's loading indicator; the error is discarded.
 */
package com.app.farmneed.activity

import com.androidnetworking.error.ANError

internal class LoginErrorHandler(private val dashboard: DashboardActivity) : (ANError) -> Unit {
    override fun invoke(it: ANError) {
        dashboard.hideLoading()
    }
}
