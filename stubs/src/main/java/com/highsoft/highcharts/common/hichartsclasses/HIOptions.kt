// Stand-ins for Highcharts' option classes (the real library is not served here): each holds what the
// weather screens set, so the chart they built can be read back.
package com.highsoft.highcharts.common.hichartsclasses

import com.highsoft.highcharts.core.HIFunction

class HIOptions {
    var chart: HIChart? = null
    var exporting: HIExporting? = null
    var title: HITitle? = null
    var tooltip: HITooltip? = null
    var credits: HICredits? = null
    var plotOptions: HIPlotOptions? = null
    var series: ArrayList<HISeries>? = null
    var xAxis: ArrayList<HIXAxis>? = null
    var yAxis: ArrayList<HIYAxis>? = null
}

class HIChart {
    var scrollablePlotArea: HIScrollablePlotArea? = null
}

class HIScrollablePlotArea {
    var minWidth: Number? = null
    var scrollPositionX: Number? = null
}

class HIExporting {
    var enabled: Boolean? = null
}

class HICredits {
    var enabled: Boolean? = null
}

class HITitle {
    var text: String? = null
}

class HITooltip {
    var shared: Boolean? = null
}

class HIPlotOptions {
    /**
     * Reading an unset lateinit field here throws, where the real getters give null.
     */
    lateinit var spline: HISpline
}

open class HISeries {
    var name: String? = null
    lateinit var marker: HIMarker
    var data: ArrayList<out Number>? = null
}

class HISpline : HISeries()

class HIMarker {
    var radius: Number? = null
    var lineColor: String? = null
    var lineWidth: Number? = null
    var symbol: String? = null
}

class HIXAxis {
    var categories: ArrayList<String>? = null
    lateinit var labels: HILabels
}

class HIYAxis {
    lateinit var title: HITitle
    lateinit var labels: HILabels
}

class HILabels {
    var formatter: HIFunction? = null
    var step: Number? = null
}
