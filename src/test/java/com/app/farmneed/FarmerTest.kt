/*
 * Base for farmer-facing tests. It signs a user in with a stored crop list and sets that user's
 * crop and plan on the server, dated from the server's today. It also lets delayed main-looper
 * work run and answers a started cropper with a tiny PNG from the cache directory.
 */
package com.app.farmneed

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import com.app.farmneed.datatypes.CropListDataType
import org.robolectric.Shadows.shadowOf
import stubs.server.CropReg
import stubs.server.Plot
import stubs.server.User
import java.io.File
import java.time.Duration
import java.util.LinkedList

/** The test base of the disease, community and expert tests: a signed-in farmer and the cropper's answer. */
abstract class FarmerTest : AppTest() {
    /** Signs a user in, with the crop list a returning user's app holds, so the dashboard opens on its PAGE extra. */
    fun signInWithCrop(mobile: String): User {
        val user = signIn(mobile)
        FARMNEED.getInstance().dbHelper.updateLanguage("1", "1")
        // One crop row, id 1, the id that farm() registers.
        FARMNEED.getInstance().dbHelper.addCrop(LinkedList(listOf(CropListDataType().apply { crp_id = "1"; crp_name = "Rice" })))
        return user
    }

    /** The user's crop (rice, registered [daysAgo] days ago) and, when [subscribed], a running plan. */
    fun farm(user: User, subscribed: Boolean, daysAgo: Long = 60) = synchronized(server.state) {
        // Dates count from the server's today, so with the default 60 both the registration and
        // the plot's date fall 60 days before it.
        val today = server.state.today()
        user.crop = CropReg(server.state.nextId(), "1", "S", listOf(Plot("1", "A", today.minusDays(daysAgo).toString(), "Yes")), "", today.minusDays(daysAgo))
        // The plan runs from yesterday to 30 days on, a window that holds today.
        if (subscribed) { user.subFrom = today.minusDays(1); user.subTo = today.plusDays(30) }
    }

    /** Lets the main looper's clock run on by [ms] (for postDelayed work), then idles until [done]. */
    fun idleFor(ms: Long, done: () -> Boolean = { true }): Boolean {
        // Advances the main looper's clock, running work posted with a delay of up to ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        return idleUntil(done)
    }

    /** Answers the cropper [screen] started, as the cropper stand-in does: a small picture in the cache dir. */
    fun cropResult(screen: Activity) {
        val started = shadowOf(screen).nextStartedActivity
        // Fails, with the started intent in its message, when the next started activity is not the
        // cropper.
        check(started.component!!.className.endsWith("CropImageActivity")) { "no cropper started: $started" }
        val file = File(screen.cacheDir, "cropped_test.png")
        file.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(screen).receiveResult(started, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }
}
