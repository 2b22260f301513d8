/*
 * On any successful response, only hides the dashboard's loading indicator; the response content
 * is unused.
 */
package com.app.farmneed.activity

import com.app.farmneed.datatypes.CommonResponse

internal class LoginResponseHandler(private val dashboard: DashboardActivity)
    : (CommonResponse) -> Unit {
    override fun invoke(it: CommonResponse) {
        dashboard.hideLoading()
    }
}
