// Stand-in for Highcharts' HIChartView: the real one renders in a WebView with a library not served
// here. It holds the options it is given and draws nothing beyond a plain View.
package com.highsoft.highcharts.core

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.highsoft.highcharts.common.hichartsclasses.HIOptions

class HIChartView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    var plugins: ArrayList<String>? = null
    var options: HIOptions? = null

    fun reload() = invalidate()
}
