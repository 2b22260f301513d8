// Stand-in for RecyclerViewPager: the served one is built on the old support RecyclerView, while the
// app hands it androidx LayoutManagers and ItemDecorations. A PagerSnapHelper settles one page at a time.
package com.lsjwzh.widget.recyclerviewpager

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

class RecyclerViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    RecyclerView(context, attrs, defStyle) {
    init {
        PagerSnapHelper().attachToRecyclerView(this)
    }
}
