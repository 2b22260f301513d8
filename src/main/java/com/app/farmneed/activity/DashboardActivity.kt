/*
 * Runs the main screen after sign-in: a side drawer, a bottom tab bar and one frame whose fragment
 * setContent swaps by numeric page id. onCreate starts a background store-version check, a
 * chat-account sign-up chain and a profile request. The profile answer stores profile data
 * locally, then either loads the crop list or opens the page named by the intent's PAGE extra.
 * onResume runs on every return to the screen and refetches the header image, the cart badge
 * count, the drawer menu and the bottom menu. The methods share isComplete, cropId and rain, which
 * steer the tabs and fragment arguments, plus cartCount, the badge view and apiHandelercrop, which
 * getcrop starts and the profile callback gives its handlers.
 */
package com.app.farmneed.activity

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.Menu
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.farmneed.ApiEndPoint
import com.app.farmneed.ApiEndPoint.weatherAvailable
import com.app.farmneed.ApiEndPoint.ENDPOINT_BOTTOMMENU
import com.app.farmneed.ApiEndPoint.ENDPOINT_CROPLIST
import com.app.farmneed.ApiEndPoint.ENDPOINT_LEFTMENU
import com.app.farmneed.ApiEndPoint.ENDPOINT_LISTDFSSUBSCRIPTION
import com.app.farmneed.ApiEndPoint.ENDPOINT_LOCATION_NOTIFICATION
import com.app.farmneed.ApiEndPoint.ENDPOINT_PRODUCT
import com.app.farmneed.ApiEndPoint.ENDPOINT_PROFILEDETAILS
import com.app.farmneed.ApiEndPoint.ENDPOINT_UPDATEQUICKBLOX
import com.app.farmneed.ApiHandeler
import com.app.farmneed.FARMNEED
import com.app.farmneed.R
import com.app.farmneed.adapters.DrawerAdapter
import com.app.farmneed.datatypes.CommonRequest
import com.app.farmneed.datatypes.CommonResponse
import com.app.farmneed.datatypes.CustomDataType
import com.app.farmneed.datatypes.EmpModelClass
import com.app.farmneed.fragments.CommunityFragment
import com.app.farmneed.fragments.DiseaseFragment
import com.app.farmneed.fragments.ExpertFragment
import com.app.farmneed.fragments.HomeFragment
import com.app.farmneed.fragments.PodCastFragment
import com.app.farmneed.fragments.ProfileFragment
import com.app.farmneed.fragments.SmartBuyFragment
import com.app.farmneed.fragments.WeatherFragment
import com.app.farmneed.quickutil.longToast
import com.app.farmneed.quickutil.signInUser
import com.app.farmneed.quickutil.signUp
import com.app.farmneed.services.LoginService
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.google.android.material.navigation.NavigationView
import com.google.gson.Gson
import com.quickblox.core.QBEntityCallback
import com.quickblox.core.exception.QBResponseException
import com.quickblox.users.QBUsers
import com.quickblox.users.model.QBUser
import jp.wasabeef.glide.transformations.RoundedCornersTransformation
import kotlinx.android.synthetic.main.activity_dashboard.*
import org.jsoup.Jsoup

/**
 * showLoading and hideLoading come from BaseActivity and bracket both the profile request and the
 * chat sign-in chain started in onCreate.
 */
class DashboardActivity : BaseActivity() {
    /**
     * This is the drawer's menu list, found inside navigation header view 0 rather than the drawer
     * body; getLeftMenu sets a new adapter on it each time the screen resumes.
     */
    lateinit var recyclerView: RecyclerView
    lateinit var drawerLayout: DrawerLayout
    /**
     * This stays null until onCreateOptionsMenu runs, so getbottommenu's myMenu!! can throw if the
     * bottom-menu answer arrives first; that call is wrapped in a try.
     */
    var myMenu: Menu? = null

    /**
     * This is assigned only when the drawer-menu answer has at least one item.
     */
    private lateinit var madapter: DrawerAdapter
    lateinit var caseListResponse: CommonResponse

    /**
     * This holds the last count from the cart-count endpoint; 0 hides the badge and anything above
     * 99 is shown as 99.
     */
    private var cartCount: Int = 0
    private lateinit var textCartItemCount: TextView
    private lateinit var userImage: ImageView
    private var user: QBUser? = null
    /**
     * This is kept because getcrop runs later, inside the profile callback, and must still tell a
     * fresh start (null) from a recreated activity.
     */
    private var savedin: Bundle? = null
    /**
     * This stays "0" until the profile answer sets it from data.usr_id.
     */
    var userId = "0"
    /**
     * Becomes "rain" only when opened with PAGE "rain" or "Weather", and is passed to WeatherFragment.
     */
    private var rain = "abc"
    /**
     * This defaults to "1" and is replaced only by a non-empty crop_id extra when PAGE is
     * PodCastFragment; setContent(…, 7) passes it as both fragment arguments.
     */
    private var cropId: String = "1"
    /**
     * getcrop may start this handler's request, and the profile callback attaches its completion
     * and error handlers right after calling getcrop.
     */
    private lateinit var apiHandelercrop: ApiHandeler

