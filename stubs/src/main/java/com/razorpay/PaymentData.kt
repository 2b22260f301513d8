// Stand-in for Razorpay's payment result (a billing service that can't be had here).
package com.razorpay

class PaymentData(val orderId: String, val paymentId: String, val signature: String)
