package com.app.farmneed.activity

import android.os.Bundle
import com.app.farmneed.R
import kotlinx.android.synthetic.main.activity_simple.*

/**
 * Opened from the drawer with the signed-in farmer's "userId" ("0" until the profile has loaded).
 */
class TraceCropActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_simple)
        setSupportActionBar(simpleToolbar)
        setTitle(R.string.crop_trace)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        simpleToolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        simpleText.text = getString(R.string.screen_trace_crop_user, intent.getStringExtra("userId"))
    }
}