    /**
     * A single handler is reused on every search-tab tap, so each tap starts a new request and
     * calls onComplete again with a new StatusResponseHandler.
     */
    private lateinit var chkSubsHandler: ApiHandeler

    /**
     * This holds the installed versionName, which GetVersionCode compares digit-only against the
     * store text.
     */
    var currentVersion = ""

    /**
     * The home and search tabs check this; when it is false they show a toast and fall back to
     * page 1, the home page.
     */
    var isComplete: Boolean = true  //for stepper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set first, because the synthetic view references used below
        // (floatingActionButton, toolbar, bottomNavigationView, tvLabel) look up views in it.
        setContentView(R.layout.activity_dashboard)
        try {
            currentVersion =
                packageManager.getPackageInfo(packageName, 0).versionName
            // The version check runs as a background AsyncTask, and any update dialog appears
            // later, independently of the rest of onCreate.
            GetVersionCode(currentVersion, this).execute()
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        // The post button starts hidden; setContent shows it only for page 4, the community page.
        floatingActionButton.hide()

        floatingActionButton.setOnClickListener {
            // Request code 3001 comes back through onActivityResult, which passes it on to the
            // fragment in frameLayout.
            startActivityForResult(Intent(this, PostActivity::class.java), 3001)
        }

        floatingActionButton.setBackgroundDrawable(ColorDrawable(Color.parseColor("#136F63")))
        savedin = savedInstanceState

        apiHandelercrop = ApiHandeler()
        chkSubsHandler = ApiHandeler()
        // The toolbar title is emptied; setContent writes page names into tvLabel instead.
        toolbar.title = ""
        toolbar.setNavigationIcon(R.drawable.ic_hamburg)
        setSupportActionBar(toolbar)

        try {
            // The loading view shown here is hidden in this method only if building or signing up
            // the user throws, for example when there is no signed-in account and a !! on
            // currentUser fails.
            showLoading()
            val newUser = createUserWithEnteredData()
            signUpNewUser(newUser)
        } catch (ex: Exception) {
            hideLoading()
        }

        drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        val navigationView = findViewById<NavigationView>(R.id.nav_view)
        val contentLayout = findViewById<ConstraintLayout>(R.id.content)

        // Header view 0 holds the user image, the phone-number text and the drawer menu list.
        userImage = navigationView.getHeaderView(0).findViewById<ImageView>(R.id.imageView)
        val txtPhoneNumber =
            navigationView.getHeaderView(0).findViewById<TextView>(R.id.textView7)
        val txtCropType =
            navigationView.getHeaderView(0).findViewById<TextView>(R.id.textView)

        // The phone number is shown only when the auth object, a current user and a non-empty
        // number all exist; otherwise the header text keeps its layout value.
        if (FARMNEED.instance.mAuth != null && FARMNEED.instance.mAuth!!.currentUser != null && FARMNEED.instance!!.mAuth!!.currentUser!!.phoneNumber != null && FARMNEED.instance!!.mAuth!!.currentUser!!.phoneNumber!!.length > 0
        ) {
            txtPhoneNumber.text = FARMNEED.instance!!.mAuth!!.currentUser!!.phoneNumber
        }

        // The toggle gets the content layout together with the toolbar and drawer; with a
        // transparent scrim the content is not shaded while the drawer opens.
        val toggle = ScalingDrawerToggle(contentLayout, this, toolbar, this.drawerLayout)
        drawerLayout.setScrimColor(Color.TRANSPARENT)
        drawerLayout.drawerElevation = 2f
        drawerLayout.addDrawerListener(toggle)

        toggle.isDrawerIndicatorEnabled = true
        toggle.syncState()

        // The icon is set again after syncState, which can replace the toolbar's navigation icon
        // with the toggle's own indicator.
        toolbar.setNavigationIcon(R.drawable.ic_hamburg)
        recyclerView = navigationView.getHeaderView(0).findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.setHasFixedSize(true)

        val layoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = layoutManager

        val dividerItemDecoration =
            DividerItemDecoration(recyclerView.context, layoutManager.orientation)
        recyclerView.addItemDecoration(dividerItemDecoration)

        // Each tab changes page after a 400 ms delay posted on the main thread; returning true
        // marks the tab as selected, and false rejects unknown ids.
        bottomNavigationView.setOnNavigationItemSelectedListener {
            when (it.itemId) {
                // The home tab opens the podcast page (id 7) with cropId; page 1 is used only as
                // the fallback when isComplete is false.
                R.id.menu_home -> {
                    Handler().postDelayed({
                        if(isComplete){
                            setContent(getString(R.string.podcast), 7)
                        }else{
                            longToast("Please Start your subscription")
                            setContent(getString(R.string.home), 1)

                        }
                    }, 400)
                    true
                }
                R.id.menu_search -> {
                    Handler().postDelayed({
                        if(isComplete){
                            val cr = CommonRequest()
                            cr.baseUrl = ENDPOINT_LISTDFSSUBSCRIPTION
                            // The subscription list request is started before its handler is
                            // attached; StatusResponseHandler handles the result.
                            chkSubsHandler.getCropData(cr)
                            chkSubsHandler.onComplete(StatusResponseHandler(this))
                        }else{
                            longToast("Please Start your subscription")
                            setContent(getString(R.string.home), 1)
                        }
                    }, 400)
                    true
                }
                // This tab opens smart buy (id 2); getbottommenu removes it when the bottom-menu
                // answer has no menu_id "12".
                R.id.menu_notification -> {
                    Handler().postDelayed({
                        setContent(getString(R.string.smart_buy), 2)
                    }, 400)
                    true
                }

                // This tab opens the community page (id 4), the only page that shows the post
                // button.
                R.id.menu_profile -> {
                    Handler().postDelayed({

                        setContent(getString(R.string.community), 4)

                    }, 400)
                    true
                }

                R.id.menu_profile1 -> {
                    // When weatherAvailable is false, the weather screen is not opened, but returning true
                    // still marks the tab as selected.
                    if (weatherAvailable) {
                        Handler().postDelayed({
                            setContent(getString(R.string.weather), 5)
                        }, 400)
                    } else {
                        longToast(getString(R.string.weather_alert_data))
                    }
                    true
                }
                else -> {
                    false
                }
            }
        }
        // The profile request sends the app token as uuid, and its callback drives the rest of the
        // start-up.
        showLoading()
        val profilehandeler = ApiHandeler()
        val cr = CommonRequest()
        cr.baseUrl = ENDPOINT_PROFILEDETAILS
        cr.uuid = FARMNEED.instance!!.getToken().toString()
        profilehandeler.getCropData(cr)
        profilehandeler.onComplete {
            val gson = Gson()
            val jsonTut = gson.toJson(it)

            Log.d("ENDPOINT_PROFILEDETAILS", ":" + jsonTut)

            // The answer must carry data, or data!! throws inside the callback.
            userId = it.data!!.usr_id.toString()
            if(it.userStepData != null) {
                if(it.userStepData!!.stp_service != null){
                    if ("y".equals(it.userStepData!!.stp_service,false)){
                        isComplete = true
                    } else {
                        isComplete = true
                    }
                } else {
                    isComplete = true
                }
            } else {
                isComplete = true
            }

            // setdata stores forecast_id in the local row before getcrop runs; getcrop's weather
            // branch reads viewEmployee()[0].forecast_id.
            setdata(it)
            hideLoading()
            // getIsLogin must not be null; only the value "0" triggers the location notification
            // request, and that request's errors are ignored.
            val isLogin = FARMNEED.instance.getIsLogin()!!
            if (isLogin == "0") {
                val locationnotificationreminder = ApiHandeler()
                val cr = CommonRequest()
                cr.baseUrl = ENDPOINT_LOCATION_NOTIFICATION
                locationnotificationreminder.getCropData(cr)
                locationnotificationreminder.onComplete(LocationReminderHandler(this))
                locationnotificationreminder.onError {
                }
            }
            // getcrop either starts the crop-list request or routes by extras, so the handlers
            // attached next serve the request getcrop may have started.
            getcrop()
            apiHandelercrop.onComplete(CropsLoadedHandler(savedInstanceState, this))
            apiHandelercrop.onError(LoadErrorHandler(this))
        }
        // When the profile request fails, only the loading view is hidden; getcrop never runs, so
        // no page is placed until a tab is picked.
        profilehandeler.onError {
            hideLoading()
        }
    }


