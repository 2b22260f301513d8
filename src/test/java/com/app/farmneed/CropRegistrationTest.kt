/*
 * Drives the crop screens: the all-crops grid and its search, and the step-one form for
 * single-plot and multi-plot service. It also covers the plan screen with its free path and its
 * paid path through `PaymentActivity`. Crops are fetched with the app's own `ApiHandeler` and
 * stored locally first, because step one reads Rice from the local store. What was saved is
 * checked on the server user found by token. A payment is simulated by queuing
 * `Checkout.testPayment`, signed with the server's secret, before the payment screen starts.
 */
package com.app.farmneed

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.SearchView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.app.farmneed.activity.AddCropActivityStepOne
import com.app.farmneed.activity.AddCropActivityStepTwo
import com.app.farmneed.activity.AllCropActivity
import com.app.farmneed.activity.DashboardActivity
import com.app.farmneed.activity.PaymentActivity
import com.app.farmneed.activity.SucessMessageActivity
import com.app.farmneed.datatypes.CommonRequest
import com.app.farmneed.datatypes.CommonResponse
import com.google.gson.Gson
import com.razorpay.Checkout
import java.time.Duration
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** All crops, crop registration, plans and their payment. */
class CropRegistrationTest : AppTest() {
    /**
     * Runs only the main looper, advancing its clock by one second so delayed posts and dialogs
     * run. Unlike `idleUntil`, it does not wait for network answers.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /** What the app's client answers for a request to [url]. */
    private fun fetch(url: String): CommonResponse {
        var answer: CommonResponse? = null
        // The request is sent before `onComplete` is registered, the same order `signIn` uses. The
        // answer is read once polling sees it, and the `!!` fails if none came within the window.
        ApiHandeler().apply { getCommonData(CommonRequest().apply { baseUrl = url }); onComplete { answer = it } }
        idleUntil { answer != null }
        return answer!!
    }

    /**
     * Stores the server's crop list in the local database. Both the all-crops grid and step one
     * read from there.
     */
    private fun storeCrops() = FARMNEED.getInstance().dbHelper.addCrop(fetch(ApiEndPoint.ENDPOINT_CROPLIST).data!!.croplist!!)

    private fun user(token: String) = synchronized(server.state) { server.state.user(token)!! }

    private fun stepOne(): AddCropActivityStepOne {
        // `first` throws if Rice is not stored, so `storeCrops` must run before `stepOne`. The
        // crop reaches the screen as JSON in the `cropdata` extra.
        val rice = FARMNEED.getInstance().dbHelper.viewCrop().first { it.crp_name == "Rice" }
        val intent = Intent(FARMNEED.getInstance(), AddCropActivityStepOne::class.java).putExtra("cropdata", Gson().toJson(rice))
        return Robolectric.buildActivity(AddCropActivityStepOne::class.java, intent).setup().get().also { settle() }
    }

    private fun pickDate(screen: AddCropActivityStepOne, day: LocalDate) {
        screen.findViewById<TextView>(R.id.textView34).performClick()
        val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
        assertTrue(dialog.datePicker.maxDate >= System.currentTimeMillis() - 60_000) // no future date
        // `DatePickerDialog` months are zero-based, so `monthValue` is reduced by one; for
        // example, March (3) is passed as 2.
        dialog.updateDate(day.year, day.monthValue - 1, day.dayOfMonth)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
    }

    private fun fill(screen: AddCropActivityStepOne, area: String) {
        screen.findViewById<EditText>(R.id.editTextTextPersonName).setText(area)
        // The server later records this unit as "H".
        screen.findViewById<Spinner>(R.id.spinner).setSelection(1) // Hectare
        screen.findViewById<RadioButton>(R.id.radioIrrigationYes).performClick()
        layOut(screen.window.decorView)
        settle()
    }

