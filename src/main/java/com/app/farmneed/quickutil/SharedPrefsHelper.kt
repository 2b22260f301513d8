/*
 * Keeps the QuickBlox user and boolean call flags in the "qb_prefs" file. saveQbUser and getQbUser
 * write and read the same four keys. hasQbUser checks the login key alone. save and get serve
 * flags such as CallActivity's incoming-call flag.
 */
package com.app.farmneed.quickutil

import android.content.Context
import com.app.farmneed.FARMNEED
import com.quickblox.users.model.QBUser

private const val QB_USER_ID = "qb_user_id"
private const val QB_USER_LOGIN = "qb_user_login"
private const val QB_USER_PASSWORD = "qb_user_password"
private const val QB_USER_FULL_NAME = "qb_user_full_name"

/**
 * The chat user and the call flags, kept in their own preferences file.
 */
object SharedPrefsHelper {

    /**
     * A getter, so every use looks the file up again through the application instance, which must
     * already exist.
     */
    private val preferences
        get() = FARMNEED.getInstance().getSharedPreferences("qb_prefs", Context.MODE_PRIVATE)

    fun save(key: String, value: Boolean) {
        preferences.edit().putBoolean(key, value).apply()
    }

    fun get(key: String, defValue: Boolean): Boolean {
        return preferences.getBoolean(key, defValue)
    }

    fun saveQbUser(qbUser: QBUser) {
        // A user with no id is stored as 0.
        preferences.edit()
            .putInt(QB_USER_ID, qbUser.id ?: 0)
            .putString(QB_USER_LOGIN, qbUser.login)
            .putString(QB_USER_PASSWORD, qbUser.password)
            .putString(QB_USER_FULL_NAME, qbUser.fullName)
            .apply()
    }

    fun hasQbUser(): Boolean {
        // putString with a null login removes the key, so a user saved without a login counts as
        // absent.
        return preferences.contains(QB_USER_LOGIN)
    }

    fun getQbUser(): QBUser {
        val qbUser = QBUser()
        // A missing id reads as 0, the same value saveQbUser writes for a user with no id.
        qbUser.id = preferences.getInt(QB_USER_ID, 0)
        qbUser.login = preferences.getString(QB_USER_LOGIN, null)
        qbUser.password = preferences.getString(QB_USER_PASSWORD, null)
        qbUser.fullName = preferences.getString(QB_USER_FULL_NAME, null)
        return qbUser
    }
}
