/*
 * Loads a grower profile from the JSON "commondata" intent extra into an edit form and sends the
 * edited profile to the update-profile endpoint. onCreate fills the views through setdata, then
 * wires the gender and type radio groups, the date picker, the photo picker and the save button.
 * It also builds a four-item language grid whose selection is tracked through prevPos and the
 * shared languageList. Saving checks the fields in a fixed order and posts them with mode "0"; on
 * success it stores the chosen language code locally and closes the screen. A picked photo goes
 * through the crop flow in onActivityResult and is uploaded at once by updateProfile with mode
 * "1", separately from the save button.
 */
package com.app.farmneed.activity

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.app.farmneed.ApiEndPoint
import com.app.farmneed.ApiHandeler
import com.app.farmneed.FARMNEED
import com.app.farmneed.R
import com.app.farmneed.adapters.ProfileLanguageAdapter
import com.app.farmneed.apputils.CommonUtils
import com.app.farmneed.apputils.RealPath
import com.app.farmneed.datatypes.CommonDataType
import com.app.farmneed.datatypes.CommonRequest
import com.app.farmneed.datatypes.CustomDataType
import com.app.farmneed.datatypes.EmpModelClass
import com.google.gson.Gson
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.request.RequestOptions
import com.unversal.imagecropper.CropImage
import com.unversal.imagecropper.CropImageView

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.LinkedList

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

/**
 * The activity passes itself as the listener to the DatePickerDialog it opens in getdate, so each
 * picked date arrives in onDateSet.
 */
class UpdateProfileActivity : BaseActivity(), DatePickerDialog.OnDateSetListener {
    private lateinit var apiHandeler: ApiHandeler
    /**
     * Starts at "0", which matches the owner button, so a profile with no user type still sends
     * "0" when saved.
     */
    private var typeVal: String = "0"
    /**
     * Empty means no gender is chosen, and the save check rejects that.
     */
    private var genderVal: String = ""
    /**
     * Holds the menu_id of the chosen language. "1" is English's id in the list built in onCreate.
     */
    private var languagelvlVal: String = "1"
    /**
     * Holds the short language code that goes to updateLanguage and setLanguage after a successful
     * save.
     */
    var languagelvltype: String = "en"
    /**
     * Holds the local file path of the last cropped photo, as resolved by RealPath.
     */
    private var customer_image: String = ""
    private val realPath = RealPath()
    /**
     * Stays null unless the server sent a date or one was picked. The save button sends "" while
     * it is null.
     */
    private var dob: String? = null

