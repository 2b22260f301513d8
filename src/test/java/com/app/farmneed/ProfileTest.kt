/*
 * Robolectric tests of the farmer's profile screens against the server. They cover the profile
 * fragment's details, editing with a picture upload and a language, and the farm location search
 * under the server's change limit. They also cover the language list, the points list, pinch zoom
 * on a picture and the offline screen. Each test signs a farmer in and changes that user's fields
 * under the server state's lock. It then drives the screens and waits with idleUntil for the
 * replies before asserting on both the views and the server's state.
 */
package com.app.farmneed

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.app.farmneed.activity.AddLocationActivity
import com.app.farmneed.activity.FarmneedPointsActivity
import com.app.farmneed.activity.ImageDisplayActivity
import com.app.farmneed.activity.LanguageActivity
import com.app.farmneed.activity.NoInternetActivity
import com.app.farmneed.activity.SettingsActivity
import com.app.farmneed.activity.UpdateProfileActivity
import com.app.farmneed.apputils.languageutils.getSavedLocale
import com.app.farmneed.datatypes.CropListDataType
import com.app.farmneed.fragments.ProfileFragment
import com.google.android.libraries.places.widget.AutocompleteActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import stubs.server.CropReg
import stubs.server.Plot
import java.io.File
import java.time.LocalDate
import java.util.LinkedList

class ProfileTest : AppTest() {
    /**
     * Hosts a fresh profile fragment and waits until its user list has an adapter, so callers see
     * the loaded details.
     */
    private fun openProfile(): Pair<AppCompatActivity, View> {
        val fragment = ProfileFragment.newInstance("ProfileFragment", "ProfileFragment")
        val activity = hostFragment(fragment)
        val view = fragment.requireView()
        assertTrue(idleUntil { view.findViewById<RecyclerView>(R.id.userlist).adapter != null })
        return activity to view
    }

