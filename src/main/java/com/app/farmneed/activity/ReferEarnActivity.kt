package com.app.farmneed.activity

import android.os.Bundle
import com.app.farmneed.R
import kotlinx.android.synthetic.main.activity_simple.*

class ReferEarnActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_simple)
        setSupportActionBar(simpleToolbar)
        setTitle(R.string.refer_earn)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        simpleToolbar.setNavigationOnClickListener {
            onBackPressed()
        }
    }
}