    /**
     * These are written only by onDateSet. myMonth is stored 1-based.
     */
    var myDay = 0
    var myYear = 0
    var myMonth = 0
    /**
     * Index in languageList of the currently marked language. -1 means nothing is marked yet.
     */
    var prevPos: Int = -1
    private lateinit var languageAdapter: ProfileLanguageAdapter
    /**
     * The same list instance is handed to the adapter and changed in place by the click listener.
     */
    private var languageList: LinkedList<CustomDataType> = LinkedList()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_profile)
        val gson = Gson()
        val bundle = intent.extras
        // The screen needs the "commondata" extra; if the intent has no extras, the !! throws
        // before any view is filled.
        val jsonObj = gson.fromJson(bundle!!.getString("commondata"), CommonDataType::class.java)
        Log.d("commondata", "==" + Gson().toJson(jsonObj))
        setdata(jsonObj)
        // The listeners are registered after setdata, so the setChecked calls there do not fire
        // them. That is why setdata assigns genderVal and typeVal directly.
        val radioGroup = findViewById<RadioGroup>(R.id.gender)
        radioGroup.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.male -> genderVal = "m"
                R.id.female -> genderVal = "f"
                R.id.other -> genderVal = "o"
            }
        }
        val typeRadio = findViewById<RadioGroup>(R.id.type_radio)
        typeRadio.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.owner -> typeVal = "0"
                R.id.labour -> typeVal = "1"
                R.id.othertype -> typeVal = "2"
            }
        }

        // Tapping the photo starts the crop library's picker with guidelines on. Its result comes
        // back through onActivityResult.
        findViewById<ImageView>(R.id.imageView3).setOnClickListener {
            CropImage.activity().setGuidelines(CropImageView.Guidelines.ON).setActivityTitle("Crop").start(this)
        }
        findViewById<TextView>(R.id.textView34).setOnClickListener {
            getdate()
        }
        // The checks run in this order and stop at the first one that fails: first name, last
        // name, DOB text, phone, gender, type, email, language. A failure shows either a field
        // error or a toast.
        findViewById<Button>(R.id.button7).setOnClickListener {
            if (findViewById<EditText>(R.id.editTextTextPersonName).text.toString() != null && findViewById<EditText>(R.id.editTextTextPersonName).text.toString().length > 0) {
                if (findViewById<EditText>(R.id.lastnameval).text.toString() != null && findViewById<EditText>(R.id.lastnameval).text.toString().length > 0) {
                    if (findViewById<TextView>(R.id.textView34).text.toString() != null && findViewById<TextView>(R.id.textView34).text.toString().length > 0) {
                        // The alternate number must be exactly 10 characters long, so "98765"
                        // fails here and so does an 11-digit value.
                        if (findViewById<EditText>(R.id.phonenoval).text.toString() != null && findViewById<EditText>(R.id.phonenoval).text.toString().length > 0 && findViewById<EditText>(R.id.phonenoval).text.toString().length == 10) {
                            if(genderVal != null && genderVal.length > 0){
                                if(typeVal != null && typeVal.length > 0){
                                    // The email must be non-empty and must pass
                                    // CommonUtils.isEmailValid.
                                    if (findViewById<EditText>(R.id.emailval).text.toString() != null && findViewById<EditText>(R.id.emailval).text.toString().length > 0 && CommonUtils.isEmailValid(findViewById<EditText>(R.id.emailval).text.toString())) {
                                        if(languagelvlVal != null && languagelvlVal.length > 0){
                                            // Each save builds a new ApiHandeler and registers its
                                            // completion and error callbacks on that new instance.
                                            apiHandeler = ApiHandeler()
                                            val commonRequest = CommonRequest()
                                            commonRequest.baseUrl = ApiEndPoint.ENDPOINT_UPDATEPROFILE
                                            commonRequest.f_name = findViewById<EditText>(R.id.editTextTextPersonName).text.toString()
                                            commonRequest.l_name = findViewById<EditText>(R.id.lastnameval).text.toString()
                                            commonRequest.gender = genderVal
                                            // dob holds the server's date or the one picked in
                                            // onDateSet. When no date exists, textView34 shows
                                            // "N/A", which passes the DOB check at 101.
                                            if(dob != null){
                                                if(dob!!.length > 0){
                                                    commonRequest.dob = dob!!
                                                } else{
                                                    commonRequest.dob = ""
                                                }
                                            } else{
                                                commonRequest.dob = ""
                                            }
                                            commonRequest.user_type = typeVal
                                            commonRequest.alternate_number = findViewById<EditText>(R.id.phonenoval).text.toString()
                                            // The code and id are read back from the adapter at
                                            // save time, and they replace the values onItemClick
                                            // stored.
                                            languagelvltype = languageAdapter.getlanguageType()
                                            languagelvlVal = languageAdapter.getlanguageVal()
                                            commonRequest.language = languagelvlVal
                                            commonRequest.usr_email = findViewById<EditText>(R.id.emailval).text.toString()
                                            // Both this request and updateProfile go to
                                            // ENDPOINT_UPDATEPROFILE. The full form uses mode "0"
                                            // and the photo-only upload uses "1".
                                            commonRequest.mode = "0"
                                            apiHandeler.getCommonData(commonRequest)
                                            Log.d("commonRequest", "==" + Gson().toJson(commonRequest))
                                            // On success, if the local database holds at least one
                                            // employee row, the first row's language is updated
                                            // and the code is passed to setLanguage. The screen
                                            // closes in either case.
                                            apiHandeler.onComplete {
                                                Toast.makeText(applicationContext, "Sucess" + it.message, Toast.LENGTH_SHORT).show()
                                                if(FARMNEED.instance.dbHelper != null){
                                                    FARMNEED.instance.dbHelper!!.viewEmployee().size
                                                    if(FARMNEED.instance.dbHelper!!.viewEmployee().size > 0){
                                                        var userData: List<EmpModelClass> = FARMNEED.instance.dbHelper!!.viewEmployee()
                                                        Log.d("userdata", "===" + Gson().toJson(userData))
                                                        FARMNEED.instance.dbHelper!!.updateLanguage(userData[0].userId.toString(), languagelvltype)
                                                        setLanguage(languagelvltype)
                                                    }
                                                }
                                                onBackPressed()
                                            }
                                            // On error, only a toast is shown, and the form stays
                                            // open so the user can save again.
                                            apiHandeler.onError {
                                                Toast.makeText(applicationContext, "Error", Toast.LENGTH_SHORT).show()
                                            }
                                        } else{
                                            Toast.makeText(applicationContext,"Please Select Language",Toast.LENGTH_SHORT).show()
                                        }

                                    } else{
                                        findViewById<EditText>(R.id.emailval).setError("Please Select Email-Id")
                                    }
                                } else{
                                    Toast.makeText(applicationContext,"Please Select Type",Toast.LENGTH_SHORT).show()
                                }

                            } else{
                                Toast.makeText(applicationContext,"Please Select Gender",Toast.LENGTH_SHORT).show()
                            }
                        } else{
                            findViewById<EditText>(R.id.phonenoval).setError("Please Enter a valid Alternative Phone No")
                        }
                    } else {
                        findViewById<TextView>(R.id.textView34).setError("Please Select DOB")
                    }
                } else {
                    findViewById<EditText>(R.id.lastnameval).setError("Please input Last Name")
                }
            } else {
                findViewById<EditText>(R.id.editTextTextPersonName).setError("Please input First Name")
            }
        }
        // updateProfile uses this instance for photo uploads until a save replaces it.
        apiHandeler = ApiHandeler()
        // The list order is English, Hindi, Bangla, Marathi, with menu ids 1, 3, 2, 4. The grid
        // shows the list in two columns.
        val lang1 = CustomDataType()
        lang1.tittle = "English"
        lang1.isSelect = false
        lang1.menu_id = "1"
        lang1.short_lang = "en"
        val lang2 = CustomDataType()
        lang2.tittle = "Hindi"
        lang2.isSelect = false
        lang2.menu_id = "3"
        lang2.short_lang = "hi"
        val lang3 = CustomDataType()
        lang3.tittle = "Bangla"
        lang3.isSelect = false
        lang3.menu_id = "2"
        lang3.short_lang = "bn"
        val lang4 = CustomDataType()
        lang4.tittle = "Marathi"
        lang4.isSelect = false
        lang4.menu_id = "4"
        lang4.short_lang = "mr"
        // Language ids do not follow list order, so map each id to its list position
        if (jsonObj.get_grower_general_info!!.language.equals("1")) {
            prevPos = 0;
            lang1.isSelect = true
        } else if (jsonObj.get_grower_general_info!!.language.equals("2")) {
            // For example, a server language of "2" is Bangla, which is third in the list, so
            // prevPos becomes 2.
            prevPos = 2;
            lang3.isSelect = true
        } else if (jsonObj.get_grower_general_info!!.language.equals("3")) {
            prevPos = 1;
            lang2.isSelect = true
        } else if (jsonObj.get_grower_general_info!!.language.equals("4")) {
            prevPos = 3;
            lang4.isSelect = true
        } else {
            // Any id not matched above falls back to English at position 0.
            prevPos = 0;
            lang1.isSelect = true
        }
        languageList.add(lang1)
        languageList.add(lang2)
        languageList.add(lang3)
        languageList.add(lang4)
        val languageRecycleView = findViewById<RecyclerView>(R.id.languagerecycle)
        languageRecycleView.layoutManager = GridLayoutManager(this, 2)
        if (languageList.size > 0) {
            languageAdapter = ProfileLanguageAdapter(languageList, this)
            languageRecycleView.adapter = languageAdapter
            languageAdapter.setListener(object : ProfileLanguageAdapter.LanguageSelectListener {
                // Example: English is marked (prevPos 0) and the user taps position 2. Bangla
                // becomes marked, English is cleared, prevPos becomes 2, and the fields become "2"
                // and "bn". Tapping the marked item again only clears its flag, and prevPos keeps
                // pointing at it.
                override fun onItemClick(pos: Int) {
                    var currPos: Int = pos;
                    // With no item marked, only the tapped item is set and it becomes the previous
                    // position.
                    if (prevPos == -1) {
                        Log.d("POSITION", "=1=="+prevPos)
                        Log.d("POSITION", "=1=="+currPos)
                        languageList.get(currPos).isSelect = true
                        prevPos = currPos
                    } else {
                        Log.d("POSITION", "=2=="+prevPos)
                        Log.d("POSITION", "=2=="+currPos)
                        if (currPos == prevPos) {
                            Log.d("POSITION", "=3=="+prevPos)
                            Log.d("POSITION", "=3=="+currPos)
                            languageList.get(prevPos).isSelect = false
                        } else{
                            Log.d("POSITION", "=4=="+prevPos)
                            Log.d("POSITION", "=4=="+currPos)
                            languageList.get(currPos).isSelect = true
                            languageList.get(prevPos).isSelect = false;
                            prevPos = currPos
                        }
                    }
                    languagelvlVal = languageList.get(currPos).menu_id
                    languagelvltype = languageList.get(currPos).short_lang
                    // The list is passed back and fully redrawn so that both the cleared item and
                    // the newly marked item repaint.
                    languageAdapter.updateList(languageList)
                    languageAdapter.notifyDataSetChanged()
                }

            })
        }
    }

    /**
     * Fills the form from the profile. get_grower_general_info must be non-null, because the first
     * line already dereferences it with !!.
     */
    private fun setdata(jsonObj: CommonDataType) {
        findViewById<EditText>(R.id.editTextTextPersonName).setText(jsonObj.get_grower_general_info!!.first_name)
        findViewById<EditText>(R.id.lastnameval).setText(jsonObj.get_grower_general_info!!.last_name)
        if (jsonObj.get_grower_general_info != null && jsonObj.get_grower_general_info!!.dob != null) {
            if (jsonObj.get_grower_general_info!!.dob.length > 0) {
                var sdf = SimpleDateFormat("yyyy-MM-dd");
                var sdf1 = SimpleDateFormat("dd-MM-yyyy");
                // Example: server "1990-07-15" is shown as "15-07-1990", while dob keeps
                // "1990-07-15", so an unchanged date is sent back in the server's form.
                var d = sdf.parse(jsonObj.get_grower_general_info!!.dob);
                var strDate = sdf1.format(d)
                findViewById<TextView>(R.id.textView34).setText(strDate)
                dob = jsonObj.get_grower_general_info!!.dob
            } else {
                findViewById<TextView>(R.id.textView34).setText("N/A")
            }
        } else {
            findViewById<TextView>(R.id.textView34).setText("N/A")
        }
        findViewById<EditText>(R.id.phonenoval).setText(jsonObj.get_grower_general_info!!.alternate_number)
        findViewById<EditText>(R.id.emailval).setText(jsonObj.usr_email)
        // Corners are rounded on all sides. The ic_user placeholder shows while the photo built
        // from ENDPOINT_EXPERTIMAGE plus prof_img is loading.
        val multiTransformation: MultiTransformation<Bitmap> = MultiTransformation<Bitmap>(RoundedCornersTransformation(108, 0, RoundedCornersTransformation.CornerType.ALL))
        Glide.with(this).load(ApiEndPoint.ENDPOINT_EXPERTIMAGE + jsonObj.get_grower_general_info!!.prof_img).placeholder(R.drawable.ic_user).apply(RequestOptions.bitmapTransform(multiTransformation)).into(findViewById<ImageView>(R.id.imageView3))
        if(jsonObj.get_grower_general_info!!.gender != null){
            if(jsonObj.get_grower_general_info!!.gender.length > 0){
                // When the server gender is null or empty, genderVal stays "" and saving shows
                // "Please Select Gender" until a button is tapped.
                genderVal = jsonObj.get_grower_general_info!!.gender
                // A non-empty value other than m, f or o is still kept in genderVal, but no button
                // is checked.
                if(jsonObj.get_grower_general_info!!.gender == "m"){
                    findViewById<RadioButton>(R.id.male).setChecked(true)
                } else if(jsonObj.get_grower_general_info!!.gender == "f"){
                    findViewById<RadioButton>(R.id.female).setChecked(true)
                } else if(jsonObj.get_grower_general_info!!.gender == "o"){
                    findViewById<RadioButton>(R.id.other).setChecked(true)
                }
            }
        }
        if(jsonObj.get_grower_general_info!!.user_type != null){
            if(jsonObj.get_grower_general_info!!.user_type.length > 0){
                // A non-empty user type other than 0, 1 or 2 is kept in typeVal, yet the owner
                // button is shown checked. When the type is empty or null, typeVal keeps its
                // default "0", which matches the checked owner button.
                typeVal = jsonObj.get_grower_general_info!!.user_type
                if(jsonObj.get_grower_general_info!!.user_type == "0"){
                    findViewById<RadioButton>(R.id.owner).setChecked(true)
                } else  if(jsonObj.get_grower_general_info!!.user_type == "1"){
                    findViewById<RadioButton>(R.id.labour).setChecked(true)
                } else  if(jsonObj.get_grower_general_info!!.user_type == "2"){
                    findViewById<RadioButton>(R.id.othertype).setChecked(true)
                } else{
                    findViewById<RadioButton>(R.id.owner).setChecked(true)
                }
            } else{
                findViewById<RadioButton>(R.id.owner).setChecked(true)
            }
        } else{
            findViewById<RadioButton>(R.id.owner).setChecked(true)
        }
    }

    /**
     * Sends only the image path as the "prof_img" part with mode "1".
     */
    private fun updateProfile(customer_image: String) {
        val commonRequest = CommonRequest()
        commonRequest.baseUrl = ApiEndPoint.ENDPOINT_UPDATEPROFILE
        commonRequest.mode = "1"
        commonRequest.prof_img = customer_image
        // The loading indicator stays up until one of the two callbacks below hides it.
        showLoading()
        // The photo uploads through whichever ApiHandeler the field holds at this moment: the one
        // from onCreate, or the one from the last save.
        apiHandeler.uploadImage(commonRequest, "prof_img")
        apiHandeler.onComplete {
            hideLoading()
            Toast.makeText(applicationContext, "Sucess", Toast.LENGTH_SHORT).show()
        }
        apiHandeler.onError {
            hideLoading()
            Toast.makeText(applicationContext, "Error", Toast.LENGTH_SHORT).show()
        }
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 200 handles a picked image. If storage permission is needed, it asks for
        // the permission with request code 0 on API 23 and above and stops without cropping.
        // Otherwise it opens the cropper on the picked image.
        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            val imageUri = CropImage.getPickImageResultUri(this, data)
            if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(arrayOf<String>(Manifest.permission.READ_EXTERNAL_STORAGE), 0)
                }
            } else {
                startCropImageActivity(imageUri)
            }
        } else if (requestCode == 203) {
            val result = CropImage.getActivityResult(data)
            if (resultCode == Activity.RESULT_OK) {
                // The path comes from RealPath for the cropped URI, and concatenating it with ""
                // turns it into a String.
                customer_image = "" + realPath.getPath(this, result.uri)
                val multiTransformation: MultiTransformation<Bitmap> = MultiTransformation<Bitmap>(RoundedCornersTransformation(108, 0, RoundedCornersTransformation.CornerType.ALL))
                Glide.with(this).load("" + customer_image).apply(RequestOptions.bitmapTransform(multiTransformation)).into(findViewById<ImageView>(R.id.imageView3))
                updateProfile(customer_image)
            }
        }
    }

    /**
     * The crop is oval and 1:1, with multi-touch on and guidelines off, unlike the guideline-on
     * crop started by tapping the photo.
     */
    private fun startCropImageActivity(imageUri: Uri) {
        CropImage.activity(imageUri).setGuidelines(CropImageView.Guidelines.OFF).setCropShape(CropImageView.CropShape.OVAL).setMultiTouchEnabled(true).setAspectRatio(1, 1).start(this)
    }
    /**
     * The dialog opens on today's date, and maxDate is set to now, so a future birth date cannot
     * be picked.
     */
    private fun getdate() {
        val cal = Calendar.getInstance()
        val year = cal.get(Calendar.YEAR)
        val month = cal.get(Calendar.MONTH)
        val day = cal.get(Calendar.DAY_OF_MONTH)
        val dialog = DatePickerDialog(this, this, year, month, day)
        dialog.datePicker.maxDate = cal.timeInMillis
        dialog.show()
    }

    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        myDay = dayOfMonth;
        myYear = year;
        // DatePicker months start at 0, so 1 is added. Example: 5 March 2001 arrives as month 2
        // and is stored as myMonth 3.
        myMonth = (month + 1);
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        val sdf1 = SimpleDateFormat("dd-MM-yyyy")
        // The parts are not zero-padded, so the example gives "2001-3-5". It parses under
        // yyyy-MM-dd and is shown as "05-03-2001", but dob keeps the unpadded "2001-3-5".
        var strInput = myYear.toString()+"-"+myMonth.toString()+"-"+myDay.toString()
        Log.d("onItemSelected", "2=====$myYear-$myMonth-$myDay")
        val d = sdf.parse(strInput)
        val strDate = sdf1.format(d)
        dob = strInput
        findViewById<TextView>(R.id.textView34).setText(strDate)
    }
}
