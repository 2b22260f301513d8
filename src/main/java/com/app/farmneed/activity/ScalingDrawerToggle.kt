/*
 * A drawer toggle for DashboardActivity. Besides the superclass's toolbar icon animation, it
 * slides and shrinks the dashboard's content layout as the drawer opens, so the content looks
 * pushed aside.
 */
package com.app.farmneed.activity

import android.view.View
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.drawerlayout.widget.DrawerLayout
import com.app.farmneed.R

class ScalingDrawerToggle(
    private val content: ConstraintLayout,
    private val dashboard: DashboardActivity,
    private val toolbar: Toolbar,
    drawerLayout: DrawerLayout
) : ActionBarDrawerToggle(
    dashboard,
    drawerLayout,
    toolbar,
    R.string.navigation_drawer_open,
    R.string.navigation_drawer_close
) {

    /**
     * A larger value shrinks the content less: the smallest scale reached is 1 - 1/scaleFactor.
     */
    private val scaleFactor: Float = 6f

    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
        super.onDrawerSlide(drawerView, slideOffset)
        // With a 300 px drawer at offset 0.5, content moves 150 px and scales to 1 - 0.5/6 ≈
        // 0.917. Fully open gives 5/6 ≈ 0.833.
        val slideX = drawerView.width * slideOffset
        // The shift equals the visible part of the drawer, so the content moves in step with the
        // drawer's edge.
        content.translationX = slideX
        content.scaleX = 1 - (slideOffset / scaleFactor)
        content.scaleY = 1 - (slideOffset / scaleFactor)
    }
}