    ////get Bottom menu Api
    private fun getbottommenu() {
        // Bottom-menu answer: isAppointment ends as "1" if any item has menu_id "12", and as "0"
        // otherwise. Ids ["3","12"] give "0" then "1" and a break; ["3","5"] give "0". An empty
        // list leaves "1".
        val commonRequest = CommonRequest()
        commonRequest.baseUrl = ENDPOINT_BOTTOMMENU
        val apiHandeler = ApiHandeler()
        apiHandeler.getCropData(commonRequest)
        apiHandeler.onComplete {
            var isAppointment = "1"
            // data and its leftmenu list must be present; either !! throws inside the callback
            // otherwise.
            for (bottommenu in it.data!!.leftmenu!!) {
                if (bottommenu.menu_id == "12") {
                    isAppointment = "1"
                    break
                } else {
                    isAppointment = "0"
                }
            }

            if (isAppointment == "0") {
                try {
                    // The cart icon is hidden and the smart-buy tab removed; this repeats on each
                    // resume with the same result.
                    myMenu!!.findItem(R.id.cart).isVisible = false
                    bottomNavigationView.menu.removeItem(R.id.menu_notification)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        }
    }

    // getLeft menu Api
    private fun getLeftMenu() {
        val commonRequest = CommonRequest()
        commonRequest.baseUrl = ENDPOINT_LEFTMENU
        val apiHandeler = ApiHandeler()
        apiHandeler.getCropData(commonRequest)
        apiHandeler.onComplete {
            // The layout manager is replaced on every answer, before the list is checked.
            recyclerView.layoutManager = LinearLayoutManager(this)

            // Only a non-empty list is shown; an empty or missing list leaves the previous adapter
            // in place.
            if (it.data != null && it.data!!.leftmenu != null && it.data!!.leftmenu!!.size > 0) {
                val response = it.data!!.leftmenu!!
                val home = CustomDataType()
                home.menu_id = "777"
                home.menu_title = getString(R.string.home)
                home.menu_desc = getString(R.string.home)
                val tracecrop = CustomDataType()
                tracecrop.menu_id = "999"
                tracecrop.menu_title = getString(R.string.crop_trace)
                tracecrop.menu_desc = getString(R.string.crop_trace)
                // Two local entries are inserted: home at index 0 and crop trace just before the
                // last server item. For server items [A,B,C] the list becomes [Home,A,B,C], then
                // Trace goes at index 3, giving [Home,A,B,Trace,C].
                response.add(0, home)
                response.add(response.size - 1, tracecrop)
                madapter = DrawerAdapter(response, 1, this)
                recyclerView.adapter = madapter
                madapter.setListener(LeftMenuClickListener(this, recyclerView))
            }
            // Products are fetched with mode "0" only while the local product table is empty, and
            // ProductListSaver handles the answer.
            if (FARMNEED.instance.dbHelper.isEmpty("TABLE_PRODUCT")) {
                val commonRequest = CommonRequest()
                commonRequest.mode = "0"
                commonRequest.baseUrl = ENDPOINT_PRODUCT
                val apiHandeler = ApiHandeler()
                apiHandeler.getCommonData(commonRequest)
                apiHandeler.onComplete(ProductListSaver)
            }
        }
        // The error handler is attached after onComplete and covers the drawer-menu request only.
        apiHandeler.onError(LeftMenuErrorHandler)
    }

    internal fun setContent(content: String, id: Int) {
        // The label always changes, even for an id that matches no page.
        tvLabel.text = content
        val x = id
        when (x) {
            // Ids 1 and 8 replace the frame without a back-stack entry; ids 2 to 7 add one.
            1 -> {
                floatingActionButton.hide()
                supportFragmentManager.beginTransaction()
                    .replace(
                        R.id.frameLayout,
                        HomeFragment.newInstance("HomeFragment", "HomeFragment"), "HomeFragment"
                    )
                    .commit()
                print("x is neither 1 nor 2")
            }

            2 -> {
                floatingActionButton.hide()
                supportFragmentManager.beginTransaction().addToBackStack(null)
                    .replace(
                        R.id.frameLayout,
                        SmartBuyFragment.newInstance("SmartBuyFragment", "SmartBuyFragment"),
                        "SmartBuyFragment"
                    )
                    .commit()
            }

            3 -> {
                floatingActionButton.hide()
                supportFragmentManager.beginTransaction().addToBackStack(null)
                    .replace(
                        R.id.frameLayout,
                        DiseaseFragment.newInstance("DiseaseFragment", "DiseaseFragment"),
                        "DiseaseFragment"
                    )
                    .commit()
                print("x is neither 1 nor 2")
            }
            4 -> {
                floatingActionButton.show()
                supportFragmentManager.beginTransaction().addToBackStack(null)
                    .replace(
                        R.id.frameLayout,
                        CommunityFragment.newInstance("CommunityFragment", "CommunityFragment"),
                        "CommunityFragment"
                    )
                    .commit()
                print("x is neither 1 nor 2")
            }
            5 -> {
                floatingActionButton.hide()
                // The weather fragment gets rain as its second argument, "rain" when opened from
                // that PAGE extra and "abc" otherwise, and is tagged "rain".
                supportFragmentManager.beginTransaction().addToBackStack(null)
                    .replace(
                        R.id.frameLayout,
                        WeatherFragment.newInstance("HomeFragment", rain), "rain"
                    )
                    .commit()
                print("x is neither 1 nor 2")
            }
            6 -> {
                floatingActionButton.hide()
                supportFragmentManager.beginTransaction().addToBackStack(null).replace(
                    R.id.frameLayout,
                    ProfileFragment.newInstance("ProfileFragment", "ProfileFragment"),
                    "ProfileFragment"
                )
                    .commit()
                print("x is neither 1 nor 2")
            }

            7 -> {
                floatingActionButton.hide()
                supportFragmentManager.beginTransaction().addToBackStack(null).replace(
                    R.id.frameLayout,
                    PodCastFragment.newInstance(cropId, cropId),
                    "PodCastFragment"
                )
                    .commit()
                print("x is neither 1 nor 2")
            }

            8 -> {
                floatingActionButton.hide()
                supportFragmentManager.beginTransaction()
                    .replace(
                        R.id.frameLayout,
                        ExpertFragment.newInstance("ExpertFragment", "ExpertFragment"), "ExpertFragment"
                    )
                    .commit()
                print("x is neither 1 nor 2")
            }
            else -> print("x is neither 1 nor 2")
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.cart_main, menu)
        // The menu is kept so getbottommenu can hide the cart item later.
        myMenu = menu
        val menuItem = menu.findItem(R.id.cart)
        val actionView = menuItem.actionView
        // The badge view comes from the cart item's custom action view, so clicks are taken on its
        // frame layout rather than through onOptionsItemSelected.
        textCartItemCount = actionView.findViewById<TextView>(R.id.cart_badge)
        val cartLayout = actionView.findViewById<FrameLayout>(R.id.menuitemcl)
        cartLayout.setOnClickListener {
            startActivity(Intent(this, CartActivity::class.java))
        }
        // The badge is drawn with whatever cartCount the onResume request has already stored,
        // which may still be 0.
        setupBadge()

        return true
    }

    private fun setupBadge() {
        // This needs textCartItemCount to be initialised, so it is called only from
        // onCreateOptionsMenu or after the isInitialized check. Example: a count of 150 shows
        // "99", a count of 7 shows "7", and 0 hides the badge.
        if (cartCount == 0) {
            if (textCartItemCount.visibility != View.GONE) {
                textCartItemCount.visibility = View.GONE
            }
        } else {
            textCartItemCount.text = Math.min(cartCount, 99).toString()
            if (textCartItemCount.visibility != View.VISIBLE) {
                textCartItemCount.visibility = View.VISIBLE
            }
        }

    }

    /**
     * Every return to this screen repeats the image load, the cart count request and both menu
     * requests.
     */
    override fun onResume() {
        super.onResume()


        if (FARMNEED.instance.dbHelper != null) {
            FARMNEED.instance.dbHelper.viewEmployee().size
            if (FARMNEED.instance.dbHelper.viewEmployee().size > 0) {
                // The first local row supplies the image file name, which is appended to
                // ENDPOINT_EXPERTIMAGE and drawn circle-cropped, with ic_user shown while it
                // loads.
                val add = FARMNEED.instance.dbHelper.viewEmployee()[0]
                val multiTransformation =
                    MultiTransformation(RoundedCornersTransformation(90 + 18, 0, RoundedCornersTransformation.CornerType.ALL))
                Glide.with(this).load(ApiEndPoint.ENDPOINT_EXPERTIMAGE + add.userImage)
                    .placeholder(R.drawable.ic_user).transform(CircleCrop()).into(
                        userImage
                    )
            }
        }
        val handeler = ApiHandeler()
        val cr = CommonRequest()
        cr.baseUrl = ApiEndPoint.ENDPOINT_CARTCOUNT
        handeler.getCommonData(cr)
        handeler.onComplete {
            cartCount = it.cartcount!!.toInt()
            // The badge is refreshed only for a positive count, and once the menu holds it (else
            // onCreateOptionsMenu shows it). cartcount must be present and numeric, otherwise !!
            // or toInt() throws.
            if (cartCount > 0 && ::textCartItemCount.isInitialized) setupBadge()
        }

        // The drawer and bottom menus are fetched again on each resume, so server menu changes
        // appear without a restart.
        getLeftMenu()
        getbottommenu()

    }

    private fun setdata(connonres: CommonResponse) {
        // The local row is updated only if one already exists; the new row always gets userId 1,
        // and every missing profile section becomes empty strings.
        if (FARMNEED.instance.dbHelper != null) {
            FARMNEED.instance.dbHelper.viewEmployee().size
            if (FARMNEED.instance.dbHelper.viewEmployee().size > 0) {
                val add = FARMNEED.instance.dbHelper.viewEmployee()[0]
                val emc = EmpModelClass()
                emc.userId = 1
                if (connonres.data!!.get_grower_general_info != null) {
                    emc.userImage = (connonres.data!!.get_grower_general_info!!.prof_img)
                } else {
                    emc.userImage = ("")
                }

                if (connonres.userStepData != null) {
                    // When step data is present, both stp_crop and stp_service must be non-null or
                    // !! throws.
                    emc.stp_crop = connonres.userStepData!!.stp_crop!!
                    emc.stp_service = connonres.userStepData!!.stp_service!!
                } else {
                    emc.stp_crop = ""
                    emc.stp_service = ""
                }

                if (connonres.data!!.user_location != null) {
                    emc.loc_id = (connonres.data!!.user_location!!.loc_id)
                    emc.forecast_id = (connonres.data!!.user_location!!.forecast_id)
                    emc.loc_name = connonres.data!!.user_location!!.loc_name
                } else {
                    emc.loc_id = ("")
                    emc.forecast_id = ("")
                    emc.loc_name = ("")
                }
                if (connonres.data!!.user_crop_details != null) {
                    emc.plt_id = connonres.data!!.user_crop_details!!.plt_id
                    emc.plt_loctn_id = connonres.data!!.user_crop_details!!.plt_loctn_id
                    emc.plt_service_type = connonres.data!!.user_crop_details!!.plt_service_type
                    emc.plt_crop_id = connonres.data!!.user_crop_details!!.plt_crop_id
                } else {
                    emc.plt_id = ("")
                    emc.plt_loctn_id = ("")
                    emc.plt_service_type = ("")
                    emc.plt_crop_id = ("")
                }

                // The header image is reloaded from the new prof_img right after the row update,
                // so it does not wait for the next onResume.
                FARMNEED.instance.dbHelper.updateEmployee(emc)
                val multiTransformation =
                    MultiTransformation<Bitmap>(RoundedCornersTransformation(90 + 18, 0, RoundedCornersTransformation.CornerType.ALL))
                Glide.with(applicationContext).load(ApiEndPoint.ENDPOINT_EXPERTIMAGE + emc.userImage)
                    .placeholder(R.drawable.ic_user).transform(CircleCrop())
                    .into(userImage)
            }
        }
    }

    private fun getcrop() {
        // With an empty crop table the crop list is requested, and only if viewCrop is empty too.
        // Otherwise the screen opens the page named by PAGE, or adds the home fragment on a fresh
        // start.
        val isCropEmpty = FARMNEED.instance.dbHelper.isEmpty("TABLE_CROP")

        if (isCropEmpty) {
            if (FARMNEED.instance.dbHelper.viewCrop().size <= 0) {
                val cr = CommonRequest()
                cr.baseUrl = ENDPOINT_CROPLIST
                apiHandelercrop.getCropData(cr)
            }
        } else {
            // PAGE must be present and non-empty; each value below is checked on its own, and
            // unmatched values open nothing.
            if (intent != null && intent.extras != null && intent.extras!!.getString(
                    "PAGE"
                ) != null && intent.extras!!.getString(
                    "PAGE"
                )!!.isNotEmpty()
            ) {
                if (intent.extras!!.getString("PAGE").equals("ExpertFragment")) {

                    // The expert page is placed directly. The other values select a tab, so the
                    // bottom listener runs with its 400 ms delay and its isComplete check.
                    setContent(getString(R.string.expert), 8)
                }

                if (intent.extras!!.getString("PAGE").equals("CommunityFragment")) {

                    bottomNavigationView.selectedItemId = R.id.menu_profile

                }

                if (intent.extras!!.getString("PAGE").equals("DiseaseFragment")) {
                    bottomNavigationView.selectedItemId = R.id.menu_search
                }

                if (intent != null && intent.extras != null && intent.extras!!.getString("crop_id") != null) {
                    Log.d("cropId==1====", intent.extras!!.getString("crop_id")!!)
                }
                if (intent.extras!!.getString("PAGE").equals("PodCastFragment")) {
                    if (intent != null && intent.extras != null && intent.extras!!.getString(
                            "crop_id"
                        ) != null && intent!!.extras!!.getString(
                            "crop_id"
                        )!!.isNotEmpty()
                    ) {
                        // Without a non-empty crop_id extra, cropId keeps its default "1" for the
                        // podcast page.
                        cropId = intent.extras!!.getString("crop_id").toString()
                    }
                    Log.d("cropId==2====", cropId)
                    bottomNavigationView.selectedItemId = R.id.menu_home
                }

                if (intent.extras!!.getString("PAGE").equals("rain") || intent.extras!!.getString("PAGE").equals("Weather")) {
                    rain = "rain"
                    // The weather tab is gated on weatherAvailable, which the home page's weather answer
                    // sets; on a fresh start the home page has not run, so ask the service here.
                    val weatherHandeler = ApiHandeler()
                    // A local row must exist, or viewEmployee()[0] throws.
                    weatherHandeler.getWeather(FARMNEED.instance.dbHelper.viewEmployee()[0].forecast_id)
                    weatherHandeler.onWeatherComplete {
                        // weatherAvailable becomes true only for a non-null, non-empty latitude;
                        // the tab is selected either way, and when it is false the tab listener
                        // shows the weather alert toast.
                        ApiEndPoint.weatherAvailable = it.location?.latitude?.isNotEmpty() == true
                        bottomNavigationView.selectedItemId = R.id.menu_profile1
                    }
                }
            } else if (savedin == null) {
                supportFragmentManager.beginTransaction().addToBackStack(null)
                    .add(R.id.frameLayout, HomeFragment.newInstance("HomeFragment","HomeFragment"),"HomeFragment")
                    .commit()
                tvLabel.text = getString(R.string.home)
            }
        }

    }

    private fun isMyServiceRunning(serviceClass: Class<*>): Boolean {
        // The running-service entries are matched by class name; a match returns true at once.
        val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.name == service.service.className) {
                return true
            }
        }
        return false
    }

