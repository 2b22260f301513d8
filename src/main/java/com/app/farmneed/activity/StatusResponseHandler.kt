/*
 * Switches the dashboard on a response's status: true opens the disease content, false returns
 * home and shows the subscription alert with the response message.
 */
package com.app.farmneed.activity

import com.app.farmneed.R
import com.app.farmneed.datatypes.CommonResponse

internal class StatusResponseHandler(private val dashboard: DashboardActivity) :
    (CommonResponse) -> Unit {
    override fun invoke(it: CommonResponse) {
        if (it.status) {
            dashboard.setContent(dashboard.getString(R.string.disease), 3)
        } else {
            dashboard.setContent(dashboard.getString(R.string.home), 1)
            dashboard.subsAlert(it.message)
        }
    }
}
