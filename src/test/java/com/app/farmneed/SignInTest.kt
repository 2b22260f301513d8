/*
 * Drives the splash, introduction and phone login screens under Robolectric. It checks which
 * activity each screen starts, with which extras, and what ends up in the server state and the
 * local database. Server content is shared between tests, so changes to server.state are made
 * inside synchronized(server.state). A test that changes it puts the old value back in a finally
 * block.
 */
package com.app.farmneed

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.farmneed.activity.DashboardActivity
import com.app.farmneed.activity.IntroductionActivity
import com.app.farmneed.activity.LoginActivity
import com.app.farmneed.activity.SplashActivity
import com.app.farmneed.apputils.languageutils.getSavedLocale
import com.hbb20.CountryCodePicker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.Intro

/** Start, introduction and phone sign-in. */
class SignInTest : AppTest() {
    private fun db() = FARMNEED.getInstance().dbHelper

    private fun openLogin(): LoginActivity {
        // These three extras match the keys the introduction screen is expected to pass on to
        // login in the tests below.
        val intent = Intent(RuntimeEnvironment.getApplication(), LoginActivity::class.java)
            .putExtra("laty", "23.81").putExtra("longy", "90.41").putExtra("address", "")
        return Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
    }

    @Test
    fun introductionPagesComeFromServerAndOpenLogin() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val intro = next(splash) as IntroductionActivity
        val pager = intro.findViewById<RecyclerView>(R.id.introlist)
        // Pages load asynchronously, and three is the number of introduction entries the test
        // expects in the default server content.
        assertTrue(idleUntil { pager.adapter?.itemCount == 3 })
        assertTrue(pager.itemDecorationCount > 0)
        // A RecyclerView creates no child views until it is measured and laid out, so
        // getChildAt(0) needs this.
        layOut(pager, 1080, 1920)
        val page = pager.getChildAt(0)
        assertTrue(page.findViewById<TextView>(R.id.textView33).text.toString() in server.state.content.intro.map { it.title })
        page.findViewById<View>(R.id.textView26).performClick()
        val login = shadowOf(intro).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        assertEquals("", login.getStringExtra("laty"))
        assertEquals("", login.getStringExtra("address"))
    }

    @Test
    fun aFailedIntroductionOpensLogin() {
        val pages = server.state.content.intro
        @Suppress("UNCHECKED_CAST")
        synchronized(server.state) { server.state.content.intro = listOf(null) as List<Intro> } // the server fails (500)
        try {
            val intent = Intent(RuntimeEnvironment.getApplication(), IntroductionActivity::class.java)
                .putExtra("laty", "23.81").putExtra("longy", "90.41").putExtra("address", "Dhaka")
            val intro = Robolectric.buildActivity(IntroductionActivity::class.java, intent).setup().get()
            // After the failed load the introduction moves on to login by itself, so the test
            // waits for a started activity rather than clicking.
            assertTrue(idleUntil { shadowOf(intro).peekNextStartedActivity() != null })
            val login = shadowOf(intro).nextStartedActivity
            assertEquals(LoginActivity::class.java.name, login.component!!.className)
            assertEquals("Dhaka", login.getStringExtra("address"))
        } finally {
            synchronized(server.state) { server.state.content.intro = pages }
        }
    }

    @Test
    fun phoneSignInStoresUserAndOpensDashboard() {
        val login = openLogin()
        login.findViewById<CountryCodePicker>(R.id.country_code_picker).setCountryForPhoneCode(880)
        login.findViewById<EditText>(R.id.editTextPhone).setText("1712345678")
        val button = login.findViewById<Button>(R.id.button3)
        // The first click sends the code, and the same button then becomes the Verify button.
        button.performClick()
        assertTrue(idleUntil { shadowOf(login).peekNextStartedActivity() != null })
        assertEquals(DashboardActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        assertEquals(login.getString(R.string.Verify), button.text.toString())
        // The code field is filled with six digits without the test typing them, and that code is
        // used to finish sign-in.
        assertTrue(login.findViewById<EditText>(R.id.otp).text.matches(Regex("\\d{6}")))
        // The server keeps the number and the country code apart, while the local row stores them
        // joined by a space.
        val user = synchronized(server.state) { server.state.userByPhone("1712345678", "+880")!! }
        assertEquals("dhaka,Bangladesh", user.location.name)
        val row = db().viewEmployee().single()
        assertEquals("+880 1712345678", row.userName)
        assertEquals(synchronized(server.state) { server.state.tokenOf(user) }, row.accesstoken)
        assertEquals("1", FARMNEED.getInstance().getUserLanguage())
    }

    @Test
    fun shortNumberAndWrongCodeAreRefused() {
        val login = openLogin()
        val phone = login.findViewById<EditText>(R.id.editTextPhone)
        val otp = login.findViewById<EditText>(R.id.otp)
        val button = login.findViewById<Button>(R.id.button3)
        phone.setText("12345")
        button.performClick()
        assertEquals("Invalid phone number", phone.error)
        assertEquals(login.getString(R.string.login), button.text.toString())
        phone.setText("1712000111")
        button.performClick()
        // The code is sent; the user types a wrong one before the SMS is read.
        val looper = shadowOf(Looper.getMainLooper())
        // Tasks run one at a time, at most 50, and stop as soon as the code field shows, so the
        // SMS auto-fill has not yet run.
        repeat(50) { if (otp.visibility != View.VISIBLE) looper.runOneTask() }
        otp.setText("0000000")
        button.performClick()
        // Clearing the error lets the next loop wait for the error this click produces instead of
        // an older one.
        phone.error = null
        repeat(50) { if (phone.error == null) looper.runOneTask() }
        assertEquals("Invalid code.", phone.error)
        assertTrue(phone.isEnabled)
        assertNull(shadowOf(login).peekNextStartedActivity())
        // The code read from the SMS still signs in.
        assertTrue(idleUntil { shadowOf(login).peekNextStartedActivity() != null })
    }

    @Test
    fun profileLanguageIsAppliedAndSignedInUserGoesToDashboard() {
        val user = signIn("9830000001")
        val login = openLogin()
        // Each pair is a server language code and the locale expected in the local row; code 7 is
        // expected to give en, like code 1.
        for ((code, lang) in listOf("2" to "bn", "1" to "en", "3" to "hi", "7" to "en", "4" to "mr")) {
            synchronized(server.state) { user.language = code }
            // userDetail is called directly to fetch the profile again after each change on the
            // server.
            login.userDetail()
            assertTrue(code, idleUntil { db().viewEmployee()[0].userlang == lang })
        }
        idleUntil { getSavedLocale(login).language == "mr" }
        assertEquals("mr", getSavedLocale(login).language)
        // With a user row in the database, the splash goes straight to the dashboard instead of
        // the introduction.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals(DashboardActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }
}
