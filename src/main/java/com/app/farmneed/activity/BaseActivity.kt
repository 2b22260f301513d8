/*
 * Base for the app's screens. attachBaseContext wraps the context in the saved language from
 * languageutils, and onResume sends the user to NoInternetActivity when offline. One field tracks
 * the loading dialog, so show and hide calls pair up. setLanguage stores the choice, and the
 * recreate that follows runs attachBaseContext again, which applies it.
 */
package com.app.farmneed.activity

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import com.app.farmneed.apputils.CommonUtils
import com.app.farmneed.apputils.languageutils.getSavedLocale
import com.app.farmneed.apputils.languageutils.localizedContext
import com.app.farmneed.apputils.languageutils.saveLocale
import com.app.farmneed.helper.NetworkUtil
import java.util.Locale

/**
 * Base of the app's screens: each one opens in the saved language and can show one loading
 * dialog at a time.
 */
open class BaseActivity : AppCompatActivity() {

    /**
     * Null whenever no dialog is up. It is read and written only inside runOnUiThread, so only on
     * the main thread.
     */
    private var progressDialog: ProgressDialog? = null

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(localizedContext(newBase))
    }

    // Both loading calls may come from worker threads, so they run on the main thread. A repeated
    // showLoading keeps the dialog already showing; a hideLoading without one does nothing.
    fun showLoading() {
        runOnUiThread {
            // isFinishing keeps a dialog from being attached to a window that is going away.
            if (progressDialog == null && !isFinishing) {
                progressDialog = CommonUtils.showLoadingDialog(this)
            }
        }
    }

    fun hideLoading() {
        runOnUiThread {
            // isDestroyed guards dismiss on a torn-down window. The field is cleared either way,
            // so a later showLoading can create a new dialog.
            if (progressDialog?.isShowing == true && !isDestroyed) {
                progressDialog!!.dismiss()
            }
            progressDialog = null
        }
    }

    // A screen that comes to the front without a network opens the offline screen.
    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back to this screen while still offline opens the
        // offline screen again.
        if (!NetworkUtil.isNetworkConnected(this)) {
            startActivity(Intent(this, NoInternetActivity::class.java))
        }
    }

    override fun onDestroy() {
        // onDestroy runs on the main thread, so runOnUiThread executes at once and the dialog is
        // gone before super tears the window down.
        hideLoading()
        super.onDestroy()
    }

    fun hideKeyboard() {
        // With no focused view there is no window token to hide from, so nothing happens.
        val view = currentFocus ?: return
        val manager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        manager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun getCurrentLanguage(): Locale {
        return getSavedLocale(this)
    }

    /**
     * Saves the language code (such as "bn") and recreates the screen in it.
     */
    fun setLanguage(language: String) {
        saveLocale(this, language)
        recreate()
    }
}
