/*
 * Lets the user pick one subscription duration from a list decoded from the "subdata" extra, then
 * submits that choice. The activity deserializes a CommonResponse, fills a RecyclerView through
 * PackageAdapter, and on a button press reads the adapter's selected item to build a CommonRequest
 * for apiHandeler. A price of "0" sends the request to the save endpoint, and any other price
 * sends it to the order endpoint. The completion callback then opens either a success screen or
 * PaymentActivity. Selection state lives in each item's isClick flag, which the adapter sets and
 * the activity reads.
 */
package com.app.farmneed.activity

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.farmneed.ApiEndPoint
import com.app.farmneed.ApiHandeler
import com.app.farmneed.R
import com.app.farmneed.datatypes.CommonDataType
import com.app.farmneed.datatypes.CommonRequest
import com.app.farmneed.datatypes.CommonResponse
import com.app.farmneed.quickutil.longToast
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_add_crop_step_two.*
import java.util.LinkedList

class AddCropActivityStepTwo : BaseActivity() {

    lateinit var packageAdapter: PackageAdapter
    private lateinit var apiHandeler: ApiHandeler


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_crop_step_two)
        apiHandeler= ApiHandeler()
        // The intent must carry extras; extras!! throws when there are none.
        val subscription= Gson().fromJson(intent.extras!!.getString("subdata"), CommonResponse::class.java)
        imageView2.visibility = View.INVISIBLE

        toolbar2.setNavigationIcon(R.drawable.ic_back)

        toolbar2.title=""
        setSupportActionBar(toolbar2)
        toolbar2.setNavigationOnClickListener {
            onBackPressed()
        }

        button.setOnClickListener(View.OnClickListener {
            // The isInitialized check covers a missing or empty duration list, where no adapter is
            // ever created, so the user gets a toast instead of a crash.
            if (::packageAdapter.isInitialized && packageAdapter.mydata()!=null) {
                showLoading()
                val request=CommonRequest()
                // A price of "0" means a free plan that is saved directly instead of ordered
                if (packageAdapter.mydata()!!.dur_price_ori.equals("0")) {
                    request.baseUrl= ApiEndPoint.ENDPOINT_SAVESUBSCRIPTION
                }else{
                    request.baseUrl= ApiEndPoint.ENDPOINT_SUBORDER
                }
                // These !! assume the selected item has a discount, dur_id and price; a null field
                // throws.
                request.discount=packageAdapter.mydata()!!.discount!!
                request.dur_id=packageAdapter.mydata()!!.dur_id!!
                request.dur_price_ori=packageAdapter.mydata()!!.dur_price_ori!!
                apiHandeler!!.addSubscription(request)

            }
            else
            {
                longToast("Please Select Subscription!")
            }

            // The completion handler reads mydata() again instead of reusing the request, and uses
            // the same "0" price test as the endpoint choice to pick the next screen.
            apiHandeler!!.onComplete {
                hideLoading()
                longToast(it.message)
                if (packageAdapter.mydata()!!.dur_price_ori.equals("0")) {
                    startActivity(
                        Intent(this, SucessMessageActivity::class.java).putExtra(
                            "orderid",getString(R.string.your_subscription_is_successful)
                        )
                    )
                }else{
                    startActivity(
                        Intent(this, PaymentActivity::class.java).putExtra(
                            "orderid",it.order
                        ).putExtra("dur_id",packageAdapter.mydata()!!.dur_id).putExtra("dur_price_ori",packageAdapter.mydata()!!.dur_price_ori)
                            .putExtra("discount",packageAdapter.mydata()!!.discount).putExtra("PAGE","ADDCROP")
                    )
                }

            }
            apiHandeler!!.onError {
                hideLoading()
            }

        })
        if (subscription != null) {

            if (subscription.getMasterSrvcDuration!=null)
            {
                // An empty list leaves packageAdapter uninitialized and the list empty.
                if (subscription.getMasterSrvcDuration!!.size>0) {

                   packagelist.layoutManager = LinearLayoutManager(this)

                    // The adapter holds the same list instance, so the isClick changes made by
                    // taps are what mydata() later reads.
                    packageAdapter = PackageAdapter(subscription.getMasterSrvcDuration!!)
                    packagelist.adapter = packageAdapter
                }
            }
        }
    }

    private fun getColoredSpanned(text: String, color: String): String {
        return "<font color=" + color + ">" + text + "</font>"
    }

    class PackageAdapter(myDataset: LinkedList<CommonDataType>) : RecyclerView.Adapter<PackageAdapter.MyViewHolder>() {
        var myDatasetdata = myDataset
        /**
         * Index of the last tapped row, or -1 before any tap.
         */
        var prevPos = -1
        /**
         * textView shows the price and textView2 shows the period, with a tick drawable when
         * selected.
         */
        inner class MyViewHolder(v: View) : RecyclerView.ViewHolder(v) {
            var textView: TextView
            var textView2: TextView


            init {
                textView = v.findViewById(R.id.textView26)
                textView2 = v.findViewById(R.id.textView25)

            }
        }


        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {

            val inflater = LayoutInflater.from(parent.context)
            return MyViewHolder(inflater.inflate(R.layout.item_package, parent, false))
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            holder.textView2.text = myDatasetdata[position].dur_period
            if (myDatasetdata[position].isClick == true) {
                holder.textView2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tick, 0)
            } else if (myDatasetdata[position].isClick == false) {
                holder.textView2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            }
            holder.textView.text = myDatasetdata[position].dur_price

            // Single selection: tapping the selected item toggles it, tapping another moves the selection
            holder.itemView.setOnClickListener {
                if (prevPos == -1) {
                    myDatasetdata[position].isClick = true
                    prevPos = position
                } else {

                    // Tapping the current row again toggles it, so no row may be selected while
                    // prevPos still points at it.
                    if (prevPos == position) {
                        if (myDatasetdata[position].isClick == true) {
                            myDatasetdata[position].isClick = false
                        } else {
                            myDatasetdata[position].isClick = true
                        }

                    } else {
                        // For example, with prevPos 0 and a tap on row 2, row 2 becomes selected,
                        // row 0 is cleared, and prevPos becomes 2.
                        myDatasetdata[position].isClick = true
                        myDatasetdata[prevPos].isClick = false
                        prevPos = position
                    }

                }

                // All rows are rebound so the previously ticked row loses its icon as well.
                notifyDataSetChanged()
            }
        }

        override fun getItemCount(): Int {
            return myDatasetdata.size
        }
        /**
         * Returns the first item whose isClick is true, or null when none is set.
         */
        fun mydata():CommonDataType?{
            myDatasetdata.forEach {
                if (it.isClick==true)
                {
                    return it
                }
            }
            return null
        }
    }


}
