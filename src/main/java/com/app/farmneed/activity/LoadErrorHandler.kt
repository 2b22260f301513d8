/*
 * On a network error, hides the dashboard's loading indicator and nothing else.
 */
package com.app.farmneed.activity

import com.androidnetworking.error.ANError

internal class LoadErrorHandler(private val dashboard: DashboardActivity) : (ANError) -> Unit {
    override fun invoke(it: ANError) {
        dashboard.hideLoading()
    }
}
