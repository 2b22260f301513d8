/*
 * Shows one expert's profile and the queries raised to that expert, and lets the user start a
 * QuickBlox video call with them. onCreate parses the expert from JSON in the launching intent and
 * fills the header. onResume reloads the query list through ApiHandeler each time the screen comes
 * back, and sets isVideoCall from whether that list has any entries. The menu action reads that
 * flag and checks the chat login, then startCall builds a WebRTC session, stores it in
 * WebRtcSessionManager and opens CallActivity. The extras qexp_id and quick_blox_id are read
 * through intent.extras!! in several places, so a launch without extras throws.
 */
package com.app.farmneed.activity

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.app.farmneed.ApiEndPoint
import com.app.farmneed.ApiHandeler
import com.app.farmneed.AppConstants
import com.app.farmneed.R
import com.app.farmneed.activity.videocall.CallActivity
import com.app.farmneed.adapters.QueryAdapter
import com.app.farmneed.datatypes.CommonRequest
import com.app.farmneed.datatypes.ExpertListDataType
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
import com.quickblox.videochat.webrtc.QBRTCSession
import com.quickblox.videochat.webrtc.QBRTCTypes
import kotlinx.android.synthetic.main.activity_query.*
import java.util.LinkedList

class QueryListActivity : BaseActivity() {
    /**
     * Set once in onCreate from the "datarype" extra and handed to QueryAdapter along with the
     * list.
     */
    private var expert: ExpertListDataType? = null
    /**
     * True only after the latest list load succeeded with at least one query. It starts false, so
     * the video action is refused until onResume's request has returned.
     */
    var isVideoCall: Boolean = false
    lateinit var queryAdapter: QueryAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_query)
        toolbar3.setNavigationIcon(R.drawable.ic_back_white)
        toolbar3.title = ""
        setSupportActionBar(toolbar3);
        toolbar3.setNavigationOnClickListener { onBackPressed() }
        val gson = Gson()
        // If the "datarype" string is missing, fromJson gives null and setExpertData then throws
        // on expert!!.
        expert = gson.fromJson(intent.extras!!.getString("datarype"), ExpertListDataType::class.java)
        setExpertData(expert)

        // Forwards the same qexp_id, so a new query is raised against the expert whose list is on
        // screen.
        floatingActionButton.setOnClickListener {
            startActivity(
                Intent(
                    this,
                    QueryPostActivity::class.java
                ).putExtra("qexp_id", intent.extras!!.getString("qexp_id").toString())
            )
        }
    }

    private fun setExpertData(expert: ExpertListDataType?) {
        text.setText(expert!!.user_name)
        textView45.setText(expert.exp_institution)
        textView46.setText(expert.exp_expertise)
        textView48.setText(getString(R.string.available_now))
        textView47.setText(expert.exp_lang)
        // A blank or whitespace-only image name counts as no image. In that case the first letter
        // of the name is shown instead, for example "ravi" shows "R".
        if (expert.user_image != null && expert.user_image.trim().isNotEmpty()) {
            imageView11.visibility = View.VISIBLE
            textname.visibility = View.INVISIBLE
            Glide.with(this)
                .load(ApiEndPoint.ENDPOINT_EXPERTIMAGE + expert.user_image)
                .placeholder(R.drawable.ic_user)
                .transform(CircleCrop()).into(imageView11)
        } else {
            imageView11.visibility = View.INVISIBLE
            textname.visibility = View.VISIBLE
            textname.setText(expert.user_name.take(1).toUpperCase())
        }
    }

    private fun startCall(isVideo: Boolean) {
        val opponentsIds: java.util.ArrayList<Int> = StringifyArrayList<Int>()
        // quick_blox_id must be present and non-empty, otherwise a toast is shown and no call
        // starts. A value such as "12345" becomes opponent 12345, while a non-numeric value makes
        // toInt throw.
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
        // This fixed id is added to every call; without quick_blox_id no call starts.
        opponentsIds.add(127126337)
        val conferenceType =
            if (isVideo) QBRTCTypes.QBConferenceType.QB_CONFERENCE_TYPE_VIDEO else QBRTCTypes.QBConferenceType.QB_CONFERENCE_TYPE_AUDIO;

        // The session is stored in WebRtcSessionManager before startCall so that CallActivity,
        // opened at the end, works on this same session.
        val newQbRtcSession: QBRTCSession =
            QBRTCClient.getInstance(applicationContext).createNewSessionWithOpponents(opponentsIds, conferenceType)
        WebRtcSessionManager.currentSession = newQbRtcSession
        newQbRtcSession.startCall(HashMap<String, String>())
        val newSessionID = newQbRtcSession.sessionID
        // Both lists hold only the fixed id, so join and joins come out as the same single value.
        // They are logged and sent in the push.
        val qbIdsList = ArrayList<String>()
        val qbNamesList = ArrayList<String>()
        qbIdsList.add("127126337")
        qbNamesList.add("127126337")
        val join = android.text.TextUtils.join(",", qbIdsList)
        val joins = android.text.TextUtils.join(",", qbNamesList)
        Log.d("TAG", "New Session with ID: $newSessionID\n Users in Call: \n$join\n$joins")

        // The push goes to every id in opponentsIds and carries the session id so receivers can
        // join that session. CallActivity is then opened as an outgoing call (false).
        sendPushMessage(opponentsIds, "jordan", newSessionID, join, joins, isVideo)
        CallActivity.start(this, false)
    }

    /**
     * When chat is not logged in, this only starts the login and returns false. Nothing retries
     * the call afterwards, so the user must tap the action again once login finishes.
     */
    private fun checkIsLoggedInChat(): Boolean {
        if (!QBChatService.getInstance().isLoggedIn) {
            startLoginService()
            shortToast(R.string.login_chat_retry)
            return false
        }
        return true
    }

    /**
     * With no saved QuickBlox user nothing is started, so checkIsLoggedInChat keeps returning
     * false.
     */
    private fun startLoginService() {
        if (SharedPrefsHelper.hasQbUser()) {
            val qbUser = SharedPrefsHelper.getQbUser()
            LoginService.start(this, qbUser)
        }
    }

    /**
     * Walks every running service and returns true as soon as one has CallService's class name.
     */
    private fun isCallServiceRunning(callServiceClass: Class<*>): Boolean {
        val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
            if (CallService::class.java.name == service.service.className) {
                return true
            }
        }
        return false
    }

    override fun onResume() {
        super.onResume()
        // If a call is still running when the screen returns, CallActivity is reopened with the
        // saved incoming flag. The list is reloaded in either case.
        val isIncomingCall = SharedPrefsHelper.get(AppConstants.EXTRA_IS_INCOMING_CALL, false)
        if (isCallServiceRunning(CallService::class.java)) {
            Log.d("TAG", "CallService is running now")
            CallActivity.start(this, isIncomingCall)
        }
        showLoading()
        val handeler = ApiHandeler()
        val request = CommonRequest()
        request.qexp_id = intent.extras!!.getString("qexp_id").toString()
        request.baseUrl = ApiEndPoint.ENDPOINT_QUERYLIST
        handeler.getCommonData(request)
        handeler.onComplete {
            // The layout manager, adapter and listener are rebuilt on each load, so coming back
            // from posting or replying shows fresh server data.
            expertlist.layoutManager = LinearLayoutManager(this)
            if (it.status) {
                if (it.data?.queryexpert != null) {
                    if (it.data!!.queryexpert!!.size > 0) {
                        isVideoCall = true
                    } else {
                        isVideoCall = false
                    }
                } else {
                    isVideoCall = false

                }
                // An absent list shows as an empty one.
                queryAdapter = QueryAdapter(it.data?.queryexpert ?: LinkedList(), expert)
                expertlist.adapter = queryAdapter
                queryAdapter.setListener(object : QueryAdapter.QueryAdapterListener {
                    override fun onItemClick(position: Int) {
                        // The clicked query is sent to the reply screen as JSON, together with
                        // quick_blox_id and the adapter's expert image.
                        startActivity(
                            Intent(this@QueryListActivity, QueryReplyActivity::class.java)
                                .putExtra("qry_data",Gson().toJson(queryAdapter.getItemData().get(position)))
                                .putExtra("quick_blox_id",intent.extras!!.getString("quick_blox_id"))
                                .putExtra("expert_image", queryAdapter.getexpertImage())
                        )
                    }
                })
            } else {
                // A failed response also clears the flag, so the call action stays blocked until a
                // successful load with queries.
                isVideoCall = false
            }
            hideLoading()
        }
        // On error the flag is reset and the spinner from showLoading is hidden, so the screen
        // does not stay stuck loading.
        handeler.onError {
            isVideoCall = false
            hideLoading()
        }

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.video_call, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // This item, with the id stop_screen_share, starts a video call. Its branch always
            // returns true, so the click counts as handled even when the call is refused.
            R.id.stop_screen_share -> {
                if (isVideoCall) {
                    if (checkIsLoggedInChat()) {
                        startCall(true)
                    }
                } else {
                    longToast("Please raise Query to make video call with Expert.Thank you!!")
                }
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }

    }
}
