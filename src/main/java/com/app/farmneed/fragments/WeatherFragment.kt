/*
 * Shows a farm weather forecast for the user stored in the local database. When the view is
 * created it requests the daily forecast, then chains hourly requests for the first and second
 * forecast days to count daylight hours. getData draws one day (today or tomorrow) into header
 * text views and two two-column grids backed by WeatherAdapter, or a no-data state when no
 * forecast entry has the matching date. The tabs switch between today, tomorrow and a weekly
 * activity, and returning from that activity redraws today. customDataType, hourlydata and the two
 * photoperiod strings are shared state written by the network callbacks and read by getData and
 * the launched activities.
 */
package com.app.farmneed.fragments

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.farmneed.ApiHandeler
import com.app.farmneed.FARMNEED
import com.app.farmneed.activity.HourlyWeatherActivity
import com.app.farmneed.activity.WeeklyWeatherActivity
import com.app.farmneed.apputils.CommonUtils
import com.app.farmneed.datatypes.CustomDataType
import com.app.farmneed.datatypes.WeatherResponse
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.guardanis.imageloader.ImageRequest
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.LinkedList
import java.util.Locale

class WeatherFragment : Fragment() {
    private var param1: String? = null
    /**
     * Filled from the arguments bundle in onCreate; the daily-forecast callback checks it for the
     * value "rain".
     */
    private var param2: String? = null
    /**
     * Root of the inflated layout; getData and onActivityResult dereference it with !!, so they
     * may only run after onCreateView.
     */
    private var viewlayout: View? = null

    /**
     * Rebuilt from scratch on every getData call and handed to a new WeatherAdapter, so no card
     * list is carried over between days.
     */
    private lateinit var datatype:LinkedList<CustomDataType>
    private lateinit var soildatatype:LinkedList<CustomDataType>
    /**
     * Being lateinit, reading it before the daily callback assigns it throws
     * UninitializedPropertyAccessException, so a tab tap before the forecast arrives fails.
     */
    lateinit var customDataType : WeatherResponse
    /**
     * Starts as an empty response set in onCreateView and is replaced by today's hourly response;
     * it is serialized as JSON for the hourly and weekly screens.
     */
    lateinit var hourlydata : WeatherResponse
    /**
     * Today and tomorrow each get their own handler, so each has its own completion callback.
     */
    var apiHandelerHourly = ApiHandeler()
    var apiHandelerHourly2 = ApiHandeler()
    /**
     * Count of hourly entries marked with daylight "D", kept as text: 11 such entries out of 24
     * gives "11". It stays empty until the matching hourly response arrives, and getData then
     * shows an empty photoperiod card.
     */
    var photoperiodtym_today  = ""
    var photoperiodtym_tomorrow  = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Inflate the layout for this fragment
        viewlayout = inflater.inflate(com.app.farmneed.R.layout.fragment_weather, container, false)
        // Reset to an empty response so the hourly-screen click and the weekly launch have
        // something to serialize before the hourly data arrives.
        hourlydata = WeatherResponse()
        apiHandelerHourly = ApiHandeler()
        apiHandelerHourly2 = ApiHandeler()
        // Tabs are added in the order today, tomorrow, 7-day, so their positions 0, 1 and 2 match
        // the branches in onTabSelected.
        viewlayout!!.findViewById<TabLayout>(com.app.farmneed.R.id.tabLayout).addTab(viewlayout!!.findViewById<TabLayout>(com.app.farmneed.R.id.tabLayout).newTab().setText(getString(com.app.farmneed.R.string.today)))
        viewlayout!!.findViewById<TabLayout>(com.app.farmneed.R.id.tabLayout).addTab(viewlayout!!.findViewById<TabLayout>(com.app.farmneed.R.id.tabLayout).newTab().setText(getString(com.app.farmneed.R.string.tomorrow)))
        viewlayout!!.findViewById<TabLayout>(com.app.farmneed.R.id.tabLayout).addTab(viewlayout!!.findViewById<TabLayout>(com.app.farmneed.R.id.tabLayout).newTab().setText(getString(com.app.farmneed.R.string._7_day)))

