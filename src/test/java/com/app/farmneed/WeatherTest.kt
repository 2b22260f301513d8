/*
 * Checks the weather fragment's today and tomorrow tabs, the weekly chart and grid, and the hourly
 * screen against the forecast places in server.state. Without coordinates, signInFarmer gives the
 * Kolkata place (FC101), as the test's own comment says, while Pune (FC102) is reached by passing
 * its coordinates. tick runs the chart's y-axis label formatter on a context that holds only a
 * value, which returns the label text.
 */
package com.app.farmneed

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.farmneed.activity.HourlyWeatherActivity
import com.app.farmneed.activity.WeeklyWeatherActivity
import com.app.farmneed.fragments.WeatherFragment
import com.google.android.material.tabs.TabLayout
import com.highsoft.highcharts.core.HIChartContext
import com.highsoft.highcharts.core.HIChartView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class WeatherTest : AppTest() {
    /** The temperature axis label of [chart] for a tick at [value]. */
    private fun tick(chart: HIChartView, value: Double) =
        chart.options!!.yAxis!![0].labels.formatter!!.function.apply(HIChartContext(mapOf("value" to value)))

    @Test
    fun todayAndTomorrowFromTheForecastAndItsHours() {
        signInFarmer("9000014001") // Kolkata: today 32/26, tomorrow 30
        val fragment = WeatherFragment.newInstance("HomeFragment", "abc")
        val activity = hostFragment(fragment)
        val view = fragment.requireView()
        val cards = view.findViewById<RecyclerView>(R.id.recyclerView)
        // A non-empty photoperiod for tomorrow shows that the forecast has loaded, not just that
        // the adapter has been set.
        assertTrue(idleUntil { cards.adapter != null && fragment.photoperiodtym_tomorrow.isNotEmpty() })
        assertTrue(view.findViewById<TextView>(R.id.textView19).text.startsWith("32"))
        assertTrue(view.findViewById<TextView>(R.id.textView20).text.startsWith("26"))
        // rows collects the texts of both lists, so a value may sit in either one.
        val today = rows(cards) + rows(view.findViewById(R.id.soillist))
        val kolkata = server.state.content.places.first { it.id == "FC101" }
        // The photoperiod is the place's sunset minus its sunrise, shown as that number; the row
        // list serves as the failure message.
        assertTrue(today.toString(), today.any { it.trim() == "${kolkata.sunset - kolkata.sunrise}" }) // photoperiod
        assertTrue(today.toString(), today.any { it.startsWith("84%") }) // humidity

        // Tab 1 is tomorrow: the high changes to 30 and the no-data text stays hidden.
        view.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        assertTrue(view.findViewById<TextView>(R.id.textView19).text.startsWith("30"))
        assertEquals(View.GONE, view.findViewById<View>(R.id.nodataTv).visibility)

        view.findViewById<TabLayout>(R.id.tabLayout).getTabAt(2)!!.select()
        assertEquals(WeeklyWeatherActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun aMissingDaySaysSo() {
        val pune = server.state.content.places.first { it.id == "FC102" }
        val days = pune.days
        try {
            signInFarmer("9000014002", "18.52", "73.85")
            // Tomorrow missing, then a forecast of today alone: tomorrow's tab says so.
            for (kept in listOf<(Long) -> Boolean>({ it != 1L }, { it == 0L })) {
                // Each pass filters the saved full list, so the second filter does not act on the
                // first one's result.
                synchronized(server.state) { pune.days = days.filter { kept(it.off) } }
                val fragment = WeatherFragment.newInstance("HomeFragment", "abc")
                hostFragment(fragment)
                val view = fragment.requireView()
                assertTrue(idleUntil { view.findViewById<RecyclerView>(R.id.recyclerView).adapter != null })
                view.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
                assertEquals(View.VISIBLE, view.findViewById<View>(R.id.nodataTv).visibility)
                assertEquals(View.GONE, view.findViewById<View>(R.id.textView19).visibility)
            }
        } finally {
            synchronized(server.state) { pune.days = days }
        }
    }

    @Test
    fun rainOpensTheWeekAndADayItsHours() {
        signInFarmer("9000014003")
        // With "rain" as its second argument, the fragment starts the weekly screen itself, which
        // the test waits for.
        val fragment = WeatherFragment.newInstance("HomeFragment", "rain")
        val activity = hostFragment(fragment)
        assertTrue(idleUntil { shadowOf(activity).peekNextStartedActivity() != null })
        val week = next(activity) as WeeklyWeatherActivity
        val chart = week.findViewById<HIChartView>(R.id.chartView)
        // Seven daily highs, starting with Kolkata's 32 today and 30 tomorrow.
        assertEquals(listOf(32f, 30f, 31f, 33f, 34f, 35f, 34f), chart.options!!.series!![0].data)
        // The formatter appends the degree string to the value written as a Double, so -5.0 gives
        // "-5.0" followed by the unit.
        assertEquals("-5.0" + week.getString(R.string.degree_c), tick(chart, -5.0))
        week.findViewById<View>(R.id.textView82).performClick() // rain
        assertEquals(week.getString(R.string.rain), chart.options!!.series!![0].name)
        assertEquals(7, chart.options!!.series!![0].data!!.size)
        val grid = week.findViewById<RecyclerView>(R.id.weatherlistweekly)
        // The result is unused; the grid must be laid out before findViewHolderForAdapterPosition,
        // which returns null for a row that has not been laid out.
        rows(grid)
        grid.findViewHolderForAdapterPosition(1)!!.itemView.performClick() // tomorrow

        val hours = next(week) as HourlyWeatherActivity
        val list = hours.findViewById<RecyclerView>(R.id.weatherlist)
        assertTrue(idleUntil { (list.adapter?.itemCount ?: 0) == 24 })
        val hourChart = hours.findViewById<HIChartView>(R.id.chartView).options!!.series!![0]
        assertEquals(24, hourChart.data!!.size)
        // The highest of the 24 hourly values equals tomorrow's daily high of 30.
        assertEquals(30f, hourChart.data!!.maxOf { it.toFloat() }) // tomorrow's high, at 14:00
        assertEquals("-5.0" + week.getString(R.string.degree_c), tick(hours.findViewById(R.id.chartView), -5.0))
        val first = rows(list)
        assertTrue(first.toString(), first.any { it.contains("12:00 AM", true) })
        assertTrue(first.toString(), first.any { it.contains("Heavy rain", true) })
    }
}
