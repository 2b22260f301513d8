/*
 * Collects the sowing date, land area, area unit, irrigation and plot type for a crop passed in as
 * JSON, and registers them with the register-crop endpoint. If a user crop record is passed in,
 * its details fill the fields first. Spinner, radio and date listeners write single-letter codes
 * and strings into the activity's fields, and every later step reads those fields. The action
 * button runs isvalidate, then validateDone, which either calls nextPage at once (single plot) or
 * first gathers entries in the list (multi plot). nextPage sends the request and, on success,
 * clears the task and opens the dashboard.
 */
package com.app.farmneed.activity

import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.farmneed.ApiEndPoint
import com.app.farmneed.ApiHandeler
import com.app.farmneed.R
import com.app.farmneed.adapters.AddCropAdapter
import com.app.farmneed.datatypes.CommonRequest
import com.app.farmneed.datatypes.CommonResponse
import com.app.farmneed.datatypes.CropListDataType
import com.app.farmneed.datatypes.CustomDataType
import com.app.farmneed.quickutil.shortToast
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.LinkedList
import org.json.JSONObject

class AddCropActivityStepOne : BaseActivity(), DatePickerDialog.OnDateSetListener {
    /**
     * Set only by onDateSet; myMonth is stored 1-based (picker month index 0 becomes 1).
     */
    var myDay = 0
    var myMonth = 0
    var myYear = 0
    var userDataType: CommonResponse? = null

    var serviceTypes = arrayOf(
        "Single Plot",
        "Multi Plot"

    )

    /**
     * Positions 0, 1 and 2 map to the codes "A", "H" and "D" in the unit spinner listener, so this
     * order must match it.
     */
    var units = arrayOf(
        "Acre",
        "Hectare",
        "Decimal"
    )

