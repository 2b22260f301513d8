/*
 * Loads the user's orders once when the screen opens. They are shown in a vertical list, or a
 * no-data view appears when the response status is false. A failed request only hides the loading
 * indicator.
 */
package com.app.farmneed.activity

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.app.farmneed.ApiEndPoint
import com.app.farmneed.ApiHandeler
import com.app.farmneed.R
import com.app.farmneed.adapters.OrderAdapter
import com.app.farmneed.datatypes.CommonRequest
import kotlinx.android.synthetic.main.activity_order.*

class OrderActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order)
        toolbar5.setNavigationIcon(R.drawable.ic_back)
        toolbar5.title = ""

        setSupportActionBar(toolbar5)
        toolbar5.setNavigationOnClickListener(View.OnClickListener {
            onBackPressed()
        })
        showLoading()

        var request = CommonRequest()
        request.baseUrl = ApiEndPoint.ENDPOINT_ORDERLIST
        val apiHandeler = ApiHandeler()
        apiHandeler.getCropData(request)
        // it.data!!.order!! throws if a true status arrives without an order list.
        apiHandeler.onComplete {

            if (it.status) {
                nodata.visibility = View.GONE
                productlistv.visibility = View.VISIBLE
                productlistv.layoutManager = LinearLayoutManager(this)
                val adapter = OrderAdapter(it.data!!.order!!, this)
                productlistv.adapter = adapter
            } else {
                nodata.visibility = View.VISIBLE
                productlistv.visibility = View.GONE


            }
            hideLoading()
        }

        // The list and no-data views keep their layout visibility on this path.
        apiHandeler.onError {

            hideLoading()
        }
    }


}
