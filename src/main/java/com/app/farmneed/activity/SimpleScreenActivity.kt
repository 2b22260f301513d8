/*
 * A shared base for drawer screens laid out with activity_simple. A subclass passes only a title
 * resource and may fill simpleText after calling super.onCreate.
 */
package com.app.farmneed.activity

import android.os.Bundle
import androidx.annotation.StringRes
import com.app.farmneed.R
import kotlinx.android.synthetic.main.activity_simple.*

/**
 * A plain screen opened from the drawer: a toolbar with the entry's title and back navigation.
 */
open class SimpleScreenActivity(@StringRes private val title: Int) : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_simple)
        setSupportActionBar(simpleToolbar)
        setTitle(title)
        // The setSupportActionBar call above makes supportActionBar non-null here.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        simpleToolbar.setNavigationOnClickListener {
            onBackPressed()
        }
    }
}
