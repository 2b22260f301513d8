/*
 * Provides the shared base for Robolectric tests that drive the real app screens against the
 * `ApiServer` from `stubs.server`. The companion starts one server for the JVM and points the HTTP
 * and HTTPS proxies and the trust store at it, so every request the app sends reaches that server.
 * Before each test, singletons the app keeps across tests are cleared. The helpers poll the main
 * looper, follow started activities and collect visible text. `signIn` goes through the phone
 * sign-in service and the login endpoint, then stores local user row 1. `refuseRequests` and
 * `acceptRequests` rewrite that row's token, so they need `signIn` first.
 */
package com.app.farmneed

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.farmneed.datatypes.CommonRequest
import com.app.farmneed.datatypes.CommonResponse
import com.app.farmneed.datatypes.EmpModelClass
import com.google.android.libraries.places.api.Places
import com.google.firebase.FirebaseException
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthOptions
import com.google.firebase.auth.PhoneAuthProvider
import com.quickblox.chat.QBChatService
import com.razorpay.Checkout
import com.razorpay.PaymentData
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubs.server.ApiServer
import stubs.server.User
import stubs.server.signature

/** Runs the app under Robolectric against the server stand-in, as the host does here. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    companion object {
        lateinit var server: ApiServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            // The `isInitialized` check means only the first test class starts the server. Later
            // classes reuse its ports and its state, so posts, users and orders from earlier tests
            // remain.
            if (!::server.isInitialized) server = ApiServer().start()
            // Both proxies point at loopback: plain HTTP goes to `server.port` and HTTPS to
            // `server.tlsPort`. The PKCS12 trust store from the server, opened with
            // `ApiServer.PASS`, lets the JVM accept the certificate the server presents.
            System.setProperty("http.proxyHost", "127.0.0.1")
            System.setProperty("http.proxyPort", server.port.toString())
            System.setProperty("https.proxyHost", "127.0.0.1")
            System.setProperty("https.proxyPort", server.tlsPort.toString())
            System.setProperty("javax.net.ssl.trustStore", server.trustStore.path)
            System.setProperty("javax.net.ssl.trustStorePassword", ApiServer.PASS)
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
        }
    }

    /** Each test starts as a new process of the app: no chat login, Places key or payment left from an earlier test. */
    @Before
    fun newProcess() {
        // The chat user is an instance field, so it is cleared on the `QBChatService` singleton.
        // The Places key is static, so the receiver passed to `set` is null.
        QBChatService::class.java.getDeclaredField("user").apply { isAccessible = true }.set(QBChatService.getInstance(), null)
        Places::class.java.getDeclaredField("key").apply { isAccessible = true }.set(null, null)
        Checkout.testPayment = null
    }

    /** Lets answers still on their way arrive while this test's looper is there to drop them, not the next test's. */
    @After
    fun letAnswersArrive() = Thread.sleep(500)

    /** Lets the main looper run until [done] holds (or about ten seconds pass). */
    fun idleUntil(done: () -> Boolean = { false }): Boolean {
        // Each round drains the main looper twice, then checks `done`. The sleep gives background
        // network threads time to post their answers before the next drain. With the default
        // predicate, every round runs and the result is false, which tests use as a fixed wait.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            ShadowLooper.idleMainLooper()
            if (done()) return true
            Thread.sleep(50)
        }
        // Reached only after all 200 rounds fail. Callers wrap the call in `assertTrue` or `check`
        // to turn a timeout into a failure.
        return false
    }

    /** The activity [from] started last, created and resumed; null when it started none. */
    fun next(from: Activity): Activity? {
        // `nextStartedActivity` takes the intent from the shadow's record, so a second call does
        // not return the same intent again.
        val intent = shadowOf(from).nextStartedActivity ?: return null
        // The class is loaded from the intent's component, so only explicit intents work; an
        // implicit one fails at the `!!`.
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        // `setup()` takes the new activity through create, start, post-create and resume, and
        // makes it visible.
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** The text of every shown TextView (buttons included) under [view]. */
    fun texts(view: View): List<String> = when {
        // A hidden view contributes nothing, and neither do its children. A `ViewGroup` is
        // searched depth first in child order. Any `TextView`, including buttons and edit fields,
        // gives its text unless that text is blank.
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }

    /**
     * Starting at the decor view means the toolbar and dialog-free window content are both
     * searched.
     */
    fun texts(activity: Activity) = texts(activity.window.decorView)

    /**
     * Signs [phone] (+91, at [lat]/[lng]) in as LoginActivity does: the phone sign-in service, the
     * server's user-login and the user row with its token in the local store. Returns the server's user.
     */
    fun signIn(phone: String, lat: String = "22.57", lng: String = "88.36"): User {
        // Fails at once if the application has not created its phone auth instance.
        val auth = FARMNEED.getInstance().mAuth!!
        // When verification completes, the credential signs the user in. A failed verification is
        // ignored here, so it shows up as `check` below timing out.
        PhoneAuthProvider.verifyPhoneNumber(PhoneAuthOptions.newBuilder(auth).setPhoneNumber("+91$phone")
            .setCallbacks(object : PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                override fun onVerificationCompleted(credential: PhoneAuthCredential) {
                    auth.signInWithCredential(credential)
                }

                override fun onVerificationFailed(e: FirebaseException) {}
            }).build())
        // The login request carries the country code and the number separately, matching the pair
        // `userByPhone` looks the user up with.
        val request = CommonRequest()
        request.baseUrl = ApiEndPoint.ENDPOINT_LOGIN
        request.country_code = "+91"
        request.mobile_no = phone
        request.lat = lat
        request.long = lng
        var answer: CommonResponse? = null
        val handler = ApiHandeler()
        handler.getLoginData(request)
        handler.onComplete { answer = it }
        // Both the login answer and a phone sign-in for exactly `+91` plus the number must appear
        // within the polling window. Otherwise `check` throws `IllegalStateException`.
        check(idleUntil { answer != null && auth.currentUser?.phoneNumber == "+91$phone" })
        // The local row always has `userId` 1, the id `refuseRequests` and `acceptRequests`
        // update. Only the access token comes from the server; the other fields are fixed or
        // empty.
        val emc = EmpModelClass()
        emc.userId = 1
        emc.userName = "+91 $phone"
        emc.userlang = "en"
        emc.userEmail = "user@mail.example"
        emc.accesstoken = answer!!.access_token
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
        // Server threads change the state, so it is read under its lock. The `!!` fails if the
        // server stored no user for this number.
        return synchronized(server.state) { server.state.userByPhone(phone, "+91")!! }
    }

    /** A payment of [orderId] as the payment service reports it, signed as the server checks it. */
    fun payment(orderId: String, paymentId: String) =
        PaymentData(orderId, paymentId, signature("$orderId|$paymentId", server.state.content.paymentKeySecret))

    /**
     * Read under the server lock; the `!!` fails when the server holds no token for `user`.
     */
    fun token(user: User) = synchronized(server.state) { server.state.tokenOf(user)!! }

    /** Stores a token the server does not know: it refuses every request (401) until [acceptRequests]. */
    fun refuseRequests() = FARMNEED.getInstance().dbHelper.updateToken("1", "unknown")

    /** Stores [user]'s own token again. */
    fun acceptRequests(user: User) = FARMNEED.getInstance().dbHelper.updateToken("1", token(user))

    /** Measures and lays [view] out at [w] x [h] (its size, or 480 x 1600 before it has one), binding list rows. */
    fun layOut(view: View, w: Int = view.width.takeIf { it > 0 } ?: 480, h: Int = view.height.takeIf { it > 0 } ?: 1600) {
        // EXACTLY specs force `w` by `h` whatever the layout params say. Layout keeps the view's
        // current left and top. For a `RecyclerView` this binds the rows that fit in that height.
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY))
        view.layout(view.left, view.top, view.left + w, view.top + h)
    }

    /** The texts of [list]'s rows, laid out tall enough to bind them all. */
    fun rows(list: RecyclerView): List<String> {
        // Only bound children are read, so rows that fall below 4000 px are missing from the
        // result.
        layOut(list, 1080, 4000)
        return (0 until list.childCount).flatMap { texts(list.getChildAt(it)) }
    }

    /** Taps the row [position] of [list] as the user would. */
    fun tapListRow(list: RecyclerView, position: Int) {
        // `findViewHolderForAdapterPosition` gives null for a row outside the laid-out height, and
        // the `!!` then fails the test.
        layOut(list, 1080, 1920)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }
}
