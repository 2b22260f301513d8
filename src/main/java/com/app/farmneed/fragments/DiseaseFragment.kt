/*
 * Shows forecasts for one disease at a time on a calendar and recommends products for a tapped
 * day. The disease list request fills a spinner and one tab per disease. getData then loads the
 * first disease's text for today, its risk days for the shown month and its image, and each later
 * tab selection repeats those requests. The shared apiHandeler routes each reply to a different
 * callback: onComplete for the list, onDiseaseByday for today's text, onDiseaseByMonth for risk
 * days and onError for failures. diseaseId and diseaseBeandatatype carry the current disease and
 * month data to month changes and date taps. Month data is drawn as colored day decorators, keyed
 * by risk codes H, M, L and N.
 */
package com.app.farmneed.fragments

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Html
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.farmneed.ApiEndPoint
import com.app.farmneed.ApiHandeler
import com.app.farmneed.FARMNEED
import com.app.farmneed.R
import com.app.farmneed.activity.DashboardActivity
import com.app.farmneed.adapters.ChemicalProductAdapter
import com.app.farmneed.adapters.DiseaseSpinnerAdapter
import com.app.farmneed.apputils.CommonUtils
import com.app.farmneed.datatypes.CommonDataType
import com.app.farmneed.datatypes.CommonRequest
import com.app.farmneed.datatypes.CommonResponse
import com.app.farmneed.datatypes.EmpModelClass
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.CalendarMode
import com.prolificinteractive.materialcalendarview.DayViewDecorator
import com.prolificinteractive.materialcalendarview.DayViewFacade
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedList


