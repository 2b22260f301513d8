/*
 * Runs phone-number login. Firebase sends and checks an SMS code. The verified number, location
 * extras and device token are then posted to the app's login endpoint. The returned access token
 * is stored as the single local user row, and the profile's language decides whether the dashboard
 * opens. The button switches between Login and Verify by comparing its label. onCodeSent supplies
 * the verificationId and resendingToken that the verify and resend paths need. A QuickBlox branch
 * (sign up, or sign in when the login is taken, then update) ends in the same login request. Each
 * successful login path reaches userDetail, which saves the flag that onCreate checks.
 */
package com.app.farmneed.activity

import android.app.ActivityManager
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast
import com.androidnetworking.error.ANError
import com.app.farmneed.ApiEndPoint
import com.app.farmneed.ApiHandeler
import com.app.farmneed.FARMNEED
import com.app.farmneed.R
import com.app.farmneed.datatypes.CommonRequest
import com.app.farmneed.datatypes.CommonResponse
import com.app.farmneed.datatypes.EmpModelClass
import com.app.farmneed.quickutil.SharedPrefsHelper
import com.app.farmneed.quickutil.isFoolNameValid
import com.app.farmneed.quickutil.isLoginValid
import com.app.farmneed.quickutil.longToast
import com.app.farmneed.quickutil.signInUser
import com.app.farmneed.quickutil.signUp
import com.app.farmneed.services.LoginService
import com.google.firebase.FirebaseException
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthOptions
import com.google.firebase.auth.PhoneAuthProvider
import com.google.firebase.auth.PhoneAuthProvider.ForceResendingToken
import com.google.gson.Gson
import com.hbb20.CountryCodePicker
import com.quickblox.core.QBEntityCallback
import com.quickblox.core.exception.QBResponseException
import com.quickblox.users.QBUsers
import com.quickblox.users.model.QBUser
import kotlinx.android.synthetic.main.activity_login.*
import java.util.concurrent.TimeUnit


/**
 * The HTTP status that signUpNewUser treats as an existing account, answering it by signing in
 * instead of failing.
 */
const val ERROR_LOGIN_ALREADY_TAKEN_HTTP_STATUS = 422


class LoginActivity : BaseActivity(), CountryCodePicker.OnCountryChangeListener {
    /**
     * Digits without the plus sign. It stays 91 until the picker reports another country, and + is
     * prefixed whenever numbers and requests are built.
     */
    private var countryCode: String? = "91"
    private var countryName: String? = null
    /**
     * Set by loginToChat to the chat user handed to the login service.
     */
    private var user: QBUser? = null
    /**
     * Both lateinit values are set only in onCodeSent. Reading them before the first code is sent
     * throws UninitializedPropertyAccessException, so verify and resend depend on that callback
     * having run.
     */
    private lateinit var verificationId: String
    private lateinit var resendingToken: ForceResendingToken
    /**
     * The language the screen was opened with. userDetail compares it with the server-side
     * language to choose between opening the dashboard and switching language.
     */
    var languageStr = "en"
    private var ccp: CountryCodePicker? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        // userDetail saves "1" through saveUserLanguage after a completed login, so a later launch
        // with that value goes straight to the dashboard and clears the task.
        Log.d("getCurrentLanguage","=getUserLanguage=="+FARMNEED.getInstance().getUserLanguage())
        if(FARMNEED.getInstance().getUserLanguage()=="1")
        {

            val intent = Intent(this@LoginActivity, DashboardActivity::class.java)
            startActivity(intent)
            finishAffinity()
        }

        // Falls back to en when the current language is null or empty.
        if (getCurrentLanguage().language != null && getCurrentLanguage().language.length > 0) {
            languageStr = getCurrentLanguage().language
        } else {
            languageStr = "en"

        }
        Log.d("getCurrentLanguage", "==" + languageStr)


        layoutmain.setOnClickListener {
            hideKeyboard()
        }

        ccp = findViewById(R.id.country_code_picker)
        // The activity itself listens, so onCountrySelected keeps countryCode current.
        ccp!!.setOnCountryChangeListener(this)






