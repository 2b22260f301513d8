/*
 * Builds the home screen: a weather summary, a special-alert banner and a crop section chosen from
 * the first stored user row and its stp_crop and stp_service flags. onCreateView inflates the
 * layout and keeps it in viewdata, because every network callback later reaches its views through
 * that field. It starts the alert request, sets up either the crop picker (getcrop) or the
 * selected-crop card (settextData), and then requests the forecast. Crop lists and weather are
 * first written to dbHelper tables and then read back before being shown. The nested CaseAdapter
 * lists crops and opens the next step with the chosen crop as JSON. showLoading and hideLoading
 * share one dialog field.
 */
package com.app.farmneed.fragments

import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.farmneed.ApiEndPoint
import com.app.farmneed.ApiHandeler
import com.app.farmneed.FARMNEED
import com.app.farmneed.R
import com.app.farmneed.activity.AddCropActivityStepOne
import com.app.farmneed.activity.AllCropActivity
import com.app.farmneed.activity.DashboardActivity
import com.app.farmneed.activity.PostActivity
import com.app.farmneed.apputils.CommonUtils
import com.app.farmneed.datatypes.CommonRequest
import com.app.farmneed.datatypes.CommonResponse
import com.app.farmneed.datatypes.CropListDataType
import com.app.farmneed.datatypes.EmpModelClass
import com.app.farmneed.datatypes.WeatherDataType
import com.app.farmneed.quickutil.longToast
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.google.gson.Gson
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.LinkedList
import java.util.Locale

