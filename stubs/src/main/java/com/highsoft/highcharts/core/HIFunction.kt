// Stand-ins for Highcharts' chart-side functions (the real library is not served here): a function
// and the chart properties it reads are only held.
package com.highsoft.highcharts.core

fun interface HIFunctionInterface<T, R> {
    fun apply(t: T): R
}

class HIChartContext(private val properties: Map<String, Any>) {
    fun getProperty(name: String) = properties[name]
}

class HIFunction(val function: HIFunctionInterface<HIChartContext, String>, val properties: Array<String>)
