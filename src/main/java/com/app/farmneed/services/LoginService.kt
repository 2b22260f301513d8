/*
 * A started service that logs a QuickBlox user into chat apart from any screen's lifecycle. start
 * packs the user and an optional PendingIntent into the intent. onStartCommand skips the login
 * when there is no user or chat is already logged in; otherwise it logs in asynchronously. Every
 * path ends in answer, which sends the result back and stops the service.
 */
package com.app.farmneed.services

import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import com.app.farmneed.AppConstants
import com.quickblox.chat.QBChatService
import com.quickblox.core.QBEntityCallback
import com.quickblox.core.exception.QBResponseException
import com.quickblox.users.model.QBUser

private const val EXTRA_QB_USER = "qb_user"
private const val EXTRA_PENDING_INTENT = "pending_intent"

/**
 * Logs the user into chat, answers through the caller's PendingIntent (result code
 * EXTRA_LOGIN_RESULT_CODE) and stops.
 */
class LoginService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent or a missing extra gives null here.
        val qbUser = intent?.getSerializableExtra(EXTRA_QB_USER) as QBUser?
        val pendingIntent = intent?.getParcelableExtra<PendingIntent>(EXTRA_PENDING_INTENT)
        if (qbUser == null || QBChatService.getInstance().isLoggedIn) {
            // Already logged in reports success, and no user reports failure; neither case carries
            // an error message.
            answer(pendingIntent, qbUser != null, null)
        } else {
            QBChatService.getInstance().login(qbUser, object : QBEntityCallback<Void> {
                override fun onSuccess(result: Void?, params: Bundle?) {
                    answer(pendingIntent, true, null)
                }

                override fun onError(e: QBResponseException) {
                    answer(pendingIntent, false, e.message)
                }
            })
        }
        // If the process dies during a login, the service is not restarted, and the caller gets no
        // answer.
        return START_NOT_STICKY
    }

    private fun answer(pendingIntent: PendingIntent?, isLoggedIn: Boolean, errorMessage: String?) {
        val result = Intent()
            .putExtra(AppConstants.EXTRA_LOGIN_RESULT, isLoggedIn)
            .putExtra(AppConstants.EXTRA_LOGIN_ERROR_MESSAGE, errorMessage)
        try {
            // With a null PendingIntent nobody receives the result, but the service still stops.
            pendingIntent?.send(this, AppConstants.EXTRA_LOGIN_RESULT_CODE, result)
        } catch (e: PendingIntent.CanceledException) {
            // The screen that asked has finished in the meantime; nobody is left to answer.
        }
        // On the login path this runs from the SDK callback, so the service lives until the login
        // finishes.
        stopSelf()
    }

    companion object {
        /**
         * pendingIntent defaults to null, for a login whose result nobody needs.
         */
        fun start(context: Context, qbUser: QBUser, pendingIntent: PendingIntent? = null) {
            val intent = Intent(context, LoginService::class.java)
                .putExtra(EXTRA_QB_USER, qbUser)
                .putExtra(EXTRA_PENDING_INTENT, pendingIntent)
            context.startService(intent)
        }
    }
}
