/*
 * Runs app-wide startup on the Application instance. It publishes itself as the process singleton,
 * builds two database helpers, and starts Firebase and the AndroidNetworking client with a lenient
 * Gson parser. Next it requests intro data, then checks and applies the QBSettings credentials.
 * The order matters: `instance` is set first, Firebase is initialised before `FirebaseAuth` and
 * `FirebaseMessaging` are used, and credentials are checked before being applied. Token, login and
 * language values share one private preference file named "_".
 */
package com.app.farmneed

import android.content.Context
import android.content.pm.PackageManager
import android.util.Base64
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.gsonparserfactory.GsonParserFactory
import com.app.farmneed.datatypes.CommonRequest
import com.app.farmneed.dbhelper.DatabaseHandler
import com.app.farmneed.dbhelper.DbHelper
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.GsonBuilder
import com.quickblox.auth.session.QBSettings
import java.security.MessageDigest
import java.util.Locale
import java.util.TimeZone

/** Substitute you application credentials  */
private const val APPLICATION_ID = "YOUR_APPLICATION_ID"
private const val AUTH_KEY = "YOUR_AUTH_KEY"
private const val AUTH_SECRET = "YOUR_AUTH_SECRET"
private const val ACCOUNT_KEY = "YOUR_ACCOUNT_KEY"

/**
 * This is a top-level public constant, so any code in the module can read it without going through
 * FARMNEED.
 */
const val DEFAULT_USER_PASSWORD = "quickblox"

class FARMNEED : LocalizationApplication() {
    var mAuth: FirebaseAuth? = null
    lateinit var context: Context


    companion object {
        @Synchronized
        fun getInstance(): FARMNEED {
            return instance
        }

        /**
         * The JvmName rename is needed because the property's default JVM getter, getInstance(),
         * would clash with the explicit getInstance() above. Reading `instance` before onCreate
         * has run throws UninitializedPropertyAccessException.
         */
        @get:JvmName("instanceField")
        lateinit var instance: FARMNEED
            private set
    }


    lateinit var dbHelper: DatabaseHandler
    lateinit var dbHelperQ: DbHelper

    /**
     * LocalizationApplication calls this from attachBaseContext, which runs before onCreate. It
     * therefore must not rely on anything set up in onCreate.
     */
    override fun getDefaultLanguage(): Locale {
        return Locale.forLanguageTag("en")

    }

    override fun onCreate() {
        super.onCreate()

        // This is assigned before any other startup work, so code reached from the later steps can
        // already call getInstance().
        instance = this
        context = this
        dbHelper = DatabaseHandler(context)
        dbHelperQ = DbHelper(context)

  // The default Firebase app has to exist before FirebaseAuth.getInstance() and the
  // FirebaseMessaging call in onTokenRefresh.
  FirebaseApp.initializeApp(applicationContext)

        mAuth = FirebaseAuth.getInstance()
        onTokenRefresh()
        AndroidNetworking.initialize(getApplicationContext())
        // Lenient mode lets Gson accept loosely formed JSON, such as unquoted names or
        // single-quoted strings.
        val gson = GsonBuilder()
            .setLenient()
            .create()
        AndroidNetworking.setParserFactory(GsonParserFactory(gson))

        // Builds a Base64 SHA-1 digest of each signing certificate. Any exception is caught, so
        // startup carries on.
        try {
            val info = packageManager.getPackageInfo(
                packageName,
                PackageManager.GET_SIGNATURES

            )
            for (signature in info.signatures) {
                val md = MessageDigest.getInstance("SHA")
                md.update(signature.toByteArray())
                val keyHash = String(
                    Base64.encode(
                        md.digest(),
                        Base64.DEFAULT
                    )
                )
            }
        } catch (e: Exception) {
        }

        // Requests intro data through ApiHandeler, using ApiEndPoint.ENDPOINT_INTRO as the base
        // URL. The completion and error callbacks take no action.
        val request = CommonRequest()
        val handeler = ApiHandeler()
        request.baseUrl = ApiEndPoint.ENDPOINT_INTRO
        handeler.getIntroData(request)
        handeler.onComplete {
        }
        handeler.onError {
        }
        // Running the check first means an empty credential stops startup with an AssertionError
        // before any value reaches QBSettings.
        checkCredentials()
        initCredentials()
    }

   /**
    * Returns the device's default zone id, such as "Europe/London", and also prints it to standard
    * output.
    */
   internal fun getTimezone(): String {
        // Get the current default timezone
        val defaultTimeZone =
            TimeZone.getDefault()
        val timezoneName = defaultTimeZone.id
       println("timezone $timezoneName")
       return timezoneName

    }

    private fun checkCredentials() {
        // Throws if any one of the four values is empty. The message comes from a string resource.
        if (AUTH_KEY.length == 0 || APPLICATION_ID.length == 0 || AUTH_SECRET.length == 0 || ACCOUNT_KEY.length == 0) {
            throw AssertionError(getString(R.string.error_qb_credentials_empty))
        }
    }

    private fun initCredentials() {
        QBSettings.getInstance()
            .init(applicationContext, APPLICATION_ID, AUTH_KEY, AUTH_SECRET)
        QBSettings.getInstance().accountKey = ACCOUNT_KEY
    }

    /**
     * getToken() starts retrieval asynchronously. The result here is the text form of the returned
     * Task object.
     */
    fun onTokenRefresh(): String? {
        return FirebaseMessaging.getInstance().getToken().toString()
    }

    /**
     * Reads "fcm_token" from the "_" preferences and returns "0" when no value has been stored.
     */
    fun getToken(): String? {
        val sharedPreferences =
            getSharedPreferences("_", Context.MODE_PRIVATE)
        return sharedPreferences.getString("fcm_token", "0")

    }

    fun getIsLogin(): String? {
        val sharedPreferences =
            getSharedPreferences("_", Context.MODE_PRIVATE)
        return sharedPreferences.getString("login_first", "0")

    }

    fun getUserLanguage(): String? {
        val sharedPreferences =
            getSharedPreferences("_", Context.MODE_PRIVATE)
        return sharedPreferences.getString("user_lang", "0")

    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background. A
     * following getUserLanguage() call therefore already sees the new value.
     */
    fun saveUserLanguage(langval: String){
        val sharedPreferences = getSharedPreferences("_", Context.MODE_PRIVATE)
        sharedPreferences.edit().putString("user_lang", langval).apply()
    }


}
