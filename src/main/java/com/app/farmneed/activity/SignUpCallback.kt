package com.app.farmneed.activity

import android.os.Bundle
import com.app.farmneed.R
import com.app.farmneed.quickutil.SharedPrefsHelper
import com.app.farmneed.quickutil.longToast
import com.quickblox.core.QBEntityCallback
import com.quickblox.core.exception.QBResponseException
import com.quickblox.users.model.QBUser

class SignUpCallback(private val newUser: QBUser, private val dashboard: DashboardActivity) :
    QBEntityCallback<QBUser> {
    override fun onSuccess(result: QBUser, params: Bundle) {
        // Stores the service's user (with its id) and the password, which the service does not send back.
        result.password = newUser.password
        SharedPrefsHelper.saveQbUser(result)
        dashboard.loginToChat(result)
    }

    override fun onError(e: QBResponseException) {
        // 422: the account already exists, so sign in with it instead
        if (e.httpStatusCode == ERROR_LOGIN_ALREADY_TAKEN_HTTP_STATUS) {
            dashboard.signInCreatedUser(newUser)
        } else {
            // Any error other than 422 ends sign-up with a toast.
            dashboard.hideLoading()
            longToast(R.string.sign_up_error)
        }
    }
}
