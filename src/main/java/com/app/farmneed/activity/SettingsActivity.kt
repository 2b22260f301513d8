/*
 * The settings drawer entry: a SimpleScreenActivity titled with R.string.settings.
 */
package com.app.farmneed.activity

import com.app.farmneed.R

class SettingsActivity : SimpleScreenActivity(R.string.settings)
