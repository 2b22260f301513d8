/*
 * Shows one day's hourly weather as a scrollable Highcharts spline chart above a RecyclerView
 * list. onCreate first draws whatever WeatherResponse arrived as JSON in the "Detail" extra. It
 * then asks ApiHandeler for the hours of the "DATE" extra, or of today, using the forecast_id from
 * the first local database row, and replaces the shown data when that call completes.
 * hourlyWeatherBeanList is the shared state: each load fills it, and showChart reads it to build
 * the temperature, rainfall or humidity series picked by the three tab TextViews. A tab click only
 * restyles the tabs and redraws the chart; the list adapter stays as it was.
 */
package com.app.farmneed.activity

import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.farmneed.ApiHandeler
import com.app.farmneed.FARMNEED
import com.app.farmneed.R
import com.app.farmneed.datatypes.EmpModelClass
import com.app.farmneed.datatypes.WeatherDataType
import com.app.farmneed.datatypes.WeatherResponse
import com.google.gson.Gson
import com.guardanis.imageloader.ImageRequest
import com.highsoft.highcharts.common.HIColor
import com.highsoft.highcharts.common.hichartsclasses.HIChart
import com.highsoft.highcharts.common.hichartsclasses.HICredits
import com.highsoft.highcharts.common.hichartsclasses.HIExporting
import com.highsoft.highcharts.common.hichartsclasses.HILabels
import com.highsoft.highcharts.common.hichartsclasses.HIMarker
import com.highsoft.highcharts.common.hichartsclasses.HIOptions
import com.highsoft.highcharts.common.hichartsclasses.HIPlotOptions
import com.highsoft.highcharts.common.hichartsclasses.HIScrollablePlotArea
import com.highsoft.highcharts.common.hichartsclasses.HISpline
import com.highsoft.highcharts.common.hichartsclasses.HITitle
import com.highsoft.highcharts.common.hichartsclasses.HITooltip
import com.highsoft.highcharts.common.hichartsclasses.HIXAxis
import com.highsoft.highcharts.common.hichartsclasses.HIYAxis
import com.highsoft.highcharts.core.HIFunction
import kotlinx.android.synthetic.main.activity_hourly_weather.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.LinkedList
import java.util.Locale

