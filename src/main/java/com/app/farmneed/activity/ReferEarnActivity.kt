/*
 * The refer-and-earn drawer entry: a SimpleScreenActivity titled with R.string.refer_earn.
 */
package com.app.farmneed.activity

import com.app.farmneed.R

class ReferEarnActivity : SimpleScreenActivity(R.string.refer_earn)