    var doubleBackToExitPressedOnce: Boolean = false
    override fun onBackPressed() {
        // A second press within 2000 ms calls finishAffinity, which closes this activity and those
        // below it in the task; the delayed post resets the flag after that time. super is never
        // called, so fragment back-stack entries are not popped by Back.
        if (doubleBackToExitPressedOnce) {
            finishAffinity()
            return
        }

        this.doubleBackToExitPressedOnce = true
        longToast("Please click BACK again to exit")

        Handler().postDelayed({ doubleBackToExitPressedOnce = false }, 2000)
    }

    // Builds the chat user from the signed-in account: phone number if present, otherwise the uid
    private fun createUserWithEnteredData(): QBUser {
        val qbUser = QBUser()
        // currentUser must not be null; otherwise !! throws, and onCreate catches it and hides the
        // loading view.
        val phoneNumber = FARMNEED.instance!!.mAuth!!.currentUser!!.phoneNumber
        val fullName = FARMNEED.instance!!.mAuth!!.currentUser!!.phoneNumber
        if (phoneNumber != null&& phoneNumber.isNotEmpty()) {
            qbUser.login = phoneNumber
            // The full name is the same value as the login, the phone number here and the uid in
            // the other branch.
            qbUser.fullName = fullName
            qbUser.password = "YOUR_QB_USER_PASSWORD"
        } else {
            qbUser.login = FARMNEED.instance!!.mAuth!!.currentUser!!.uid
            qbUser.fullName = FARMNEED.instance!!.mAuth!!.currentUser!!.uid
            qbUser.password = "YOUR_QB_USER_PASSWORD"
        }

        return qbUser
    }