    @Test
    fun profileShowsTheServersDetailsAndOpensPictureAndEdit() {
        val u = signInFarmer("9000015001")
        // These server-side fields are what the profile must show; the plot's date and the plan's
        // end come back formatted day first.
        synchronized(server.state) {
            u.firstName = "Asha"; u.lastName = "Das"; u.email = "asha@farm.example"; u.profImg = "asha.png"
            u.crop = CropReg(1, "1", "S", listOf(Plot("2", "A", "2024-06-10", "Yes")), "", LocalDate.now())
            u.subTo = LocalDate.of(2025, 6, 10)
        }
        // The crop name shown needs a local crop row with id 1, the id of the server's crop.
        FARMNEED.getInstance().dbHelper.addCrop(LinkedList(listOf(CropListDataType().apply { crp_id = "1"; crp_name = "Rice" })))
        val (activity, view) = openProfile()
        // Collects the screen's plain texts together with the texts of the list rows.
        val shown = texts(view) + rows(view.findViewById(R.id.userlist))
        // The phone number is shown with the country code and a leading space.
        listOf("Asha Das", "asha@farm.example", " +91 9000015001", "Rice", "10-06-2024", "10-06-2025", u.location.name)
            .forEach { assertTrue("$it in $shown", it in shown) }
        assertTrue(shown.toString(), shown.any { it.contains("Points balance") && it.contains("₹300") })

        view.findViewById<ImageView>(R.id.imageView3).performClick()
        val picture = shadowOf(activity).nextStartedActivity
        assertEquals(ImageDisplayActivity::class.java.name, picture.component!!.className)
        // The picture opens by its full address, the expert image endpoint followed by the stored
        // file name.
        assertEquals(ApiEndPoint.ENDPOINT_EXPERTIMAGE + "asha.png", picture.getStringExtra("image"))
        view.findViewById<TextView>(R.id.textView11).performClick()
        assertEquals(UpdateProfileActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun editProfileSavesUploadsAPictureAndAppliesTheLanguage() {
        val u = signInFarmer("9000015002")
        // A stored alternative number lets the test check that the edit form opens prefilled.
        synchronized(server.state) { u.altNumber = "9123456780" }
        val (activity, view) = openProfile()
        view.findViewById<TextView>(R.id.textView11).performClick()
        val edit = next(activity) as UpdateProfileActivity
        assertEquals("9123456780", edit.findViewById<EditText>(R.id.phonenoval).text.toString())

        // The cropper's result is a file URI into the cache directory; the screen uploads that
        // file once the result arrives.
        val picture = File(edit.cacheDir, "face.png").apply { writeBytes(byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10)) }
        edit.findViewById<ImageView>(R.id.imageView3).performClick()
        val crop = shadowOf(edit).nextStartedActivity
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        // The upload counts as done once the server has stored a picture name for the user, and
        // the file itself sits under the user/ prefix.
        assertTrue(idleUntil { synchronized(server.state) { u.profImg.isNotEmpty() } })
        assertTrue(synchronized(server.state) { server.state.uploads.keys.any { it == "user/" + u.profImg } })

        edit.findViewById<EditText>(R.id.editTextTextPersonName).setText("Asha")
        edit.findViewById<EditText>(R.id.lastnameval).setText("Das")
        edit.findViewById<EditText>(R.id.emailval).setText("asha@farm.example")
        edit.findViewById<View>(R.id.female).performClick()
        edit.findViewById<TextView>(R.id.textView34).performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // The birth date picker allows no date after now.
        assertTrue(picker.datePicker.maxDate <= System.currentTimeMillis())
        // Months are zero-based here: month 3 is the fourth month, which the server later gets as
        // 04.
        picker.updateDate(1990, 3, 7)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Lays the language list out so its view holders exist for the tap below.
        rows(edit.findViewById(R.id.languagerecycle))
        edit.findViewById<RecyclerView>(R.id.languagerecycle).findViewHolderForAdapterPosition(1)!!.itemView.performClick() // Hindi

        edit.findViewById<EditText>(R.id.phonenoval).setText("98765") // not 10 digits: refused, nothing sent
        edit.findViewById<View>(R.id.button7).performClick()
        assertEquals("Please Enter a valid Alternative Phone No", edit.findViewById<EditText>(R.id.phonenoval).error)
        // Lets any request run; the first name, still empty on the server, shows that the refused
        // save sent nothing.
        idleUntil { true }
        assertEquals("", synchronized(server.state) { u.firstName })

        edit.findViewById<EditText>(R.id.phonenoval).setText("9876543210")
        edit.findViewById<View>(R.id.button7).performClick()
        // A valid save finishes the screen once the server has answered.
        assertTrue(idleUntil { edit.isFinishing })
        synchronized(server.state) {
            // Gender is sent as f, and the language row at position 1 is sent as language id 3.
            assertEquals(listOf("Asha", "Das", "f", "1990-04-07", "9876543210", "asha@farm.example", "3"),
                listOf(u.firstName, u.lastName, u.gender, u.dob, u.altNumber, u.email, u.language))
        }
        // The chosen language is applied twice: as the app's saved locale and in the stored
        // profile row.
        assertEquals("hi", getSavedLocale(RuntimeEnvironment.getApplication()).language)
        assertEquals("hi", FARMNEED.getInstance().dbHelper.viewEmployee()[0].userlang)
    }

    @Test
    fun farmLocationIsSearchedAndSentWithinTheServersLimit() {
        val u = signInFarmer("9000015003")
        val (activity, view) = openProfile()
        // This link opens the location screen, which first fetches the places key from the server.
        view.findViewById<TextView>(R.id.textView12).performClick()
        val location = next(activity) as AddLocationActivity
        assertTrue(idleUntil { location.keyaddress == "places-key-for-tests" })

        searchPlace(location, "Nashik")
        // The picked place's full name fills the address line.
        assertEquals("Nashik, Maharashtra, India", location.findViewById<TextView>(R.id.textView43).text.toString())

        location.findViewById<View>(R.id.button2).performClick()
        assertTrue(idleUntil { ShadowToast.getTextOfLatestToast()?.startsWith("Location updated") == true })
        synchronized(server.state) {
            assertEquals("Nashik, Maharashtra, India", u.location.name)
            // The latitude reaches the server as text.
            assertEquals("19.9975", u.location.lat)
        }
        location.findViewById<View>(R.id.button2).performClick() // past the server's limit (1)
        assertEquals("You have reached your Location Update Limit. Thank you!!", ShadowToast.getTextOfLatestToast())
        // Lets any pending request run; the change count still at 1 shows that the second tap sent
        // nothing.
        idleUntil { true }
        assertEquals(1, synchronized(server.state) { u.locationChanges })
    }

    /** Taps the location field of [location] and picks the place that [text] finds. */
    private fun searchPlace(location: AddLocationActivity, text: String) {
        location.findViewById<View>(R.id.editTextTextPersonName2).performClick()
        val search = shadowOf(location).nextStartedActivity
        // Builds the search screen from the very intent that was started, so its result answers
        // that request.
        val places = Robolectric.buildActivity(AutocompleteActivity::class.java, search).setup().get()
        val layout = places.window.decorView.findViewById<ViewGroup>(android.R.id.content)
        // The search screen's content holds a form whose first child is the query box and whose
        // second starts the search.
        val form = layout.getChildAt(0) as ViewGroup
        (form.getChildAt(0) as EditText).setText(text)
        form.getChildAt(1).performClick()
        // Hands the search screen's result code and data back to the location screen.
        shadowOf(location).receiveResult(search, shadowOf(places).resultCode, shadowOf(places).resultIntent)
    }

    @Test
    fun aFarmWithoutAStoredLocationIsSearchedOnceThePlacesKeyHasCome() {
        val u = signInFarmer("9000015024")
        // The common data extra is an empty JSON object, so the screen starts with no location.
        val intent = Intent(RuntimeEnvironment.getApplication(), AddLocationActivity::class.java).putExtra("commondata", "{}")
        refuseRequests() // the server refuses the key (401)
        val refused = Robolectric.buildActivity(AddLocationActivity::class.java, intent).setup().get()
        idleUntil { true }
        refused.findViewById<View>(R.id.editTextTextPersonName2).performClick() // no key: no search
        assertNull(shadowOf(refused).nextStartedActivity)
        acceptRequests(u)
        // A second screen, built after the server accepts again, fetches the key on its own.
        val location = Robolectric.buildActivity(AddLocationActivity::class.java, intent).setup().get()
        assertTrue(idleUntil { location.keyaddress == "places-key-for-tests" })
        searchPlace(location, "Nashik")
        location.findViewById<View>(R.id.button2).performClick()
        assertTrue(idleUntil { ShadowToast.getTextOfLatestToast()?.startsWith("Location updated") == true })
        assertEquals("Nashik, Maharashtra, India", synchronized(server.state) { u.location.name })
    }

    @Test
    fun aSaveKeepsTheStoredBirthDateAndAFailedUploadSaysSo() {
        val u = signInFarmer("9000015124")
        // A full stored profile, whose birth date the later save must keep.
        synchronized(server.state) { u.lastName = "Kumar"; u.dob = "1985-02-01"; u.altNumber = "9123456780"; u.email = "ravi@farm.example"; u.gender = "m"; u.userType = "0" }
        val (activity, view) = openProfile()
        view.findViewById<TextView>(R.id.textView11).performClick()
        val edit = next(activity) as UpdateProfileActivity
        refuseRequests() // the server refuses the upload (401)
        edit.findViewById<ImageView>(R.id.imageView3).performClick()
        val picture = File(edit.cacheDir, "face.png").apply { writeBytes(byteArrayOf(-119, 80, 78, 71)) }
        shadowOf(edit).receiveResult(shadowOf(edit).nextStartedActivity, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        // The failed upload shows an Error toast and closes the progress dialog.
        assertTrue(idleUntil { ShadowToast.getTextOfLatestToast() == "Error" })
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        // With requests accepted again, only the first name changes before the save.
        acceptRequests(u)
        edit.findViewById<EditText>(R.id.editTextTextPersonName).setText("Ravi")
        edit.findViewById<View>(R.id.button7).performClick()
        assertTrue(idleUntil { edit.isFinishing })
        // The stored birth date goes back to the server unchanged, along with the new first name.
        assertEquals(listOf("Ravi", "1985-02-01"), synchronized(server.state) { listOf(u.firstName, u.dob) })
    }

    @Test
    fun aLanguageIsStoredSentAndTheCropsComeInIt() {
        val u = signInFarmer("9000015004")
        val screen = Robolectric.buildActivity(LanguageActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.lvItem)
        // Four languages are listed; position 1 in this list is Bangla, which the server records
        // as language 2, unlike the edit form's list.
        assertEquals(4, list.adapter!!.itemCount)
        rows(list)
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.card_view).performClick() // Bangla
        assertTrue(idleUntil { screen.isFinishing })
        assertEquals("2", synchronized(server.state) { u.language })
        // The crop list is fetched again and stored in the new language.
        assertTrue(FARMNEED.getInstance().dbHelper.viewCrop().any { it.crp_name == "ধান" })
        val next = Robolectric.buildActivity(FarmneedPointsActivity::class.java).setup().get()
        // A screen opened afterwards takes the Bangla locale.
        assertEquals("bn", next.resources.configuration.locales[0].language)
    }

    @Test
    fun aPointKindCanBeTapped() {
        val screen = Robolectric.buildActivity(FarmneedPointsActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.soillist)
        // Seven point kinds are listed, one of them On referral; tapping one leaves the screen
        // open.
        assertEquals(7, list.adapter!!.itemCount)
        assertTrue(rows(list).contains("On referral"))
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        assertFalse(screen.isFinishing)
    }

    @Test
    fun aPictureZoomsWithinItsBounds() {
        val screen = Robolectric.buildActivity(ImageDisplayActivity::class.java,
            Intent().putExtra("image", ApiEndPoint.ENDPOINT_EXPERTIMAGE + "x.png")).setup().get()
        val image = screen.findViewById<ImageView>(R.id.imageView)
        // Plays a two-finger pinch centred on (540, 960): the fingers start 2 × from apart and end
        // 2 × to apart. Step k of 20 moves sets the half span to from + (to − from) × k / 20, one
        // step every 20 ms. For pinch(100f, 500f) the span grows from 200 to 1000 pixels.
        fun pinch(from: Float, to: Float) {
            val t = SystemClock.uptimeMillis()
            val props = Array(2) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
            fun event(action: Int, half: Float, dt: Long): MotionEvent {
                // Both fingers sit half the span either side of x 540 on one line, so only the
                // span changes, never the focus.
                val coords = Array(2) { i -> MotionEvent.PointerCoords().apply { x = 540f + (if (i == 0) -half else half); y = 960f; pressure = 1f; size = 1f } }
                return MotionEvent.obtain(t, t + dt, action, 2, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0)
            }
            // The first finger goes down alone, at the left finger's position.
            screen.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 540f - from, 960f, 0))
            // The second finger is announced as pointer index 1, packed into the action's index
            // bits.
            screen.onTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), from, 10))
            (1..20).forEach { screen.onTouchEvent(event(MotionEvent.ACTION_MOVE, from + (to - from) * it / 20, 10L + 20 * it)) }
            screen.onTouchEvent(event(MotionEvent.ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), to, 500))
        }
        pinch(100f, 500f)
        // Spreading from 200 to 1000 pixels must scale the picture past 1.5.
        assertTrue(image.scaleX > 1.5f)
        repeat(3) { pinch(20f, 2000f) }
        // Three wide spreads stop at the upper limit of 10 times.
        assertEquals(10f, image.scaleX, 0.001f)
        repeat(3) { pinch(2000f, 20f) }
        // Three pinches inward stop at the lower limit of 0.1, shown here on the vertical scale.
        assertEquals(0.1f, image.scaleY, 0.001f)
    }

    @Test
    fun aScreenOfflineOpensTheOfflineScreenThatClosesOnlyWhenConnected() {
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, opening the settings screen sends the user straight to the
        // offline screen.
        shadowOf(cm).setActiveNetworkInfo(null)
        val screen = next(Robolectric.buildActivity(SettingsActivity::class.java).setup().get()) as NoInternetActivity
        // Retrying while still offline only shows a toast.
        screen.findViewById<View>(R.id.button2).performClick()
        assertEquals("No internet connection! Please try again later.", ShadowToast.getTextOfLatestToast())
        assertFalse(screen.isFinishing)

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        // The offline screen closes on a connectivity broadcast once a connected network is
        // active.
        screen.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        assertTrue(idleUntil { screen.isFinishing })
        // A fresh offline screen, opened while connected, closes at once on retry.
        val again = Robolectric.buildActivity(NoInternetActivity::class.java).setup().get()
        again.findViewById<View>(R.id.button2).performClick()
        assertTrue(again.isFinishing)
    }
}
