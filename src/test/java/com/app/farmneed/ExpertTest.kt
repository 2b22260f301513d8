/*
 * Robolectric tests for asking experts: the expert list in the dashboard and in ExpertActivity,
 * posting a question, the question list, the reply thread and a QuickBlox video call. Questions
 * and replies are seeded directly into server.state under its lock. Screens are opened from the
 * intents that Robolectric's shadows capture. refuseRequests and acceptRequests switch the stub
 * server between refusing and accepting the user's requests. The shared controller holds the last
 * dashboard built, so tests can pause, resume or destroy it.
 */
package com.app.farmneed

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.farmneed.activity.AddCropActivityStepTwo
import com.app.farmneed.activity.DashboardActivity
import com.app.farmneed.activity.ExpertActivity
import com.app.farmneed.activity.QueryListActivity
import com.app.farmneed.activity.QueryPostActivity
import com.app.farmneed.activity.QueryReplyActivity
import com.app.farmneed.activity.videocall.CallActivity
import com.app.farmneed.quickutil.SharedPrefsHelper
import com.app.farmneed.quickutil.WebRtcSessionManager
import com.app.farmneed.services.LoginService
import com.quickblox.chat.QBChatService
import com.quickblox.core.QBEntityCallback
import com.quickblox.core.exception.QBResponseException
import com.quickblox.messages.QBPushNotifications
import com.quickblox.users.QBUsers
import com.quickblox.users.model.QBUser
import com.quickblox.videochat.webrtc.QBRTCSession
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.Query

class ExpertTest : FarmerTest() {

    /**
     * A getter, so every read looks up the current server content; first throws if no expert has
     * id "501".
     */
    private val meera get() = server.state.content.experts.first { it.id == "501" }

    /**
     * False while no adapter is attached, so it works as a poll condition.
     */
    private fun hasRows(list: RecyclerView, count: Int) = list.adapter?.itemCount == count

    private fun row(list: RecyclerView, i: Int): View {
        // The wait's result is ignored; if the holder never appears, the !! below fails instead.
        idleUntil { list.findViewHolderForAdapterPosition(i) != null }
        return list.findViewHolderForAdapterPosition(i)!!.itemView
    }

    /**
     * The id, timestamp and append happen under the server.state lock as one step. The query goes
     * to expert "501" with subject "1" and an empty image name.
     */
    private fun question(userId: Int, body: String) = synchronized(server.state) {
        val st = server.state
        Query(st.nextId(), userId, "501", "1", body, "", st.now()).also { st.queries += it }
    }

    /**
     * Replaced by every openExperts call, so pause, resume and destroy act on the latest
     * dashboard.
     */
    private lateinit var controller: ActivityController<DashboardActivity>

    private fun openExperts(): Pair<DashboardActivity, RecyclerView> {
        controller = Robolectric.buildActivity(DashboardActivity::class.java,
            Intent(FARMNEED.getInstance(), DashboardActivity::class.java).putExtra("PAGE", "ExpertFragment")).setup()
        val dashboard = controller.get()
        var list: RecyclerView? = null
        // Ready once the expert fragment's list shows one row per expert in the server content.
        assertTrue(idleUntil {
            list = dashboard.supportFragmentManager.findFragmentByTag("ExpertFragment")?.view?.findViewById(R.id.expertlist)
            list?.adapter?.itemCount == server.state.content.experts.size
        })
        return dashboard to list!!
    }

