/*
 * A WorkManager Worker. doWork runs on WorkManager's background thread, logs one line and returns
 * success, so the work is never retried.
 */
package com.app.farmneed.services

import android.content.Context
import android.util.Log
import androidx.work.Worker
import androidx.work.WorkerParameters

/**
 * Long-running work for a push message, which MyFirebaseMessagingService would schedule. There is
 * none yet, so it only logs and succeeds.
 */
class MyWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        Log.d("MyWorker", "Performing long running task in scheduled job")
        return Result.success()
    }
}
