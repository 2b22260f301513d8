/*
 * The final screen of an order or payment flow. It shows the passed text, and both the button and
 * back press finish this app's screens in the task and open a fresh dashboard.
 */
package com.app.farmneed.activity

import android.content.Intent
import android.os.Bundle
import com.app.farmneed.R
import kotlinx.android.synthetic.main.activity_sucess_message.*

/**
 * Shows the message its callers pass as "orderid" and leads back to the dashboard.
 */
class SucessMessageActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sucess_message)
        // A missing extra leaves the text empty.
        successMessage.text = intent.getStringExtra("orderid")
        successHome.setOnClickListener {
            onBackPressed()
        }
    }

    // Back opens a fresh dashboard too, rather than the order or payment screens under this one.
    override fun onBackPressed() {
        startActivity(Intent(this, DashboardActivity::class.java))
        // finishAffinity closes this screen and every screen below it with the same affinity.
        finishAffinity()
    }
}
