// Stand-in for Highcharts' HIColor (the real library is not served here).
package com.highsoft.highcharts.common

class HIColor private constructor(private val hex: String) {
    override fun toString() = "#$hex"

    companion object {
        fun initWithHexValue(hex: String) = HIColor(hex)
    }
}
