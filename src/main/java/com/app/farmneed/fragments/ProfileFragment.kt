/*
 * Shows a grower's profile screen. Each onResume requests profile details through ApiHandeler, and
 * the completion callback hands the returned CommonDataType to setdata. setdata fills the name,
 * email, phone, wallet balance and avatar, writes the image name and forecast id into the first
 * local user row, and builds four CustomDataType rows that CaseAdapter shows in a two-column grid.
 * The latest data is kept in commondata so the two click handlers can pass it as Gson JSON to the
 * edit screens, and showLoading and hideLoading wrap the request with a progress dialog.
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
import com.app.farmneed.ApiEndPoint
import com.app.farmneed.ApiHandeler
import com.app.farmneed.FARMNEED
import com.app.farmneed.R
import com.app.farmneed.activity.AddLocationActivity
import com.app.farmneed.activity.ImageDisplayActivity
import com.app.farmneed.activity.UpdateProfileActivity
import com.app.farmneed.apputils.CommonUtils
import com.app.farmneed.datatypes.CommonDataType
import com.app.farmneed.datatypes.CommonRequest
import com.app.farmneed.datatypes.CustomDataType
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.LinkedList
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

/**
 * Bundle keys that newInstance writes and onCreate reads back into param1 and param2.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class ProfileFragment : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    private var viewlayout: View?=null
    /**
     * Holds null until setdata runs after the first successful response; the click handlers and
     * the date parsing read it.
     */
    var commondata: CommonDataType?=null
    /**
     * The dialog currently on screen, if any; showLoading replaces it and hideLoading cancels it.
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
        // Inflate the layout for this fragment
        viewlayout=inflater.inflate(R.layout.fragment_expert, container, false)
        // commondata is serialized when the click happens, not when the listener is set, so the
        // started activity gets whatever setdata stored last.
        viewlayout!!.findViewById<TextView>(R.id.textView12).setOnClickListener {
            startActivity(Intent(activity,AddLocationActivity::class.java).putExtra("commondata",Gson().toJson(commondata)))
        }
        viewlayout!!.findViewById<TextView>(R.id.textView11).setOnClickListener {
            startActivity(Intent(activity,UpdateProfileActivity::class.java).putExtra("commondata",Gson().toJson(commondata)))
        }
        return  viewlayout!!
    }

    /**
     * Needs viewlayout from onCreateView, non-null get_grower_general_info and user_location, and
     * a dbHelper with at least one user row; if any is missing it throws partway through, leaving
     * earlier views filled, and the try in onResume catches it.
     */
    private fun setdata(data: CommonDataType) {

        commondata=data
        viewlayout!!.findViewById<TextView>(R.id.textView13).setText(data!!.get_grower_general_info!!.first_name+" "+data.get_grower_general_info!!.last_name)
        viewlayout!!.findViewById<TextView>(R.id.textView15).setText(data.usr_email)
        viewlayout!!.findViewById<TextView>(R.id.textView14).setText(" "+data.usr_mob_cntrycode+" "+data.usr_mob_no)

        // When there is no wallet or the balance is empty, textView16 keeps whatever text the
        // layout gave it.
        if (data.wallet_details!=null && data.wallet_details!!.balance!=null && data.wallet_details!!.balance!!.length>0){
            // With balance "120", the HTML is a small green points label, a line break, then the
            // currency label followed by 120 in black.
            viewlayout!!.findViewById<TextView>(R.id.textView16).setText(Html.fromHtml("<small>"+getColoredSpanned(getString(R.string.points_n300),"#467430")+"</small> <br>"+getColoredSpanned(getString(R.string.currency_lvl)+data.wallet_details!!.balance,"#000000")))
        }
        // This block is guarded, so a missing dbHelper or an empty user table only skips the image
        // update here, unlike the later location update.
        if (FARMNEED.instance.dbHelper!=null){
            FARMNEED.instance.dbHelper!!.viewEmployee().size
            if (FARMNEED.instance.dbHelper!!.viewEmployee().size>0){
                val userdata=FARMNEED.instance.dbHelper!!.viewEmployee()
                Log.d("userdata","==="+Gson().toJson(userdata))
                FARMNEED.instance.dbHelper!!.updateuser("userimage",data.get_grower_general_info!!.prof_img,userdata[0].userId.toString())
            }
        }
        // Crops the avatar with rounded corners on all four sides, and the ic_user placeholder
        // shows until the image loads.
        val transformation = MultiTransformation(RoundedCornersTransformation(108, 0, RoundedCornersTransformation.CornerType.ALL))
        Glide.with(this)
            .load(ApiEndPoint.ENDPOINT_EXPERTIMAGE + data.get_grower_general_info!!.prof_img )
            .placeholder(R.drawable.ic_user)
            .apply(RequestOptions.bitmapTransform(transformation))
            .into(viewlayout!!.findViewById<ImageView>(R.id.imageView3))

        // Passes the viewer the same full URL that Glide loads.
        viewlayout!!.findViewById<ImageView>(R.id.imageView3).setOnClickListener({
            startActivity(Intent(requireContext() , ImageDisplayActivity::class.java).putExtra("image",
                ApiEndPoint.ENDPOINT_EXPERTIMAGE + data.get_grower_general_info!!.prof_img ))

        })
        // Rows are added in a fixed order of location, crop, sowing date and renewal date, which
        // the two-column grid lays out as two rows of two.
        val lista=LinkedList<CustomDataType>();
        var custom=CustomDataType()
        custom.tittle= getString(R.string.location)
        custom.description= data.user_location!!.loc_name
        custom.image= R.drawable.ic_location_profile
        custom.subDesc= ""
        lista.add(custom)

        custom=CustomDataType()
        custom.tittle= getString(R.string.crop)
        // A missing or empty crop id shows "N/A"; otherwise the crop name is looked up by id in
        // the local database.
        if (data.user_crop_details==null || data.user_crop_details!!.plt_crop_id==null || data.user_crop_details!!.plt_crop_id!!.length<=0){
            custom.description= "N/A"
        }  else{
            custom.description= FARMNEED.instance.dbHelper!!.viewSingleCrop(data.user_crop_details!!.plt_crop_id)

        }
        custom.image= R.drawable.ic_plant
        custom.subDesc= ""
        lista.add(custom)

        custom=CustomDataType()
        if (data.user_crop_details==null || data.user_crop_details!!.plt_crop_sowing==null || data.user_crop_details!!.plt_crop_sowing!!.length<=0){
            custom.description= "N/A"
        }  else{

            // Reorders yyyy-MM-dd text into dd-MM-yyyy, so the day and year fields swap ends. Text
            // that does not match throws ParseException, which ends setdata before the list is
            // shown.
            val inputFormat = SimpleDateFormat("yyyy-MM-dd")
            val outputFormat = SimpleDateFormat("dd-MM-yyyy")

            val date = inputFormat.parse(commondata!!.user_crop_details!!.plt_crop_sowing)
            val outputText = outputFormat.format(date)
            custom.description= outputText
        }
        custom.tittle=  getString(R.string.sowing_date)
        custom.image= R.drawable.ic_calendar
        custom.subDesc= ""
        lista.add(custom)

        custom=CustomDataType()
        if (data.user_crop_details==null || data.user_crop_details!!.plt_active_to==null || data.user_crop_details!!.plt_active_to!!.length<=0){
            custom.description= "N/A"
        }  else{

            val inputFormat = SimpleDateFormat("yyyy-MM-dd")
            val outputFormat = SimpleDateFormat("dd-MM-yyyy")

            // Uses the same reformatting as the sowing date, but for the plan's active-to value.
            val date = inputFormat.parse(commondata!!.user_crop_details!!.plt_active_to)
            val outputText = outputFormat.format(date)
            custom.description= outputText
        }
        custom.tittle=  getString(R.string.renewaldate)
        custom.image= R.drawable.ic_renewable_energy
        custom.subDesc= ""
        lista.add(custom)
        // GridLayoutManager with span count 2 places items side by side in two columns.
        val recycle=viewlayout!!.findViewById<RecyclerView>(R.id.userlist)
        recycle.setLayoutManager( GridLayoutManager(getActivity(), 2))
        recycle.setAdapter(CaseAdapter(lista))
        // Unlike the earlier block, this call is not guarded. A null dbHelper or an empty user
        // list throws here, after the grid is already filled.
        val userdata=FARMNEED.instance.dbHelper!!.viewEmployee()
        Log.d("userdata","==="+Gson().toJson(userdata))
        FARMNEED.instance.dbHelper!!.updateLocationId(userdata[0].userId.toString(),data.user_location!!.forecast_id)
    }

    // Define a function to get the colored spanned text
    private fun getColoredSpanned(text: String, color: String): String {
        // Wraps text in a font tag, for example ("abc", "#467430") gives <font
        // color=#467430>abc</font>, which Html.fromHtml renders in that colour.
        return "<font color=$color>$text</font>"
    }

    /**
     * Runs again on every resume, including the return from UpdateProfileActivity or
     * AddLocationActivity, so edits show up without a manual refresh.
     */
    override fun onResume() {
        super.onResume()

        showLoading()
        val handeler = ApiHandeler()
        handeler.getCropData(CommonRequest().apply {
            baseUrl=ApiEndPoint.ENDPOINT_PROFILEDETAILS
        })
        // A null data field throws inside the try, so the dialog is still dismissed on that path.
        handeler.onComplete {
            Log.d("ENDPOINT_PROFILEDETAILS", ":" + Gson().toJson(it))
            try {
                // The dialog is dismissed after setdata has filled every view; any exception it
                // throws is caught here and the dialog dismissed too. On the error callback the
                // dialog is dismissed without touching the views.
                setdata(it.data!!)
                hideLoading()
            }catch (e: Exception){
                hideLoading()
            }
        
        }
        handeler.onError{
            hideLoading()
        }
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment ProfileFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            ProfileFragment().apply {
                // Fragment arguments are kept when the system recreates the fragment, so onCreate
                // can read both values again.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }

    /**
     * Binds each CustomDataType to an item_user_detail card that shows the title with its icon
     * above it and the description below.
     */
    class CaseAdapter(myDataset: LinkedList<CustomDataType>) :
        RecyclerView.Adapter<CaseAdapter.MyViewHolder>() {
        var myDatasetdata= myDataset

        inner class MyViewHolder(v: View) : RecyclerView.ViewHolder(v) {

            var textView: TextView
            var textView2: TextView
            lateinit var cardView3: CardView

            init {
                textView = v.findViewById(R.id.textView3)
                textView2 = v.findViewById(R.id.tittle)
                cardView3= v.findViewById(R.id.cardView3)


            }
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): MyViewHolder {
            val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_user_detail, parent, false)

            return MyViewHolder(v)
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

            holder.textView2.setText(myDatasetdata[position].tittle)
            // Resource 0 on the left, right and bottom sides means no drawable there, so only the
            // top icon is drawn.
            holder.textView2.setCompoundDrawablesWithIntrinsicBounds(0,myDatasetdata[position].image,0,0)
            // A null or empty description shows "N/A", which covers values such as a null loc_name
            // that setdata passes through unchecked.
            if (myDatasetdata[position].description!=null && myDatasetdata[position].description!!.length>0 ){
                holder.textView.setText(myDatasetdata[position].description)
            }else{
                holder.textView.setText("N/A")
            }

        }

        override fun getItemCount(): Int {
            return myDatasetdata.size
        }


    }

     /**
      * Cancels only a dialog that is still showing, so calling this twice or before any dialog
      * exists does nothing.
      */
     fun hideLoading() {
        if (mProgressDialog != null && mProgressDialog!!.isShowing) mProgressDialog!!.cancel()
    }

     /**
      * Closes any earlier dialog first so repeated resumes do not stack dialogs. requireActivity
      * throws if the fragment is not attached.
      */
     fun showLoading() {
        hideLoading()
        mProgressDialog = CommonUtils.showLoadingDialog(requireActivity())
    }
}
