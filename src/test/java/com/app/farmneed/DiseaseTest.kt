/*
 * Robolectric tests that drive the dashboard's disease page against the stub server's state. Each
 * test signs in with a crop, sets up a farm with or without a subscription, opens the dashboard at
 * the disease tab and polls with idleUntil until the asynchronous loads settle. Calendar colours
 * are read through reflection from the calendar's private decorator list. They are then compared
 * with the decorator expected for each day's risk, as the server's disease data computes it. Day
 * cells are found by walking the view tree so that a test can tap a date.
 */
package com.app.farmneed

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.farmneed.activity.DashboardActivity
import com.app.farmneed.fragments.DiseaseFragment
import com.app.farmneed.fragments.HomeFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.CalendarMode
import com.prolificinteractive.materialcalendarview.DayViewDecorator
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import java.time.LocalDate

class DiseaseTest : FarmerTest() {

    /**
     * first throws NoSuchElementException when no disease has the id, so a wrong id fails the test
     * at once.
     */
    private fun disease(id: String) = server.state.content.diseases.first { it.id == id }

    /** The dashboard opened on the disease page, as from its bottom tab (through the dfs-check). */
    private fun openDiseasePage(): DashboardActivity {
        // The "PAGE" extra selects the disease page, and setup() runs the activity through create,
        // start and resume.
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java,
            Intent(FARMNEED.getInstance(), DashboardActivity::class.java).putExtra("PAGE", "DiseaseFragment")).setup().get()
        val tabs = dashboard.findViewById<BottomNavigationView>(R.id.bottomNavigationView)
        // Waits until the bottom navigation reports the search item as selected; idleFor(500) then
        // lets delayed work run before callers look for the fragment.
        assertTrue(idleUntil { tabs.selectedItemId == R.id.menu_search })
        idleFor(500)
        return dashboard
    }

    private fun calendar(page: View) = page.findViewById<MaterialCalendarView>(R.id.calendarView)

    /** The decorator class that colours [day] ("RedBgDecorator", ...), from the calendar's decorators. */
    private fun colour(cal: MaterialCalendarView, day: LocalDate): String? {
        // dayViewDecorators is private to MaterialCalendarView, so it is made accessible and read
        // by reflection.
        val field = MaterialCalendarView::class.java.getDeclaredField("dayViewDecorators").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        val decorators = field.get(cal) as List<DayViewDecorator>
        // CalendarDay.from takes a zero-based month here, hence monthValue - 1: March (3) becomes
        // 2.
        val cd = CalendarDay.from(day.year, day.monthValue - 1, day.dayOfMonth)
        // GrayDecorator is skipped on the first pass so that a coloured background wins when a day
        // matches both; a day matched by GrayDecorator and RedBgDecorator yields "RedBgDecorator".
        // Gray, or null, comes back only when nothing else matches.
        return decorators.filter { it.shouldDecorate(cd) }.map { it.javaClass.simpleName }.firstOrNull { it != "GrayDecorator" }
            ?: decorators.firstOrNull { it.shouldDecorate(cd) }?.javaClass?.simpleName
    }

    /**
     * A risk code outside the four keys gives null, which equals colour() only for a day with no
     * decorator.
     */
    private fun expected(risk: String) = mapOf("H" to "RedBgDecorator", "M" to "OrangeBgDecorator", "L" to "YellowBgDecorator", "N" to "GrayDecorator")[risk]

    /** The calendar's day cell for [day], found among its views. */
    private fun dayView(view: View, day: CalendarDay): View? {
        // Cells are matched by simple class name and their date is read reflectively; isShown
        // drops cells that are hidden or off-screen, and the depth-first walk returns the first
        // match.
        if (view.javaClass.simpleName == "DayView" && view.isShown &&
            view.javaClass.getMethod("getDate").apply { isAccessible = true }.invoke(view) == day) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) dayView(view.getChildAt(i), day)?.let { return it }
        return null
    }

    @Test
    fun diseasePageShowsServerRiskByDayAndSwitchesViews() {
        val user = signInWithCrop("9000000101")
        farm(user, subscribed = true)
        val dashboard = openDiseasePage()
        var fragment: DiseaseFragment? = null
        // The fragment is looked up inside the poll because it appears only after the page loads;
        // non-empty textView70 means today's forecast has arrived.
        assertTrue(idleUntil {
            fragment = dashboard.supportFragmentManager.findFragmentByTag("DiseaseFragment") as DiseaseFragment?
            fragment?.view?.findViewById<TextView>(R.id.textView70)?.text?.isNotEmpty() == true
        })
        val page = fragment!!.requireView()
        val cal = calendar(page)
        val today = LocalDate.now()
        val rice = server.state.content.diseases.filter { it.crop == "1" }
        val tabs = page.findViewById<TabLayout>(R.id.tabLayout)
        // Tabs and spinner must list exactly the diseases of crop "1", in server order.
        assertEquals(rice.map { it.name }, (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        assertEquals(rice.size, page.findViewById<Spinner>(R.id.spinner5).adapter.count)
        val blast = disease("11")
        // The page text must contain the server's sentence for today's risk, with its {disease}
        // placeholder filled with "Blast".
        assertTrue(page.findViewById<TextView>(R.id.textView70).text.toString(), page.findViewById<TextView>(R.id.textView70).text
            .contains(server.state.content.riskText[blast.risk(today)]!!.replace("{disease}", "Blast")))
        assertTrue(idleUntil { colour(cal, today) != null })
        // Every day of the current month must carry the decorator for the risk the server computes
        // for that day.
        for (d in 1..today.lengthOfMonth()) {
            val day = today.withDayOfMonth(d)
            assertEquals("day $d", expected(blast.risk(day)), colour(cal, day))
        }

        // The second tab loads its disease: today's text and the colours of the month.
        tabs.getTabAt(1)!!.select()
        val spot = disease("12")
        // Waits for both the text and today's colour, because the text can change before the
        // month's colours are redrawn.
        assertTrue(idleUntil { page.findViewById<TextView>(R.id.textView70).text.contains("Brown spot") && colour(cal, today) == expected(spot.risk(today)) })
        assertTrue((1..today.lengthOfMonth()).all { colour(cal, today.withDayOfMonth(it)) == expected(spot.risk(today.withDayOfMonth(it))) })

        // Paging on to next month loads that month.
        cal.goToNext()
        val next = today.plusMonths(1)
        // Polls until the first day of the next month is decorated, which shows that month was
        // fetched after paging.
        assertTrue(idleUntil { colour(cal, next.withDayOfMonth(1)) != null })
        assertTrue((1..next.lengthOfMonth()).all { colour(cal, next.withDayOfMonth(it)) == expected(spot.risk(next.withDayOfMonth(it))) })

        // Week/month and show/hide image toggle on each tap.
        val mode = MaterialCalendarView::class.java.getDeclaredField("calendarMode").apply { isAccessible = true }
        val switch = page.findViewById<TextView>(R.id.textView77)
        assertEquals(CalendarMode.MONTHS, mode.get(cal))
        switch.performClick(); idleUntil()
        assertEquals(CalendarMode.WEEKS, mode.get(cal))
        // In week mode the label names the mode a tap returns to.
        assertEquals(dashboard.getString(R.string.month_view), switch.text.toString())
        switch.performClick(); idleUntil()
        assertEquals(CalendarMode.MONTHS, mode.get(cal))
        val show = page.findViewById<TextView>(R.id.showimage)
        show.performClick()
        assertEquals(View.VISIBLE, page.findViewById<ImageView>(R.id.imageView15).visibility)
        assertEquals(dashboard.getString(R.string.hideimage), show.text.toString())
        show.performClick()
        assertEquals(View.GONE, page.findViewById<ImageView>(R.id.imageView15).visibility)
    }

    @Test
    fun aDayTappedShowsTheRecommendedProductsOrHidesTheList() {
        val user = signInWithCrop("9000000102")
        farm(user, subscribed = true)
        val dashboard = openDiseasePage()
        var fragment: DiseaseFragment? = null
        val today = LocalDate.now()
        // Today's cell being coloured shows the month's risks are loaded and the cells exist to
        // tap.
        assertTrue(idleUntil {
            fragment = dashboard.supportFragmentManager.findFragmentByTag("DiseaseFragment") as DiseaseFragment?
            fragment?.view?.let { colour(calendar(it), today) } != null
        })
        val page = fragment!!.requireView()
        val blast = disease("11")
        val days = (1..today.lengthOfMonth()).map { today.withDayOfMonth(it) }
        // first throws unless the current month has both an "H" day and an "N" day in the server
        // data.
        val high = days.first { blast.risk(it) == "H" }
        val none = days.first { blast.risk(it) == "N" }
        val list = page.findViewById<RecyclerView>(R.id.recyclerView2)

        dayView(calendar(page), CalendarDay.from(high.year, high.monthValue - 1, high.dayOfMonth))!!.performClick()
        assertTrue(idleUntil { list.visibility == View.VISIBLE && list.adapter?.itemCount == blast.recommend["H"]!!.size })
        // An explicit measure and layout make the RecyclerView bind its rows before their texts
        // are read.
        list.measure(0, 0); list.layout(0, 0, 1000, 1000)
        assertTrue(texts(list).contains("Bayer"))
        assertEquals(View.VISIBLE, page.findViewById<TextView>(R.id.textView31).visibility)

        dayView(calendar(page), CalendarDay.from(none.year, none.monthValue - 1, none.dayOfMonth))!!.performClick()
        // Tapping a no-risk day hides both the product list and its heading textView31.
        assertTrue(idleUntil { list.visibility == View.GONE })
        assertEquals(View.GONE, page.findViewById<TextView>(R.id.textView31).visibility)
    }

    @Test
    fun withoutSubscriptionTheDashboardShowsTheServerMessage() {
        val user = signInWithCrop("9000000103")
        farm(user, subscribed = false)
        val dashboard = openDiseasePage()
        // Scans every shown dialog for the server's subscription message.
        assertTrue(idleUntil { ShadowDialog.getShownDialogs().any { texts(it.window!!.decorView).contains("Please subscribe to see the disease forecast") } })
        // Without a subscription the disease fragment is never added and the home fragment is
        // shown instead.
        assertNull(dashboard.supportFragmentManager.findFragmentByTag("DiseaseFragment"))
        assertTrue(dashboard.supportFragmentManager.findFragmentByTag("HomeFragment") is HomeFragment)
    }
}
