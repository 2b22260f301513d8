/*
 * Sends context creation, configuration changes and application-context lookups through
 * LocalizationApplicationDelegate. Subclasses supply only the default locale.
 */
package com.app.farmneed

import android.app.Application
import android.content.Context
import android.content.res.Configuration
import com.app.farmneed.apputils.languageutils.LocalizationApplicationDelegate
import java.util.Locale

abstract class LocalizationApplication : Application() {

    private val localizationDelegate = LocalizationApplicationDelegate()

    /**
     * @return The Locale object representing the default language for the application
     */
    abstract fun getDefaultLanguage(): Locale

    override fun attachBaseContext(base: Context) {
        localizationDelegate.setDefaultLanguage(base, getDefaultLanguage())
        super.attachBaseContext(localizationDelegate.attachBaseContext(base))
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        localizationDelegate.onConfigurationChanged(this)
    }

    /**
     * Every caller of applicationContext receives the context as returned by the delegate.
     * FARMNEED passes this context to Firebase, AndroidNetworking and QBSettings.
     */
    override fun getApplicationContext(): Context {
        return localizationDelegate.getApplicationContext(super.getApplicationContext())
    }
}