    @Test
    fun askAnExpertThenSeeTheQuestionInTheExpertsList() {
        val user = signInWithCrop("9000000301")
        val (dashboard, list) = openExperts()
        assertTrue(texts(row(list, 0)).contains(meera.name))

        // No question yet: the row opens a new question.
        row(list, 0).performClick()
        // With no subjects (a token the server refuses), submitting says so and keeps the question.
        refuseRequests()
        // The intent is only peeked, so next(dashboard) can build a second post screen from it
        // after acceptRequests. This first screen loads its subjects while requests are refused
        // and so has none.
        val refused = Robolectric.buildActivity(QueryPostActivity::class.java, shadowOf(dashboard).peekNextStartedActivity()).setup().get()
        // Waits for the loading dialog to close before tapping submit.
        assertTrue(idleUntil { ShadowDialog.getLatestDialog()?.isShowing == false })
        refused.findViewById<View>(R.id.button5).performClick()
        assertTrue(idleUntil { ShadowToast.getTextOfLatestToast() == "Try After sometime." })
        // A refused submit shows the notice and keeps the screen open.
        assertFalse(refused.isFinishing)
        acceptRequests(user)
        val ask = next(dashboard) as QueryPostActivity
        val subjects = ask.findViewById<Spinner>(R.id.spinner4)
        assertTrue(idleUntil { subjects.adapter?.count == server.state.content.querySubjects.size })
        // Spinner position 2 is stored as subject id "3", as the assertion on the saved query
        // shows.
        subjects.setSelection(2)
        idleUntil()
        ask.findViewById<EditText>(R.id.editTextTextPersonName4).setText("Leaves turn yellow")
        // The counter shows the text's length: "Leaves turn yellow" has 18 characters, against
        // 150.
        assertEquals("18/150 words", ask.findViewById<TextView>(R.id.textView68).text.toString())
        ask.findViewById<View>(R.id.textView67).performClick()
        cropResult(ask)
        ask.findViewById<View>(R.id.button5).performClick()
        assertTrue(idleUntil { ask.isFinishing })
        // single fails on zero or several queries, so exactly one was posted.
        val q = synchronized(server.state) { server.state.queries.single { it.userId == user.id } }
        assertEquals(listOf("501", "3", "Leaves turn yellow"), listOf(q.expertId, q.subjectId, q.body))
        // The picked image is uploaded under query_imgs/ with the name stored in the query.
        assertTrue(server.state.uploads.containsKey("query_imgs/" + q.image))

        // Back on the list (reloaded on resume), the row now opens the expert's questions.
        controller.pause().resume()
        assertTrue(idleUntil { row(list, 0).findViewById<View>(R.id.textView86).visibility == View.VISIBLE })
        row(list, 0).performClick()
        val questions = next(dashboard) as QueryListActivity
        val queries = questions.findViewById<RecyclerView>(R.id.expertlist)
        assertTrue(idleUntil { hasRows(queries, 1) })
        assertTrue(texts(questions).containsAll(listOf(meera.name, meera.institution)))
        assertTrue(texts(row(queries, 0)).any { it.contains("Leaves turn yellow") })

        // The button opens a new question to the same expert.
        questions.findViewById<View>(R.id.floatingActionButton).performClick()
        // The floating button passes the same expert's id as qexp_id.
        assertEquals("501", shadowOf(questions).nextStartedActivity.getStringExtra("qexp_id"))
    }

    @Test
    fun askForSolutionNeedsTheSubscription() {
        val user = signInWithCrop("9000000302")
        val (dashboard, list) = openExperts()
        // Without a subscription, textView48 opens AddCropActivityStepTwo and passes the server's
        // plans response as "subdata".
        row(list, 0).findViewById<View>(R.id.textView48).performClick()
        assertTrue(idleUntil { shadowOf(dashboard).peekNextStartedActivity() != null })
        val plans = shadowOf(dashboard).nextStartedActivity
        assertEquals(AddCropActivityStepTwo::class.java.name, plans.component!!.className)
        assertTrue(plans.getStringExtra("subdata")!!.contains("getMasterSrvcDuration"))
        assertEquals("Please subscribe to ask an expert", ShadowToast.getTextOfLatestToast())

        // Left before the plans arrive: nothing opens.
        ShadowToast.reset()
        row(list, 0).findViewById<View>(R.id.textView48).performClick()
        // The dashboard is destroyed before the plans arrive. The toast still shows once, but no
        // activity is started.
        controller.pause().stop().destroy()
        assertTrue(idleUntil { ShadowToast.shownToastCount() == 1 })
        // Sleeping between idle passes gives any late response time to arrive before the final
        // check.
        repeat(10) { Thread.sleep(50); idleUntil { true } }
        assertNull(shadowOf(dashboard).nextStartedActivity)

        farm(user, subscribed = true)
        // A fresh dashboard after subscribing; the same link now opens the post screen for expert
        // "501".
        val (again, experts) = openExperts()
        row(experts, 0).findViewById<View>(R.id.textView48).performClick()
        assertTrue(idleUntil { shadowOf(again).peekNextStartedActivity() != null })
        val ask = shadowOf(again).nextStartedActivity
        assertEquals(QueryPostActivity::class.java.name, ask.component!!.className)
        assertEquals("501", ask.getStringExtra("qexp_id"))
    }

