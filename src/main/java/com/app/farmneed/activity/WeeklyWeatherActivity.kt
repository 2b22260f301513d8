/*
 * Shows a week of daily weather as a chart and a grid. onCreate parses two JSON extras with Gson:
 * "Detail" gives the daily entries and "HDetail" gives the hourly data. showChart rebuilds a
 * Highcharts spline chart from the daily entries for the mode chosen by three tab views. The
 * two-column grid lists each day, and tapping a day opens HourlyWeatherActivity with that day's
 * date and the hourly data. Back returns result code 4001 instead of the default result.
 * weatherBeansList_7DaysData must be filled before showChart runs, because showChart draws nothing
 * while it is empty.
 */
package com.app.farmneed.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.app.farmneed.R
import com.app.farmneed.datatypes.WeatherDataType
import com.app.farmneed.datatypes.WeatherResponse
import com.google.gson.Gson
import com.guardanis.imageloader.ImageRequest
import com.highsoft.highcharts.common.HIColor
import com.highsoft.highcharts.common.hichartsclasses.HICredits
import com.highsoft.highcharts.common.hichartsclasses.HIExporting
import com.highsoft.highcharts.common.hichartsclasses.HILabels
import com.highsoft.highcharts.common.hichartsclasses.HIMarker
import com.highsoft.highcharts.common.hichartsclasses.HIOptions
import com.highsoft.highcharts.common.hichartsclasses.HIPlotOptions
import com.highsoft.highcharts.common.hichartsclasses.HISpline
import com.highsoft.highcharts.common.hichartsclasses.HITitle
import com.highsoft.highcharts.common.hichartsclasses.HITooltip
import com.highsoft.highcharts.common.hichartsclasses.HIXAxis
import com.highsoft.highcharts.common.hichartsclasses.HIYAxis
import com.highsoft.highcharts.core.HIChartContext
import com.highsoft.highcharts.core.HIChartView
import com.highsoft.highcharts.core.HIFunction
import com.highsoft.highcharts.core.HIFunctionInterface

import kotlinx.android.synthetic.main.activity_weekly_weather.*

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Arrays
import java.util.LinkedList

