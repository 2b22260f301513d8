/*
 * Shows the cart screen: it loads the cart list from the server, shows it in a RecyclerView, and
 * recomputes the 5% GST totals each time the adapter's onComplete callback fires. The wallet
 * button opens a delivery-point dialog whose Checkout posts the choice to the checkout endpoint
 * and opens PaymentActivity with the returned order id. Back navigation always ends with result
 * code 2.
 */
package com.app.farmneed.activity

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager

import com.app.farmneed.ApiEndPoint
import com.app.farmneed.ApiHandeler
import com.app.farmneed.R
import com.app.farmneed.adapters.CartAdapter
import com.app.farmneed.datatypes.CommonRequest
import com.app.farmneed.datatypes.ProductList

import kotlinx.android.synthetic.main.activity_cart.*

import java.util.LinkedList

class CartActivity : BaseActivity(){

    /**
     * Assigned only when the cart request succeeds; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var cartAdapter: CartAdapter

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cart)

        toolbar5.setNavigationIcon(R.drawable.ic_back)
        toolbar5.title = ""
        setSupportActionBar(toolbar5)

        toolbar5.setNavigationOnClickListener { onBackPressed() }

        // Stays visible until either the onComplete or the onError handler hides it.
        showLoading()

        val request = CommonRequest()
        request.baseUrl = ApiEndPoint.ENDPOINT_CARTLIST
        val handeler = ApiHandeler()
        handeler.getCropData(request)
        handeler.onComplete {

                    if (it.status) {
                        ll_item.visibility = View.VISIBLE
                        nodata.visibility = View.GONE
                        productlistv.visibility = View.VISIBLE

                        productlistv.layoutManager = LinearLayoutManager(this@CartActivity)
                        // A successful response must carry non-null data and cartlist, otherwise
                        // the assertions throw a NullPointerException.
                        cartAdapter = CartAdapter(it.data!!.cartlist!!, this@CartActivity)
                        productlistv.adapter = cartAdapter

                        cartAdapter.onComplete {

                            // Totals are rebuilt from the adapter's current dataset, not from the
                            // original response.
                            getTotalPayable(cartAdapter.myDataset)

                           // Once the adapter holds no rows, the empty state replaces the list and
                           // totals.
                           if(cartAdapter.itemCount <= 0){
                               ll_item.visibility = View.GONE
                               nodata.visibility = View.VISIBLE
                               productlistv.visibility = View.GONE
                           }
                        }
                    } else {
                        ll_item.visibility = View.GONE
                        nodata.visibility = View.VISIBLE
                        productlistv.visibility = View.GONE
                    }


                    hideLoading()
                }
        handeler.onError {

                    hideLoading()
                }



        btn_wallet.setOnClickListener {

            showAlertDialog()
        }


    }

    /**
     * Sums each item's amount and adds 5% GST. For example, amounts 100 and 60 give ₹160.00 in
     * tv_total_value, ₹8.00 in tv_gst and ₹168.00 in tv_subtotal, while textView4 always shows
     * ₹0.00.
     */
    fun getTotalPayable(myDataset : LinkedList<ProductList>){

        var subtotal = 0.0
        myDataset.forEach {

            subtotal += it.amount.toDouble()
        }
        val per = subtotal * 5 / 100
        val gstper = getString(R.string.gst) + " (5%)"
        textView.text = gstper
        tv_total_value.text = "₹"+String.format("%.2f", subtotal)
        tv_subtotal.text = "₹"+String.format("%.2f", subtotal + per)
        tv_gst.text = "₹"+ String.format("%.2f", per)
        textView4.text = "₹"+ String.format("%.2f", 0.00)

    }

    private fun showAlertDialog() {

        val commonRequest = CommonRequest()
        val dialogBuilder = AlertDialog.Builder(this)

        dialogBuilder.setTitle("Please Select Delivery Point")

        val choiceList = arrayOf<CharSequence>("Scout", "Channel Partner")
        // "0" matches the preselected index 1, so an untouched dialog checks out with Channel
        // Partner.
        var choose_delivery = "0"
        // "Scout" selects delivery "1", "Channel Partner" (preselected) selects "0"
        dialogBuilder.setSingleChoiceItems(choiceList, 1) { dialog, which ->
            if (which == 0) {
                choose_delivery = "1"
            } else if (which == 1) {
                choose_delivery = "0"
            }
        }

        // choose_delivery is read when Checkout is pressed, so it reflects the last selection
        // made.
        dialogBuilder.setPositiveButton("Checkout") { _, _ ->

            commonRequest.baseUrl = ApiEndPoint.ENDPOINT_CHECKOUT
            commonRequest.choose_delivery = choose_delivery
            val handeler = ApiHandeler()

            handeler.getCommonData(commonRequest)
            handeler.onComplete {

                // PaymentActivity receives the server order id, the delivery code and PAGE "CART".
                startActivity(Intent(this@CartActivity, PaymentActivity::class.java).putExtra("orderid", it.orderid).putExtra("choose_delivery", commonRequest.choose_delivery).putExtra("PAGE", "CART"))
            }
        }

        dialogBuilder.setNegativeButton("Cancel") { dialog, _ ->
            dialog.dismiss()
        }

        val dialog = dialogBuilder.create()
        // Taps outside the dialog do not close it.
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()


    }

    override fun onBackPressed() {

        val intent = Intent()
        intent.putExtra("MESSAGE", "1")
        // Replaces the default back behaviour: the caller gets result code 2 with MESSAGE "1".
        setResult(2, intent)
        finish()
    }



}