    private fun signUpNewUser(newUser: QBUser) {
        // SignUpCallback gets the user and this activity; signInCreatedUser, updateUserOnServer
        // and loginToChat are internal, so such callbacks can reach them.
        signUp(newUser, SignUpCallback(newUser, this))
    }

    internal fun loginToChat(qbUser: QBUser) {
        // The password is set again because updateUserOnServer cleared it before the update, and
        // the user passed here is the one the update returned.
        qbUser.password = "YOUR_QB_USER_PASSWORD"
        user = qbUser
        startLoginService(user!!)
    }

    internal fun signInCreatedUser(user: QBUser) {
        // SignInCallback handles the sign-in outcome and gets the same user and this activity.
        signInUser(user, SignInCallback(user, this))
    }

    private fun startLoginService(qbUser: QBUser) {

        val tempIntent = Intent(this, LoginService::class.java)
        // Request code 1002 is used for the service's pending result, which arrives in
        // onActivityResult.
        val pendingIntent = createPendingResult(1002, tempIntent, 0)
        // The backend is given the chat user's id before the service start is checked, so it is
        // told on every call, even when the service is already running.
        logintofarmneed(qbUser)
        // This check keeps a second LoginService start from happening while one is already
        // running.
        if (!isMyServiceRunning(LoginService::class.java)) {
            LoginService.start(this, qbUser, pendingIntent)
        }
    }

