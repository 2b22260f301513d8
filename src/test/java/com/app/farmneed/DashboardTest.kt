/*
 * Covers the dashboard after sign-in: on the first visit, the crop download, the drawer, the
 * location notice and the QuickBlox chat account. It also tests logout, the bottom tabs with the
 * subscription gate on the disease page, the drawer and bottom menus, the cart badge, and the home
 * page. `openDashboard` keeps the `ActivityController` in a field, so a test can pause and resume
 * the same activity to make it read the server's menus again. Server state is read and changed
 * only inside `state { }`. Menu edits are undone in `finally` because the server outlives each
 * test.
 */
package com.app.farmneed

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.farmneed.activity.AddCropActivityStepOne
import com.app.farmneed.activity.AllCropActivity
import com.app.farmneed.activity.CartActivity
import com.app.farmneed.activity.DashboardActivity
import com.app.farmneed.activity.FarmneedPointsActivity
import com.app.farmneed.activity.LanguageActivity
import com.app.farmneed.activity.OrderActivity
import com.app.farmneed.activity.PostActivity
import com.app.farmneed.activity.ReferEarnActivity
import com.app.farmneed.activity.SettingsActivity
import com.app.farmneed.activity.SplashActivity
import com.app.farmneed.activity.TraceCropActivity
import com.app.farmneed.activity.WeeklyWeatherActivity
import com.app.farmneed.adapters.DrawerAdapter
import com.app.farmneed.datatypes.CropListDataType
import com.app.farmneed.fragments.CommunityFragment
import com.app.farmneed.fragments.DiseaseFragment
import com.app.farmneed.fragments.ExpertFragment
import com.app.farmneed.fragments.HomeFragment
import com.app.farmneed.fragments.PodCastFragment
import com.app.farmneed.fragments.ProfileFragment
import com.app.farmneed.fragments.SmartBuyFragment
import com.app.farmneed.fragments.WeatherFragment
import com.app.farmneed.quickutil.SharedPrefsHelper
import com.app.farmneed.services.LoginService
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.navigation.NavigationView
import com.quickblox.chat.QBChatService
import com.quickblox.core.QBEntityCallback
import com.quickblox.core.exception.QBResponseException
import com.quickblox.users.QBUsers
import com.quickblox.users.model.QBUser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.CartLine
import stubs.server.CropReg
import stubs.server.Location
import stubs.server.Plot
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.LinkedList

/** The dashboard a signed-in user reaches, its chat account, drawer, tabs and home page. */
class DashboardTest : AppTest() {
    /**
     * The application from `RuntimeEnvironment`, used for the notification manager and for the
     * services the dashboard starts.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private fun db() = FARMNEED.getInstance().dbHelper
    /**
     * Set by `openDashboard`; a test must call that before it pauses or resumes `controller`.
     */
    private lateinit var controller: ActivityController<DashboardActivity>

    private fun openDashboard(): DashboardActivity {
        controller = Robolectric.buildActivity(DashboardActivity::class.java).setup()
        val d = controller.get()
        // Ready once the home page has a view and the drawer list has its adapter, which is filled
        // from the server's menu.
        assertTrue(idleUntil { (frame(d) as? HomeFragment)?.view != null && drawer(d).adapter != null })
        return d
    }