        button3.setOnClickListener {
            // The button's label is the state: Login sends a code and Verify checks it. onCodeSent
            // switches the label.
            if (button3.text.toString() == getString(R.string.login)) {
                // Needs more than five non-blank characters. The number sent is + followed by the
                // country code and the typed digits, for example +91 and then the digits.
                if (editTextPhone.getText() != null && editTextPhone.getText().trim().length > 5) {
                    showLoading()
                    sendVerificationCode("+" + countryCode + editTextPhone.getText())

                } else {
                    editTextPhone.setError("Invalid phone number")

                }
            }

            else if (button3.text.toString() == getString(R.string.Verify))


            {

                // Trimmed so that spaces around the typed code do not cause a mismatch.
                verifyPhoneNumberWithCode("${otp.getText()}".trim())

            }
        }




        resend.setOnClickListener {

            // Reuses the token from onCodeSent. The number is rebuilt from the current field and
            // country code.
            resendVerificationCode("+" + countryCode + editTextPhone.getText())

        }

    }

    /**
     * Called by the picker whenever the selected country changes.
     */
    override fun onCountrySelected() {
        countryCode = ccp!!.getSelectedCountryCode()
        countryName = ccp!!.getSelectedCountryName()


    }

    /**
     * Starts Firebase phone verification with a 60-second timeout; the outcomes arrive in
     * mCallBack, bound to this activity.
     */
    private fun sendVerificationCode(number: String) {
        Log.d("sendVerificationCode","=="+number)
        val options: PhoneAuthOptions = PhoneAuthOptions.newBuilder(FARMNEED.getInstance().mAuth!!)
                .setPhoneNumber(number)
                .setTimeout(60L, TimeUnit.SECONDS)
                .setActivity(this)
                .setCallbacks(mCallBack)
                .build()
        PhoneAuthProvider.verifyPhoneNumber(options)

    }


    private val mCallBack: PhoneAuthProvider.OnVerificationStateChangedCallbacks = object : PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
        // Moves the screen to its verify state, locks the phone field and keeps the ids needed to
        // build the credential and to resend.
        override fun onCodeSent(s: String, forceResendingToken: ForceResendingToken) {
            super.onCodeSent(s, forceResendingToken)
            hideLoading()
            button3.setText(getString(R.string.Verify))
            editTextPhone.setEnabled(false)
            otptext.setVisibility(View.VISIBLE)
            resend.setVisibility(View.VISIBLE)
            otp.setVisibility(View.VISIBLE)

            verificationId = s
            resendingToken = forceResendingToken

        }

        // Fires when Firebase confirms the number without typing. If it carries the SMS code, the
        // code is shown and goes through the same verify path as a typed one. That path reads
        // verificationId, so it relies on onCodeSent having run first.
        override fun onVerificationCompleted(phoneAuthCredential: PhoneAuthCredential) {
            val code = phoneAuthCredential.smsCode
            Log.d("LoginDebug", "=3==onVerificationCompleted")
            if (code != null) {
                editTextPhone.setEnabled(false)
                otptext.setVisibility(View.VISIBLE)
                otp.setVisibility(View.VISIBLE)
                resend.setVisibility(View.VISIBLE)
                otp!!.setText(code)
                verifyPhoneNumberWithCode(code)

            }
        }

        // Ends the loading state and shows Firebase's message; the screen stays on its current
        // step.
        override fun onVerificationFailed(e: FirebaseException) {
            hideLoading()
            Log.d("LoginDebug", "=3==" + Gson().toJson(e))

            Toast.makeText(this@LoginActivity, e.message, Toast.LENGTH_LONG).show()

        }
    }

    /**
     * Same request as sendVerificationCode plus the saved resend token, so the precondition on
     * resendingToken applies here.
     */
    private fun resendVerificationCode(number: String) {
        Log.d("sendVerificationCode","=="+number)
        val options = PhoneAuthOptions.newBuilder(FARMNEED.getInstance().mAuth!!)
                .setPhoneNumber(number)
                .setTimeout(60L, TimeUnit.SECONDS)
                .setActivity(this)
                .setCallbacks(mCallBack)
                .setForceResendingToken(resendingToken)

                .build()
        PhoneAuthProvider.verifyPhoneNumber(options)


    }

    private fun verifyPhoneNumberWithCode(code: String) {

        // Pairs the id from onCodeSent with the code to form the credential.
        val credential = PhoneAuthProvider.getCredential(verificationId, code)
        signInWithPhoneAuthCredential(credential)
    }

    private fun signInWithPhoneAuthCredential(credential: PhoneAuthCredential) {

        Log.d("LoginDebug", "=7==code")
        // Completion is delivered on this activity. On success the app login runs through the
        // no-argument logintofarmneed, without a QuickBlox id.
        FARMNEED.getInstance().mAuth!!.signInWithCredential(credential)
                .addOnCompleteListener(this) { task ->
                    if (task.isSuccessful) {
                        Log.d("TAG", "signInWithCredential:success")
                        logintofarmneed()


                    } else {
                        Log.w("TAG", "signInWithCredential:failure", task.exception)
                        // Only a wrong code is reported in the UI; other failures are only logged.
                        if (task.exception is FirebaseAuthInvalidCredentialsException) {
                            editTextPhone.setError("Invalid code.")
                            editTextPhone.setEnabled(true)
                        }
                    }
                }


    }

    /**
     * Uses the phone text as both login and full name, with a fixed password. When the field is
     * empty it uses the Firebase user's uid instead, which needs a signed-in Firebase user.
     */
    private fun createUserWithEnteredData(): QBUser {
        val qbUser = QBUser()
        val userLogin = editTextPhone.getText().toString()
        val userFullName = editTextPhone.getText().toString()
        if (userLogin.length > 0) {
            qbUser.setLogin(userLogin)
            qbUser.setFullName(userFullName)
            qbUser.setPassword("quickblox")

        } else {
            qbUser.setLogin(FARMNEED.getInstance().mAuth!!.currentUser!!.uid)
            qbUser.setFullName(FARMNEED.getInstance().mAuth!!.currentUser!!.uid)
            qbUser.setPassword("quickblox")

        }
        return qbUser
    }

    private fun signUpNewUser(newUser: QBUser) {
        showLoading()
        signUp(newUser, object : QBEntityCallback<QBUser> {
            // Saves the new chat user, then continues into loginToChat, which leads to the app
            // login.
            override fun onSuccess(result: QBUser, params: Bundle) {
                SharedPrefsHelper.saveQbUser(newUser)
                loginToChat(result)
            }

            override fun onError(e: QBResponseException) {
                // 422: the login is already taken, so sign in instead
                if (e.httpStatusCode == ERROR_LOGIN_ALREADY_TAKEN_HTTP_STATUS) {
                    signInCreatedUser(newUser)
                } else {
                    hideLoading()

                    longToast(R.string.sign_up_error)
                }
            }
        })
    }

    /**
     * Both validators check the phone field, the only text input these helpers receive here.
     */
    private fun isEnteredUserNameValid(): Boolean {
        return isLoginValid(this,editTextPhone)
    }

    private fun isEnteredFullNameValid(): Boolean {
        return isFoolNameValid(this,editTextPhone)
    }

    fun loginToChat(qbUser: QBUser) {
        // Sets the password on the object again before it is kept and handed to the login service.
        qbUser.password = "quickblox"
        user = qbUser
        startLoginService(qbUser)
    }

    fun signInCreatedUser(user: QBUser) {
        // On success the user is saved and then updated on the chat server, and that update's
        // success posts the app login.
        signInUser(user, object : QBEntityCallback<QBUser> {
            override fun onSuccess(result: QBUser, params: Bundle) {
                SharedPrefsHelper.saveQbUser(user)
                updateUserOnServer(user)
            }

            override fun onError(responseException: QBResponseException) {
                hideLoading()

                longToast(R.string.sign_in_error)
            }
        })
    }

    private fun startLoginService(qbUser: QBUser) {

        val tempIntent = Intent(this, LoginService::class.java)
        // Results sent through this PendingIntent come back to this activity's onActivityResult
        // with request code 1002.
        val pendingIntent = createPendingResult(1002, tempIntent, 0)
        Log.d("startLoginService", "==qbUser==" + qbUser.id)
        // The app login is posted first. The service is started only when no instance of
        // LoginService is already running.
        logintofarmneed(qbUser)

        if (!isMyServiceRunning(LoginService::class.java)) {
            LoginService.start(this, qbUser, pendingIntent)
        }
    }

    /**
     * Posts the app login with the chat user's id. Unlike the no-argument overload, it needs the
     * laty, longy and address extras all present: each is read with !!, and a missing one throws
     * before the thread starts.
     */
    private fun logintofarmneed(qbUser: QBUser) {
        hideLoading()
        val commonRequest = CommonRequest()
        commonRequest.baseUrl = ApiEndPoint.ENDPOINT_LOGIN
        commonRequest.country_code = "+" + countryCode!!
        commonRequest.mobile_no = editTextPhone.getText().toString()
        commonRequest.lat = getIntent()!!.getExtras()!!.getString("laty")!!
        commonRequest.long = getIntent()!!.getExtras()!!.getString("longy")!!
        commonRequest.loct_name = getIntent()!!.getExtras()!!.getString("address")!!

        commonRequest.uuid = "${FARMNEED.getInstance().getToken()}"

        commonRequest.deviceName = "Android"
        commonRequest.deviceType = "1"
        commonRequest.quick_blox_id = "${qbUser.getId()}"
        Log.d("LoginDebug", "=commonRequest==" + Gson().toJson(commonRequest))
        // The request and its callbacks are set up on a new thread. An exception raised there is
        // only printed; loading was already hidden at the top of this method.
        Thread {
            try {
                val handeler = ApiHandeler()
                handeler.getLoginData(commonRequest)
                handeler.onComplete { commonResponse: CommonResponse ->
                    Log.d("getLoginData", "==login response received")

                    // The stored row always uses userId 1 and the response's access token; the
                    // other profile fields start empty.
                    val emc = EmpModelClass().also { emc->
                        emc.userId = 1
                    emc.userName = commonRequest.country_code + " " + commonRequest.mobile_no
                        emc.userlang = languageStr
                    emc.userEmail = "user@mail.example"
                    emc.accesstoken = commonResponse.access_token
                    emc.userImage = ""
                    emc.stp_crop = ""
                    emc.stp_service = ""
                    emc.loc_id = ""
                    emc.forecast_id = ""
                    emc.loc_name = ""
                    emc.plt_id = ""
                    emc.plt_loctn_id = ""
                    emc.plt_service_type = ""
                    FARMNEED.getInstance().dbHelper.addEmployee(emc)

                    // Runs only after the row is added, because userDetail reads the first stored
                    // user.
                    userDetail()

                }





}




                handeler.onError { anError ->



                }
            } catch (e: Exception) {
                e.printStackTrace()




            }
        }.start()
    }

    fun updateUserOnServer(user: QBUser) {
        user.password = null
        QBUsers.updateUser(user).performAsync(object : QBEntityCallback<QBUser?> {
            override fun onSuccess(updUser: QBUser?, params: Bundle?) {
                hideLoading()
                val commonRequest = CommonRequest()
                commonRequest.baseUrl = ApiEndPoint.ENDPOINT_LOGIN
                commonRequest.country_code = "+" + countryCode!!
                commonRequest.mobile_no = editTextPhone.getText().toString()
                commonRequest.lat = getIntent()!!.getExtras()!!.getString("laty")!!
                commonRequest.long = getIntent()!!.getExtras()!!.getString("longy")!!
                commonRequest.loct_name = getIntent()!!.getExtras()!!.getString("address")!!
                commonRequest.uuid = "${FARMNEED.getInstance().getToken()}"

                commonRequest.deviceName = "Android"
                commonRequest.deviceType = "1"
                // Uses the id returned by the update; !! throws if the server returns no user.
                commonRequest.quick_blox_id = "${updUser!!.getId()}"
                Log.d("LoginDebug", "=commonRequest==" + Gson().toJson(commonRequest))
                // Same request and storage steps as logintofarmneed(QBUser); only the source of
                // the chat id differs.
                Thread {
                    try {
                        val handeler = ApiHandeler()
                        handeler.getLoginData(commonRequest)
                        handeler.onComplete { commonResponse: CommonResponse ->
                            Log.d("getLoginData", "==login response received")

                            val emc = EmpModelClass().also { emc->
                                emc.userId = 1
                                emc.userName = commonRequest.country_code + " " + commonRequest.mobile_no
                                emc.userlang = languageStr
                                emc.userEmail = "user@mail.example"
                                emc.accesstoken = commonResponse.access_token
                                emc.userImage = ""
                                emc.stp_crop = ""
                                emc.stp_service = ""
                                emc.loc_id = ""
                                emc.forecast_id = ""
                                emc.loc_name = ""
                                emc.plt_id = ""
                                emc.plt_loctn_id = ""
                                emc.plt_service_type = ""
                                FARMNEED.getInstance().dbHelper.addEmployee(emc)
                                userDetail()


                            }





                        }




                        handeler.onError { anError ->



                        }
                    } catch (e: Exception) {
                        e.printStackTrace()




                    }
                }.start()
            }

            override fun onError(responseException: QBResponseException?) {
                hideLoading()

                longToast(R.string.update_user_error)
            }
        })
    }


    /**
     * Compares class names against the running services. Int.MAX_VALUE puts no limit on how many
     * are listed.
     */
    private fun isMyServiceRunning(serviceClass: Class<*>): Boolean {
        val manager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
        for (service in manager.getRunningServices(Int.MAX_VALUE)) {
            if (serviceClass.name == service.service.className) {
                return true
            }
        }
        return false
    }

    /**
     * Login after Firebase verification alone. It sends a fixed quick_blox_id and, unlike the
     * overload, accepts a missing or empty address extra. laty and longy are still read with !!
     * and are required.
     */
    private fun logintofarmneed() {

        showLoading()
        val commonRequest = CommonRequest()
        commonRequest.baseUrl = ApiEndPoint.ENDPOINT_LOGIN
        commonRequest.country_code = "+" + countryCode!!
        commonRequest.mobile_no = editTextPhone.getText().toString()
        commonRequest.lat = getIntent()!!.getExtras()!!.getString("laty")!!
        commonRequest.long = getIntent()!!.getExtras()!!.getString("longy")!!

        // When there is no address, the country code decides: 91 and 880 each get a fixed location
        // name, and any other code leaves loct_name unset.
        if (getIntent() != null && getIntent()!!.getExtras() != null && getIntent()!!.getExtras()!!.getString("address") != null && getIntent()!!.getExtras()!!.getString("address")!!.length > 0) {
            commonRequest.loct_name = getIntent()!!.getExtras()!!.getString("address")!!

        } else {
            if (countryCode == "91") {
                commonRequest.loct_name = "kolkata,India"
            } else if (countryCode == "880") {
                commonRequest.loct_name = "dhaka,Bangladesh"
            }

        }

        commonRequest.uuid = "${FARMNEED.getInstance().getToken()}"

        commonRequest.deviceName = "Android"
        commonRequest.deviceType = "1"
        commonRequest.quick_blox_id = "12345678"
        Log.d("LoginDebug", "=commonRequest==" + Gson().toJson(commonRequest))
        // Loading was shown above, so it is hidden again on completion, on error and on exception.
        Thread {
            try {
                val handeler = ApiHandeler()
                handeler.getLoginData(commonRequest)
                handeler.onComplete { commonResponse: CommonResponse ->
                    Log.d("getLoginData", "==login response received")

                    val emc = EmpModelClass().also { emc->
                        emc.userId = 1
                        emc.userName = commonRequest.country_code + " " + commonRequest.mobile_no
                        emc.userlang = languageStr
                        emc.userEmail = "user@mail.example"
                        emc.accesstoken = commonResponse.access_token
                        emc.userImage = ""
                        emc.stp_crop = ""
                        emc.stp_service = ""
                        emc.loc_id = ""
                        emc.forecast_id = ""
                        emc.loc_name = ""
                        emc.plt_id = ""
                        emc.plt_loctn_id = ""
                        emc.plt_service_type = ""
                        FARMNEED.getInstance().dbHelper.addEmployee(emc)

                        hideLoading()
                        userDetail()


                    }





                }




                handeler.onError { anError ->
                    hideLoading()


                }
            } catch (e: Exception) {
                e.printStackTrace()
                hideLoading()


            }
        }.start()
    }

    /**
     * Loads the profile and turns its numeric language back into a code on the first stored user:
     * 1→en, 2→bn, 3→hi, 4→mr, and any other, empty or null value →en. For example, language "2"
     * stores bn. It then decides between the dashboard and a language switch.
     */
    fun userDetail() {


        showLoading()
        val handeler = ApiHandeler()
        val request = CommonRequest()
        request.baseUrl = ApiEndPoint.ENDPOINT_PROFILEDETAILS
        handeler.getCropData(request)
        handeler.onComplete { commonResponse: CommonResponse ->

            hideLoading()
            // A missing data or general-info object (through !!) or an empty user list lands in
            // the catch below. The catch only hides loading, so the user stays on this screen.
            try {


                // list[0] is the row written by the login callback before userDetail was called.
                val list: List<EmpModelClass> = FARMNEED.getInstance().dbHelper.viewEmployee()

                if (commonResponse.data!!.get_grower_general_info!!
                                .language != null && commonResponse.data!!.get_grower_general_info!!
                                .language.length > 0
                ) {
                    if (commonResponse.data!!.get_grower_general_info!!.language.equals("1")) {
                        FARMNEED.getInstance().dbHelper.updateLanguage("${list.get(0).userId}", "en")

                    } else {

                        if (commonResponse.data!!.get_grower_general_info!!.language.equals("2")) {
                            FARMNEED.getInstance().dbHelper.updateLanguage("${list.get(0).userId}", "bn")

                        } else {
                            if (commonResponse.data!!.get_grower_general_info!!.language.equals("3")) {
                                FARMNEED.getInstance().dbHelper.updateLanguage("${list.get(0).userId}", "hi")

                            } else {
                                if (commonResponse.data!!.get_grower_general_info!!.language.equals("4")) {
                                    FARMNEED.getInstance().dbHelper.updateLanguage("${list.get(0).userId}", "mr")

                                } else {
                                    FARMNEED.getInstance().dbHelper.updateLanguage("${list.get(0).userId}", "en")

                                }

                            }

                        }

                    }
                } else {
                    FARMNEED.getInstance().dbHelper.updateLanguage("${list.get(0).userId}", "en")

                }




                // Marks login as done; onCreate checks this value on the next launch.
                FARMNEED.getInstance().saveUserLanguage("1")
                Log.d("getCurrentLanguage","=update=="+FARMNEED.getInstance().getUserLanguage())
                hideLoading()
                // If the stored code equals languageStr, the dashboard opens and the task is
                // cleared; otherwise setLanguage is given the stored code instead.
                if (FARMNEED.getInstance().dbHelper.viewEmployee().get(0).userlang.equals(languageStr)) {
                    Log.d("getCurrentLanguage","=match=="+FARMNEED.getInstance().getUserLanguage())
                    val intent = Intent(this@LoginActivity, DashboardActivity::class.java)
                    startActivity(intent)
                finishAffinity()
                } else {
                    Log.d("getCurrentLanguage","=notmatch=="+FARMNEED.getInstance().getUserLanguage())
                    setLanguage(FARMNEED.getInstance().dbHelper.viewEmployee().get(0).userlang)
                }


            } catch (e: Exception) {


                hideLoading()


            }

        }
        // A failed profile request only hides loading. The local language and the login flag stay
        // unchanged, since both are written in onComplete.
        handeler.onError { anError: ANError ->

            hideLoading()


        }
    }

}
