/*
 * Stores the user's language choice and applies it in two ways. Screens get a new configuration
 * context through localizedContext. The Application's own resources are updated in place by
 * LocalizationApplicationDelegate. Both read the same tag through getSavedLocale, and saveLocale
 * writes it. The delegate's methods match the Application callbacks of the same names.
 */
package com.app.farmneed.apputils.languageutils

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

// The chosen language lives in the app's "_" preferences. It is not "user_lang", which only flags a
// finished login.
private const val PREFS = "_"
private const val KEY_LOCALE = "app_locale"

private fun prefs(context: Context) = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

/**
 * The language chosen last, or the default set at start-up.
 */
fun getSavedLocale(context: Context): Locale =
    Locale.forLanguageTag(prefs(context).getString(KEY_LOCALE, null) ?: Locale.getDefault().toLanguageTag())

fun saveLocale(context: Context, language: String) {
    // apply writes in the background, but the in-memory value changes at once. The recreate in
    // BaseActivity.setLanguage therefore already reads the new code.
    prefs(context).edit().putString(KEY_LOCALE, language).apply()
}

/**
 * A context whose resources use the saved language, for a screen's attachBaseContext.
 */
fun localizedContext(context: Context): Context {
    // Works on a copy, so the base context's own configuration is untouched.
    val config = Configuration(context.resources.configuration)
    config.setLocale(getSavedLocale(context))
    return context.createConfigurationContext(config)
}

/**
 * Keeps the application's own resources in the saved language: from attachBaseContext on, and
 * again whenever the system configuration may have reset them.
 */
class LocalizationApplicationDelegate {

    // Only a first start stores the default; a language chosen later is kept.
    fun setDefaultLanguage(context: Context, locale: Locale) {
        // The check is for the key, not its value, so any stored tag, even an empty one, counts as
        // already chosen.
        if (!prefs(context).contains(KEY_LOCALE)) {
            saveLocale(context, locale.toLanguageTag())
        }
    }

    fun attachBaseContext(context: Context): Context {
        updateResources(context)
        return context
    }

    fun onConfigurationChanged(context: Context) {
        updateResources(context)
    }

    fun getApplicationContext(context: Context): Context {
        updateResources(context)
        return context
    }

    private fun updateResources(context: Context) {
        val locale = getSavedLocale(context)
        val resources = context.resources
        // Only a different locale triggers an update, for example a saved "bn" on a device running
        // in English.
        if (resources.configuration.locale != locale) {
            val config = Configuration(resources.configuration)
            config.setLocale(locale)
            // Changes these Resources in place, which is why attachBaseContext and
            // getApplicationContext return the same context they were given.
            resources.updateConfiguration(config, resources.displayMetrics)
        }
    }
}