    @Test
    fun allCropsFilterByNameAndOpenRegistration() {
        signIn("7000000001")
        storeCrops()
        val screen = Robolectric.buildActivity(AllCropActivity::class.java).setup().get()
        val grid = screen.findViewById<RecyclerView>(R.id.recyclerView2)
        // The grid shows all three crops the server lists.
        assertEquals(3, grid.adapter!!.itemCount)
        val menu = screen.findViewById<Toolbar>(R.id.toolbar6).menu
        // The test calls `onCreateOptionsMenu` itself so the search view exists.
        screen.onCreateOptionsMenu(menu) // as the toolbar's first frame does
        val search = menu.findItem(R.id.action_nottification).actionView as SearchView
        // Matching ignores case: "TOM" leaves one crop and "pot" leaves Potato, while an empty
        // query restores all three. These waits are not asserted; the `!!` and the name check
        // below catch a wrong filter.
        search.setQuery("TOM", false)
        idleUntil { grid.adapter!!.itemCount == 1 }
        search.setQuery("", false)
        idleUntil { grid.adapter!!.itemCount == 3 }
        search.setQuery("pot", false)
        idleUntil { grid.adapter!!.itemCount == 1 }
        layOut(grid)
        grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val registration = next(screen)!!
        assertEquals("Potato", registration.findViewById<TextView>(R.id.textView3).text.toString())
    }

    @Test
    fun singlePlotNamesMissingFieldShowsRefusalThenRegistersAndHomeShowsCrop() {
        val token = token(signIn("7000000002"))
        storeCrops()
        val screen = stepOne()
        val button = screen.findViewById<Button>(R.id.button)
        // Checks run in order: the sowing date first, then the land area. Each refusal is a toast
        // shown at once, with no request sent.
        button.performClick()
        assertEquals("Please select Showing Date", ShadowToast.getTextOfLatestToast())
        pickDate(screen, LocalDate.now().minusDays(20))
        button.performClick()
        assertEquals("Please input Land Area", ShadowToast.getTextOfLatestToast())
        // An area of "0" gets past the screen and is refused by the server, whose message appears
        // as a toast. Nothing is saved, so the user's crop stays null.
        fill(screen, "0")
        // `textView35` opens the scout dialog; the text typed there is sent as the scout id.
        screen.findViewById<TextView>(R.id.textView35).performClick()
        val scout = ShadowDialog.getLatestDialog() as AlertDialog
        scout.findViewById<EditText>(R.id.editText)!!.setText("SC-42")
        scout.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        button.performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == "land_area must be a positive number" }
        assertNull(user(token).crop)

