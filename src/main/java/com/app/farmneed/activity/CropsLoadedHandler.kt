/*
 * Stores the crop list from a successful response through the app's database helper, then, on a
 * first start only, opens the home screen.
 */
package com.app.farmneed.activity

import android.os.Bundle
import android.widget.TextView
import com.app.farmneed.FARMNEED
import com.app.farmneed.R
import com.app.farmneed.datatypes.CommonResponse
import com.app.farmneed.fragments.HomeFragment

internal class CropsLoadedHandler(
    private val savedInstanceState: Bundle?,
    private val dashboard: DashboardActivity
) : (CommonResponse) -> Unit {
    override fun invoke(it: CommonResponse) {
        // Throws if the response has no data or no crop list, before the screen changes.
        FARMNEED.instance.dbHelper.addCrop(it.data!!.croplist!!)

        // A restored activity keeps its fragments, so adding here again would stack a second home
        // fragment.
        if (savedInstanceState == null) {
            dashboard.supportFragmentManager.beginTransaction().addToBackStack(null)
                .add(
                    R.id.frameLayout,
                    HomeFragment.newInstance("HomeFragment", "HomeFragment"),
                    "HomeFragment"
                )
                .commit()
            dashboard.findViewById<TextView>(R.id.tvLabel).text =
                dashboard.getString(R.string.home)
        }
    }
}