    /**
     * The fragment currently shown in the dashboard's content frame.
     */
    private fun frame(d: DashboardActivity) = d.supportFragmentManager.findFragmentById(R.id.frameLayout)
    private fun drawer(d: DashboardActivity) =
        d.findViewById<NavigationView>(R.id.nav_view).getHeaderView(0).findViewById<RecyclerView>(R.id.recyclerView)
    /**
     * Menu ids in display order, so an id's index is its row position. `indexOf` gives -1 for a
     * missing id, and `tapMenu` then fails inside `tapListRow`.
     */
    private fun menuIds(d: DashboardActivity) = (drawer(d).adapter as DrawerAdapter).myDatasetdata.map { it.menu_id }
    private fun tapMenu(d: DashboardActivity, id: String) {
        tapListRow(drawer(d), menuIds(d).indexOf(id))
        // Gives the tapped entry 400 ms of looper time to start its screen or swap its page.
        after(400)
    }
    private fun after(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    private fun started(d: DashboardActivity) = shadowOf(d).nextStartedActivity
    private fun home(d: DashboardActivity) = (frame(d) as HomeFragment).requireView()
    private fun <T> state(block: () -> T) = synchronized(server.state) { block() }
    /** Lets answers still on their way arrive (for checks that something did not happen). */
    private fun settle() = repeat(10) { idleUntil { true }; Thread.sleep(50) }

    @Test
    fun firstDashboardStoresCropsFillsDrawerAndOpensChatAccount() {
        val user = signIn("9830000101")
        val d = openDashboard()
        assertEquals(d.getString(R.string.home), d.findViewById<TextView>(R.id.tvLabel).text.toString())
        // The first dashboard stores the server's three crops in the local database.
        assertEquals(3, db().viewCrop().size)
        val header = d.findViewById<NavigationView>(R.id.nav_view).getHeaderView(0)
        assertEquals("+919830000101", header.findViewById<TextView>(R.id.textView7).text.toString())
        // The server counts location notices it has answered for this user. The app marks itself
        // logged in with "1" after the first dashboard.
        assertTrue(idleUntil { state { user.locationReminders } == 1 && FARMNEED.getInstance().getIsLogin() == "1" })
        val limit = server.state.content.locationChangeLimit
        // The notice names the user's farm location and the remaining number of changes from the
        // server's content.
        assertTrue(ShadowToast.showedToast("Your farm location is ${user.location.name}. You can change it $limit more time(s) from your profile."))
        // Chat: signed up with the phone as login, saved, logged in through LoginService, id sent to the server.
        assertTrue(idleUntil { state { user.quickBloxId }.isNotEmpty() })
        assertTrue(state { user.quickBloxId }.matches(Regex("\\d+")))
        assertEquals("+919830000101", SharedPrefsHelper.getQbUser().login)
        assertEquals(state { user.quickBloxId }, "${SharedPrefsHelper.getQbUser().id}")
        // Robolectric records a started service but does not run it. Creating `LoginService` from
        // the recorded intent and starting it logs the chat service in.
        val service = shadowOf(app).nextStartedService
        assertEquals(LoginService::class.java.name, service.component!!.className)
        Robolectric.buildService(LoginService::class.java, service).create().startCommand(0, 1)
        assertTrue(idleUntil { QBChatService.getInstance().user?.login == "+919830000101" })
        // The location message is asked for on the first sign-in only.
        openDashboard()
        settle()
        assertEquals(1, state { user.locationReminders })
    }

    @Test
    fun aChatLoginAnswerBeforeThePageHasComeIsDropped() {
        signIn("9830000124")
        // With every request refused, the dashboard never shows a page. A result for request code
        // 1002 then arrives with no fragment present, and the test passes as long as this does not
        // throw.
        refuseRequests() // the server refuses the profile: no page comes
        val d = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        settle()
        assertNull(frame(d))
        shadowOf(d).callOnActivityResult(1002, Activity.RESULT_OK, Intent())
    }

    @Test
    fun existingChatLoginSignsInAndSendsItsId() {
        // A chat user with this login is created before sign-in, so the dashboard finds an
        // existing account. The server must then receive that account's id.
        var id = 0
        val existing = QBUser()
        existing.login = "+919830000102"
        existing.password = "YOUR_QB_USER_PASSWORD"
        QBUsers.signUp(existing).performAsync(object : QBEntityCallback<QBUser> {
            override fun onSuccess(result: QBUser, params: Bundle?) { id = result.id }
            override fun onError(e: QBResponseException) {}
        })
        val user = signIn("9830000102")
        // The sign-up callback ran while `signIn` polled the looper, so the id is already known
        // here.
        assertTrue(id > 0)
        openDashboard()
        assertTrue(idleUntil { state { user.quickBloxId } == "$id" })
        assertEquals("+919830000102", SharedPrefsHelper.getQbUser().login)
        assertEquals(id, SharedPrefsHelper.getQbUser().id)
        assertEquals(LoginService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
    }

    @Test
    fun logoutClearsUserAndRestarts() {
        signIn("9830000103")
        val d = openDashboard()
        val notifications = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Posts a notification so the test can check that logout cancels all notifications.
        notifications.notify(7, Notification())
        // The last drawer entry, "10", is logout. It empties the local user table, resets the
        // login flag and language to "0", signs out of phone auth, starts the splash screen and
        // finishes.
        assertEquals("10", menuIds(d).last())
        tapMenu(d, "10")
        assertTrue(db().viewEmployee().isEmpty())
        assertEquals("0", FARMNEED.getInstance().getIsLogin())
        assertEquals("0", FARMNEED.getInstance().getUserLanguage())
        assertNull(FARMNEED.getInstance().mAuth!!.currentUser)
        assertTrue(shadowOf(notifications).allNotifications.isEmpty())
        assertEquals(SplashActivity::class.java.name, started(d).component!!.className)
        assertTrue(d.isFinishing)
    }

    @Test
    fun bottomTabsOpenTheirPagesAndDiseaseNeedsSubscription() {
        val user = signIn("9830000104")
        val d = openDashboard()
        val nav = d.findViewById<BottomNavigationView>(R.id.bottomNavigationView)
        // Each tab change gets 400 ms of looper time. The mapping checked below is `menu_home` to
        // podcasts, `menu_notification` to the shop, `menu_profile` to community, `menu_profile1`
        // to weather and `menu_search` to disease.
        fun tab(id: Int) { nav.selectedItemId = id; after(400) }
        tab(R.id.menu_home)
        assertTrue(idleUntil { frame(d) is PodCastFragment })
        tab(R.id.menu_notification)
        assertTrue(idleUntil { frame(d) is SmartBuyFragment })
        tab(R.id.menu_profile)
        assertTrue(idleUntil { frame(d) is CommunityFragment })
        // The floating button shows on the community page, and tapping it starts `PostActivity`.
        val fab = d.findViewById<FloatingActionButton>(R.id.floatingActionButton)
        assertTrue(idleUntil { fab.visibility == View.VISIBLE })
        fab.performClick()
        assertEquals(PostActivity::class.java.name, started(d).component!!.className)
        assertTrue(idleUntil { ApiEndPoint.weatherAvailable })
        tab(R.id.menu_profile1)
        assertTrue(idleUntil { frame(d) is WeatherFragment })
        // Without a subscription: home, and the server's message in a dialog.
        tab(R.id.menu_search)
        assertTrue(idleUntil {
            frame(d) is HomeFragment && ShadowDialog.getShownDialogs().any {
                it.isShowing && it.findViewById<TextView>(android.R.id.message)?.text.toString() == "Please register your crop first"
            }
        })
        // Gives the user a crop and a subscription ending ten days from the server's today,
        // directly in server state.
        state {
            user.crop = CropReg(server.state.nextId(), "1", "S", listOf(Plot("1", "A", "2024-01-01", "Yes")), "", server.state.today())
            user.subTo = server.state.today().plusDays(10)
        }
        // The bar still has the disease tab selected, so another tab is chosen first to make the
        // next disease tap a new selection.
        tab(R.id.menu_home)
        tab(R.id.menu_search)
        assertTrue(idleUntil { frame(d) is DiseaseFragment })
        assertEquals(d.getString(R.string.disease), d.findViewById<TextView>(R.id.tvLabel).text.toString())
    }

    @Test
    fun drawerMenuFromServerOpensEachScreen() {
        val user = signIn("9830000105")
        val d = openDashboard()
        // The drawer lists the server's menu ids in the server's order.
        assertEquals(listOf("777", "1", "2", "3", "4", "5", "6", "8", "9", "999", "10"), menuIds(d))
        val list = drawer(d)
        layOut(list, 1080, 1920)
        val titles = listOf(R.string.home, R.string.profile, R.string.settings, R.string.expert, R.string.farmneed_point,
            R.string.language, R.string.refer_earn, R.string.cart, R.string.myorder, R.string.crop_trace, R.string.logout)
        // Rows not bound at 1920 px are skipped. The row at index 9 is not checked for an icon.
        titles.forEachIndexed { i, title ->
            val row = list.findViewHolderForAdapterPosition(i)?.itemView?.findViewById<TextView>(R.id.text) ?: return@forEachIndexed
            assertEquals(d.getString(title), row.text.toString())
            if (i != 9) assertNotNull(row.compoundDrawables[0])
        }
        // Each of these ids must start its screen. For "2" and "6" the started screen is also
        // built and its title checked.
        mapOf("2" to SettingsActivity::class.java, "4" to FarmneedPointsActivity::class.java, "5" to LanguageActivity::class.java,
            "6" to ReferEarnActivity::class.java, "8" to CartActivity::class.java, "9" to OrderActivity::class.java
        ).forEach { (id, screen) ->
            tapMenu(d, id)
            val intent = started(d)
            // The id is the assertion message, so a failure names the entry.
            assertEquals(id, screen.name, intent.component!!.className)
            val title = mapOf("2" to R.string.settings, "6" to R.string.refer_earn)[id] ?: return@forEach
            assertTrue(texts(Robolectric.buildActivity(screen, intent).setup().get()).contains(d.getString(title)))
        }
        tapMenu(d, "999")
        val trace = started(d)
        assertEquals(TraceCropActivity::class.java.name, trace.component!!.className)
        // Crop trace passes the user's server id as `userId`, and the trace screen shows it.
        assertEquals("${user.id}", trace.getStringExtra("userId"))
        assertTrue(texts(Robolectric.buildActivity(TraceCropActivity::class.java, trace).setup().get()).any { it.contains("${user.id}") })
        // Entries "1", "3" and "777" swap the dashboard's page instead of starting a screen.
        tapMenu(d, "1")
        assertTrue(idleUntil { frame(d) is ProfileFragment })
        tapMenu(d, "3")
        assertTrue(idleUntil { frame(d) is ExpertFragment })
        tapMenu(d, "777")
        assertTrue(idleUntil { frame(d) is HomeFragment })
        // The menu is read again on every return.
        val menu = server.state.content.leftMenu
        try {
            state { server.state.content.leftMenu = menu.filter { it.id != "9" } }
            // Pausing and resuming the same activity makes it read the menu again, so the removed
            // entry "9" disappears.
            controller.pause().resume()
            assertTrue(idleUntil { "9" !in menuIds(d) })
        } finally {
            state { server.state.content.leftMenu = menu }
        }
    }

    @Test
    fun cartBadgeShowsServerCountAndBottomMenuSettingHidesShop() {
        val user = signIn("9830000106")
        // One cart line is added in server state before the dashboard opens, so the badge should
        // read "1".
        state { user.cart += CartLine(server.state.nextId(), server.state.content.products[0].id, 2) }
        val d = openDashboard()
        // `myMenu` is set once the options menu has been created. Each round advances the looper
        // 20 ms so that can happen.
        assertTrue(idleUntil { after(20); d.myMenu != null })
        val badge = d.myMenu!!.findItem(R.id.cart).actionView.findViewById<TextView>(R.id.cart_badge)
        assertTrue(idleUntil { badge.visibility == View.VISIBLE && badge.text.toString() == "1" })
        val nav = d.findViewById<BottomNavigationView>(R.id.bottomNavigationView)
        settle()
        assertNotNull(nav.menu.findItem(R.id.menu_notification))
        assertTrue(d.myMenu!!.findItem(R.id.cart).isVisible)
        d.myMenu!!.findItem(R.id.cart).actionView.findViewById<View>(R.id.menuitemcl).performClick()
        assertEquals(CartActivity::class.java.name, started(d).component!!.className)
        val bottom = server.state.content.bottomMenu
        try {
            // Removing bottom-menu entry "12" removes the shop tab and hides the cart icon after
            // the dashboard reads its menus again.
            state { server.state.content.bottomMenu = bottom.filter { it.id != "12" } }
            controller.pause().resume()
            assertTrue(idleUntil { nav.menu.findItem(R.id.menu_notification) == null })
            assertFalse(d.myMenu!!.findItem(R.id.cart).isVisible)
        } finally {
            state { server.state.content.bottomMenu = bottom }
        }
    }

    @Test
    fun homePageShowsWeatherAlertCropPickerAndLinks() {
        signIn("9830000107")
        val d = openDashboard()
        val v = home(d)
        val alert = v.findViewById<TextView>(R.id.textView85)
        // The home page is loaded once it shows the location name "Kolkata" and its alert. Seven
        // days of weather are stored locally.
        assertTrue(idleUntil { v.findViewById<TextView>(R.id.textView4).text.toString() == "Kolkata" && alert.isShown })
        assertEquals(7, db().viewWeather().size)
        // The temperature, rain, humidity and alert figures checked here come from the server's
        // weather answer.
        assertTrue(v.findViewById<TextView>(R.id.textView2).text.startsWith("32°C"))
        val rain = v.findViewById<TextView>(R.id.textView6).text.toString()
        assertTrue(rain, rain.contains("70") && rain.contains("12.5"))
        assertTrue(v.findViewById<TextView>(R.id.textView5).text.contains("84"))
        assertTrue(alert.text.startsWith("Heavy rain (28 mm) expected in Kolkata"))
        // Tapping the alert opens its picture link with `ACTION_VIEW`.
        alert.performClick()
        val link = started(d)
        assertEquals(Intent.ACTION_VIEW, link.action)
        assertEquals("https://api-host.example/upload/alert/heavy_rain.png", link.dataString)
        // The date line starts with today in the default locale's "EEE dd MMMM" form.
        assertTrue(v.findViewById<TextView>(R.id.textView3).text.startsWith(SimpleDateFormat("EEE dd MMMM").format(Date())))
        // No crop registered: the crop picker.
        assertEquals(d.getString(R.string.select_crop), v.findViewById<TextView>(R.id.textView).text.toString())
        val crops = v.findViewById<RecyclerView>(R.id.recyclerView2)
        assertTrue(idleUntil { crops.adapter?.itemCount == 3 })
        tapListRow(crops, 0)
        val add = started(d)
        assertEquals(AddCropActivityStepOne::class.java.name, add.component!!.className)
        assertTrue(add.getStringExtra("cropdata")!!.contains("\"crp_id\":\"1\""))
        // The links open, in turn, all crops, a new post, and the dashboard with `PAGE` set to the
        // expert page and then the disease page.
        v.findViewById<View>(R.id.textView92).performClick()
        assertEquals(AllCropActivity::class.java.name, started(d).component!!.className)
        v.findViewById<View>(R.id.textView101).performClick()
        assertEquals(PostActivity::class.java.name, started(d).component!!.className)
        v.findViewById<View>(R.id.textView1011).performClick()
        assertEquals("ExpertFragment", started(d).getStringExtra("PAGE"))
        v.findViewById<View>(R.id.textView10).performClick()
        assertEquals("DiseaseFragment", started(d).getStringExtra("PAGE"))
    }

    @Test
    fun homePageWithCropAndNoForecast() {
        val user = signIn("9830000108")
        state {
            // Crop "2" is registered, and the farm location has a forecast id the server has no
            // weather for.
            user.crop = CropReg(server.state.nextId(), "2", "S", listOf(Plot("1", "A", "2024-01-01", "Yes")), "", server.state.today())
            user.location = Location(server.state.nextId(), "0", "0", "Nowhere", "FC999")
        }
        // Set to true first, so seeing it go false shows the home page's weather answer arrived.
        ApiEndPoint.weatherAvailable = true
        val d = openDashboard()
        val v = home(d)
        assertTrue(idleUntil { !ApiEndPoint.weatherAvailable && v.findViewById<View>(R.id.textView85).visibility == View.GONE })
        assertTrue(ShadowToast.showedToast(d.getString(R.string.weather_alert_data)))
        assertEquals(View.GONE, v.findViewById<View>(R.id.imageView26).visibility)
        assertEquals(View.VISIBLE, v.findViewById<View>(R.id.cardView33).visibility)
        // The crop card shows the name stored locally for id "2", the picker is invisible, and the
        // pay button leads to all crops.
        assertEquals(db().viewSingleCropdata("2").crp_name, v.findViewById<TextView>(R.id.textView33).text.toString())
        assertEquals(View.INVISIBLE, v.findViewById<View>(R.id.recyclerView2).visibility)
        val renew = v.findViewById<View>(R.id.pay)
        assertEquals(View.VISIBLE, renew.visibility)
        renew.performClick()
        assertEquals(AllCropActivity::class.java.name, started(d).component!!.className)
        // Toasts are cleared so the weather tab must raise the notice again. Without weather, the
        // dashboard stays on the home page.
        ShadowToast.reset()
        d.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.menu_profile1
        after(400)
        assertTrue(ShadowToast.showedToast(d.getString(R.string.weather_alert_data)))
        assertTrue(frame(d) is HomeFragment)
    }

    @Test
    fun homeLeftBeforeItsWeatherArrivesStillTakesIt() {
        signIn("9830000111")
        val d = openDashboard()
        settle()
        ApiEndPoint.weatherAvailable = false
        // Home again, and the dashboard gone at once (a link on home, or the phone turned), before its answers come.
        synchronized(server.state) {
            d.setContent(d.getString(R.string.home), 1)
            d.supportFragmentManager.executePendingTransactions()
            controller.pause().stop().destroy()
        }
        assertTrue(idleUntil { ApiEndPoint.weatherAvailable })
        settle()
    }

    @Test
    fun aHomePageWithNoStoredUserOpens() {
        // Opened with no sign-in and no stored user, the home page still shows today's date.
        val home = HomeFragment.newInstance("HomeFragment", "HomeFragment")
        hostFragment(home)
        settle()
        assertTrue(home.requireView().findViewById<TextView>(R.id.textView3).text.startsWith(SimpleDateFormat("EEE dd MMMM").format(Date())))
    }

    @Test
    fun aRainTapOnAFreshStartOpensTheWeatherPageAndTheWeek() {
        signInFarmer("9830000110")
        // Only Rice is stored locally.
        db().addCrop(LinkedList(listOf(CropListDataType().apply { crp_id = "1"; crp_name = "Rice" })))
        ApiEndPoint.weatherAvailable = false // the home page has not run in this process
        // The `rain` page opens the weather page and then the weekly weather screen, once the
        // weather flag is set.
        val intent = Intent(app, DashboardActivity::class.java).putExtra("PAGE", "rain")
        val d = Robolectric.buildActivity(DashboardActivity::class.java, intent).setup().get()
        assertTrue(idleUntil { ApiEndPoint.weatherAvailable })
        after(400)
        assertTrue(idleUntil { frame(d) is WeatherFragment && started(d)?.component?.className == WeeklyWeatherActivity::class.java.name })
    }

    @Test
    fun backTwiceWithinTwoSecondsLeaves() {
        signIn("9830000109")
        val d = openDashboard()
        // The first back press only shows the notice. After 2001 ms the window has passed, so the
        // next press warns again. A third press within the window finishes the dashboard.
        d.onBackPressed()
        assertTrue(ShadowToast.showedToast("Please click BACK again to exit"))
        assertFalse(d.isFinishing)
        after(2001)
        d.onBackPressed()
        assertFalse(d.isFinishing)
        d.onBackPressed()
        assertTrue(d.isFinishing)
    }
}
