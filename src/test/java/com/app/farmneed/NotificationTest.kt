/*
 * Drives the messaging service with data messages and reads what it posts through the shadowed
 * NotificationManager. The tests check which page and crop each notification's intent opens,
 * whether a group summary joins it, and when nothing is posted at all. The stored profile row, set
 * by signInFarmer and subscribe, decides between a page and the bare dashboard.
 */
package com.app.farmneed

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import com.app.farmneed.activity.DashboardActivity
import com.app.farmneed.services.MyFirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class NotificationTest : AppTest() {
    /**
     * Created lazily, so the service is built only when a test first uses it.
     */
    private val service by lazy { Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get() }
    private val manager by lazy { RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager }

    private fun receive(vararg data: Pair<String, String>): Notification {
        // Snapshots what is already posted, so only this message's notification is picked out
        // below.
        val before = shadowOf(manager).allNotifications.toSet()
        // Every message carries a title and subtitle; the given pairs are added after them, so a
        // pair with the same key replaces them.
        service.onMessageReceived(RemoteMessage(mapOf("title" to "FarmNeed", "subtitle" to "news") + data))
        // Without the pause, two messages inside one millisecond would share that number and the
        // later one would replace the earlier.
        Thread.sleep(2) // each single is posted under the time in ms
        // Exactly one new non-summary notification must appear; none or several makes single()
        // throw.
        return shadowOf(manager).allNotifications.single { it !in before && it.flags and Notification.FLAG_GROUP_SUMMARY == 0 }
    }

    private fun target(n: Notification): Intent = shadowOf(n.contentIntent).savedIntent

    /**
     * Sets only the stored row's service flag to y, as signInFarmer does for a user with a running
     * plan.
     */
    private fun subscribe() {
        val row = FARMNEED.getInstance().dbHelper.viewEmployee()[0]
        row.stp_service = "y"
        FARMNEED.getInstance().dbHelper.updateEmployee(row)
    }

    @Test
    fun aNewTokenIsWhereTheAppReadsIt() {
        service.onNewToken("a-new-token")
        assertEquals("a-new-token", FARMNEED.getInstance().getToken())
    }

    @Test
    fun aWeatherMessageOpensTheWeatherPageUnderItsGroup() {
        signInFarmer("9000015801")
        subscribe()
        val n = receive("tag" to "Weather")
        assertNotNull(n.getLargeIcon())
        assertEquals(DashboardActivity::class.java.name, target(n).component!!.className)
        assertEquals("Weather", target(n).getStringExtra("PAGE"))
        // A summary notification shares the weather notification's group.
        assertTrue(shadowOf(manager).allNotifications.any { it.flags and Notification.FLAG_GROUP_SUMMARY != 0 && it.group == n.group })
    }

    @Test
    fun eachMessageKeepsItsOwnPageAndCrop() {
        signInFarmer("9000015802")
        subscribe()
        val disease = receive("tag" to "Disease")
        val podcast = receive("tag" to "Podcast", "crop_id" to "2", "post_id" to "9")
        assertEquals("DiseaseFragment", target(disease).getStringExtra("PAGE"))
        assertEquals("PodCastFragment", target(podcast).getStringExtra("PAGE"))
        // The crop id from the message rides along in the podcast intent's extras.
        assertEquals("2", target(podcast).getStringExtra("crop_id"))
        val summary = shadowOf(manager).allNotifications.single { it.flags and Notification.FLAG_GROUP_SUMMARY != 0 }
        assertEquals("PodCastFragment", target(summary).getStringExtra("PAGE")) // the latest, as its text
        assertEquals("rain", target(receive("tag" to "rain")).getStringExtra("PAGE")) // no post id
    }

    @Test
    fun aCommentOrRainMessageForAFarmerWithoutAPlanOpensTheDashboard() {
        // No subscribe() here, so the stored flag stays as signInFarmer set it for a user without
        // a plan.
        signInFarmer("9000015804")
        val comment = receive("tag" to "Comment", "post_id" to "3")
        val rain = receive("tag" to "rain", "post_id" to "3")
        assertEquals(DashboardActivity::class.java.name, target(comment).component!!.className)
        assertEquals(DashboardActivity::class.java.name, target(rain).component!!.className)
        assertNull(target(rain).getStringExtra("PAGE"))
    }

    @Test
    fun nobodySignedInOrAnUnknownTagPostsNothing() {
        service.onMessageReceived(RemoteMessage(mapOf("title" to "t", "subtitle" to "s", "tag" to "Weather")))
        assertEquals(0, shadowOf(manager).allNotifications.size)
        signInFarmer("9000015803")
        subscribe()
        // Tags match by case: lower-case weather posts nothing, even for a subscribed farmer.
        service.onMessageReceived(RemoteMessage(mapOf("title" to "t", "subtitle" to "s", "tag" to "weather")))
        assertEquals(0, shadowOf(manager).allNotifications.size)
    }
}
