/*
 * A RecyclerView decoration for a horizontal pager. getItemOffsets reserves a band below each
 * item. onDrawOver runs after the items are drawn and paints a centred row of dots in that band,
 * on top of the list. All sizes are dp values converted with the system display density.
 */
package com.app.farmneed.apputils

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws one dot per page under a horizontal pager; the dot of the first visible page is filled
 * with the app's green.
 */
class CirclePagerIndicatorDecoration : RecyclerView.ItemDecoration() {

    private val density = Resources.getSystem().displayMetrics.density
    private val radius = 4 * density
    private val spacing = 16 * density
    private val bandHeight = 24 * density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    // Each page gives up a band at its bottom, so the dots never cover its content.
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.bottom = bandHeight.toInt()
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val count = parent.adapter?.itemCount ?: 0
        // Null when the layout manager is not linear, and NO_POSITION (-1) when nothing is
        // visible. In both cases no dot is filled.
        val active = (parent.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition()
        // Centres the row. With 3 pages, 16 px spacing and a 360 px wide list, startX = (360 - 32)
        // / 2 = 164, so the dots sit at 164, 180 and 196. With zero items the loop draws nothing.
        val startX = (parent.width - spacing * (count - 1)) / 2
        // The vertical centre of the reserved band.
        val y = parent.height - bandHeight / 2
        for (i in 0 until count) {
            paint.color = if (i == active) Color.parseColor("#136F63") else Color.LTGRAY
            c.drawCircle(startX + i * spacing, y, radius, paint)
        }
    }
}