        viewlayout!!.findViewById<TabLayout>(com.app.farmneed.R.id.tabLayout).addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {

                when(tab.position){
                    // Needs the daily forecast to have arrived; customDataType is assigned only in
                    // the onWeatherComplete callback below.
                    0 ->{getData(customDataType,0)}
                    1 -> {
                        getData(customDataType,1)
                    }
                    2 ->{
                        // Request code 4001 leads back to onActivityResult, which redraws today
                        // and moves the selection off this tab.
                        startActivityForResult(Intent(activity, WeeklyWeatherActivity::class.java).putExtra("Detail",Gson().toJson(customDataType)).putExtra("HDetail",Gson().toJson(hourlydata)),4001)
                    }
                }
            }
            // Reselecting does nothing; the weekly tab works again only because onActivityResult
            // selects tab 0 when the weekly screen returns.
            override fun onTabReselected(tab: TabLayout.Tab) {}
            override fun onTabUnselected(tab: TabLayout.Tab) {}
        })
        // Opens the hourly screen with today's hourly data; before that response arrives this is
        // the empty response set above.
        viewlayout!!.findViewById<View>(com.app.farmneed.R.id.view2).setOnClickListener {
            val i = Intent(activity, HourlyWeatherActivity::class.java).putExtra("Detail",Gson().toJson(hourlydata))
            startActivity(i)
        }
        // The dialog is hidden first thing in the daily callback, before any result is checked.
        showLoading()
        var apiHandeler = ApiHandeler()
        // Only the first stored record is used; an empty list throws on the index, and a null
        // forecast_id throws through !!.
        val userdata = FARMNEED.getInstance().dbHelper.viewEmployee()
        apiHandeler.getWeather(userdata[0].forecast_id!!)
        apiHandeler.onWeatherComplete{
            hideLoading()
            customDataType = WeatherResponse()
            customDataType = it

            // Without a latitude no hourly request is made, and nothing in this callback calls
            // getData, so the day cards are not drawn until a tab is chosen.
            if(it.location?.latitude!=null && it.location?.latitude!!.length>0){

                // The first forecast day's date is sent as the date of today's hourly request.
                apiHandelerHourly.getWeatherHourly(customDataType.weather!! [0].date,userdata[0].forecast_id!! )
                apiHandelerHourly.onWeatherComplete {
                    hourlydata = WeatherResponse()
                    hourlydata = it
                    if(it.data!=null && it.data!!.weather!=null && it.data!!.weather!!.size>0 ){
                        var cntT = 0
                        // Counts every hourly entry whose daylight flag is exactly "D"; the loop
                        // covers indices 0 to size-1.
                        for (i in 0..it.data!!.weather!!.size-1){
                            if(it.data!!.weather!![i].daylight == "D"){
                                cntT=cntT+1;
                            }
                        }
                        photoperiodtym_today = cntT.toString();
                    }
                    // Today is drawn only after its photoperiod has been counted, so that card
                    // shows the fresh value.
                    if (customDataType.weather!=null && customDataType.weather!!.size > 0 ){
                        getData(customDataType,0)
                        // Tomorrow's hourly request is sent only after today's has arrived, so the
                        // two responses never race for the photoperiod fields, and only when the
                        // forecast holds a second day.
                        if (customDataType.weather!!.size > 1) apiHandelerHourly2.getWeatherHourly(customDataType.weather!! [1].date,userdata[0].forecast_id!! )
                    }
                }
                // Registered before tomorrow's request above is sent, so the completion is never missed.
                apiHandelerHourly2.onWeatherComplete {
                    // Nothing is redrawn here; tomorrow's count first appears the next time tab 1
                    // is selected.
                    if(it.data!=null && it.data!!.weather!=null && it.data!!.weather!!.size>0 ){
                        var cntT = 0
                        for (i in 0..it.data!!.weather!!.size-1) {
                            if(it.data!!.weather!![i] != null && it.data!!.weather!![i].daylight != null && it.data!!.weather!![i].daylight!!.length > 0 && it.data!!.weather!![i].daylight == "D"){
                                cntT=cntT+1;
                            }
                        }
                        photoperiodtym_tomorrow = cntT.toString();
                    }
                }

            }

            Log.d("Rowan", "pa22ram" + param2)
            // Opening with param2 "rain" jumps straight to the weekly screen once the daily
            // forecast arrives, without waiting for the hourly calls. hourlydata is whatever has
            // been stored by then, possibly the empty one set above.
            if(param2!=null && param2!!.length>0 && param2 == "rain"){
                Log.d("Rowan", "pa23ram" + param2)
                startActivityForResult(Intent(activity, WeeklyWeatherActivity::class.java).putExtra("Detail",Gson().toJson(customDataType)).putExtra("HDetail",Gson().toJson(hourlydata)),4001)
            }

        }
        return viewlayout
    }

    /**
     * count 0 means today and 1 tomorrow. The method formats the device date for that day and
     * checks whether any forecast entry has that exact date string. If one does, the values shown
     * come from weather[count], the entry at position count, not from the entry whose date
     * matched.
     */
    fun getData(customDataType : WeatherResponse,count:Int){
        Log.d("Quinn","=="+Gson().toJson(customDataType))
        val calendar = Calendar.getInstance()
        val today = calendar.time
        calendar.add(Calendar.DAY_OF_YEAR, 1)
        val tomorrow = calendar.time
        // Built with the default locale and the current time of day, so the header shows a
        // weekday, day, month name and a 12-hour clock time.
        val dateFormat: DateFormat = SimpleDateFormat("EEE dd MMMM   hh:mm a")
        val todayAsString: String = dateFormat.format(today)
        val tomorrowAsString: String = dateFormat.format(tomorrow)

        val locale: Locale = Locale.forLanguageTag("en")
        // An English locale keeps the digits Western; the result is a zero-padded
        // day/month/four-digit year string, and it must equal a forecast date exactly, padding
        // included.
        val dateFormat2 = SimpleDateFormat("dd/MM/yyyy",locale)
        val newdate = when(count){
            0->{
                dateFormat2.format(today)
            }
            1->{
                dateFormat2.format(tomorrow)
            }
            else->{
                ""
            }
        }
        Log.e("newdate",newdate)

        var check = false
        // Throws if weather is null; the loop does not stop at the first match, but the result is
        // the same.
        for (i in customDataType.weather!!) {
            if(i.date==newdate){
                check = true
            }
        }

        if(check) {
            viewlayout!!.findViewById<TextView>(com.app.farmneed.R.id.nodataTv).visibility = View.GONE
            viewlayout!!.findViewById<TextView>(com.app.farmneed.R.id.textView18).visibility = View.VISIBLE
            viewlayout!!.findViewById<TextView>(com.app.farmneed.R.id.textView19).visibility = View.VISIBLE
            viewlayout!!.findViewById<TextView>(com.app.farmneed.R.id.textView20).visibility = View.VISIBLE
            viewlayout!!.findViewById<ImageView>(com.app.farmneed.R.id.imageView5).visibility = View.VISIBLE
            viewlayout!!.findViewById<RecyclerView>(com.app.farmneed.R.id.recyclerView).visibility = View.VISIBLE
            viewlayout!!.findViewById<RecyclerView>(com.app.farmneed.R.id.soillist).visibility = View.VISIBLE
            viewlayout!!.findViewById<TextView>(com.app.farmneed.R.id.nodataTvSoil).visibility = View.GONE
            viewlayout!!.findViewById<TextView>(com.app.farmneed.R.id.nodataTvFlw).visibility = View.GONE

            // For tomorrow the header shows the current time shifted by one day.
            if(count==0)    viewlayout!!.findViewById<TextView>(com.app.farmneed.R.id.textView18).text = todayAsString
            if(count==1)    viewlayout!!.findViewById<TextView>(com.app.farmneed.R.id.textView18).text = tomorrowAsString
            // Temperatures are string fields, so the degree suffix is joined as text with no
            // number parsing.
            viewlayout!!.findViewById<TextView>(com.app.farmneed.R.id.textView19).text =
                customDataType.weather!![count].high_temp + getString(com.app.farmneed.R.string.degree_c)
            viewlayout!!.findViewById<TextView>(com.app.farmneed.R.id.textView20).text =
                customDataType.weather!![count].low_temp + getString(com.app.farmneed.R.string.degree_c)


            val DOMAIN_URL ="http://weather-icons.example/assets/images/weather_svg/" + customDataType.weather!![count].icon + ".svg"
            Log.d("!--url",DOMAIN_URL)
            // Loads the SVG named after this day's icon field into imageView5.
            ImageRequest.create(viewlayout!!.findViewById<ImageView>(com.app.farmneed.R.id.imageView5)).setTargetUrl(DOMAIN_URL).execute()


            // Four cards in the order humidity, rain, wind, photoperiod; in the two-column grid
            // they fill two rows.
            datatype = LinkedList<CustomDataType>()
            var data = CustomDataType()
            data.tittle = getString(com.app.farmneed.R.string.humidity)
            data.description = customDataType.weather!![count].humidity + getString(com.app.farmneed.R.string.percentage)
            data.image = com.app.farmneed.R.drawable.ic_humid
            data.subDesc = ""

            var data1 = CustomDataType()
            data1.tittle = getString(com.app.farmneed.R.string.rain)
            // The rain card shows the precipitation probability as its main line and the rainfall
            // in mm as its smaller second line.
            data1.description = customDataType.weather!![count].precip_prob + getString(com.app.farmneed.R.string.percentage) + " " + getString(com.app.farmneed.R.string.chance)
            data1.image = com.app.farmneed.R.drawable.ic_rain
            data1.subDesc = customDataType.weather!![count].rainfall + " " + getString(com.app.farmneed.R.string.mm_rain)

            var data2 = CustomDataType()
            data2.tittle = getString(com.app.farmneed.R.string.wind)
            data2.description = customDataType.weather!![count].wind_speed + getString(com.app.farmneed.R.string.km_h_wind)
            data2.image = com.app.farmneed.R.drawable.ic_wind
            data2.subDesc = ""


            var data4 = CustomDataType()
            data4.tittle =  getString(com.app.farmneed.R.string.photo_period)
            // Other counts leave the photoperiod description as CustomDataType sets it by default.
            if(count==0){
                data4.description = photoperiodtym_today
            } else if(count==1){
                data4.description = photoperiodtym_tomorrow
            }
            data4.image = com.app.farmneed.R.drawable.ic_sunshine
            data4.subDesc = ""

            datatype.add(data)
            datatype.add(data1)
            datatype.add(data2)
            datatype.add(data4)


            soildatatype = LinkedList<CustomDataType>()
            var data5 = CustomDataType()
            // A failure here still adds data5 below, with whatever fields were set before the
            // failure.
            try {
                data5.tittle = getString(com.app.farmneed.R.string.soiltemp)
                data5.description = customDataType.weather!![count].max_soil_temp + getString(com.app.farmneed.R.string.degree_c)
                data5.image = com.app.farmneed.R.drawable.ic_soil
                data5.subDesc = ""
            }catch (e:Exception){
                System.out.println("Error "+ e.message)
            }

            var data6 = CustomDataType()
            try {
                data6.tittle = getString(com.app.farmneed.R.string.soil_moister)
                // The moisture string is parsed to a double and printed with two decimals, so
                // "3.1" becomes "3.10". A non-numeric value throws NumberFormatException, and the
                // card is still added with its title set but no description.
                data6.description = String.format(Locale.ENGLISH, "%.2f",customDataType.weather!![count].max_soil_moisture.toDouble()) + getString(com.app.farmneed.R.string.mm)
                data6.image = com.app.farmneed.R.drawable.ic_moisture_wicking_fabric
                data6.subDesc = ""
            }catch (e:Exception){
                System.out.println("Error "+ e.message)
            }
            soildatatype.add(data5)
            soildatatype.add(data6)


            Log.d("TAG", "datatype : 5"+Gson().toJson(datatype));
            Log.d("TAG", "weather : 5"+Gson().toJson(customDataType.weather!!));

            // A new layout manager and adapter replace the old ones on every call, so switching
            // days redraws both grids.
            viewlayout!!.findViewById<RecyclerView>(com.app.farmneed.R.id.recyclerView).apply {
                layoutManager = GridLayoutManager(activity, 2)
                adapter = WeatherAdapter(datatype)
            }
            viewlayout!!.findViewById<RecyclerView>(com.app.farmneed.R.id.soillist).apply {
                layoutManager = GridLayoutManager(activity, 2)
                adapter = WeatherAdapter(soildatatype)
            }
        }else{
            // The grids stay visible but empty because their adapters are cleared, and the no-data
            // labels are shown over them.
            viewlayout!!.findViewById<TextView>(com.app.farmneed.R.id.nodataTv).visibility = View.VISIBLE
            viewlayout!!.findViewById<TextView>(com.app.farmneed.R.id.textView18).visibility = View.GONE
            viewlayout!!.findViewById<TextView>(com.app.farmneed.R.id.textView19).visibility = View.GONE
            viewlayout!!.findViewById<TextView>(com.app.farmneed.R.id.textView20).visibility = View.GONE
            viewlayout!!.findViewById<ImageView>(com.app.farmneed.R.id.imageView5).visibility = View.GONE
            viewlayout!!.findViewById<RecyclerView>(com.app.farmneed.R.id.recyclerView).visibility = View.VISIBLE
            viewlayout!!.findViewById<RecyclerView>(com.app.farmneed.R.id.recyclerView).adapter = null
            viewlayout!!.findViewById<RecyclerView>(com.app.farmneed.R.id.soillist).adapter = null
            viewlayout!!.findViewById<RecyclerView>(com.app.farmneed.R.id.soillist).visibility = View.VISIBLE
            viewlayout!!.findViewById<TextView>(com.app.farmneed.R.id.nodataTvSoil).visibility = View.VISIBLE
            viewlayout!!.findViewById<TextView>(com.app.farmneed.R.id.nodataTvFlw).visibility = View.VISIBLE
        }

    }

    /**
     * Keeps a reference to the given list. Each item shows a title with its icon drawn above it,
     * and below that the description in black plus the sub-description in smaller teal text.
     */
    class WeatherAdapter(myDataset: LinkedList<CustomDataType>) :
        RecyclerView.Adapter<WeatherAdapter.MyViewHolder>() {

        var myDatasetdata = myDataset

        inner class MyViewHolder(v: View) : RecyclerView.ViewHolder(v) {
            lateinit var cardView3: CardView
            var textView: TextView
            var textView2: TextView
            init {
                textView = v.findViewById(com.app.farmneed.R.id.textView3)
                textView2 = v.findViewById(com.app.farmneed.R.id.tittle)
                cardView3 = v.findViewById(com.app.farmneed.R.id.cardView3)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            val v = LayoutInflater.from(parent.context)
                .inflate(com.app.farmneed.R.layout.item_weather, parent, false)
            return MyViewHolder(v)
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            holder.textView2.text = myDatasetdata[position].tittle
            // The arguments are left, top, right and bottom, so the card's image resource sits
            // above the title.
            holder.textView2.setCompoundDrawablesWithIntrinsicBounds(0,myDatasetdata[position].image,0,0)
            // Values are joined into the markup unescaped, so any angle brackets in them are read
            // as tags; an empty subDesc still leaves the line break.
            holder.textView.text = Html.fromHtml(getColoredSpanned(myDatasetdata[position].description, "#000000") + "<br><small>"+getColoredSpanned(myDatasetdata[position].subDesc, "#1DCCAF")+"</small>")

            holder.itemView.setOnClickListener {

            }

        }

        override fun getItemCount(): Int {
            return myDatasetdata.size
        }

        /**
         * For example, ("40%", "#000000") gives "<font color=#000000>40%</font>".
         */
        private fun getColoredSpanned(text: String, color: String): String {
            return "<font color=$color>$text</font>"
        }
    }
    /**
     * Runs for any returned request and result code; it redraws today and selects tab 0, and if
     * the selection changes, onTabSelected draws today a second time.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        getData(customDataType,0)
        viewlayout!!.findViewById<TabLayout>(com.app.farmneed.R.id.tabLayout).getTabAt(0)!!.select()
    }
    private var mProgressDialog: ProgressDialog? = null
    /**
     * Cancels the dialog only while it is showing and keeps the reference, so calling it twice is
     * harmless.
     */
    fun hideLoading() {
        if (mProgressDialog != null) {
            if (mProgressDialog!!.isShowing) {
                mProgressDialog!!.cancel()
            }
        }
    }
    /**
     * Any earlier dialog is closed first, so only one is tracked; activity!! throws if the
     * fragment is not attached.
     */
    fun showLoading() {
        hideLoading()
        mProgressDialog = CommonUtils.showLoadingDialog(activity!!)
    }

    /**
     * newInstance stores both strings in the arguments bundle, which onCreate reads back, so they
     * are restored when the system recreates the fragment.
     */
    companion object {
        private const val ARG_PARAM1 = "param1"
        private const val ARG_PARAM2 = "param2"
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            WeatherFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