    @Test
    fun expertActivityFromTheDrawerOpensQuestionsAndAsks() {
        val user = signInWithCrop("9000000303")
        farm(user, subscribed = true)
        // A seeded question makes tapping the row open the question list instead of a new
        // question.
        question(user.id, "Brown patches")
        val screen = Robolectric.buildActivity(ExpertActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.expertlist)
        assertTrue(idleUntil { hasRows(list, server.state.content.experts.size) })
        // The expert's row is not at a fixed position here, so the first two rows are searched;
        // first throws if neither matches.
        val i = (0 until 2).first { texts(row(list, it)).contains(meera.name) }

        row(list, i).performClick()
        val questions = next(screen) as QueryListActivity
        assertTrue(idleUntil { hasRows(questions.findViewById(R.id.expertlist), 1) })
        assertTrue(texts(questions).contains(meera.name))

        // textView86 also opens the question list, and textView48 opens the post screen because
        // the farm is subscribed.
        row(list, i).findViewById<View>(R.id.textView86).performClick()
        assertEquals(QueryListActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)

        row(list, i).findViewById<View>(R.id.textView48).performClick()
        assertTrue(idleUntil { shadowOf(screen).peekNextStartedActivity() != null })
        assertEquals(QueryPostActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }

    /** The expert's questions screen, as the expert list opens it. */
    private fun questionsOf(): QueryListActivity {
        val (dashboard, list) = openExperts()
        row(list, 0).performClick()
        return next(dashboard) as QueryListActivity
    }

    @Test
    fun threadShowsRepliesTakesTextAndPictureAndCloses() {
        val user = signInWithCrop("9000000304")
        val q = question(user.id, "Spots on panicles")
        // An expert reply is added before the list opens, so the thread starts with one row.
        synchronized(server.state) { server.state.expertReply(q.id, "Spray tricyclazole") }
        val questions = questionsOf()
        val queries = questions.findViewById<RecyclerView>(R.id.expertlist)
        assertTrue(idleUntil { hasRows(queries, 1) })
        row(queries, 0).performClick()
        val thread = next(questions) as QueryReplyActivity
        val replies = thread.findViewById<RecyclerView>(R.id.expertlist)
        assertTrue(idleUntil { hasRows(replies, 1) })
        assertEquals("Spots on panicles", thread.findViewById<TextView>(R.id.textView8).text.toString())
        val expertText = row(replies, 0).findViewById<TextView>(R.id.expert_textView8)
        assertEquals("Spray tricyclazole", expertText.text.toString())
        assertTrue(expertText.isShown)

        thread.findViewById<EditText>(R.id.editTextTextPersonName3).setText("Thank you")
        thread.findViewById<View>(R.id.button2).performClick()
        assertTrue(idleUntil { hasRows(replies, 2) })
        // q is the object stored in server.state, so its replies reflect what the server recorded.
        assertEquals("Thank you", q.replies.last().text)
        assertTrue(texts(replies).contains("Thank you"))

        thread.findViewById<View>(R.id.imageView13).performClick()
        cropResult(thread)
        // An image reply adds a third row, and its file is uploaded under query_imgs/.
        assertTrue(idleUntil { hasRows(replies, 3) })
        assertTrue(server.state.uploads.containsKey("query_imgs/" + q.replies.last().image))

        // Refused (a token the server does not know): a notice, the reply keeps its text, the ticket stays open.
        refuseRequests()
        thread.findViewById<EditText>(R.id.editTextTextPersonName3).setText("One more")
        thread.findViewById<View>(R.id.button2).performClick()
        // A refused send keeps the typed text. A refused close (textView44) shows the same notice
        // and leaves the thread open.
        assertTrue(idleUntil { ShadowToast.getTextOfLatestToast() == "Try After sometime." })
        assertEquals("One more", thread.findViewById<EditText>(R.id.editTextTextPersonName3).text.toString())
        ShadowToast.reset()
        thread.findViewById<View>(R.id.textView44).performClick()
        assertTrue(idleUntil { ShadowToast.getTextOfLatestToast() == "Try After sometime." })
        assertFalse(thread.isFinishing)
        acceptRequests(user)

        thread.findViewById<View>(R.id.textView44).performClick()
        assertTrue(idleUntil { thread.isFinishing })
        // An accepted close finishes the thread and marks the query "closed".
        assertEquals("closed", q.status)
    }

    @Test
    fun videoCallNeedsTheChatLoginThenCallsTheExpert() {
        val user = signInWithCrop("9000000305")
        question(user.id, "Call me")
        // The chat user stored at an earlier start, as the dashboard's sign-up stores it.
        QBUsers.signUp(QBUser().apply { login = "+91 9000000305"; password = "pw" }).performAsync(object : QBEntityCallback<QBUser> {
            override fun onSuccess(result: QBUser, params: Bundle?) = SharedPrefsHelper.saveQbUser(result.apply { password = "pw" })
            override fun onError(e: QBResponseException) {}
        })
        assertTrue(idleUntil { SharedPrefsHelper.hasQbUser() })
        val questions = questionsOf()
        assertTrue(idleUntil { hasRows(questions.findViewById(R.id.expertlist), 1) })

        // Not logged in to chat: the login service starts and the user is asked to retry.
        shadowOf(questions).clickMenuItem(R.id.stop_screen_share)
        val login = shadowOf(questions).nextStartedService
        assertEquals(LoginService::class.java.name, login.component!!.className)
        assertEquals(questions.getString(R.string.login_chat_retry), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(questions).nextStartedActivity)
        // Runs the captured service intent so that the chat login completes.
        Robolectric.buildService(LoginService::class.java, login).create().startCommand(0, 1)
        assertTrue(idleUntil { QBChatService.getInstance().isLoggedIn })

        // Logged in: the session starts with the expert, who is notified, and the call screen shows it.
        shadowOf(questions).clickMenuItem(R.id.stop_screen_share)
        // The second tap creates a pending session from the stored user to the expert's QuickBlox
        // id, parsed to Int. The expert is notified by a push event carrying the session id.
        val session = WebRtcSessionManager.currentSession!!
        assertEquals(SharedPrefsHelper.getQbUser().id, session.callerID)
        assertTrue(session.opponents.contains(meera.quickBloxId.toInt()))
        assertEquals(QBRTCSession.QBRTCSessionState.QB_RTC_SESSION_PENDING, session.state)
        assertTrue(idleUntil { QBPushNotifications.sentEvents.any { it.userIds.contains(meera.quickBloxId.toInt()) && it.message.contains(session.sessionID) } })
        val call = next(questions) as CallActivity
        assertTrue(texts(call).any { it.contains(meera.quickBloxId) })
        // Hanging up closes the session, finishes the call screen and clears the current session.
        call.findViewById<View>(R.id.callHangUp).performClick()
        assertEquals(QBRTCSession.QBRTCSessionState.QB_RTC_SESSION_CLOSED, session.state)
        assertTrue(call.isFinishing)
        assertNull(WebRtcSessionManager.currentSession)

        // A thread with an expert who has no chat id: a notice, and no call.
        row(questions.findViewById(R.id.expertlist), 0).performClick()
        // Blanking the quick_blox_id extra gives a thread whose expert has no chat id; the call
        // icon imageView27 then only shows the notice.
        val intent = shadowOf(questions).nextStartedActivity.putExtra("quick_blox_id", "")
        val thread = Robolectric.buildActivity(QueryReplyActivity::class.java, intent).setup().get()
        thread.findViewById<View>(R.id.imageView27).performClick()
        assertEquals("Try After sometime.", ShadowToast.getTextOfLatestToast())
        assertNull(WebRtcSessionManager.currentSession)
        assertNull(shadowOf(thread).nextStartedActivity)
    }
}