/**
 * Bundle keys written by newInstance and read back in onCreate.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * Home screen: weather summary, special alerts and the user's crop status.
 * Use the [HomeFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class HomeFragment : Fragment() {

    private var param1: String? = null
    private var param2: String? = null
    /**
     * Holds the first row read back from the weather table after each successful forecast
     * response.
     */
    private var weatherData = WeatherDataType()
    /**
     * Assigned only when EmployeeTable has rows. getweatherData checks isInitialized before using
     * it, but settextData reads it directly, so settextData must only run after the assignment in
     * onCreateView.
     */
    private lateinit var userdata: List<EmpModelClass>
    /**
     * Filled from the profile response in getDateDifference.
     */
    var userDataType: CommonResponse?=null
    /**
     * Written only by isSubscription; when no user row is stored it keeps whatever value it last
     * had.
     */
    private var isComplete:Boolean=false
    /**
     * Set to true by getDateDifference when the plan's end date is at most 48 hours away or
     * already past.
     */
    private var isRenwe:Boolean=false
    /**
     * The one dialog that showLoading and hideLoading work on; each new dialog replaces the
     * reference to the previous one.
     */
    private var mProgressDialog: ProgressDialog? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }
    /**
     * Null until onCreateView runs; the asynchronous callbacks below dereference it with !!, so
     * they rely on the view having been created.
     */
    private var viewdata:View? = null
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        viewdata = inflater.inflate(R.layout.fragment_home, container, false)
        // Opens the full crop list; the pay button below opens the same screen.
        viewdata!!.findViewById<TextView>(R.id.textView92).setOnClickListener {
            viewdata!!.context.startActivity(Intent(viewdata!!.context,AllCropActivity::class.java))
        }
        // Started before the crop branch so that its loading dialog covers the first network round
        // trip.
        getWeatheralert(viewdata!!)
        Log.d("Alex","userdata"+Gson().toJson(FARMNEED.instance.dbHelper.viewEmployee()))
        // With no stored user, none of the crop section is set up, userdata stays uninitialized
        // and getweatherData returns early.
        if (!FARMNEED.instance.dbHelper.isEmpty("EmployeeTable")){
            userdata=FARMNEED.instance.dbHelper.viewEmployee()
            Log.d("Alex","===1===")
            // A null or empty crop or service flag falls through to getcrop in the else branches
            // below, so the picker is the default.
            if (userdata.get(0).stp_crop!=null){
                if (userdata.get(0).stp_crop!!.length>0){
                   if (userdata.get(0).stp_service!=null){
                       if (userdata.get(0).stp_service!!.length>0){
                           Log.d("Alex","===2===")
                           // Crop flag "n" means no crop has been chosen yet: the picker list is
                           // shown, the crop card is hidden and the header asks the user to pick a
                           // crop.
                           if (userdata.get(0).stp_crop!!.equals("n")){
                               Log.d("Alex","===3===")
                               viewdata!!.findViewById<RecyclerView>(R.id.recyclerView2).visibility=View.VISIBLE
                               viewdata!!.findViewById<TextView>(R.id.textView92).visibility=View.VISIBLE
                               viewdata!!.findViewById<CardView>(R.id.cardView33).visibility=View.GONE
                               viewdata!!.findViewById<TextView>(R.id.textView).setTextColor(Color.parseColor("#000000"))
                               viewdata!!.findViewById<TextView>(R.id.textView).textSize=16f
                               viewdata!!.findViewById<TextView>(R.id.textView).text=getString(R.string.select_crop)
                               getcrop()
                           }else if (userdata.get(0).stp_crop =="y"){
                               Log.d("Alex","===4===")
                                viewdata!!.findViewById<RecyclerView>(R.id.recyclerView2).visibility=View.INVISIBLE
                               viewdata!!.findViewById<TextView>(R.id.textView92).visibility=View.INVISIBLE
                                viewdata!!.findViewById<CardView>(R.id.cardView33).visibility=View.VISIBLE
                               viewdata!!.findViewById<TextView>(R.id.textView).text=""
                               if (userdata.get(0).stp_service =="y"){
                                   settextData("y")
                                   Log.d("Alex","===5===")
                                   viewdata!!.findViewById<RecyclerView>(R.id.recyclerView2).visibility=View.INVISIBLE
                                   viewdata!!.findViewById<TextView>(R.id.textView92).visibility=View.INVISIBLE
                                   viewdata!!.findViewById<CardView>(R.id.cardView33).visibility=View.VISIBLE
                                   viewdata!!.findViewById<TextView>(R.id.textView33).visibility=View.VISIBLE
                                   viewdata!!.findViewById<TextView>(R.id.textView).text=""
                               }
                               else if (userdata.get(0).stp_service =="n"){
                                   Log.d("Alex","===6===")
                                   viewdata!!.findViewById<CardView>(R.id.cardView33).visibility=View.VISIBLE
                                   viewdata!!.findViewById<TextView>(R.id.textView33).visibility=View.VISIBLE
                                   viewdata!!.findViewById<TextView>(R.id.textView).text=""
                                   settextData("n")
                               }
                           }else{
                               Log.d("Alex","===7===")
                           }
                       }else{
                           getcrop()
                       }
                   }else{
                       getcrop()
                   }
                }else{
                    getcrop()
                }
            }else{
                getcrop()
            }
        }
        viewdata!!.findViewById<TextView>(R.id.pay).setOnClickListener {
            viewdata!!.context.startActivity(Intent(viewdata!!.context,AllCropActivity::class.java))
        }
        // Runs after the crop branch, but it depends only on userdata having been assigned above.
        getweatherData()
        val c: Calendar = Calendar.getInstance()
        val currentTime: Date = c.getTime()
        c.add(Calendar.DAY_OF_YEAR, 1);
        val tomorrow: Date = c.getTime()
        // No Locale is passed, so day and month names follow the device locale; for example "Mon
        // 05 June   09:30 AM". The header shows the time at inflation and is not refreshed
        // afterwards.
        val df: DateFormat = SimpleDateFormat("EEE dd MMMM   hh:mm a")
        val todayAsString = df.format(currentTime)
        val tomorrowAsString = df.format(tomorrow)
        viewdata!!.findViewById<TextView>(R.id.textView3).text=todayAsString
        viewdata!!.findViewById<TextView>(R.id.textView101).setOnClickListener {
            startActivity(Intent(activity, PostActivity::class.java))
        }
        // The PAGE extra tells DashboardActivity which fragment to open. finishAffinity then
        // closes this task's activities, so the dashboard becomes the only screen left.
        viewdata!!.findViewById<TextView>(R.id.textView1011).setOnClickListener {
            startActivity(Intent(activity, DashboardActivity::class.java).putExtra("PAGE","ExpertFragment"))
            activity!!.finishAffinity()
        }
        viewdata!!.findViewById<TextView>(R.id.textView10).setOnClickListener {
            startActivity(Intent(activity, DashboardActivity::class.java).putExtra("PAGE","DiseaseFragment"))
            activity!!.finishAffinity()
        }
        return viewdata!!
    }

    /**
     * Fetches the special-alert list and shows only its first entry, and only when that entry's
     * alert_type is "weather". Every other outcome, including an error, hides the icon and the
     * text. The loading dialog is dismissed in both callbacks.
     */
    private fun getWeatheralert(viewdata: View) {
        showLoading()
        val handeler = ApiHandeler()
        val data = CommonRequest()
        data.baseUrl = ApiEndPoint.ENDPOINT_SPECIALALERT
        handeler.getCommonData(data)
        handeler.onComplete {
            hideLoading()
            // Each step of this chain is needed: a missing data object, a null or empty list, or a
            // null or empty alert_type all go to the hiding branch.
            if (it.data!=null && it.data!!.alert!=null && it.data!!.alert!!.size>0
                && it.data!!.alert!!.get(0).alert_type!=null && it.data!!.alert!!.get(0).alert_type!!.length>0){
                if (it.data!!.alert!!.get(0).alert_type=="weather"){
                    viewdata.findViewById<ImageView>(R.id.imageView26).visibility=View.VISIBLE
                    viewdata.findViewById<TextView>(R.id.textView85).visibility=View.VISIBLE
                  // Captured once, so both the text and the icon open the same link in an external
                  // viewer through ACTION_VIEW.
                  var urlStr  = it.data!!.alert!!.get(0).alert_url
                    // Through the application, as the screen may be gone when the answer comes.
                    Glide.with(viewdata.context.applicationContext)
                        .load(ApiEndPoint.ENDPOINT_ALERT+it.data!!.alert!!.get(0).alert_icon)
                        .transform(CircleCrop())
                        .into(viewdata.findViewById(R.id.imageView26))
                    viewdata.findViewById<TextView>(R.id.textView85).setText(it.data!!.alert!!.get(0).alert_text)
                    // OR-ing in UNDERLINE_TEXT_FLAG keeps the paint flags already set on the view
                    // and adds underlining.
                    viewdata.findViewById<TextView>(R.id.textView85).setPaintFlags(viewdata.findViewById<TextView>(R.id.textView85).getPaintFlags() or Paint.UNDERLINE_TEXT_FLAG);
                    viewdata.findViewById<TextView>(R.id.textView85).setOnClickListener {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(urlStr)))
                    }
                    viewdata.findViewById<ImageView>(R.id.imageView26).setOnClickListener {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(urlStr)))
                    }
                }else{
                    viewdata.findViewById<ImageView>(R.id.imageView26).visibility=View.GONE
                    viewdata.findViewById<TextView>(R.id.textView85).visibility=View.GONE
                }
            }else{

                viewdata.findViewById<ImageView>(R.id.imageView26).visibility=View.GONE
                viewdata.findViewById<TextView>(R.id.textView85).visibility=View.GONE
            }
        }
        handeler.onError {
            viewdata.findViewById<ImageView>(R.id.imageView26).visibility=View.GONE
            viewdata.findViewById<TextView>(R.id.textView85).visibility=View.GONE
            hideLoading()
        }
    }

    /**
     * Reads the user table again on each call. Returns true only when the first row's stp_crop is
     * non-null and its stp_service equals "y". An empty table leaves isComplete unchanged, so the
     * previous answer is returned.
     */
    private fun isSubscription():Boolean {
        if (FARMNEED.instance.dbHelper!=null){
            if(FARMNEED.instance.dbHelper.viewEmployee().size>0){
                val userdata:List<EmpModelClass> = FARMNEED.instance.dbHelper.viewEmployee()
                Log.d("userdata","==="+Gson().toJson(userdata))
                if (userdata!=null && userdata.get(0).stp_crop != null){
                    if (userdata.get(0).stp_service =="y"){
                        isComplete=true
                    }else{
                        isComplete=false
                    }
                }else{
                    isComplete=false
                }
            }
        }
        return isComplete
    }

    /**
     * Looks up the user's crop in the local crop table by plt_crop_id and shows its name and
     * circular image on the crop card. Status "y" and status "n" both make the pay button visible;
     * any other value leaves it as it is.
     */
    private fun settextData(status:String) {
        val singlecropdata = FARMNEED.instance.dbHelper.viewSingleCropdata(userdata.get(0).plt_crop_id)

        if (status=="y"){
            viewdata!!.findViewById<TextView>(R.id.pay).visibility=View.VISIBLE
        }else if(status=="n"){
            viewdata!!.findViewById<TextView>(R.id.pay).visibility=View.VISIBLE
        }
        viewdata!!.findViewById<TextView>(R.id.textView33).text=singlecropdata.crp_name
        Glide.with(this)
            .load(ApiEndPoint.ENDPOINT_CROPIMAGE+singlecropdata.crp_img)
            .transform(CircleCrop())
            .into(viewdata!!.findViewById(R.id.imageView2))

    }

    /**
     * Fetches from the network only when the crop table is empty. Both branches build the adapter
     * from dbHelper.viewCrop(), so the list always shows what is stored, not the raw response. A
     * network error leaves the list empty.
     */
    private fun getcrop() {
        if (FARMNEED.instance.dbHelper.isEmpty("TABLE_CROP")){
            val handeler = ApiHandeler()
            val data = CommonRequest()
            data.baseUrl = ApiEndPoint.ENDPOINT_CROPLIST
            handeler.getCropData(data)
            handeler.onComplete {
                // Storing the list first means later calls take the else branch and need no
                // network request.
                FARMNEED.instance.dbHelper.addCrop(it.data!!.croplist!!)
                Log.d("addCrop","==="+ Gson().toJson(FARMNEED.instance.dbHelper.viewCrop()))

                viewdata!!.findViewById<RecyclerView>(R.id.recyclerView2).layoutManager= LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL,false)
                val adapter= CaseAdapter(FARMNEED.instance.dbHelper.viewCrop()!!)
                viewdata!!.findViewById<RecyclerView>(R.id.recyclerView2).adapter=adapter
            }
            handeler.onError {

            }
        }else{
            viewdata!!.findViewById<RecyclerView>(R.id.recyclerView2).layoutManager= LinearLayoutManager(activity,LinearLayoutManager.HORIZONTAL,false)
            val adapter= CaseAdapter(FARMNEED.instance.dbHelper.viewCrop()!!)
            viewdata!!.findViewById<RecyclerView>(R.id.recyclerView2).adapter=adapter
        }
    }
    /**
     * Wraps text in a font tag for Html.fromHtml; for example ("Rain", "#9F9F9F") becomes "<font
     * color=#9F9F9F>Rain</font>".
     */
    private fun getColoredSpanned(text: String, color: String): String? {
        return "<font color=$color>$text</font>"
    }
    /**
     * Horizontal list of crops; tapping a row starts the add-crop flow for that crop.
     */
    class CaseAdapter(myDataset: LinkedList<CropListDataType>): RecyclerView.Adapter<CaseAdapter.MyViewHolder>()  {
        /**
         * Looks up the item_crop views once per holder so onBindViewHolder does not search for
         * them again.
         */
        inner class MyViewHolder(v: View) : RecyclerView.ViewHolder(v) {
            var textView: TextView
            lateinit var cardView3: CardView
            var imageView2: ImageView
            init {
                textView = v.findViewById(R.id.textView3)
                cardView3 = v.findViewById(R.id.cardView3)
                imageView2 = v.findViewById(R.id.imageView2)
            }
        }
        var myDatasetdata: LinkedList<CropListDataType> = myDataset

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            val view: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_crop, parent, false)
            return MyViewHolder(view)
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            // Each row shows three lines: a bold black name, then two small grey lines. For
            // crp_name "Wheat" the lines read "Wheat", "Planning to" and "farming Wheat".
            holder.textView.setText(Html.fromHtml("<b>" + getColoredSpanned(myDatasetdata.get(position).crp_name, "#000000") + "</b> <br>" + "<small>" + getColoredSpanned("Planning to", "#A2A2A2") + "</small><br>" + "<small>" + getColoredSpanned("farming "+myDatasetdata!!.get(position).crp_name, "#A2A2A2") + "</small>"))
            // The listener captures the position at bind time and passes the whole crop,
            // serialized by Gson, under the "cropdata" extra.
            holder.itemView.setOnClickListener {
                it.context.startActivity(Intent(it.context,AddCropActivityStepOne::class.java)
                    .putExtra("cropdata",Gson().toJson(myDatasetdata.get(position))))
            }
            Glide.with(holder.itemView.context)
                .load(ApiEndPoint.ENDPOINT_CROPIMAGE+myDatasetdata.get(position).crp_img)
                .transform(CircleCrop())
                .into(holder.imageView2)
        }

        private fun getColoredSpanned(text: String, color: String): String? {
            return "<font color=$color>$text</font>"
        }

        override fun getItemCount() = myDatasetdata.size
    }

    /**
     * Requests the forecast for the first stored user's forecast_id. It stores the weather list,
     * reads the first row back from the database and fills the temperature, rain, humidity and
     * city views.
     */
    private fun getweatherData() {
        val handeler = ApiHandeler()
        // With no stored user (userdata never assigned) there is no forecast to ask for.
        if (!::userdata.isInitialized) return
        handeler.getWeather(userdata.get(0).forecast_id)
        handeler.onWeatherComplete {
            // A response counts as valid only when it has a non-empty latitude. The shared
            // ApiEndPoint.weatherAvailable flag is set from that test alone, even when the weather list is
            // empty.
            if (it.location!=null && it.location!!.latitude!=null && it.location!!.latitude!!.length>0){
                ApiEndPoint.weatherAvailable = true
                if (it.weather!=null && it.weather!!.size>0){
                    // The table is cleared before inserting when it already has rows, so it only
                    // ever holds the latest response.
                    if (FARMNEED.instance.dbHelper.isEmpty("TABLE_WEATHER")){
                        FARMNEED.instance.dbHelper.addWeather(it.weather!!,it.location!!.city_name)
                    }else{
                        FARMNEED.instance.dbHelper.clearWeatherDB()
                        FARMNEED.instance.dbHelper.addWeather(it.weather!!,it.location!!.city_name)
                    }
                    weatherData = WeatherDataType()
                    // Displayed values come from the stored row, not directly from the response.
                    weatherData = FARMNEED.instance.dbHelper.viewWeather().get(0)
                    // For high_temp "32" and low_temp "24", this shows a bold black "32°C"
                    // followed by a small grey "24" with the degree_c string appended.
                    viewdata!!.findViewById<TextView>(R.id.textView2).setText(
                        Html.fromHtml("<b>" + getColoredSpanned(weatherData.high_temp +"°C", "#000000") + "</b>" + " <small>" + getColoredSpanned(weatherData.low_temp + viewdata!!.context.getString(R.string.degree_c) , "#AFAFAF") + "</small>")
                    )
                    viewdata!!.findViewById<TextView>(R.id.textView6).setText(
                        Html.fromHtml(getColoredSpanned(viewdata!!.context.getString(R.string.rain) , "#9F9F9F") +
                                "<br>" + getColoredSpanned(weatherData.precip_prob + viewdata!!.context.getString(R.string.percentage) + " " + viewdata!!.context.getString(R.string.chance), "#000000")+
                                "<br>" + getColoredSpanned(weatherData.rainfall +viewdata!!.context.getString(R.string.mm_rain) , "#1DCCAF"))
                    )
                    viewdata!!.findViewById<TextView>(R.id.textView5).setText(
                        Html.fromHtml(
                            getColoredSpanned(viewdata!!.context.getString(R.string.humidity) , "#9F9F9F") +"<br>" +getColoredSpanned(weatherData.humidity + viewdata!!.context.getString(R.string.percentage), "#000000"))
                    )
                    viewdata!!.findViewById<TextView>(R.id.textView4).setText(it.location!!.city_name)
                }
            }else{
                // Failure also clears the shared flag, so other screens reading
                // ApiEndPoint.weatherAvailable see no weather.
                ApiEndPoint.weatherAvailable = false
                longToast(R.string.weather_alert_data)
            }

        }
    }

    companion object {
        /**
         * Creates a new instance of this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment HomeFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            HomeFragment().apply {
                // Arguments are set on the new instance before it is attached, so onCreate can
                // read them back under the same keys.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }

    /**
     * Fetches profile details and compares plt_active_to, parsed as midnight of that day, with the
     * current time. The Long divisions truncate toward zero. For example, 30 hours ahead gives
     * hours = 30, which is at most 48, so the pay button shows and the header is cleared. A past
     * date gives negative hours, which also satisfies the 48-hour check.
     */
    fun getDateDifference(){
        val handeler = ApiHandeler()
        val data = CommonRequest()
        data.baseUrl = ApiEndPoint.ENDPOINT_PROFILEDETAILS
        handeler.getCropData(data)
        handeler.onComplete {
            userDataType= CommonResponse()
            userDataType= it

            Log.d("Robin","=="+Gson().toJson(it))
            if(it.data!=null && it.data!!.user_crop_details!=null&& it.data!!.user_crop_details!!.plt_active_to!=null && it.data!!.user_crop_details!!.plt_active_to!!.length>0){
                // A fixed English locale keeps the numeric yyyy-MM-dd parsing independent of the
                // device locale.
                val locale = Locale.forLanguageTag("en")


                val oldDate: String = it.data!!.user_crop_details!!.plt_active_to!!
                val dateFormat = SimpleDateFormat("yyyy-MM-dd", locale)
                try {
                    val date1: Date = dateFormat.parse(oldDate)
                    println(date1)
                    val date2 = Date()
                    Log.d("Difference", "is previous date" + date2)
                    val diff: Long = date1.getTime() - date2.getTime()
                    val seconds = diff / 1000
                    val minutes = seconds / 60
                    val hours = minutes / 60
                    val days = hours / 24
                    if (date1.before(date2)) {
                        Log.d("oldDate", "is previous date")
                        Log.d("Difference: ", " seconds: $seconds minutes: $minutes hours: $hours days: $days")
                    }
                    if (hours<=48){
                        viewdata!!.findViewById<TextView>(R.id.pay).visibility=View.VISIBLE
                        isRenwe=true
                        viewdata!!.findViewById<TextView>(R.id.textView).textSize=18f
                        viewdata!!.findViewById<TextView>(R.id.textView).setTextColor(Color.parseColor("#136F63"))
                        viewdata!!.findViewById<TextView>(R.id.textView).setText("")
                    }
                    // Because of truncation, an end date 23.5 hours in the past gives hours = -23
                    // and does not reach this block; it needs a full 24 hours past.
                    if (hours<=-24){
                        viewdata!!.findViewById<TextView>(R.id.pay).visibility=View.VISIBLE
                        isRenwe=true
                        viewdata!!.findViewById<TextView>(R.id.textView).textSize=18f
                        viewdata!!.findViewById<TextView>(R.id.textView).setTextColor(Color.parseColor("#136F63"))
                    }
                    Log.d(
                        "Difference: ",
                        " seconds: $seconds minutes: $minutes hours: $hours days: $days"
                    )
                    Log.d("toyBornTime", "" + oldDate)


                } catch (e: ParseException) {
                    e.printStackTrace()
                }

            }
        }
    }


    /**
     * Sets up a scrolling alert line. A marquee needs single-line text and the selected state
     * before it moves. Tapping it opens the disease page only when isSubscription returns true;
     * otherwise it shows a toast.
     */
    private fun blink() {

        viewdata!!.findViewById<TextView>(R.id.textalert).setSelected(true)
        viewdata!!.findViewById<TextView>(R.id.textalert)
            .setEllipsize(TextUtils.TruncateAt.MARQUEE);
        viewdata!!.findViewById<TextView>(R.id.textalert).setText(getString(R.string.disese_alert_message_home))
        viewdata!!.findViewById<TextView>(R.id.textalert).setSelected(true)
        viewdata!!.findViewById<TextView>(R.id.textalert).setSingleLine(true)
        viewdata!!.findViewById<TextView>(R.id.textalert).setOnClickListener {
            if (isSubscription()){
                startActivity(Intent(activity, DashboardActivity::class.java).putExtra("PAGE","DiseaseFragment"))
                activity!!.finishAffinity()
            }else{
                longToast("Please Start your subscription")
            }

        }
    }


    /**
     * Cancels the shared dialog if it is showing. Any exception is swallowed, so calling this when
     * no dialog exists, or after the window is gone, does nothing.
     */
    fun hideLoading() {
        try {
            if (mProgressDialog != null)
                if (mProgressDialog!!.isShowing && mProgressDialog != null)
                    mProgressDialog!!.cancel()
        } catch (ignored: Exception) {
        }

    }
    /**
     * Closes any existing dialog before creating a new one, so only one is ever referenced. If the
     * fragment is detached, activity!! throws and the exception is swallowed, so no dialog
     * appears.
     */
    fun showLoading() {
        try {
            hideLoading()
            mProgressDialog = CommonUtils.showLoadingDialog(activity!!)
        } catch (ignored: Exception) {
        }

    }
}