        screen.findViewById<EditText>(R.id.editTextTextPersonName).setText("2.5")
        button.performClick()
        idleUntil { shadowOf(screen).peekNextStartedActivity() != null }
        val crop = user(token).crop!!
        // The expected values are single service "S", Rice's id "1", area "2.5", unit "H",
        // irrigation "Yes" and scout "SC-42". The sowing date is sent as `LocalDate`'s ISO form,
        // year-month-day.
        assertEquals(listOf("S", "1", "2.5", "H", "Yes", "SC-42"),
            listOf(crop.serviceType, crop.cropId, crop.plots[0].area, crop.plots[0].unit, crop.plots[0].irrigation, crop.scoutId))
        assertEquals(LocalDate.now().minusDays(20).toString(), crop.plots[0].sowing)
        val dashboard = next(screen)!!
        assertTrue(dashboard is DashboardActivity)
        // After registration the dashboard's home page shows the registered crop's name.
        idleUntil { dashboard.findViewById<TextView>(R.id.textView33)?.let { it.isShown && it.text == "Rice" } == true }
        assertEquals("Rice", dashboard.findViewById<TextView>(R.id.textView33).text.toString())
    }

    @Test
    fun multiPlotCollectsThreePlotsThenRegistersThem() {
        val token = token(signIn("7000000003"))
        storeCrops()
        val screen = stepOne()
        // Service type 1 switches the form to several plots, which the server records as "M".
        screen.findViewById<Spinner>(R.id.spinnerservicetype).setSelection(1)
        layOut(screen.window.decorView)
        settle()
        pickDate(screen, LocalDate.now().minusDays(3))
        val button = screen.findViewById<Button>(R.id.button)
        // In this mode each click with a filled form adds a plot row without sending anything.
        // After three rows the server still has no crop, and the next click sends all three in the
        // order they were added.
        for (area in listOf("1", "2", "3")) {
            fill(screen, area)
            button.performClick()
            settle()
        }
        val plots = screen.findViewById<RecyclerView>(R.id.recycleaddview)
        assertEquals(3, plots.adapter!!.itemCount)
        assertNull(user(token).crop)
        button.performClick()
        idleUntil { user(token).crop != null }
        val crop = user(token).crop!!
        assertEquals("M", crop.serviceType)
        assertEquals(listOf("1", "2", "3"), crop.plots.map { it.area })
    }

    private fun plans(): AddCropActivityStepTwo {
        // The plan screen takes the subscription list as JSON in `subdata`, here exactly what the
        // app's client receives.
        val subdata = Gson().toJson(fetch(ApiEndPoint.ENDPOINT_LISTSUBSCRIPTION))
        val intent = Intent(FARMNEED.getInstance(), AddCropActivityStepTwo::class.java).putExtra("subdata", subdata)
        return Robolectric.buildActivity(AddCropActivityStepTwo::class.java, intent).setup().get().also { settle() }
    }

    private fun choose(screen: AddCropActivityStepTwo, row: Int) {
        val list = screen.findViewById<RecyclerView>(R.id.packagelist)
        // Laying the list out creates the row holders. A row tap selects the plan, and the button
        // confirms it.
        layOut(list)
        list.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        settle()
        screen.findViewById<Button>(R.id.button).performClick()
    }

    @Test
    fun planNoneChosenIsRefusedFreePlanIsSaved() {
        val token = token(signIn("7000000004"))
        val screen = plans()
        assertTrue(texts(screen).containsAll(listOf("15 days free trial", "3 months", "12 months")))
        screen.findViewById<Button>(R.id.button).performClick()
        assertEquals("Please Select Subscription!", ShadowToast.getTextOfLatestToast())
        // Row 0 is the free trial. It is saved at once with no payment, and the success screen
        // follows.
        choose(screen, 0)
        idleUntil { shadowOf(screen).peekNextStartedActivity() != null }
        assertTrue(user(token).subscribed(LocalDate.now()))
        val success = next(screen)!!
        assertTrue(success is SucessMessageActivity)
        assertTrue(texts(success).contains(success.getString(R.string.your_subscription_is_successful)))
    }

    @Test
    fun paidPlanUnpaidSavesNothingPaidSavesSubscription() {
        val token = token(signIn("7000000005"))
        val screen = plans()
        // Row 1 is a paid plan. The app has the server create an order of kind "plan" for plan "2"
        // and passes its id to the payment screen as `orderid`.
        choose(screen, 1)
        idleUntil { shadowOf(screen).peekNextStartedActivity() != null }
        val toPayment = shadowOf(screen).nextStartedActivity
        assertEquals(PaymentActivity::class.java.name, toPayment.component!!.className)
        val orderId = toPayment.getStringExtra("orderid")!!
        val order = synchronized(server.state) { server.state.orders.first { it.id == orderId } }
        assertEquals("plan" to "2", order.kind to order.planId)

        // With no payment queued, the payment screen finishes on its own. The order stays unpaid
        // and the user is not subscribed.
        val unpaid = Robolectric.buildActivity(PaymentActivity::class.java, toPayment).setup().get()
        idleUntil { unpaid.isFinishing }
        assertFalse(order.paid)
        assertFalse(user(token).subscribed(LocalDate.now()))

        // The same intent, and therefore the same order, is used again, now with a correctly
        // signed payment. The server marks the order paid with `pay_001` and subscribes the user.
        Checkout.testPayment = payment(orderId, "pay_001")
        val paid = Robolectric.buildActivity(PaymentActivity::class.java, toPayment).setup().get()
        idleUntil { shadowOf(paid).peekNextStartedActivity() != null }
        assertTrue(order.paid)
        assertEquals("pay_001", order.paymentId)
        assertTrue(user(token).subscribed(LocalDate.now()))
        val success = next(paid)!!
        assertTrue(texts(success).contains(success.getString(R.string.your_subscription_is_successful)))
    }
}