    /**
     * Sowing date in year-month-day form as sent to the server; an empty string means no date was
     * picked yet, which fails validation.
     */
    private var dob: String? = ""
    var customDataType = CustomDataType()
    /**
     * One entry per plot, serialised in nextPage; any change of service type spinner replaces it
     * with an empty list.
     */
    var datatype = LinkedList<CustomDataType>()
    var serviceType = ""
    var irrigation = ""
    var unit_type = ""
    var land_area = ""
    private var cropdata: CropListDataType? = null
    private lateinit var mAdapter: AddCropAdapter
    private lateinit var apiHandeler: ApiHandeler
    /**
     * Stays empty unless the scout dialog is confirmed; sent as-is in nextPage.
     */
    private var scoutId = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_crop_step_one)

        apiHandeler = ApiHandeler()

        cropdata = CropListDataType()
        val gson = Gson()
        // The "cropdata" extra is required: the non-null assertion throws if the intent has no
        // extras.
        cropdata = gson.fromJson(intent.extras!!.getString("cropdata"), CropListDataType::class.java)



     if(intent!=null&&intent.extras!=null)
     {
         if(intent.extras!!.getString("userDataType")!=null)
         {

             var userDataJson=intent.extras!!.getString("userDataType")

             if(userDataJson!!.length>0)
             {

                 userDataType =
                     gson.fromJson(intent.extras!!.getString("userDataType"), CommonResponse::class.java)

                 // The stored date is reformatted only for display, so "yyyy-MM-dd" is shown as
                 // "dd MMM yyyy" while dob keeps the raw server string.
                 var format = SimpleDateFormat("yyyy-MM-dd")
                 var newDate = format.parse(userDataType!!.data!!.user_crop_details!!.plt_crop_sowing)
                 format = SimpleDateFormat("dd MMM yyyy")
                 val date = format.format(newDate)


                 findViewById<TextView>(R.id.textView34).text = date
                 dob=userDataType!!.data!!.user_crop_details!!.plt_crop_sowing

                 // These server values are matched against "S"/"M" and "A"/"H"/"D" further down to
                 // pick spinner positions; any other value leaves the spinner at its default
                 // position.
                 serviceType=userDataType!!.data!!.user_crop_details!!.plt_service_type
                 irrigation=userDataType!!.data!!.user_crop_details!!.irrigation
                 unit_type=userDataType!!.data!!.user_crop_details!!.plt_area_unit!!

                 findViewById<EditText>(R.id.editTextTextPersonName).setText(userDataType!!.data!!.user_crop_details!!.plt_area)


                 // A value other than "Yes" or "No" checks neither button, but irrigation still
                 // holds it, so validation passes.
                 if(irrigation=="Yes")
                 {
                     findViewById<RadioButton>(R.id.radioIrrigationYes).setChecked(true)
                 }


                 if(irrigation=="No")
                 {
                     findViewById<RadioButton>(R.id.radioIrrigationNo).setChecked(true)
                 }




             }

         }
     }


        findViewById<TextView>(R.id.textView3).text = cropdata!!.crp_name

        Glide.with(this).load(ApiEndPoint.ENDPOINT_CROPIMAGE + cropdata!!.crp_img)
            .transform(CircleCrop()).into(findViewById<ImageView>(R.id.imageView2))

        // The positions in serviceTypes must stay in step with the indexes in the listener below: 0
        // maps to "S" and 1 maps to "M".
        val serviceTypeAdapter: ArrayAdapter<*> = ArrayAdapter<Any?>(this, R.layout.simple_spinner_itemleft, serviceTypes)
        serviceTypeAdapter.setDropDownViewResource(R.layout.simple_spinner_item)
        //Setting the ArrayAdapter data on the Spinner
        findViewById<Spinner>(R.id.spinnerservicetype).setAdapter(serviceTypeAdapter)

        findViewById<Spinner>(R.id.spinnerservicetype).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    adapterView: AdapterView<*>,
                    view: View?,
                    i: Int,
                    l: Long
                ) {

                    // Changing plot type throws away any plots already gathered and resets the
                    // button label, so the multi-plot count starts over.
                    if (i == 0) {

                        datatype =  LinkedList<CustomDataType>()
                        findViewById<Button>(R.id.button).text = getString(R.string.next)
                        serviceType = "S"
                    }

                    if (i == 1) {
                        datatype =  LinkedList<CustomDataType>()

                        findViewById<Button>(R.id.button).text = getString(R.string.add_crop)
                        serviceType = "M"
                    }


                }

                override fun onNothingSelected(adapterView: AdapterView<*>?) {
                }
            }

        // irrigation follows the checked button; the else branch leaves the previous value in
        // place.
        findViewById<RadioGroup>(R.id.radioIrrigation).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.radioIrrigationYes -> irrigation = "Yes"
                R.id.radioIrrigationNo -> irrigation = "No"
                else -> {
                }
            }
        }

        val unitAdapter: ArrayAdapter<*> = ArrayAdapter<Any?>(this, R.layout.simple_spinner_itemleft, units)
        unitAdapter.setDropDownViewResource(R.layout.simple_spinner_item)
        //Setting the ArrayAdapter data on the Spinner
        findViewById<Spinner>(R.id.spinner).setAdapter(unitAdapter)

        // Android reports the first selection of a spinner after layout, so unit_type gets a code
        // even if the user never touches the spinner.
        findViewById<Spinner>(R.id.spinner).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    adapterView: AdapterView<*>,
                    view: View?,
                    i: Int,
                    l: Long
                ) {

                    if (i == 0) {
                        unit_type = "A"
                    }

                    if (i == 1) {
                        unit_type = "H"
                    }

                    if (i == 2) {
                        unit_type = "D"
                    }


                }

                override fun onNothingSelected(adapterView: AdapterView<*>?) {
                }
            }


        // The listeners are already attached, so the selection event these calls cause runs
        // through them and sets the same code again. For the service type it also clears datatype.
        if(serviceType=="S")
        {
            findViewById<Spinner>(R.id.spinnerservicetype).setSelection(0)
        }

        if(serviceType=="M")
        {
            findViewById<Spinner>(R.id.spinnerservicetype).setSelection(1)
        }

        if(unit_type=="A")
        {
            findViewById<Spinner>(R.id.spinner).setSelection(0)
        }
        if(unit_type=="H")
        {
            findViewById<Spinner>(R.id.spinner).setSelection(1)
        }
        if(unit_type=="D")
        {
            findViewById<Spinner>(R.id.spinner).setSelection(2)
        }


        findViewById<Toolbar>(R.id.toolbar2).setNavigationIcon(R.drawable.ic_back)
        findViewById<Toolbar>(R.id.toolbar2).title=""
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar2))
        findViewById<Toolbar>(R.id.toolbar2).setNavigationOnClickListener {
            onBackPressed()
        }



        // Tapping the date label opens the picker; the chosen date fills dob and replaces this
        // label's text.
        findViewById<TextView>(R.id.textView34).setOnClickListener {
            getdate()

        }
        findViewById<TextView>(R.id.textView35).setOnClickListener {
            haveaScout()
        }

        // validateDone runs only when every required field holds a value.
        findViewById<Button>(R.id.button).setOnClickListener {
            if (isvalidate())
                validateDone()
        }
    }


    /**
     * In multi mode each press adds one CustomDataType, and the branch depends on datatype.size at
     * the time of the press. An empty list gets its first entry and a new adapter. Size 2 sets the
     * button back to "next" and appends. Size 3 submits. Any other size, such as 1, appends with
     * the "add crop" label.
     */
    private fun validateDone() {

        if (serviceType == "M") {
             customDataType = CustomDataType()
            customDataType.service_type = serviceType
            customDataType.showing_date = dob!!
            customDataType.land_area = land_area
            customDataType.irrigation = irrigation
            customDataType.scout_id = "qwertyui"
            customDataType.units = unit_type


            // A new layout manager is attached on every press, before any adapter change.
            findViewById<RecyclerView>(R.id.recycleaddview).layoutManager = LinearLayoutManager(
                this
            )

            if(datatype!=null&&datatype.size>0)
            {

                if(datatype!=null&&datatype.size==2)
                {

                    findViewById<Button>(R.id.button).text = getString(R.string.next)
                    mAdapter.addItem(customDataType)

                }else if(datatype!=null&&datatype.size==3)
                {
                    nextPage()
                }else
                {
                    findViewById<Button>(R.id.button).text = getString(R.string.add_crop)
                    mAdapter.addItem(customDataType)
                }



            }else
            {
                // The adapter is built on datatype itself, and it is created only here, so the
                // later addItem calls need this first press to have happened.
                datatype.add(customDataType)
                mAdapter = AddCropAdapter(
                    datatype,
                    1
                )
                findViewById<RecyclerView>(R.id.recycleaddview).adapter = mAdapter
            }

            mAdapter.setListener( object : AddCropAdapter.AddCropAdapterListener{
                override fun onItemClick(position: Int) {
                }

            })

        } else {
             // Single plot: a fresh list holding just this entry, with an empty scout_id, is
             // submitted at once.
             customDataType = CustomDataType()
             datatype = LinkedList<CustomDataType>()
            customDataType.service_type = serviceType
            customDataType.showing_date = dob!!
            customDataType.land_area = land_area
            customDataType.irrigation = irrigation
            customDataType.scout_id = ""
            customDataType.units = unit_type
            datatype.add(customDataType)
            nextPage()
        }
    }

    /**
     * land_area is read from the field here and not kept in step while typing. The checks run in
     * the order service type, date, area, unit, irrigation, and the first empty one shows its
     * toast and returns false. Only emptiness is tested.
     */
    private fun isvalidate(): Boolean {

         land_area = findViewById<EditText>(R.id.editTextTextPersonName).text.toString()

        if (serviceType != null && serviceType.length > 0) {
            if (dob != null && dob!!.length > 0) {
                if (land_area != null && land_area.length > 0) {

                    if (unit_type != null && unit_type.length > 0) {
                        if (irrigation != null && irrigation.length > 0) {
                            return true
                        } else {
                            shortToast("Please select Irrigation")
                            return false
                        }
                    } else {
                        shortToast("Please select Area Unit")
                        return false
                    }
                } else {
                    shortToast("Please input Land Area")
                    return false
                }
            } else {
                shortToast("Please select Showing Date")
                return false
            }
        } else {
            shortToast("Please select Service Type")
            return false
        }
    }

    private fun nextPage() {


         // joinToString uses ", " by default, so two plots with areas "2" and "3" send land_area
         // "2, 3"; each field lists the plots in datatype order.
         val dateString = datatype.joinToString { customDataType -> customDataType.showing_date }
         val areaString = datatype.joinToString { customDataType -> customDataType.land_area }
         val unitString = datatype.joinToString { customDataType -> customDataType.units }
         val irrigationString = datatype.joinToString { customDataType -> customDataType.irrigation }

        showLoading()
        val request = CommonRequest()
        request.baseUrl = ApiEndPoint.ENDPOINT_REGESTERCROP
        request.crop_id = cropdata!!.crp_id
        request.plt_service_type = serviceType
        // Plot count as a string, e.g. "1" for single-plot mode.
        request.no_of_plot = ""+datatype.size
        request.showing_date = dateString
        request.land_area = areaString
        request.area_unit = unitString
        request.irrigation_avl = irrigationString
        // The request takes the dialog's scoutId, not the scout_id stored in each entry.
        request.scout_id = scoutId

        // The request is queued and then the success and error callbacks are set on the same
        // handler.
        apiHandeler.addSubscription(request)
        apiHandeler.onComplete {
            hideLoading()

            val intent = Intent(this, DashboardActivity::class.java)

            startActivity(intent)
            // finishAffinity closes this activity and the ones below it in the task, so Back from
            // the dashboard does not come back here.
            finishAffinity()


        }
        apiHandeler.onError {

            hideLoading()
            // Error code 0 shows no toast. Any other code shows the "message" field of a JSON
            // body; a body without one shows nothing.
            if (it.getErrorCode() != 0) {
                val msg = runCatching { JSONObject(it.getErrorBody()).getString("message") }.getOrNull()
                if (msg != null) shortToast(msg)
            }
        }
    }

    private fun getdate() {
        // The picker opens on today's date, and maxDate stops later dates from being chosen.
        val mcurrentDate = Calendar.getInstance()
        val mDay = mcurrentDate[Calendar.DAY_OF_MONTH]
        val mMonth = mcurrentDate[Calendar.MONTH]
        val mYear = mcurrentDate[Calendar.YEAR]

        val mDatePicker = DatePickerDialog(this, this, mYear, mMonth, mDay)
        val picker: DatePicker = mDatePicker.getDatePicker()
        picker.maxDate = mcurrentDate.getTimeInMillis()

        mDatePicker.show()
    }

    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        myDay = dayOfMonth
        myYear = year
        myMonth = month + 1
        var format = SimpleDateFormat("yyyy-MM-dd")
        // The text is parsed and formatted only for the label; dob is built without zero padding,
        // so day 5 of month index 2 ends in "-3-5".
        var newDate = format.parse("" + myYear + "-" + myMonth + "-" + myDay)
        format = SimpleDateFormat("dd MMM yyyy")
        val date = format.format(newDate)
        dob = "" + myYear + "-" + myMonth + "-" + myDay

        findViewById<TextView>(R.id.textView34).text = date
    }

    private fun getColoredSpanned(text: String, color: String): String {
        return "<font color=$color>$text</font>"
    }

    /**
     * Shows a dialog with a text field; only OK stores the text, and closing it any other way
     * leaves scoutId and the label unchanged.
     */
    fun haveaScout() {
        val builder = AlertDialog.Builder(this@AddCropActivityStepOne)
        val inflater = this.layoutInflater


        builder.setTitle("Scout Id")
        val dialogLayout =
            inflater.inflate(R.layout.alert_dialog_with_edittext, null)
        val editText = dialogLayout.findViewById<EditText>(R.id.editText)
        builder.setView(dialogLayout)
        builder.setPositiveButton("OK") { dialogInterface, i ->
            scoutId = editText.text.toString()
            // The label shows the entered ID on a second line in brackets; an empty entry shows
            // "()" and sends an empty scout_id.
            findViewById<TextView>(R.id.textView35).text = getString(R.string.have_scout_id)+"\n(" + scoutId + ")"
        }

        builder.show()


    }
}
