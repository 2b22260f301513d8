/*
 * Full-screen notice shown while offline. It returns to the previous screen once the network is
 * back, either when Retry is tapped or when a connectivity broadcast arrives. The receiver is
 * registered in onResume and removed in onPause, so broadcasts are handled only while the screen
 * is in the foreground.
 */
package com.app.farmneed.activity

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import android.util.Log
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.app.farmneed.R
import com.app.farmneed.helper.NetworkUtil
import com.app.farmneed.helper.ConnectivityReceiver
import kotlinx.android.synthetic.main.activity_no_internet.*

class NoInternetActivity :  AppCompatActivity()  {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_no_internet)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        textView194.setImageResource(R.drawable.ic_no_internet)
        button2.setBackgroundResource(R.drawable.bg_signup)
        // Leaves only when NetworkUtil reports a connection; otherwise a toast asks the user to
        // try again later.
        button2.setOnClickListener {
            if(isNetworkConnected()){
                onBackPressed()
                finish()
            }else{
                Toast.makeText(
                    this,
                    "No internet connection! Please try again later.",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }

    }

    // Checks the network again on each broadcast, because CONNECTIVITY_ACTION is also sent when
    // the connection drops.
    private val receiver: ConnectivityReceiver = object : ConnectivityReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Log.d("PiedPArker", "received")
            if (isNetworkConnected()
            ) {
                onBackPressed()
            }
        }
    }

    fun isNetworkConnected(): Boolean {
        return NetworkUtil.isNetworkConnected(getApplicationContext())
    }

    override fun onResume() {
        // Errors from registering are swallowed, so a failed registration leaves the screen
        // working through the retry button alone.
        try {
            val filter = IntentFilter()
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
            registerReceiver(
                receiver,
                filter
            )
        } catch (e: java.lang.Exception) {
        }
        super.onResume()
    }

    override fun onPause() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException; the
        // catch ignores that case.
        try {
            unregisterReceiver(receiver)
        } catch (e: java.lang.Exception) {
        }
        super.onPause()
    }

}
