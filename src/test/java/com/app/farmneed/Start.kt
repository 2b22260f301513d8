/*
 * Steps through the app from the splash: each screen is left to idle, printed with its visible
 * texts, then replaced by the activity it started, until next returns null.
 */
package com.app.farmneed

import android.app.Activity
import com.app.farmneed.activity.SplashActivity
import org.junit.Test
import org.robolectric.Robolectric

/**
 * Starts the app as its host does here (README, "Start"): the server stand-in runs, the launcher
 * opens with the app's own application, the main looper runs, and each screen that opens is
 * printed with its visible text. Not a test of a feature: run it with -Dtest=Start.
 */
class Start : AppTest() {
    @Test
    fun start() {
        var screen: Activity? = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        while (screen != null) {
            val current: Activity = screen
            idleUntil()
            println("== " + current.javaClass.simpleName)
            texts(current).forEach { println("   " + it) }
            screen = next(current)
        }
    }
}