/**
 * Bundle keys that newInstance writes and onCreate reads.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"



class DiseaseFragment : Fragment() {

    private var param1: String? = null
    private var param2: String? = null

    /**
     * Risk entries for the shown month; replaced on each month reply and emptied on error. Date
     * taps search it by day number.
     */
    private lateinit var diseaseBeandatatype: MutableList<CommonDataType>
    /**
     * The inflated root view, used for every findViewById in the fragment.
     */
    private lateinit var binding: View
    /**
     * Set only inside setRegDate.
     */
    private lateinit var userRegitationDate: String

    /**
     * Image name of the first disease, set in getData.
     */
    var disease_image = ""
    /**
     * Starts true, matching the onSeMonthMode call in onCreateView; toggled by the view-mode
     * label.
     */
    var ismonth = true
    /**
     * Whether imageView15 is visible. Glide loads the image regardless, so showing it needs no new
     * request.
     */
    var isImage = false
    private var isFirstTimeCalender = false
    /**
     * Risk code of the tapped day; stays empty when no month entry matches that day.
     */
    private var riskTyp = ""
    /**
     * Id of the disease shown now, set by getData and by tab selection; month-change and date-tap
     * requests send it.
     */
    var diseaseId = ""
    var diseaseName = ""

    /**
     * Shared by the list, today and month requests, so one onError handles failures from all
     * three.
     */
    var apiHandeler = ApiHandeler()
    var apiHandelerrecommendation = ApiHandeler()

    /**
     * Holds the dialog opened by setProduct through showLoading.
     */
    private var mProgressDialog: ProgressDialog? = null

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
        binding = inflater.inflate(R.layout.fragment_disease, container, false)
        apiHandelerrecommendation = ApiHandeler()
        // Starts empty, so a day tapped before the first month reply sends an empty risk type.
        diseaseBeandatatype = LinkedList()

        // Clears every decorator, including the pre-registration gray days, then asks for the new
        // month's risks for the current disease.
        binding.findViewById<MaterialCalendarView>(R.id.calendarView).setOnMonthChangedListener { widget, date ->
            binding.findViewById<MaterialCalendarView>(R.id.calendarView).removeDecorators();
            val commonRequest = CommonRequest()
            commonRequest.baseUrl = ApiEndPoint.ENDPOINT_DFSBYMONTH
            commonRequest.dfs_month = date.month.toString()
            commonRequest.dfs_year = date.year.toString()
            commonRequest.dfs_diseaseId = diseaseId
            apiHandeler.getDesieseMonth(commonRequest)
        }

        binding.findViewById<MaterialCalendarView>(R.id.calendarView).setTileSize(42)
        binding.findViewById<MaterialCalendarView>(R.id.calendarView).setTileSizeDp(42)

        // The label names the mode a tap switches to: in month mode it reads "week view", and the
        // reverse.
        binding.findViewById<TextView>(R.id.textView77).setOnClickListener {

            if (ismonth) {
                onSetWeekMode()
                binding.findViewById<TextView>(R.id.textView77).text = getString(R.string.month_view)
                ismonth = false
            } else {
                onSeMonthMode()
                binding.findViewById<TextView>(R.id.textView77).text = getString(R.string.weekview)
                ismonth = true
            }
        }

        binding.findViewById<TextView>(R.id.showimage).setOnClickListener {

            if (isImage) {
                binding.findViewById<TextView>(R.id.showimage).setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    R.drawable.ic_add_green,
                    0
                );
                binding.findViewById<TextView>(R.id.showimage).text =
                    getString(R.string.showimage)
                binding.findViewById<ImageView>(R.id.imageView15).visibility =
                    View.GONE
                isImage = false
            } else {
                binding.findViewById<TextView>(R.id.showimage).setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    R.drawable.ic_remove,
                    0
                );
                binding.findViewById<TextView>(R.id.showimage).text =
                    getString(R.string.hideimage)
                binding.findViewById<ImageView>(R.id.imageView15).visibility =
                    View.VISIBLE
                isImage = true
            }
        }
        // Finds the tapped day's risk by comparing the day number as a string with each entry's
        // date. For example, the 5th matches only an entry whose date is exactly "5"; a null date
        // throws.
        binding.findViewById<MaterialCalendarView>(R.id.calendarView).setOnDateChangedListener { widget, date, selected ->

            riskTyp = ""
            if (diseaseBeandatatype.size > 0) {
                for (type in diseaseBeandatatype) {
                    if (date.day.toString().equals(type.date!!)) {
                        riskTyp = type.risk!!;
                        break;
                    }
                }
            }
            // Reads the crop from the first locally stored row, so the local table must hold at
            // least one row or the indexing throws.
            val emplist: List<EmpModelClass> = FARMNEED.getInstance().dbHelper.viewEmployee()
            val commonRequest = CommonRequest()
            commonRequest.baseUrl =
                ApiEndPoint.ENDPOINT_RECOMMENDATION
            commonRequest.crop_id = emplist[0].plt_crop_id
            commonRequest.disease_id = diseaseId
            commonRequest.risk_type = riskTyp
            // Sends the recommendation request built above; the product list's visibility depends
            // on the reply.
            setProduct(commonRequest)
        }

        binding.findViewById<TextView>(R.id.textView78).text =
            getString(R.string.share_in_ncommunity)
        binding.findViewById<TextView>(R.id.textView79).text =
            getString(R.string.advance_nguidance)
        // Opens the dashboard on the community page. finishAffinity then closes this activity and
        // those beneath it in the task, so Back does not return here.
        binding.findViewById<TextView>(R.id.textView78).setOnClickListener {
            startActivity(
                Intent(activity, DashboardActivity::class.java).putExtra(
                    "PAGE",
                    "CommunityFragment"
                )
            )
            requireActivity().finishAffinity()
        }

        // Same destination as the community label, for the icon next to it.
        binding.findViewById<ImageView>(R.id.imageView19).setOnClickListener {
            startActivity(
                Intent(activity, DashboardActivity::class.java).putExtra(
                    "PAGE",
                    "CommunityFragment"
                )
            )
            requireActivity().finishAffinity()
        }


        // Opens the dashboard on the expert page and closes the current task stack, as the
        // community links do.
        binding.findViewById<FloatingActionButton>(R.id.floatingActionButton).setOnClickListener {
            startActivity(
                Intent(activity, DashboardActivity::class.java).putExtra(
                    "PAGE",
                    "ExpertFragment"
                )
            )
            requireActivity().finishAffinity()
        }
        binding.findViewById<ImageView>(R.id.imageView199).setOnClickListener {
            startActivity(
                Intent(activity, DashboardActivity::class.java).putExtra(
                    "PAGE",
                    "ExpertFragment"
                )
            )
            requireActivity().finishAffinity()
        }


        // Loads the disease list; its callback below builds the spinner, the tabs and the first
        // disease's data.
        val commonRequest = CommonRequest()
        commonRequest.baseUrl = ApiEndPoint.ENDPOINT_DISEASELIST
        apiHandeler.getDesiese(commonRequest)
        // Every tab position below indexes into this response's disease list, captured as it.
        apiHandeler.onComplete {
            val dataTypeList: List<CommonDataType>? = it.data!!.disease
            val diseaseAdapter = DiseaseSpinnerAdapter(requireActivity(), dataTypeList!!)
            binding.findViewById<Spinner>(R.id.spinner5).adapter = diseaseAdapter

            // One tab per disease in list order, so a tab's position equals its disease's index.
            for (disease in it.data!!.disease!!) {
                binding.findViewById<TabLayout>(R.id.tabLayout)
                    .addTab(binding.findViewById<TabLayout>(R.id.tabLayout).newTab().setText(disease.dses_name));
            }

            /**
             * Loads the data of the first disease tab.
             */

            getData(it)

            /**
             * Reloads the data when another tab is selected.
             */
            val tab = binding.findViewById<TabLayout>(R.id.tabLayout).getTabAt(0)!!
            // Tab 0 is selected before the listener is attached, so this sends no requests;
            // getData has already loaded the first disease.
            tab.select()

            binding.findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(object :
                TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    val position = tab.position
                    Log.d("onTabSelected", "==" + position)
                    val commonRequest2 = CommonRequest()
                    commonRequest2.baseUrl = ApiEndPoint.ENDPOINT_DFSBYTODAY
                    // The name and id are updated before the requests, so today's text shows the
                    // new name and later month and date requests send the new id.
                    diseaseName = it.data!!.disease!![position].dses_name!!
                    diseaseId = it.data!!.disease!![position].dses_id!!
                    commonRequest2.dfs_diseaseId = it.data!!.disease!![position].dses_id!!
                    apiHandeler.getDesieseToday(commonRequest2)

                    // Removes the previous disease's colors before its month reply can add new
                    // ones.
                    binding.findViewById<MaterialCalendarView>(R.id.calendarView)
                        .removeDecorators();
                    val commonRequest1 = CommonRequest()
                    commonRequest1.baseUrl = ApiEndPoint.ENDPOINT_DFSBYMONTH
                    commonRequest1.dfs_month =
                        binding.findViewById<MaterialCalendarView>(R.id.calendarView).currentDate.month.toString()
                    commonRequest1.dfs_year =
                        binding.findViewById<MaterialCalendarView>(R.id.calendarView).currentDate.year.toString()
                    commonRequest1.dfs_diseaseId = it.data!!.disease!![position].dses_id!!
                    apiHandeler.getDesieseMonth(commonRequest1)

                    // If the disease has no usable image, nothing is loaded and imageView15 keeps
                    // the previous disease's picture.
                    if (it != null) {
                        if (it.data != null) {
                            if (it.data!!.disease != null) {
                                if (it.data!!.disease!!.size > 0) {
                                    if (it.data!!.disease!![position].dses_img != null) {
                                        if (it.data!!.disease!![position].dses_img!!.size > 0) {
                                            if (it.data!!.disease!![position].dses_img!![0] != null) {
                                                if (it.data!!.disease!![position].dses_img!![0].image != null) {
                                                    val requestOptions: RequestOptions =
                                                        RequestOptions()
                                                            .transforms(
                                                                CenterCrop(),
                                                                RoundedCorners(16)
                                                            )
                                                    Glide.with(requireActivity())
                                                        .load(
                                                            ApiEndPoint.ENDPOINT_DISEASEIMAGE + it.data!!.disease!![position].dses_img!![0].image
                                                        )
                                                        .apply(requestOptions)
                                                        .into(binding.findViewById<ImageView>(R.id.imageView15))
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {}
                override fun onTabReselected(tab: TabLayout.Tab) {}
            });
        }

        // Each reply first empties the list. When status is false it stays empty, and the
        // decorators cleared before the request are not redrawn.
        apiHandeler.onDiseaseByMonth {

            diseaseBeandatatype = LinkedList()
            if (it.status!!) {

                if (isFirstTimeCalender) {
                    isFirstTimeCalender = false
                    val regDate = it.reg_date!!
                    setRegDate(regDate)
                }

                // status true requires data and reg_date to be non-null, because both are
                // dereferenced with !!.
                diseaseBeandatatype = it.data!!

                // Day numbers in the reply are placed into the calendar's currently shown year and
                // month.
                markDiseaseRiskOnCalendar(
                    diseaseBeandatatype,
                    binding.findViewById<MaterialCalendarView>(R.id.calendarView).currentDate.year,
                    binding.findViewById<MaterialCalendarView>(R.id.calendarView).currentDate.month,
                    it.reg_date!!
                )
            }
        }

        apiHandeler.onDiseaseByday {
            // A null or empty text clears the label; otherwise the label shows the bold disease
            // name above today's text in small type.
            if (it.data!!.dfs_today_text != null) {
                if (it.data!!.dfs_today_text!!.length > 0) {
                    binding.findViewById<TextView>(R.id.textView70).text = Html.fromHtml(
                        "<b>" + getColoredSpanned(
                            diseaseName,
                            "#000000"
                        ) + "</b>" + " <br>" + "<small>" + getColoredSpanned(
                            it.data!!.dfs_today_text.toString(),
                            "#000000"
                        ) + "</small>"
                    )
                } else {
                    binding.findViewById<TextView>(R.id.textView70).text = ""
                }
            } else {
                binding.findViewById<TextView>(R.id.textView70).text = ""
            }

        }
        // Sets month mode at start, in line with ismonth being true.
        onSeMonthMode()

        // Clears today's text and the risk list and hides the products; these views belong to
        // different requests, since one handler serves them all.
        apiHandeler.onError {
            binding.findViewById<TextView>(R.id.textView70).text = ""
            diseaseBeandatatype = LinkedList()
            binding.findViewById<TextView>(R.id.textView31).visibility = View.GONE
            binding.findViewById<RecyclerView>(R.id.recyclerView2).visibility = View.GONE
        }

        return binding
    }

    fun onSetWeekMode() {
        binding.findViewById<MaterialCalendarView>(R.id.calendarView).state().edit()
            .setCalendarDisplayMode(CalendarMode.WEEKS)
            .commit();
    }

    fun onSeMonthMode() {
        binding.findViewById<MaterialCalendarView>(R.id.calendarView).state().edit()
            .setCalendarDisplayMode(CalendarMode.MONTHS)
            .commit();
    }

    /**
     * Builds an HTML font tag for Html.fromHtml; for example, ("Blight", "#000000") gives <font
     * color=#000000>Blight</font>.
     */
    private fun getColoredSpanned(text: String, color: String): String? {
        return "<font color=$color>$text</font>"
    }

    /**
     * Loads the first disease: records its name, id and image, requests today's text and the
     * current month's risks, then loads the image. The first disease must have at least one image
     * entry with a non-null name, or the !! chain throws before the checks below run.
     */
    fun getData(commonResponse: CommonResponse) {
        val commonRequest = CommonRequest()
        commonRequest.baseUrl = ApiEndPoint.ENDPOINT_DFSBYTODAY
        diseaseName = commonResponse.data!!.disease!![0].dses_name!!
        diseaseId = commonResponse.data!!.disease!![0].dses_id!!
        disease_image = commonResponse.data!!.disease!![0].dses_img!![0].image!!
        commonRequest.dfs_diseaseId = commonResponse.data!!.disease!![0].dses_id!!
        apiHandeler.getDesieseToday(commonRequest)

        val commonRequest1 = CommonRequest()
        commonRequest1.baseUrl = ApiEndPoint.ENDPOINT_DFSBYMONTH
        // The month and year come from the calendar's shown page, not from today's date.
        commonRequest1.dfs_month =
            binding.findViewById<MaterialCalendarView>(R.id.calendarView).currentDate.month.toString()
        commonRequest1.dfs_year =
            binding.findViewById<MaterialCalendarView>(R.id.calendarView).currentDate.year.toString()
        commonRequest1.dfs_diseaseId = commonResponse.data!!.disease!![0].dses_id!!
        apiHandeler.getDesieseMonth(commonRequest1)

        if (commonResponse != null) {
            if (commonResponse.data != null) {
                if (commonResponse.data!!.disease != null) {
                    if (commonResponse.data!!.disease!!.size > 0) {
                        if (commonResponse.data!!.disease!![0].dses_img != null) {
                            if (commonResponse.data!!.disease!![0].dses_img!!.size > 0) {
                                if (commonResponse.data!!.disease!![0].dses_img!![0] != null) {
                                    if (commonResponse.data!!.disease!![0].dses_img!![0].image != null) {
                                        val requestOptions: RequestOptions = RequestOptions()
                                            .transforms(CenterCrop(), RoundedCorners(16))
                                        Glide.with(requireActivity())
                                            .load(
                                                ApiEndPoint.ENDPOINT_DISEASEIMAGE + commonResponse.data!!.disease!![0].dses_img!![0].image
                                            )
                                            .apply(requestOptions)
                                            .into(binding.findViewById<ImageView>(R.id.imageView15))
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Cancels only a dialog that is showing; the field itself is not cleared.
     */
    fun hideLoading() {
        if (mProgressDialog != null) {
            if (mProgressDialog!!.isShowing()) {
                mProgressDialog!!.cancel()
            }
        }
    }

    fun showLoading() {
        // Cancels any earlier dialog, so repeated taps do not stack dialogs.
        hideLoading()
        mProgressDialog = CommonUtils.showLoadingDialog(
            activity!!
        )
    }

    /**
     * Uses its own ApiHandeler per call, so product replies do not reach the shared handler's
     * callbacks. The dialog is closed on data, on no data and on error.
     */
    private fun setProduct(commonRequest: CommonRequest) {

        showLoading()
        val apiHandeler = ApiHandeler()
        apiHandeler.getCommonData(commonRequest)
        apiHandeler.onComplete {
            if (it.data != null && it.data!!.product != null && it.data!!.product!!.size > 0) {
                binding.findViewById<TextView>(R.id.textView31).visibility = View.VISIBLE
                binding.findViewById<RecyclerView>(R.id.recyclerView2).visibility = View.VISIBLE

                // Products scroll horizontally, and a new adapter replaces the earlier list on
                // each tap.
                binding.findViewById<RecyclerView>(R.id.recyclerView2).layoutManager =
                    LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
                binding.findViewById<RecyclerView>(R.id.recyclerView2).adapter =
                    ChemicalProductAdapter(it.data!!.product!!)
                hideLoading()
            } else {
                binding.findViewById<TextView>(R.id.textView31).visibility = View.GONE
                binding.findViewById<RecyclerView>(R.id.recyclerView2).visibility = View.GONE
                hideLoading()
            }
        }
        apiHandeler.onError {
            hideLoading()
            binding.findViewById<TextView>(R.id.textView31).visibility = View.GONE
            binding.findViewById<RecyclerView>(R.id.recyclerView2).visibility = View.GONE
        }
    }

    /**
     * An empty string is skipped. Otherwise the date is parsed as yyyy-MM-dd, the calendar's
     * minimum is set to day 1 of that month, and the calendar switches to week mode without
     * changing ismonth.
     */
    private fun setRegDate(reg_date: String) {
        userRegitationDate = reg_date
        if (userRegitationDate.length != 0) {
            val format = SimpleDateFormat("yyyy-MM-dd")
            try {
                val date: Date = format.parse(userRegitationDate)
                val calenderCrop: java.util.Calendar = java.util.Calendar.getInstance()
                calenderCrop.setTime(date)
                val year: Int = calenderCrop.get(java.util.Calendar.YEAR)
                // Calendar.MONTH counts from 0, so a third-month date reads 2 here and becomes 3.
                val month: Int = calenderCrop.get(java.util.Calendar.MONTH) + 1
                val day: Int = calenderCrop.get(java.util.Calendar.DAY_OF_MONTH)
                binding.findViewById<MaterialCalendarView>(R.id.calendarView).state().edit()
                    .setMinimumDate(CalendarDay.from(year, month, 1))
                    .setCalendarDisplayMode(CalendarMode.WEEKS)
                    .commit();
            } catch (e: ParseException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Two passes. The first grays the days of the registration month that fall before the
     * registration day, but only while that month is shown. The second buckets each entry by risk
     * code into one of four day sets, each with its own decorator.
     */
    private fun markDiseaseRiskOnCalendar(
        diseaseBeanList: MutableList<CommonDataType>?,
        year: Int,
        month: Int,
        reg_date: String?
    ) {

        if (reg_date != null) {
            if (reg_date.length != 0) {
                val format = SimpleDateFormat("yyyy-MM-dd")

                try {
                    val date: Date = format.parse(reg_date)
                    val calnder: java.util.Calendar = java.util.Calendar.getInstance()
                    calnder.setTime(date)
                    val regYear: Int = calnder.get(java.util.Calendar.YEAR)
                    // This month value is zero-based and is compared unchanged with the month
                    // parameter.
                    val regMonth: Int = calnder.get(java.util.Calendar.MONTH)
                    val regDay: Int = calnder.get(java.util.Calendar.DAY_OF_MONTH)

                    val datesCollection = HashSet<CalendarDay>()

                    // Days of the registration month that lie before the registration date
                    if (regDay != 1) {
                        if (regMonth == month) {
                            if (regYear == year) {
                                // For a registration on day 4, days 1 to 3 are added; registration
                                // on day 1 adds none, because of the check above.
                                for (index in 1 until regDay) {
                                    datesCollection.add(CalendarDay.from(regYear, regMonth, index))
                                }
                            }
                        }
                    }

                    binding.findViewById<MaterialCalendarView>(R.id.calendarView)
                        .addDecorator(GrayDecorator(datesCollection))
                } catch (cpe: ParseException) {
                    cpe.printStackTrace()
                }
            }
        }

        if (diseaseBeanList != null) {

            val datesCollection = HashSet<CalendarDay>()
            val datesOrangeCollection = HashSet<CalendarDay>()
            val datesYellowCollection = HashSet<CalendarDay>()
            val datesGrayCollection = HashSet<CalendarDay>()
            for (beanDisease in diseaseBeanList) {
                // A null risk or date throws, and a date that is not numeric throws
                // NumberFormatException. Codes other than H, M, L and N are skipped. For example,
                // risk "M" with date "12" puts day 12 of the shown month into the orange set.
                when (beanDisease.risk!!) {
                    "H" -> {
                        val riskDay :CalendarDay = CalendarDay.from(year, month, beanDisease.date!!.toInt())
                        datesCollection.add(riskDay)

                    }
                    "M" -> {
                        val riskDay :CalendarDay = CalendarDay.from(year, month, beanDisease.date!!.toInt())
                        datesOrangeCollection.add(riskDay)
                    }
                    "L" -> {
                        val riskDay :CalendarDay = CalendarDay.from(year, month, beanDisease.date!!.toInt())
                        datesYellowCollection.add(riskDay)
                    }
                    "N" -> {
                        val riskDay :CalendarDay = CalendarDay.from(year, month, beanDisease.date!!.toInt())
                        datesGrayCollection.add(riskDay)
                    }
                }
            }
            // Decorators accumulate with each call; month and tab changes remove them before
            // requesting new data.
            binding.findViewById<MaterialCalendarView>(R.id.calendarView)
                .addDecorators(RedBgDecorator(datesCollection))
            binding.findViewById<MaterialCalendarView>(R.id.calendarView)
                .addDecorator(OrangeBgDecorator(datesOrangeCollection))
            binding.findViewById<MaterialCalendarView>(R.id.calendarView)
                .addDecorator(YellowBgDecorator(datesYellowCollection))
            binding.findViewById<MaterialCalendarView>(R.id.calendarView)
                .addDecorator(GrayDecorator(datesGrayCollection))

        }
    }

    private class MySelectorDecorator(
        context: Context,
        date: HashSet<CalendarDay>
    ) :
        DayViewDecorator {
        private val mCalendarDayCollection: HashSet<CalendarDay>
        override fun shouldDecorate(day: CalendarDay): Boolean {
            return mCalendarDayCollection.contains(day)
        }

        override fun decorate(view: DayViewFacade) {
            val drawable = ColorDrawable()
            drawable.setColor(Color.parseColor("#FFE8BB"))
            view.setBackgroundDrawable(drawable)
            view.setSelectionDrawable(drawable)
        }

        init {
            mCalendarDayCollection = date
        }
    }

    /**
     * Colors the background of each day in its set; set membership decides which days it applies
     * to.
     */
    private class RedBgDecorator(date: HashSet<CalendarDay>) : DayViewDecorator {

        private val mCalendarDayCollection: HashSet<CalendarDay>
        override fun shouldDecorate(day: CalendarDay): Boolean {
            return mCalendarDayCollection.contains(day)
        }

        override fun decorate(view: DayViewFacade) {
            val drawable = ColorDrawable()
            drawable.setColor(Color.parseColor("#E12927"))
            view.setBackgroundDrawable(drawable)
        }

        init {
            mCalendarDayCollection = date
        }
    }

    /**
     * Same membership test as RedBgDecorator, with its own background color, for M days.
     */
    private class OrangeBgDecorator(date: HashSet<CalendarDay>) : DayViewDecorator {

        private val mCalendarDayCollection: HashSet<CalendarDay>
        override fun shouldDecorate(day: CalendarDay): Boolean {
            return mCalendarDayCollection.contains(day)
        }

        override fun decorate(view: DayViewFacade) {
            val drawable = ColorDrawable()
            drawable.setColor(Color.parseColor("#FFAD78"))
            view.setBackgroundDrawable(drawable)
        }

        init {
            mCalendarDayCollection = date
        }
    }

    /**
     * Background color for L days, chosen by set membership.
     */
    private class YellowBgDecorator(date: HashSet<CalendarDay>) : DayViewDecorator {

        private val mCalendarDayCollection: HashSet<CalendarDay>
        override fun shouldDecorate(day: CalendarDay): Boolean {
            return mCalendarDayCollection.contains(day)
        }

        override fun decorate(view: DayViewFacade) {
            val drawable = ColorDrawable()
            drawable.setColor(Color.parseColor("#FFE8BB"))
            view.setBackgroundDrawable(drawable)
        }

        init {
            mCalendarDayCollection = date
        }
    }

    /**
     * Changes only the text color, not the background. It is used both for days before
     * registration and for N risk days.
     */
    private class GrayDecorator(date: HashSet<CalendarDay>) : DayViewDecorator {

        private val mCalendarDayCollection: HashSet<CalendarDay>
        override fun shouldDecorate(day: CalendarDay): Boolean {
            return mCalendarDayCollection.contains(day)
        }

        override fun decorate(view: DayViewFacade) {
            // Adds a span per decorated day; other decorators on the same day still set its
            // background.
            view.addSpan(ForegroundColorSpan(Color.parseColor("#000000")))
        }

        init {
            mCalendarDayCollection = date
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            DiseaseFragment().apply {
                // Stores both strings as arguments, so they survive recreation and are read in
                // onCreate.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
