/*
 * Picks the first screen at launch from whether the local store holds a user, then finishes. Only
 * IntroductionActivity gets the location extras. These are strings, empty when the location is
 * unknown, and address is always empty.
 */
package com.app.farmneed.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import androidx.core.content.ContextCompat
import com.app.farmneed.FARMNEED

/**
 * The launcher. A stored user goes straight to the dashboard; anyone else gets the introduction
 * with the device's last known location, left empty when it is not permitted or not known.
 */
class SplashActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Any stored employee row counts as signed in; no token is checked here.
        if (FARMNEED.getInstance().dbHelper.viewEmployee().size > 0) {
            startActivity(Intent(this, DashboardActivity::class.java))
        } else {
            val location = lastKnownLocation()
            startActivity(
                Intent(this, IntroductionActivity::class.java)
                    .putExtra("laty", location?.latitude?.toString() ?: "")
                    .putExtra("longy", location?.longitude?.toString() ?: "")
                    .putExtra("address", "")
            )
        }
        // Runs in both branches, so the splash screen never stays on the back stack.
        finish()
    }

    // The newest fix of any enabled provider. Permission is not asked for here.
    private fun lastKnownLocation(): Location? {
        // Either permission is enough. With both denied the result is null, which becomes empty
        // extras.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
        ) {
            return null
        }
        val manager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // getProviders(true) lists enabled providers only, and the newest fix by time wins. For
        // example, a network fix from a minute ago beats a GPS fix from an hour ago. With no
        // providers or no fixes, the result is null.
        return manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
    }
}