    /**
     * The password is cleared before this user is sent in the update. Only a successful update
     * goes on to the chat login and the backend call, with the service's user and its id.
     */
    internal fun updateUserOnServer(qbUser: QBUser) {
        qbUser.password = null

        QBUsers.updateUser(qbUser).performAsync(object : QBEntityCallback<QBUser> {
            override fun onSuccess(updUser: QBUser, params: Bundle?) {
                loginToChat(updUser)
            }

            override fun onError(responseException: QBResponseException) {
                // The loading view is hidden here because a failed update ends the sign-in chain.
                hideLoading()
                longToast(R.string.update_user_error)
            }
        })
    }

    private fun logintofarmneed(qbUser: QBUser) {
        val cr = CommonRequest()
        cr.baseUrl = ENDPOINT_UPDATEQUICKBLOX
        // The chat user's id is sent as quick_blox_id.
        cr.quick_blox_id = qbUser.id.toString()

        // The request and its handler registration run on a new thread; an exception there is
        // printed and hides the loading view.
        Thread {
            try {
                val apiHandeler = ApiHandeler()
                apiHandeler.getCommonData(cr)
                apiHandeler.onComplete(LoginResponseHandler(this))
                apiHandeler.onError(LoginErrorHandler(this))
            } catch (ex: Exception) {
                ex.printStackTrace()
                hideLoading()
            }
        }.start()

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val fragment = supportFragmentManager.findFragmentById(R.id.frameLayout)
        // This forwards the PostActivity result (3001) and the login service result (1002) to
        // whichever screen is showing, if any.
        fragment?.onActivityResult(requestCode, resultCode, data)

    }