class WeeklyWeatherActivity : BaseActivity() {
    /**
     * Parsed from the "HDetail" extra; the adapter serializes it again and passes it to the hourly
     * screen.
     */
    private lateinit var hourlydata: WeatherResponse
    /**
     * Supplies every chart category and data point; showChart checks its size before drawing.
     */
    var weatherBeansList_7DaysData: LinkedList<WeatherDataType> = LinkedList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_weekly_weather)
        val i = intent
        // A missing "Detail" extra throws here at the !! before anything is drawn.
        val string = i.getStringExtra("Detail")!!
        val weatherResponseObj = Gson().fromJson(string, WeatherResponse::class.java)
        Log.d("TAG", "datatype : 5" + Gson().toJson(weatherResponseObj))
        // A null weather list in the parsed response throws here, so both the chart and the grid
        // depend on it.
        weatherBeansList_7DaysData.addAll(weatherResponseObj.weather!!)

        hourlydata = WeatherResponse()
        val extras = i!!.extras
        // "HDetail" is read through the extras bundle and must exist as well, or onCreate throws.
        val string2 = extras!!.getString("HDetail")!!
        hourlydata = Gson().fromJson(string2, WeatherResponse::class.java)

        // Draws the temperature chart first, which matches the selection that the textView83
        // handler applies.
        showChart(WeatherParam.TEMPERATURE)

        // Each tab handler gives its own view the solid background and white text, then resets the
        // other two to white backgrounds with black text, so one tab looks selected. textView83
        // selects temperature.
        textView83.setOnClickListener {
            textView83.background = ContextCompat.getDrawable(this, R.drawable.bg_solid)
            textView83.setTextColor(Color.parseColor("#ffffff"))
            textView82.setTextColor(Color.parseColor("#000000"))
            textView81.setTextColor(Color.parseColor("#000000"))
            textView82.background =
                ContextCompat.getDrawable(this, R.drawable.bg_rectangle_white)
            textView81.background =
                ContextCompat.getDrawable(this, R.drawable.bg_rectangle_white)
            showChart(WeatherParam.TEMPERATURE)
        }

        // textView82 selects rainfall.
        textView82.setOnClickListener {
            textView83.setTextColor(Color.parseColor("#000000"))
            textView82.setTextColor(Color.parseColor("#ffffff"))
            textView81.setTextColor(Color.parseColor("#000000"))
            textView82.background = ContextCompat.getDrawable(this, R.drawable.bg_solid)
            textView83.background =
                ContextCompat.getDrawable(this, R.drawable.bg_rectangle_white)
            textView81.background =
                ContextCompat.getDrawable(this, R.drawable.bg_rectangle_white)
            showChart(WeatherParam.RAIN)
        }

        // textView81 selects humidity.
        textView81.setOnClickListener {
            textView83.setTextColor(Color.parseColor("#000000"))
            textView82.setTextColor(Color.parseColor("#000000"))
            textView81.setTextColor(Color.parseColor("#ffffff"))
            textView81.background = ContextCompat.getDrawable(this, R.drawable.bg_solid)
            textView83.background = ContextCompat.getDrawable(this, R.drawable.bg_rectangle_white)
            textView82.background = ContextCompat.getDrawable(this, R.drawable.bg_rectangle_white)
            showChart(WeatherParam.HUMIDITY)
        }

        // Two cells per row.
        weatherlistweekly.layoutManager = GridLayoutManager(this, 2)
        val adapter = CaseAdapter(weatherResponseObj.weather!!, hourlydata)
        weatherlistweekly.adapter = adapter

    }

    /**
     * Builds a new HIOptions on every call and assigns it to chartView, so switching modes
     * replaces the series, axes and label formatters rather than merging them. Each category is
     * the first three characters of the weekday, for example "Monday" becomes "Mon". A weekday
     * shorter than three characters throws from substring.
     */
    private fun showChart(weatherParam: WeatherParam) {
        if (weatherBeansList_7DaysData.size > 0) {
            // Enables the series-label plugin, which writes series names along the lines.
            chartView.plugins = arrayListOf("series-label");
            val options = HIOptions()
            val exporting = HIExporting()
            exporting.enabled = false
            options.exporting = exporting

            val title = HITitle()

            // An empty text leaves the chart without a visible title.
            title.text = ""
            options.title = title

            val tooltip = HITooltip()
            // A shared tooltip shows every series at the hovered category, which puts high and low
            // temperature side by side.
            tooltip.shared = true
            options.tooltip = tooltip

            val credits = HICredits()
            credits.enabled = false
            options.credits = credits

            val plotOptions = HIPlotOptions()
            plotOptions.spline = HISpline()
            plotOptions.spline.marker = HIMarker()
            // Point markers use radius 4 with a one-pixel grey outline.
            plotOptions.spline.marker.radius = 4
            plotOptions.spline.marker.lineColor = HIColor.initWithHexValue("666666").toString()
            plotOptions.spline.marker.lineWidth = 1
            options.plotOptions = plotOptions


            val xaxis = HIXAxis()
            var category: ArrayList<String> = ArrayList<String>()
            val yAxis = HIYAxis()
            yAxis.title = HITitle()
            yAxis.labels = HILabels()
            val series = HISpline()
            var list = ArrayList<Float>()
            // Every branch adds one category and one point per series for each entry, so the
            // category list and the data lists stay index-aligned.
            when (weatherParam) {
                WeatherParam.TEMPERATURE -> {
                    series.name = getString(R.string.temp_high)
                    series.marker = HIMarker()
                    series.marker.symbol = "square"

                    val series1 = HISpline()
                    series1.name = getString(R.string.temp_low)
                    series1.marker = HIMarker()
                    series1.marker.symbol = "diamond"

                    val series2:ArrayList<Float> = ArrayList<Float>()
                    weatherBeansList_7DaysData.forEach {
                        val input = it.weekday
                        val output = input.substring(0, 3)

                        category.add(output)
                        // high_temp and low_temp are strings (the adapter concatenates them), so a
                        // non-numeric value throws NumberFormatException in toFloat.
                        list.add(it.high_temp.toFloat())
                        series2.add(it.low_temp.toFloat())
                    }
                    series.data = list
                    series1.data = series2
                    // Temperature is the only mode with two series; they are drawn with square and
                    // diamond markers.
                    options.series = ArrayList(Arrays.asList(series, series1))
                    // A tick at -5.0 is labelled "-5.0" plus the degree suffix; the cast requires
                    // the tick value to arrive as a Double.
                    yAxis.labels.formatter = HIFunction(
                        HIFunctionInterface<HIChartContext, String> { f ->
                            (f.getProperty("value") as Double).toString() + getString(R.string.degree_c)
                        },
                        arrayOf("value")
                    )
                    yAxis.title.text = ""
                    // The anonymous ArrayList subclass with an init block produces a one-element
                    // axis list.
                    options.yAxis = object : ArrayList<HIYAxis>() {
                        init {
                            add(yAxis)
                        }
                    }
                }
                WeatherParam.HUMIDITY -> {
                    val series1 = HISpline()
                    series1.name = getString(R.string.humidity)
                    series1.marker = HIMarker()
                    series1.marker.symbol = "square"

                    val series2:ArrayList<Float> = ArrayList<Float>()
                    weatherBeansList_7DaysData.forEach {
                        val input = it.weekday
                        val output = input.substring(0, 3)

                        category.add(output)
                        series2.add(it.humidity.toFloat())
                    }

                    series1.data = series2
                    options.series = ArrayList(Arrays.asList(series1))
                    // Math.abs drops the sign, so a tick at -10.0 is labelled "10.0" followed by
                    // the percentage suffix.
                    yAxis.labels.formatter = HIFunction(
                        HIFunctionInterface<HIChartContext, String> { f ->
                            Math.abs(f.getProperty("value") as Double).toString() + getString(R.string.percentage)
                        },
                        arrayOf("value")
                    )
                    yAxis.title.text = ""
                    options.yAxis = object : ArrayList<HIYAxis>() {
                        init {
                            add(yAxis)
                        }
                    }
                }
                WeatherParam.RAIN -> {
                    val series1 = HISpline()
                    series1.name = getString(R.string.rain)
                    series1.marker = HIMarker()
                    series1.marker.symbol = "square"

                    val series2:ArrayList<Float> = ArrayList<Float>()
                    weatherBeansList_7DaysData.forEach {
                        val input = it.weekday
                        val output = input.substring(0, 3)
                        category.add(output)
                        series2.add(it.rainfall.toFloat())
                    }

                    series1.data = series2
                    options.series = ArrayList(Arrays.asList(series1))
                    // The rain labels also drop the sign, so a tick at -2.0 reads "2.0" followed
                    // by the rainfall-unit suffix.
                    yAxis.labels.formatter = HIFunction(
                        HIFunctionInterface<HIChartContext, String> { f ->
                            Math.abs(f.getProperty("value") as Double).toString() + getString(R.string.mm_rain)
                        },
                        arrayOf("value")
                    )
                    yAxis.title.text = ""
                    options.yAxis = object : ArrayList<HIYAxis>() {
                        init {
                            add(yAxis)
                        }
                    }
                }
            }

            // Categories are assigned after the when block, because every branch fills the same
            // list.
            xaxis.categories = category
            options.xAxis = object : ArrayList<HIXAxis>() {
                init {
                    add(xaxis)
                }
            }
            // The new options take effect only after reload redraws the view.
            chartView.options = options
            chartView.reload()

            highlightWeatherParamUi(weatherParam)
        }
    }

    private fun highlightWeatherParamUi(weatherParam: WeatherParam) {
        when (weatherParam) {
            WeatherParam.TEMPERATURE -> {
            }
            WeatherParam.HUMIDITY -> {
            }
            WeatherParam.RAIN -> {
            }
            else -> {
            }
        }
    }

    /**
     * Chart modes chosen by the three tab views.
     */
    enum class WeatherParam {
        TEMPERATURE,
        HUMIDITY,
        RAIN,
    }

    /**
     * Binds one grid cell per daily entry and carries the hourly response for the detail screen.
     */
    class CaseAdapter(
        myDataset: LinkedList<WeatherDataType>,
        var hourlydata: WeatherResponse,
    ) :
        RecyclerView.Adapter<CaseAdapter.MyViewHolder>() {

        /**
         * Holds the same list instance that was passed in, so the item count follows that list.
         */
        var myDatasetdata: LinkedList<WeatherDataType> = myDataset

        /**
         * Looks up each cell's views once per holder; textView25 is the icon ImageView despite its
         * name.
         */
        inner class MyViewHolder(v: View) : RecyclerView.ViewHolder(v) {
            var textView27: TextView = v.findViewById(R.id.textView27)
            var textView28: TextView = v.findViewById(R.id.textView28)
            var textView26: TextView = v.findViewById(R.id.textView26)
            var textView30: TextView = v.findViewById(R.id.textView30)
            var textView25: ImageView = v.findViewById(R.id.textView25)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_weather_weekly, parent, false)
            return MyViewHolder(view)
        }

        /**
         * The formatters are created on every bind and use the default locale. A "dd/MM/yyyy" date
         * shows as "dd MMM" plus its short weekday name, for example day 5 of March gives "05
         * Mar". A date in any other form throws ParseException.
         */
        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            val inputFormat = SimpleDateFormat("dd/MM/yyyy")
            val outputFormatday = SimpleDateFormat("dd MMM")
            val outputFormatdayname = SimpleDateFormat("EEE")
            Log.d("TAG", "datatype : 5" + inputFormat)
            Log.d("TAG", "datatype : 5" + outputFormatday)
            holder.textView27.text =
                outputFormatday.format(inputFormat.parse(myDatasetdata[position].date))
            holder.textView28.text =
                outputFormatdayname.format(inputFormat.parse(myDatasetdata[position].date))
            // The temperature strings are shown as given, with the degree suffix appended.
            holder.textView26.text = myDatasetdata[position].high_temp+holder.itemView.context.getString(R.string.degree_c)
            holder.textView30.text = myDatasetdata[position].low_temp+ holder.itemView.context.getString(R.string.degree_c)
            // The entry's icon name selects an SVG file under a fixed base path.
            val imageUrl = "http://weather-icons.example/assets/images/weather_svg/" + myDatasetdata[position].icon + ".svg"
            Log.d("!--url", imageUrl)
            // The image loader fetches the icon into this holder's ImageView.
            ImageRequest.create(holder.textView25).setTargetUrl(imageUrl).execute()

            // The listener captures the position at bind time, then starts the hourly screen with
            // that day's date under "DATE" and the whole hourly response as JSON under "Detail".
            holder.itemView.setOnClickListener { v ->
                v.context.startActivity(
                    Intent(v.context, HourlyWeatherActivity::class.java)
                        .putExtra("DATE", myDatasetdata[position].date)
                        .putExtra("Detail", Gson().toJson(hourlydata))
                )
            }
        }

        /**
         * One cell per daily entry.
         */
        override fun getItemCount(): Int {
            return myDatasetdata.size
        }
    }

    /**
     * Replaces the default back behaviour: it returns code 4001 with "Count" set to "yes", then
     * closes without calling super.
     */
    override fun onBackPressed() {
        var intent = Intent()
        intent.putExtra("Count", "yes")
        setResult(4001, intent)
        finish()
    }
}
