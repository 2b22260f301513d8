/*
 * Shows one support ticket's conversation and lets the user reply with text or a cropped image,
 * close the ticket, or start a QuickBlox video call with the ticket's contact. onCreate decodes
 * the ticket from the intent's "qry_data" JSON, fills the header, then requests the reply list.
 * Work is split across four ApiHandeler fields: apiHandeler loads replies, apiHandelerPost sends
 * text, apiHandelerPostImage uploads images and apiHandelerqueryEnd closes the ticket. Both
 * posting handlers end by asking apiHandeler for the list again, and its onComplete rebuilds the
 * RecyclerView. Calls need a logged-in QBChatService session, and onResume reopens CallActivity
 * while CallService is running.
 */
package com.app.farmneed.activity

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.farmneed.ApiEndPoint.ENDPOINT_EXPERTIMAGE
import com.app.farmneed.ApiEndPoint.ENDPOINT_QUERYCLOSE
import com.app.farmneed.ApiEndPoint.ENDPOINT_QUERYIMAGE
import com.app.farmneed.ApiEndPoint.ENDPOINT_QUERYREPLY
import com.app.farmneed.ApiEndPoint.ENDPOINT_QUERYUPLOAD
import com.app.farmneed.ApiHandeler
import com.app.farmneed.AppConstants
import com.app.farmneed.FARMNEED
import com.app.farmneed.R
import com.app.farmneed.activity.videocall.CallActivity
import com.app.farmneed.adapters.QueryReplyAdapter
import com.app.farmneed.apputils.RealPath
import com.app.farmneed.datatypes.CommonRequest
import com.app.farmneed.datatypes.QueryExpertDataType
import com.app.farmneed.quickutil.SharedPrefsHelper
import com.app.farmneed.quickutil.WebRtcSessionManager
import com.app.farmneed.quickutil.longToast
import com.app.farmneed.quickutil.sendPushMessage
import com.app.farmneed.quickutil.shortToast
import com.app.farmneed.services.CallService
import com.app.farmneed.services.LoginService
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.google.gson.Gson
import com.quickblox.chat.QBChatService
import com.quickblox.core.helper.StringifyArrayList
import com.quickblox.videochat.webrtc.QBRTCClient
import com.quickblox.videochat.webrtc.QBRTCTypes
import com.unversal.imagecropper.CropImage
import com.unversal.imagecropper.CropImageView
import kotlinx.android.synthetic.main.activity_query_reply.*
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

class QueryReplyActivity : BaseActivity() {

    /**
     * Loads the reply list, both on first open and after every text or image post, so its
     * onComplete runs once per refresh.
     */
    private lateinit var apiHandeler: ApiHandeler
    /**
     * Sends text replies; set up in onCreate before button2 can be tapped.
     */
    private lateinit var apiHandelerPost: ApiHandeler
    /**
     * Uploads cropped image replies built by sendImageReply.
     */
    private lateinit var apiHandelerPostImage: ApiHandeler
    /**
     * Only assigned when the ticket number is tapped on an open ticket, with a fresh handler on
     * each tap, so it must not be read before then.
     */
    private lateinit var apiHandelerqueryEnd: ApiHandeler
    /**
     * Decoded once in onCreate; most later uses dereference it with !!, so the intent must carry
     * valid "qry_data" JSON.
     */
    private var queryData: QueryExpertDataType? = null


