/*
 * Receives the QuickBlox sign-in result. On success the returned user, given back the local
 * password, is saved and the dashboard then updates the server with the original user; on failure
 * loading stops and a sign-in error toast appears.
 */
package com.app.farmneed.activity

import android.os.Bundle
import com.app.farmneed.R
import com.app.farmneed.quickutil.SharedPrefsHelper
import com.app.farmneed.quickutil.longToast
import com.quickblox.core.QBEntityCallback
import com.quickblox.core.exception.QBResponseException
import com.quickblox.users.model.QBUser

class SignInCallback(private val user: QBUser, private val dashboard: DashboardActivity) :
    QBEntityCallback<QBUser> {
    override fun onSuccess(result: QBUser, params: Bundle) {
        // Saves the service's user (with its id) and the password, before updating the server.
        result.password = user.password
        SharedPrefsHelper.saveQbUser(result)
        dashboard.updateUserOnServer(user)
    }

    override fun onError(responseException: QBResponseException) {
        dashboard.hideLoading()
        longToast(R.string.sign_in_error)
    }
}
