/*
 * The crop-trace drawer entry. It formats the userId it was opened with into
 * R.string.screen_trace_crop_user under the shared simple layout.
 */
package com.app.farmneed.activity

import android.os.Bundle
import com.app.farmneed.R
import kotlinx.android.synthetic.main.activity_simple.*

/**
 * Opened from the drawer with the signed-in farmer's "userId" ("0" until the profile has loaded).
 */
class TraceCropActivity : SimpleScreenActivity(R.string.crop_trace) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        simpleText.text = getString(R.string.screen_trace_crop_user, intent.getStringExtra("userId"))
    }
}
