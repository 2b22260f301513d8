/*
 * Test helpers that sign a farmer in and copy that farmer's crop, plan and place from the server
 * into the locally stored profile row, and that host a fragment in a bare themed activity under
 * Robolectric.
 */
package com.app.farmneed

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import org.robolectric.Robolectric
import stubs.server.User

/**
 * Signs a farmer with [phone] in, with the forecast place and steps the dashboard then stores from
 * the profile.
 */
fun AppTest.signInFarmer(phone: String, lat: String = "22.57", lng: String = "88.36"): User {
    val user = signIn(phone, lat, lng)
    val emc = FARMNEED.getInstance().dbHelper.viewEmployee()[0]
    // Reads the user's fields under the server state's lock, as every test does before touching
    // that state.
    synchronized(AppTest.server.state) {
        emc.stp_crop = if (user.crop != null) "y" else "n"
        emc.stp_service = if (user.subscribed(AppTest.server.state.today())) "y" else "n"
        emc.loc_id = user.location.id.toString()
        emc.forecast_id = user.location.forecastId
        emc.loc_name = user.location.name
    }
    FARMNEED.getInstance().dbHelper.updateEmployee(emc)
    return user
}

/** Shows [fragment] in a plain screen of the app's theme, as the dashboard's frame does. */
fun hostFragment(fragment: Fragment): AppCompatActivity {
    val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
    // The theme goes on before setup() runs onCreate, so the fragment inflates under it.
    controller.get().setTheme(R.style.AppTheme)
    val activity = controller.setup().get()
    // commitNow leaves the fragment's view ready when this returns.
    activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
    return activity
}
