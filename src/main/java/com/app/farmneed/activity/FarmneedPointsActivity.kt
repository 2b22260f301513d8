/*
 * Builds a fixed local list of seven point-earning rows and shows it in a RecyclerView, with
 * nothing fetched. Each row is a DrawerResult holding a label, an icon resource and an integer.
 * The rows go into a LinkedList, so they display in the order they are added, and the list is then
 * handed to FNPointAdapter.
 */
package com.app.farmneed.activity

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.app.farmneed.R
import com.app.farmneed.adapters.FNPointAdapter
import com.app.farmneed.datatypes.DrawerResult
import kotlinx.android.synthetic.main.activity_farmneed_points.*
import java.util.LinkedList

class FarmneedPointsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_farmneed_points)

        toolbar3.setNavigationIcon(R.drawable.ic_back)
        toolbar3.setTitle("")
        setSupportActionBar(toolbar3)
        toolbar3.setNavigationOnClickListener {
            onBackPressed()
        }
        val layoutManager = LinearLayoutManager(this)
        // The RecyclerView lays out no rows until a layout manager is set.
        soillist.layoutManager = layoutManager
        // The third DrawerResult argument runs from 3 to 9 down the list, so no two rows share it
        // even where the labels repeat.
        val pointsList: LinkedList<DrawerResult> = LinkedList()
        pointsList.add(
            DrawerResult(
                "Agri input purchase",
                R.drawable.ic_user, 3
            )
        )
        pointsList.add(
            DrawerResult(
                "On subscription",
                R.drawable.ic_settings, 4
            )
        )
        pointsList.add(
            DrawerResult(
                "On referral",
                R.drawable.ic_expert, 5
            )
        )
        // The trailing space in this label is kept as written.
        pointsList.add(
            DrawerResult(
                "Share data input ",
                R.drawable.ic_fnpoint, 6
            )
        )
        pointsList.add(
            DrawerResult(
                "Subscription renewal",
                R.drawable.ic_language, 7
            )
        )
        // This row repeats the first row's label but has a different icon and the number 8, so
        // these two rows differ only by icon and number.
        pointsList.add(
            DrawerResult(
                "Agri input purchase",
                R.drawable.ic_refer, 8
            )
        )
        // This row repeats the fifth row's label, here with its own icon and the number 9.
        pointsList.add(
            DrawerResult(
                "Subscription renewal",
                R.drawable.ic_logout, 9
            )
        )
        var adapter = FNPointAdapter(
            pointsList,
            1
        )
        soillist.adapter = adapter

    }
}
