// Stand-in for Razorpay Checkout (a billing service that can't be had here): it answers unpaid,
// reporting onPaymentError to the activity on the main looper. Only a test may set testPayment,
// which the next open reports as paid instead.
package com.razorpay

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import org.json.JSONObject

class Checkout {
    fun setKeyID(keyId: String) {
    }

    /**
     * Ignores options and shows no screen, whereas Razorpay opens its payment screen built from
     * them.
     */
    fun open(activity: Activity, options: JSONObject) {
        val listener = activity as PaymentResultWithDataListener
        val payment = testPayment
        testPayment = null
        Handler(Looper.getMainLooper()).post {
            if (payment != null) {
                listener.onPaymentSuccess(payment.paymentId, payment)
            } else {
                // 2: Razorpay's NETWORK_ERROR code; the billing service can't be reached
                listener.onPaymentError(2, "Payment service not available", null)
            }
        }
    }

    companion object {
        var testPayment: PaymentData? = null

        fun preload(context: Context) {
        }
    }
}
