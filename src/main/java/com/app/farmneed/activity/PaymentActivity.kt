/*
 * Runs a Razorpay checkout as soon as this screen opens, then reports a successful payment to the
 * backend. onCreate preloads Checkout and calls startPayment. startPayment builds the checkout
 * options from the launching intent's "orderid" extra, the signed-in user's phone number and the
 * first stored user record's email, then opens the form. Razorpay answers through this activity's
 * listener methods. On success, the intent extras decide whether a subscription request or an
 * order request goes through ApiHandeler, whose completion callback opens the success screen; on
 * error the screen is closed.
 */
package com.app.farmneed.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import com.app.farmneed.ApiEndPoint
import com.app.farmneed.ApiHandeler
import com.app.farmneed.FARMNEED
import com.app.farmneed.R
import com.app.farmneed.datatypes.CommonRequest
import com.google.gson.Gson
import com.razorpay.Checkout
import com.razorpay.PaymentData
import com.razorpay.PaymentResultWithDataListener
import org.json.JSONObject

class PaymentActivity:BaseActivity(),PaymentResultWithDataListener {
    /**
     * onCreate assigns a fresh instance; that instance later carries the request sent in
     * onPaymentSuccess and the callbacks registered there.
     */
    var apiHandelerpayment=ApiHandeler()
    val TAG=PaymentActivity::class.toString()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment)
        apiHandelerpayment= ApiHandeler()
        // Preloading lets checkout resources load before startPayment opens the form.
        Checkout.preload(getApplicationContext());
        startPayment()
    }
    private fun startPayment() {
        val co = Checkout()
        val mAuth=FARMNEED.getInstance().mAuth
        val phone=mAuth!!.currentUser!!.phoneNumber
        co.setKeyID("YOUR_RAZORPAY_KEY_ID")
        val db=FARMNEED.getInstance().dbHelper
        val db_userdetails=db.viewEmployee()

        try {
            val options = JSONObject()
            options.put("name", "Harvest Supply Co")
            options.put("description", "Demoing Charges")
            options.put("image", "https://assets.example/upload/corporate_logo/logo%20square-01.png")
            options.put("theme.color", "#3399cc");
            options.put("currency", "INR");
            // The launching screen must pass "orderid". If the intent or its extras are null, the
            // exception is caught below and shown as the error toast instead of opening checkout.
            options.put("order_id", intent!!.extras!!.getString("orderid"));
            options.put("amount", "1000")
            val retryObj = JSONObject()
            retryObj.put("enabled", true)
            retryObj.put("max_count", 4)
            options.put("retry", retryObj)
            val prefill = JSONObject()
            // The email comes from the first stored user row only; a null or empty email is sent
            // as an empty string.
            if (db_userdetails!![0].userEmail != null && db_userdetails!![0].userEmail!!.length>0){
                prefill.put("email", db_userdetails!![0].userEmail)
            }else{
                prefill.put("email", "")
            }

            prefill.put("contact","$phone")
            options.put("prefill", prefill)
            // The result does not come back from this call; Razorpay calls onPaymentSuccess or
            // onPaymentError, because this activity implements PaymentResultWithDataListener.
            co.open(this, options)
        } catch (e: Exception) {
            Toast.makeText(this, "Error in payment: " + e.message, Toast.LENGTH_LONG).show()
            e.printStackTrace()
        }
    }
    override fun onPaymentSuccess(razorpayPaymentId: String?, paymentData: PaymentData?) {

        Log.d("PaymentData","=paymentId="+paymentData!!.paymentId)
        Log.d("PaymentData","=orderId="+paymentData?.orderId)
        Log.d("PaymentData","=signature="+paymentData?.signature)
        Log.d("PaymentData","=choose_delivery="+intent.extras!!.getString("choose_delivery"))

        var commonRequest=CommonRequest()
        // Without a delivery choice the payment is for a subscription, otherwise for an order
        if (intent==null ||intent.extras==null || intent.extras!!.getString("choose_delivery")==null ||intent.extras!!.getString("choose_delivery")!!.length<=0) {
            commonRequest.dur_id = "" + intent.extras!!.getString("dur_id")
            commonRequest.dur_price_ori = "" + intent.extras!!.getString("dur_price_ori")
            commonRequest.discount = "" + intent.extras!!.getString("discount")
            commonRequest.baseUrl = ApiEndPoint.ENDPOINT_SAVESUBSCRIPTION
        }else{
            commonRequest.baseUrl =ApiEndPoint.ENDPOINT_PROCESSORDER
            commonRequest.choose_delivery= intent.extras!!.getString("choose_delivery")!!
        }
        commonRequest.razorpay_order_id= paymentData!!.orderId

        commonRequest.razorpay_payment_id= paymentData!!.paymentId


        commonRequest.razorpay_signature= paymentData!!.signature
        // Hands the filled request, with its chosen endpoint and the three Razorpay identifiers,
        // to ApiHandeler; its outcome reaches the callbacks below.
        apiHandelerpayment.getCommonData(commonRequest)
        Log.d("PaymentData","=commonRequest="+Gson().toJson(commonRequest))
        apiHandelerpayment.onComplete {
            Log.d("PaymentData","=onComplete="+Gson().toJson(it))
            var message=""
            // "ADDCROP" picks the subscription message and "CART" the order message; any other
            // PAGE value leaves the message empty. The text is passed under the "orderid" key.
            if (intent.extras!!.getString("PAGE").equals("ADDCROP")){
                message=getString(R.string.your_subscription_is_successful)
            }else if(intent.extras!!.getString("PAGE").equals("CART")){
                message=getString(R.string.your_order_has_been_placed_successfully)
            }
            startActivity(Intent(this@PaymentActivity,SucessMessageActivity::class.java).putExtra("orderid",message))
        }
        apiHandelerpayment.onError {
            Log.d("PaymentData","=onError="+Gson().toJson(it))
        }
        Log.d("PaymentData","=11="+Gson().toJson(paymentData)+"=="+razorpayPaymentId)
    }

    override fun onPaymentError(code: Int, response: String?, paymentData: PaymentData?) {
        // Any error code returns to the previous screen; the code and response are only logged.
        onBackPressed()
        Log.d("PaymentData","=22="+ Gson().toJson(paymentData)+"=="+code+"=="+response)
    }


}
