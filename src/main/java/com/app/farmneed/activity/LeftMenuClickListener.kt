/*
 * Maps drawer-menu positions to screens: some swap the dashboard's content with setContent, others
 * start a separate activity, and position 10 logs the user out. Every branch closes the drawer,
 * and most do the screen change inside a 400 ms delayed post, so closeDrawers is called first and
 * the change follows. Positions without a branch, such as 0 and 7, do nothing.
 */
package com.app.farmneed.activity

import android.content.Intent
import android.os.Handler
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationManagerCompat
import androidx.recyclerview.widget.RecyclerView
import com.app.farmneed.FARMNEED
import com.app.farmneed.R
import com.app.farmneed.adapters.DrawerAdapter
import com.app.farmneed.quickutil.longToast

class LeftMenuClickListener(
    private val dashboard: DashboardActivity,
    private val view: RecyclerView
) : DrawerAdapter.DrawerAdapterListener {
    override fun onItemClick(position: Int) {
        when (position) {
            1 -> {
                // The posted block runs on the current thread's looper 400 ms later; closeDrawers
                // below executes before it.
                Handler().postDelayed({
                    dashboard.setContent(
                        dashboard.getString(R.string.profile),
                        6
                    )
                }, 400L)
                dashboard.drawerLayout.closeDrawers()
            }
            2 -> {
                Handler().postDelayed({
                    dashboard.startActivity(Intent(dashboard, SettingsActivity::class.java))
                }, 400L)
                dashboard.drawerLayout.closeDrawers()
            }
            4 -> {
                Handler().postDelayed({
                    dashboard.startActivity(Intent(dashboard, FarmneedPointsActivity::class.java))

                }, 400L)
                dashboard.drawerLayout.closeDrawers()
            }
            5 -> {
                Handler().postDelayed({
                    dashboard.startActivity(Intent(dashboard, LanguageActivity::class.java))
                }, 400L)
                dashboard.drawerLayout.closeDrawers()
            }
            6 -> {
                Handler().postDelayed({
                    dashboard.startActivity(Intent(dashboard, ReferEarnActivity::class.java))
                }, 400L)
                dashboard.drawerLayout.closeDrawers()
            }
            // Cart and orders start at once, before closeDrawers is called, unlike the delayed
            // branches.
            8 -> {
                dashboard.startActivity(Intent(dashboard, CartActivity::class.java))
                dashboard.drawerLayout.closeDrawers()
            }
            9 -> {
                dashboard.startActivity(Intent(dashboard, OrderActivity::class.java))
                dashboard.drawerLayout.closeDrawers()
            }
            777 -> {
                Handler().postDelayed({
                    dashboard.setContent(
                        dashboard.getString(R.string.home),
                        1
                    )
                }, 400L)
                dashboard.drawerLayout.closeDrawers()
            }
            // dashboard.userId is read when the delayed block runs, not at click time, and goes
            // out as the "userId" extra.
            999 -> {
                Handler().postDelayed({
                    dashboard.startActivity(
                        Intent(dashboard, TraceCropActivity::class.java)
                            .putExtra("userId", dashboard.userId)
                    )
                }, 400L)
                dashboard.drawerLayout.closeDrawers()
            }
            // isComplete is also read when the delayed block runs; when false the user gets a
            // toast and lands back on home instead of the expert screen.
            3 -> {
                Handler().postDelayed({
                    if (dashboard.isComplete) {
                        dashboard.setContent(
                            dashboard.getString(R.string.expert),
                            8
                        )
                    } else {
                        longToast("Please Start your subscription")
                        dashboard.setContent(
                            dashboard.getString(R.string.home),
                            1
                        )
                    }
                }, 400L)
                dashboard.drawerLayout.closeDrawers()
            }
            // Logout resets the saved language to "0" and the "login_first" flag in the "_"
            // preferences, empties the local database, signs out through mAuth and cancels all
            // notifications.
            10 -> {
                FARMNEED.instance.saveUserLanguage("0")
                dashboard.getSharedPreferences("_", AppCompatActivity.MODE_PRIVATE).edit()
                    .putString("login_first", "0").apply()
                FARMNEED.instance.dbHelper.clearDB()
                FARMNEED.instance.mAuth!!.signOut()
                NotificationManagerCompat.from(view.context).cancelAll()
                // finishAffinity closes this activity and those below it sharing its affinity, so
                // back cannot return to logged-in screens.
                dashboard.startActivity(Intent(dashboard, SplashActivity::class.java))
                dashboard.finishAffinity()
            }
        }
    }

}