class HourlyWeatherActivity : BaseActivity() {
    /**
     * Holds the hours the chart draws. It is refilled on each successful network result and read
     * again by showChart on every tab click, so a tab always charts the latest loaded day.
     */
    var hourlyWeatherBeanList: LinkedList<WeatherDataType> = LinkedList()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hourly_weather)

        // The "Detail" extra must be present, or the !! throws here. Gson turns the JSON into a
        // WeatherResponse, and response?.apply below skips the whole block when that result is
        // null.
        val stringExtra = intent.getStringExtra("Detail")!!
        val response = Gson().fromJson(stringExtra, WeatherResponse::class.java)
        Log.d("TAG", "datatype : 5" + Gson().toJson(response))
        response?.apply {
            // No data object or an empty weather list skips both the chart and the list, and the
            // screen waits for the network result.
            if (this.data?.weather != null && this.data!!.weather!!.size > 0) {
                // The list is still empty at this point, so addAll leaves it holding exactly the
                // extra's hours. The adapter is given the same weather list object, not
                // hourlyWeatherBeanList.
                hourlyWeatherBeanList.addAll(
                    this.data!!.weather!!
                )
                showChart(WeatherParam.TEMPERATURE)
                weatherlist.layoutManager = LinearLayoutManager(this@HourlyWeatherActivity)
                weatherlist.adapter = CaseAdapter(this.data!!.weather!!)
            }

        }

        // textView83 is the temperature tab. It gets the solid background and white text, the
        // other two tabs go back to a white background and black text, and then the temperature
        // series is drawn.
        textView83.setOnClickListener {
            textView83.background = ContextCompat.getDrawable(
                this,
                R.drawable.bg_solid
            )
            textView83.setTextColor(Color.parseColor("#ffffff"))
            textView82.setTextColor(Color.parseColor("#000000"))
            textView81.setTextColor(Color.parseColor("#000000"))
            textView82.background = ContextCompat.getDrawable(
                this,
                R.drawable.bg_rectangle_white
            )
            textView81.background = ContextCompat.getDrawable(
                this,
                R.drawable.bg_rectangle_white
            )
            showChart(WeatherParam.TEMPERATURE)
        }

        // The rain tab follows the same styling pattern as the temperature tab, with itself
        // highlighted, and charts rainfall.
        textView82.setOnClickListener {
            textView83.setTextColor(Color.parseColor("#000000"))
            textView82.setTextColor(Color.parseColor("#ffffff"))
            textView81.setTextColor(Color.parseColor("#000000"))
            textView82.background = ContextCompat.getDrawable(
                this,
                R.drawable.bg_solid
            )
            textView83.background = ContextCompat.getDrawable(
                this,
                R.drawable.bg_rectangle_white
            )
            textView81.background = ContextCompat.getDrawable(
                this,
                R.drawable.bg_rectangle_white
            )
            showChart(WeatherParam.RAIN)
        }
        // The humidity tab follows the same pattern, with itself highlighted, and charts humidity.
        textView81.setOnClickListener {
            textView83.setTextColor(Color.parseColor("#000000"))
            textView82.setTextColor(Color.parseColor("#000000"))
            textView81.setTextColor(Color.parseColor("#ffffff"))
            textView81.background = ContextCompat.getDrawable(
                this,
                R.drawable.bg_solid
            )
            textView83.background = ContextCompat.getDrawable(
                this,
                R.drawable.bg_rectangle_white
            )
            textView82.background = ContextCompat.getDrawable(
                this,
                R.drawable.bg_rectangle_white
            )
            showChart(WeatherParam.HUMIDITY)
        }
        // today is read before the one-day add, so todayAsString holds the current date as day,
        // month and four-digit year separated by slashes.
        val calendar = Calendar.getInstance()
        val today = calendar.time
        calendar.add(Calendar.DAY_OF_YEAR, +1);
        val dateFormatter = SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH)
        val todayAsString = dateFormatter.format(today)
        Log.d("todayAsString", "==" + todayAsString)
        // The loading indicator is shown before the request. It is hidden in both the completion
        // callback and the error callback.
        showLoading()
        val handeler = ApiHandeler()
        // The first row's forecast_id picks the forecast. The [0] and !! below throw if this list
        // is null or empty, or if the id is null.
        val dblist: List<EmpModelClass>? = FARMNEED.getInstance().dbHelper.viewEmployee()

            // Use the date passed in the extras, otherwise today's date
            if (intent != null && intent.extras != null && intent.extras!!.getString("DATE") != null && intent.extras!!.getString("DATE")!!.length > 0) {
                // The extras date string is passed unchanged; only the today fallback goes through
                // dateFormatter.
                handeler.getWeatherHourly(
                    "${intent.extras!!.getString("DATE")}",
                    dblist!![0].forecast_id!!
                )
            }
            else{
                handeler.getWeatherHourly(todayAsString, dblist!![0].forecast_id!!)
            }


        // The chart and the list are rebuilt from the chosen day's hours.
        handeler.onWeatherComplete {
            // A response with no hours leaves the current chart and list as they were, though the
            // loading indicator is still hidden below.
            if (it.data != null && it.data!!.weather != null && it.data!!.weather!!.size > 0) {
                // Clearing first keeps the hours from the "Detail" extra from being charted in
                // front of the new day's hours.
                hourlyWeatherBeanList.clear()
                hourlyWeatherBeanList.addAll(
                    it.data!!.weather!!
                )
                // After each successful load, the chart switches back to the temperature series.
                showChart(WeatherParam.TEMPERATURE)
                weatherlist.layoutManager = LinearLayoutManager(this@HourlyWeatherActivity)
                weatherlist.adapter = CaseAdapter(it.data!!.weather!!)
            }
            hideLoading()
        }
        handeler.onError {
            hideLoading()
        }

    }

    /**
     * Builds a fresh HIOptions on every call and replaces the chart's options. With no hours
     * loaded it returns at once, so tab clicks before any data do nothing.
     */
    private fun showChart(weatherParam: WeatherParam) {
        if (hourlyWeatherBeanList == null || hourlyWeatherBeanList.size <= 0) {
            return
        }
        // The series-label plugin lets Highcharts draw the series name along the line.
        chartView.plugins = ArrayList(listOf("series-label"))
        val options = HIOptions()
        val exporting = HIExporting()
        exporting.enabled = false
        options.exporting = exporting

        val title = HITitle()
        title.text = ""
        options.title = title


        val tooltip = HITooltip()
        tooltip.shared = true
        options.tooltip = tooltip

        val credits = HICredits()
        credits.enabled = false
        options.credits = credits

        // Every spline point gets a radius-4 marker with a 1 px gray outline. Each series below
        // also sets its marker symbol to square.
        val plotOptions = HIPlotOptions()
        plotOptions.spline = HISpline()
        plotOptions.spline.marker = HIMarker()
        plotOptions.spline.marker.radius = 4
        plotOptions.spline.marker.lineColor = HIColor.initWithHexValue("666666").toString()
        plotOptions.spline.marker.lineWidth = 1
        options.plotOptions = plotOptions


        // categories is filled in the same loop as the data values, so x label i always matches
        // data point i.
        val xAxis = HIXAxis()
        val categories = ArrayList<String>()

        val yAxis = HIYAxis()
        yAxis.title = HITitle()
        yAxis.labels = HILabels()
        when (weatherParam) {
            WeatherParam.TEMPERATURE -> {
                val line1 = HISpline()
                line1.name = getString(R.string.temp)
                line1.marker = HIMarker()
                line1.marker.symbol = "square"
                val data = ArrayList<Float>()
                hourlyWeatherBeanList.forEach { item: WeatherDataType ->
                    run {
                        // The first two characters of local_time are read as the hour, and toInt
                        // drops a leading zero, so a time starting "07" becomes category "7". A
                        // string shorter than two characters, or one with non-digits there,
                        // throws.
                        val dateStr = item.local_time
                        val split = dateStr.substring(0,2)
                        categories.add(split.toInt().toString())
                        // temperature is text, and toFloat throws NumberFormatException if it is
                        // not numeric. The humidity and rainfall branches convert their values the
                        // same way.
                        data.add(item.temperature.toFloat())
                    }
                }
                line1.data = data
                options.series = ArrayList(listOf<HISpline>(line1))
                // The label shows the axis value with its sign. For example, -5.0 becomes "-5.0"
                // followed by the degree_c string.
                yAxis.labels.formatter = HIFunction(
                    { it -> "" + (it.getProperty("value") as Double).toString() + getString(R.string.degree_c )},
                    arrayOf("value")
                )

                yAxis.title.text = ""
                // An anonymous ArrayList subclass whose init block adds the single y axis. The x
                // axis below is wrapped the same way.
                options.yAxis = object : ArrayList<HIYAxis>() {
                    init {
                        add(yAxis)
                    }
                }

            }
            WeatherParam.HUMIDITY -> {
                val line1 = HISpline()
                line1.name = getString(R.string.humidity)
                line1.marker = HIMarker()
                line1.marker.symbol = "square"
                val data = ArrayList<Float>()
                hourlyWeatherBeanList.forEach { item: WeatherDataType ->
                    run {
                        val dateStr = item.local_time
                        val split = dateStr.substring(0,2)
                        categories.add(split.toInt().toString())
                        data.add(item.humidity.toFloat())
                    }
                }
                line1.data = data
                options.series = ArrayList(listOf<HISpline>(line1))
                // Unlike the temperature labels, humidity labels drop the sign with abs, so an
                // axis value of -20.0 shows as "20.0" followed by the percentage string.
                yAxis.labels.formatter = HIFunction(
                    { "" + kotlin.math.abs((it.getProperty("value") as Double)).toString() + getString(R.string.percentage)}, arrayOf(
                        "value"
                    )
                )
                yAxis.title.text = ""
                options.yAxis = object : ArrayList<HIYAxis>() {
                    init {
                        add(yAxis)
                    }
                }

            }
            WeatherParam.RAIN -> {
                val line1 = HISpline()
                line1.name = getString(R.string.rain)
                line1.marker = HIMarker()
                line1.marker.symbol = "square"
                val data = ArrayList<Float>()
                hourlyWeatherBeanList.forEach { item: WeatherDataType ->
                    run {
                        val dateStr = item.local_time
                        val split = dateStr.substring(0,2)
                        categories.add(split.toInt().toString())
                        data.add(item.rainfall.toFloat())
                    }
                }
                line1.data = data
                options.series = ArrayList(listOf<HISpline>(line1))
                // Rainfall labels also use abs and are followed by the mm string, so -2.0 shows as
                // "2.0" plus mm.
                yAxis.labels.formatter = HIFunction(
                    {  "" + kotlin.math.abs((it.getProperty("value") as Double)).toString()+ getString(R.string.mm) },
                    arrayOf("value")
                );
                yAxis.title.text = ""
                options.yAxis = object : ArrayList<HIYAxis>() {
                    init {
                        add(yAxis)
                    }
                }

            }
        }


        // The categories were filled by whichever branch ran above, one entry per loaded hour.
        xAxis.categories = categories

        options.xAxis = object : ArrayList<HIXAxis>() {
            init {
                add(xAxis)
            }
        }

        // A step of 1 labels every hour instead of letting Highcharts skip labels when space is
        // tight.
        xAxis.labels = HILabels()
        xAxis.labels.step = 1


        val chart = HIChart()

        // The plot area is at least 600 px wide and scrolls sideways, starting at the left edge so
        // the first hour is in view.
        val area = HIScrollablePlotArea()
        area.minWidth = 600
        area.scrollPositionX = 0
        chart.scrollablePlotArea = area
        options.chart = chart

        // reload applies the new options, replacing the previous series and axes.
        chartView.options = options
        chartView.reload()
    }


    /**
     * Shows one row per hour. It keeps the list it is given by reference and reads it on every
     * bind.
     */
    class CaseAdapter(myDataset: LinkedList<WeatherDataType>) :
        RecyclerView.Adapter<CaseAdapter.MyViewHolder>() {
        var myDatasetdata: LinkedList<WeatherDataType> = myDataset

        inner class MyViewHolder(v: View) : RecyclerView.ViewHolder(v) {
            var textView27: TextView = v.findViewById(R.id.textView27)
            var textView29: TextView = v.findViewById(R.id.textView29)
            var textView26: TextView = v.findViewById(R.id.textView26)
            var textView28: TextView = v.findViewById(R.id.textView28)
            var textView30: TextView = v.findViewById(R.id.textView30)
            var textView25: ImageView = v.findViewById(R.id.textView25)
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): CaseAdapter.MyViewHolder {
            val v = LayoutInflater.from(parent.context).inflate(
                R.layout.item_weather_hourly,
                parent,
                false
            )
            return MyViewHolder(v)
        }

        override fun getItemCount(): Int {
            return myDatasetdata.size
        }

        override fun onBindViewHolder(holder: CaseAdapter.MyViewHolder, position: Int) {
            // The temperature text is followed by the degree_c string, with no rounding.
            holder.textView27.text = myDatasetdata.get(position).temperature+holder.itemView.context.getString(R.string.degree_c)
            holder.textView29.text = myDatasetdata.get(position).description
            // local_time is parsed with the input pattern and shown through the output pattern as
            // a 12-hour hour, the minutes and the AM/PM marker. Both formats use the default
            // locale, and parse throws ParseException when the text does not match.
            val input = SimpleDateFormat("HHMMddyyyy")
            val output = SimpleDateFormat("hh:mm aaa")
            val time = input.parse(myDatasetdata.get(position).local_time)
            holder.textView26.text =
                output.format(time)
            // Humidity is followed by the percentage string and then the rh string.
            holder.textView28.text = myDatasetdata.get(position).humidity+holder.itemView.context.getString(R.string.percentage)+holder.itemView.context.getString(R.string.rh)
            // Two font-colored HTML spans are joined by two &nbsp entities: the precipitation
            // amount with mm_rain in #1DCCAF, then precip_prob with the percentage and chance
            // strings in #505050.
            holder.textView30.text = Html.fromHtml(getColoredSpanned(myDatasetdata.get(position).precip+holder.itemView.context.getString(R.string.mm_rain)+" ","#1DCCAF") + "&nbsp &nbsp"+getColoredSpanned(myDatasetdata.get(position).precip_prob+" "+holder.itemView.context.getString(R.string.percentage)+" "+holder.itemView.context.getString(R.string.chance),"#505050"))
            // The icon file name is the item's icon value plus ".svg". ImageRequest loads it into
            // textView25, which is declared as an ImageView.
            var urlStr = "http://app-host.example/assets/images/weather_svg/"+myDatasetdata.get(position).icon+".svg"

            Log.d("!--url",urlStr);
            ImageRequest.create(holder.textView25)
                .setTargetUrl(urlStr).execute();
        }

        /**
         * Wraps the text in a font tag with the given color, for Html.fromHtml to render.
         */
        private fun getColoredSpanned(text: String, color: String): String {
            return "<font color=" + color + ">" + text + "</font>"
        }

    }

    /**
     * Picks which value showChart plots and which string name and axis-label suffix it uses.
     */
    enum class WeatherParam {
        TEMPERATURE,
        HUMIDITY,
        RAIN
    }

    private fun highlightWeatherParamUi(weatherParam: WeatherParam) {
        when (weatherParam) {
            WeatherParam.TEMPERATURE -> {

            }

            WeatherParam.HUMIDITY -> {

            }

            WeatherParam.RAIN -> {

            }
        }
    }
}