    /**
     * File path of the latest cropped image, set in onActivityResult just before it is uploaded.
     */
    private var customer_image = ""
    /**
     * Turns the content URI returned by the cropper into a file path that the upload call takes.
     */
    private val realPath = RealPath()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_query_reply)
        apiHandelerPost = ApiHandeler()
        apiHandelerPostImage = ApiHandeler()
        toolbar3.setNavigationIcon(R.drawable.ic_back_white)
        toolbar3.title = ""
        setSupportActionBar(toolbar3)

        toolbar3.setNavigationOnClickListener {
            onBackPressed()
        }
        val gson = Gson()
        // intent.extras!! throws if the activity was started without extras; the JSON is mapped
        // onto QueryExpertDataType field by field.
        queryData = gson.fromJson(
            intent.extras!!.getString("qry_data").toString(),
            QueryExpertDataType::class.java
        )

        textView44.text = "Tkt. #" + queryData?.ticket_no
        // qry_time must be in the "yyyy-MM-dd HH:mm:ss" form that gettime parses, otherwise
        // onCreate throws here.
        textView87.text = gettime(queryData?.qry_time)


        // "open" and "new" both count as open: the open icon shows and constraintLayout stays
        // visible. Any other status, including a null ticket, shows the closed icon and hides that
        // layout.
        if (queryData?.qry_status == "open") {
            textView44.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_open, 0)
            constraintLayout.visibility = View.VISIBLE
        } else if (queryData?.qry_status == "new") {
            textView44.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_open, 0)
            constraintLayout.visibility = View.VISIBLE
        } else {
            textView44.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_closed, 0)
            constraintLayout.visibility = View.GONE
        }

        // Starts a video call only when chat is already logged in; otherwise checkIsLoggedInChat
        // starts the login and the user has to tap again.
        imageView27.setOnClickListener {
            if (checkIsLoggedInChat()) {
                startCall(true)
            }
        }


        // Tapping the ticket number closes an open ticket and goes back. If the close call fails,
        // the ticket stays open and the screen stays.
        textView44.setOnClickListener {
            if (queryData?.qry_status == "open" || queryData?.qry_status == "new") {
                showLoading()
                // A new handler per tap, so callbacks registered on an earlier tap's handler are
                // not reused.
                apiHandelerqueryEnd = ApiHandeler()
                var request = CommonRequest()
                request.baseUrl = ENDPOINT_QUERYCLOSE
                request.qry_id = queryData?.qry_id.toString()
                apiHandelerqueryEnd.addSubscription(request)


                apiHandelerqueryEnd.onComplete {
                    longToast("This ticket is closed. Issue new ticket if you still have problem.")
                    hideLoading()
                    onBackPressed()
                }
                apiHandelerqueryEnd.onError {
                    longToast("Try After sometime.")
                    hideLoading()
                }

            } else {
                longToast("This ticket is closed. Issue new ticket if you still have problem.")
            }
        }


        // First unguarded !! on queryData; everything below assumes decoding succeeded.
        textView8.text = queryData!!.qry_body

        // Reads the first row of viewEmployee(), so at least one employee must be stored locally
        // or indexing [0] throws.
        Glide.with(this)
            .load(ENDPOINT_EXPERTIMAGE + FARMNEED.instance.dbHelper.viewEmployee()[0].userImage)
            .placeholder(R.drawable.ic_user)
            .error(R.drawable.ic_user)
            .transform(CircleCrop())
            .into(imageView7)


        // img_status "0" shows the attached query image and "1" hides it; any other value leaves
        // the view as the layout defines it.
        if (queryData!!.img_status.equals("0")) {
            image.visibility = View.VISIBLE
            Glide.with(this)
                .load(ENDPOINT_QUERYIMAGE + queryData!!.qry_imgs)
                .placeholder(R.drawable.ic_bg_splash)
                .into(image)
        } else if (queryData!!.img_status.equals("1")) {

            image.visibility = View.GONE
        }

        apiHandeler = ApiHandeler()

        // Text reply: mode "1" with image "0", unlike sendImageReply, which sends image "1" plus a
        // file path.
        button2.setOnClickListener {
            var request = CommonRequest()
            request.baseUrl = ENDPOINT_QUERYUPLOAD
            request.mode = "1"
            request.qry_body = editTextTextPersonName3.text.toString()
            request.qry_id = queryData!!.qry_id
            request.image = "0"
            Log.d("Kiran", "==" + Gson().toJson(request))
            apiHandelerPost.getCommonData(request)
        }

        // Either way the reply list is fetched again. The input is cleared once the reply is sent;
        // when posting fails it keeps the typed text.
        apiHandelerPost.onComplete {

            hideLoading()
            editTextTextPersonName3.setText("")

            // Both outcomes build the same reply-list request, so the list shown after a post
            // always comes from the server.
            val request = CommonRequest()
            request.qry_id = queryData!!.qry_id
            request.baseUrl = ENDPOINT_QUERYREPLY
            Log.d("Kiran", "==" + Gson().toJson(request))
            apiHandeler.getCommonData(request)

        }
        apiHandelerPost.onError {
            hideLoading()
            longToast("Try After sometime.")

            val request = CommonRequest()
            request.qry_id = queryData!!.qry_id
            request.baseUrl = ENDPOINT_QUERYREPLY
            Log.d("Kiran", "==" + Gson().toJson(request))
            apiHandeler.getCommonData(request)

        }


        // Whatever the upload outcome, the reply list is refreshed. That refresh's callbacks then
        // hide the spinner shown before sendImageReply.
        apiHandelerPostImage.onQueryUpload {
            val request = CommonRequest()
            request.qry_id = queryData!!.qry_id
            request.baseUrl = ENDPOINT_QUERYREPLY
            Log.d("Kiran", "==" + Gson().toJson(request))
            apiHandeler.getCommonData(request)
        }
        apiHandelerPostImage.onError {
            longToast("Try After sometime.")
            val request = CommonRequest()
            request.qry_id = queryData!!.qry_id
            request.baseUrl = ENDPOINT_QUERYREPLY
            Log.d("Kiran", "==" + Gson().toJson(request))
            apiHandeler.getCommonData(request)

        }

        // Spinner for the first load; apiHandeler's onComplete, onError or onQueryUpload callback
        // hides it.
        showLoading()


        val request = CommonRequest()
        request.qry_id = queryData!!.qry_id
        request.baseUrl = ENDPOINT_QUERYREPLY
        Log.d("Kiran", "==" + Gson().toJson(request))
        apiHandeler.getCommonData(request)

        // Runs for the first load and for every refresh triggered by posting, so it rebuilds the
        // layout manager and, when there are replies, the adapter each time.
        apiHandeler.onComplete {
            hideLoading()
            val recyclerView: RecyclerView = expertlist
            val mLayoutManager2: LinearLayoutManager =
                LinearLayoutManager(this).apply {
                    // reverseLayout draws position 0 at the bottom, and stackFromEnd keeps a short
                    // list pinned to the bottom edge.
                    reverseLayout = true
                    stackFromEnd = true
                }

            recyclerView.layoutManager = mLayoutManager2

            // The adapter is replaced only when status is true and queryreply is non-empty; in
            // every other case the previous adapter, if any, stays on screen.
            if (it.status) {
                if (it.data != null) {
                    if (it.data!!.queryreply != null) {
                        if (it.data!!.queryreply!!.size > 0) {

                            val replyAdapter = QueryReplyAdapter(
                                it.data!!.queryreply!!,
                                intent?.extras?.getString("expert_image")
                            )
                            recyclerView.adapter = replyAdapter

                            replyAdapter.setListener(object :
                                QueryReplyAdapter.QueryReplyAdapterListener {
                                // Any reply row click starts a video call, with the same chat
                                // login check as imageView27.
                                override fun onItemClick(position: Int) {
                                    if (checkIsLoggedInChat()) {
                                        startCall(true)
                                    }
                                }
                            })


                        }
                    }
                }
            }

            var listAdapter = recyclerView.adapter
            // itemCount minus itself is always 0; with reverseLayout, position 0 is the row drawn
            // at the bottom. It stays null only when no adapter has been set yet.
            var lastItem: Int? = listAdapter?.itemCount?.minus(listAdapter.itemCount)
            if (lastItem != null && listAdapter != null) {
                recyclerView.scrollToPosition(lastItem)
            }

        }
        apiHandeler.onError {
            hideLoading()


        }

        apiHandeler.onQueryUpload {
            hideLoading()
        }



        // Opens the cropper without a source URI; its result comes back through onActivityResult.
        imageView13.setOnClickListener {
            CropImage.activity()
                .setGuidelines(CropImageView.Guidelines.ON)
                .setActivityTitle("Crop")
                .start(this)
        }

        // Opens a new query for the same expert rather than replying on this ticket.
        floatingActionButton.setOnClickListener {
            startActivity(
                Intent(this, QueryPostActivity::class.java)
                    .putExtra("qexp_id", queryData?.qexp_id))
        }


    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request 200 carries a picked image URI that still needs cropping; request 203 is read as
        // a crop result through CropImage.getActivityResult.
        if (requestCode == 200) {
            if (resultCode == Activity.RESULT_OK) {
                val imageUri = CropImage.getPickImageResultUri(this, data)
                // For API >= 23 we need to check specifically that we have permissions to read external storage.
                if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // When permission is needed it is only requested here; cropping does not
                        // start in this call.
                        requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), 0)
                    }
                } else {
                    // no permissions required or already granted, can start crop image activity
                    startCropImageActivity(imageUri)
                }
            }
        } else if (requestCode == 203) {
            val result = CropImage.getActivityResult(data)
            // A cancelled or failed crop returns a non-OK result and nothing is uploaded.
            if (resultCode == Activity.RESULT_OK) {
                customer_image = realPath.getPath(this, result.uri).toString()

                showLoading()
                sendImageReply(customer_image)

            }
        }

    }


    /**
     * Crops to a 1:1 oval; the result comes back through onActivityResult under request 203.
     */
    private fun startCropImageActivity(imageUri: Uri) {
        CropImage.activity(imageUri)
            .setGuidelines(CropImageView.Guidelines.OFF)
            .setCropShape(CropImageView.CropShape.OVAL)
            .setMultiTouchEnabled(true)
            .setAspectRatio(1, 1)
            .start(this)
    }


    /**
     * The two field-name strings passed to the upload match QueryExpertDataType's qry_imgs and
     * qry_id properties. The outcome arrives in apiHandelerPostImage's onQueryUpload or onError.
     */
    private fun sendImageReply(customer_image: String) {
        var request = CommonRequest()
        request.baseUrl = ENDPOINT_QUERYUPLOAD
        request.qry_id = queryData!!.qry_id
        request.image = "1"
        request.mode = "1"
        request.prof_img = customer_image
        apiHandelerPostImage.uploadImageQueryImage(request, "qry_imgs", "qry_id")


    }


    /**
     * Builds a two-person opponent list (the ticket contact's id from the intent plus a fixed id),
     * creates a QuickBlox session, publishes it through WebRtcSessionManager and then opens
     * CallActivity.
     */
    fun startCall(isVideoCall: Boolean) {
        val opponentsIds = StringifyArrayList<Int>()
        // A missing or empty id only shows a toast and starts no call. A non-numeric id makes
        // toInt() throw NumberFormatException.
        if (intent.extras!!.getString("quick_blox_id") != null) {
            if (intent.extras!!.getString("quick_blox_id")!!.length > 0) {
                opponentsIds.add(intent.extras!!.getString("quick_blox_id")!!.toInt())
            } else {
                longToast("Try After sometime.")
                return
            }
        } else {
            longToast("Try After sometime.")
            return
        }
        // fixed QuickBlox user that joins every call
        opponentsIds.add(127126337)

        // The isVideoCall flag only selects the conference type; every caller in this class passes
        // true.
        val qbConferenceType = if (isVideoCall)
            QBRTCTypes.QBConferenceType.QB_CONFERENCE_TYPE_VIDEO
        else
            QBRTCTypes.QBConferenceType.QB_CONFERENCE_TYPE_AUDIO

        val newQbRtcSession =
            QBRTCClient.getInstance(applicationContext).createNewSessionWithOpponents(
                opponentsIds,
                qbConferenceType
            )

        // Stored before startCall, so CallActivity can find the session when it opens.
        WebRtcSessionManager.currentSession = newQbRtcSession
        newQbRtcSession.startCall(HashMap<String, String>())

        val sessionID = newQbRtcSession.sessionID

        // Each list holds one id, so TextUtils.join returns that id unchanged with no comma.
        var list = ArrayList<String>()
        list.add("127126337")
        var list2 = ArrayList<String>()
        list2.add("127126337")

        var opponentarray_web = TextUtils.join(",", list);
        var opponentarray_mobile = TextUtils.join(",", list2);

        Log.d(
            "TAG",
            "New Session with ID: " + sessionID + "\n Users in Call: \n" + opponentarray_web + "\n" + opponentarray_mobile
        )
        // Push notification to the same opponents, carrying the session id so the receiving side
        // can join this session.
        sendPushMessage(
            opponentsIds,
            "kiran",
            sessionID,
            opponentarray_web,
            opponentarray_mobile,
            isVideoCall
        )

        // The false here matches the incoming-call flag that onResume passes, marking this as an
        // outgoing call.
        CallActivity.start(this, false)
    }


    /**
     * Returns false and starts a login when chat is not connected, so callers start nothing and
     * the user taps again once login finishes.
     */
    fun checkIsLoggedInChat(): Boolean {
        if (!QBChatService.getInstance().isLoggedIn) {
            startLoginService()
            shortToast(R.string.login_chat_retry)
            return false
        }
        return true
    }

    private fun startLoginService() {
        // Without a saved QuickBlox user no login is attempted, and only the retry toast appears.
        if (SharedPrefsHelper.hasQbUser()) {
            LoginService.start(this, SharedPrefsHelper.getQbUser())
        }
    }

    /**
     * Scans every running service and returns true as soon as one has CallService's class name.
     */
    private fun isCallServiceRunning(serviceClass: Class<*>): Boolean {
        val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
            if (CallService::class.java.name.equals(service.service.className)) {
                return true
            }
        }
        return false
    }


    /**
     * Returning to this screen during an active call reopens CallActivity; the incoming flag is
     * read from shared prefs and defaults to false.
     */
    override fun onResume() {
        super.onResume()
        val isIncomingCall = SharedPrefsHelper.get(AppConstants.EXTRA_IS_INCOMING_CALL, false)

        if (isCallServiceRunning(CallService::class.java)) {
            Log.d("TAG", "CallService is running now")
            CallActivity.start(this, isIncomingCall)
        }
    }

    /**
     * Reformats a 24-hour server timestamp for display, with the month spelled out and a 12-hour
     * clock, so 14:07 shows as 02:07 PM. A null or unparseable input makes parse throw.
     */
    fun gettime(time: String?): String {
        var spf: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        var spfOut: SimpleDateFormat = SimpleDateFormat("dd MMMM   hh:mm a")
        val newDate: Date = spf.parse(time)

        return spfOut.format(newDate)
    }


}
