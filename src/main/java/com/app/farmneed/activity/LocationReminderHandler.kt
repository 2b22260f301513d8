/*
 * A response callback for DashboardActivity. On any CommonResponse, whatever its status, it
 * records in the "_" preferences that the first login is done, then shows the server's message as
 * a long toast.
 */
package com.app.farmneed.activity

import androidx.appcompat.app.AppCompatActivity
import com.app.farmneed.datatypes.CommonResponse
import com.app.farmneed.quickutil.longToast

internal class LocationReminderHandler(private val dashboard: DashboardActivity) :
    (CommonResponse) -> Unit {
    override fun invoke(it: CommonResponse) {
        // Marks login_first as "1"; logout sets it back to "0". apply() writes in the background.
        dashboard.getSharedPreferences("_", AppCompatActivity.MODE_PRIVATE).edit()
            .putString("login_first", "1").apply()

        longToast(it.message)
    }
}