    fun subsAlert(message: String) {
        // The dialog cannot be dismissed by Back or an outside tap, only by its okay button, and
        // it uses the disease_alert title for any message.
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.disease_alert))
        builder.setMessage(message)
        builder.setCancelable(false)

        builder.setPositiveButton(
            "okay"
        ) { dialog, _ ->
            dialog.cancel()
        }

        builder.show()
    }


    /**
     * Holds the installed version text and the context used to build the dialog; doInBackground
     * runs off the main thread and onPostExecute runs back on it.
     */
    private class GetVersionCode(
        var currentVersion: String,
        var context: Context
    ) :
        AsyncTask<Void, String, String>() {
        // Reads the published version text from the store page
        override fun doInBackground(vararg voids: Void): String? {
            // The page is fetched with a 30-second timeout, and the eighth match (index 7) of the
            // selector supplies its own text; any failure, such as no network or too few matches,
            // returns null.
            var newVersion: String? = null
            try {
                newVersion =
                    Jsoup.connect("https://play.google.com/store/apps/details?id=com.app.farmneed&hl=it")
                        .timeout(30000)
                        .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("http://www.google.com")
                        .get()
                        .select(".hAyfc .htlgb")
                        .get(7)
                        .ownText()
            } catch (e: Exception) {
            }
            return newVersion
        }

        override fun onPostExecute(onlineVersion: String?) {
            super.onPostExecute(onlineVersion)
            if (onlineVersion != null && !onlineVersion.isEmpty()) {
                // Both versions keep only their digits and are compared as integers. "1.2.10"
                // gives 1210 and "1.3.0" gives 130, so no dialog appears; text without digits, or
                // a number too large for Int, gives null and also no dialog.
                val availableVersion =
                    Regex("[^0-9]").replace(onlineVersion, "").toIntOrNull()
                val installedVersion = Regex("[^0-9]").replace(currentVersion, "").toIntOrNull()

                if (availableVersion != null && installedVersion != null && installedVersion < availableVersion) {
                    // The dialog appears only when the installed number is lower; it cannot be
                    // cancelled, and its update button opens the store's details page for this
                    // package.
                    val builder = AlertDialog.Builder(context!!)
                    builder.setTitle(context!!.getString(R.string.youAreNotUpdatedTitle))
                    builder.setMessage(
                        context!!.getString(R.string.youAreNotUpdatedMessage) + " "
                                + context!!.getString(R.string.app_name) + " "
                                + context!!.getString(R.string.youAreNotUpdatedMessage1) + " "
                                + onlineVersion + " "
                                + context!!.getString(R.string.youAreNotUpdatedMessage2)
                    )
                    builder.setCancelable(false)
                    builder.setPositiveButton(
                        R.string.update
                    ) { dialog, _ ->
                        context!!.startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + context!!.packageName)
                            )
                        )
                        dialog.cancel()

                    }
                    builder.show()
                }
            }
        }
    }
}
