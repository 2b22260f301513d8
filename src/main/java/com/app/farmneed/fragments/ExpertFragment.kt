/*
 * Shows the experts fetched from the server in a list each time the fragment resumes, or a
 * placeholder text when there are none. onResume calls getdata, which sends a request through
 * ApiHandeler and handles the answer in its onComplete and onError callbacks. On success it builds
 * an adapter whose listener opens a new query or the query list for the tapped expert. Asking a
 * question first checks the subscription, and getsubst handles the case without one. getdata
 * relies on viewlayout, stored by onCreateView, and both callbacks close the dialog that
 * showLoading opened.
 */
package com.app.farmneed.fragments

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.farmneed.ApiEndPoint
import com.app.farmneed.ApiHandeler
import com.app.farmneed.R
import com.app.farmneed.activity.AddCropActivityStepTwo
import com.app.farmneed.activity.QueryListActivity
import com.app.farmneed.activity.QueryPostActivity
import com.app.farmneed.adapters.ExpertAdapter
import com.app.farmneed.apputils.CommonUtils
import com.app.farmneed.datatypes.CommonRequest
import com.app.farmneed.datatypes.ExpertListDataType
import com.app.farmneed.quickutil.longToast
import com.google.gson.Gson
import kotlinx.android.synthetic.main.expert_fragment.view.*
import org.json.JSONObject

/**
 * Keys under which newInstance stores its two strings and onCreate reads them back.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class ExpertFragment : Fragment() {

    private var param1: String? = null
    private var param2: String? = null
    /**
     * The dialog opened by showLoading; hideLoading cancels it before a new one replaces it.
     */
    private var mProgressDialog: ProgressDialog? = null


    /**
     * Root view stored by onCreateView so that getdata, called later from onResume, can reach the
     * list and the placeholder text.
     */
    private var viewlayout : View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // arguments is null when the fragment was built without newInstance, and both params then
        // stay null.
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view= inflater.inflate(R.layout.expert_fragment, container ,false)
       viewlayout= view
        return  view
    }

    /**
     * Opens the loading dialog, requests the expert list and fills the screen from whichever
     * callback fires, and each callback closes the dialog.
     */
    private fun getdata(viewlayout: View?) {
         showLoading()
        val handeler = ApiHandeler()
        val request = CommonRequest()
        // The generic getCropData call is pointed at the expert list by setting baseUrl.
        request.baseUrl = ApiEndPoint.ENDPOINT_EXPERTLIST

        handeler.getCropData(request)

        handeler.onComplete {
            hideLoading()
            // Throws if no view was inflated; after this !! the parameter is smart-cast, so later
            // uses in this block need no null checks.
            val rv_expert = viewlayout!!.expertlist
            // A null data, a null expert list and an empty list all show textView44 and hide the
            // list.
            if (it.data!=null) {
                if (it.data!!.expert!=null) {
                    if (it.data!!.expert!!.size > 0) {

                        viewlayout.textView44.visibility = View.GONE
                        viewlayout.expertlist.visibility = View.VISIBLE
                        val experts = it.data!!.expert!!
                        // A new layout manager and adapter replace the old ones on every load.
                        rv_expert.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
                       var adapter = ExpertAdapter(experts)
                        rv_expert.adapter = adapter


                        adapter.setListener(object : ExpertAdapter.ExpertAdapterListener {
                            override fun onItemClick(position: Int, expert: ExpertListDataType) {
                                // query_count is compared as text: only exactly "0" opens the
                                // posting screen, and any other value, null included, opens the
                                // query list.
                                if (expert.query_count == "0") {
                                    startActivity(
                                        Intent(requireActivity(), QueryPostActivity::class.java).putExtra(
                                            "qexp_id",
                                            expert.user_id
                                        )
                                    )
                                } else {
                                    // The ids are read from adapter.itemData at the tapped
                                    // position, and the whole expert goes along as Gson JSON under
                                    // "datarype".
                                    startActivity(
                                        Intent(requireActivity(), QueryListActivity::class.java).putExtra(
                                            "qexp_id",
                                            adapter.itemData[position].user_id
                                        ).putExtra("quick_blox_id",
                                            adapter.itemData[position].quick_blox_id).putExtra("datarype",Gson().toJson(expert))
                                    )
                                }

                            }

                            // Uses its own ApiHandeler, separate from the one that loaded the
                            // list.
                            override fun onAskQuestionClick(position: Int, expert: ExpertListDataType) {
                                val handeler = ApiHandeler()
                                val request = CommonRequest()
                                request.baseUrl = ApiEndPoint.ENDPOINT_CHECKsUBSCRIPTION

                                handeler.getSubscription(request)

                                // Without an active subscription the user is sent to the subscription list first
                                handeler.onComplete {
                                    // isAdded guards requireActivity, which throws once the
                                    // fragment is detached.
                                    if (!it.status) {
                                        getsubst()
                                    } else if (isAdded) {
                                        startActivity(
                                            Intent(requireActivity(), QueryPostActivity::class.java).putExtra(
                                                "qexp_id",
                                                expert.user_id
                                            )
                                        )
                                    }
                                    // The server message is toasted in both branches.
                                    longToast(it.message)
                                }

                                // A refusal shows the server's message; without an answer (code 0)
                                // or a message nothing is shown.
                                handeler.onError {
                                    // A body that is not JSON, or one with no "message" key,
                                    // yields null through runCatching, and nothing is shown.
                                    if (it.errorCode != 0) runCatching { JSONObject(it.errorBody).getString("message") }.getOrNull()?.let { msg -> longToast(msg) }
                                }

                            }

                            // Opens the query list with the same extras as onItemClick, whatever
                            // query_count holds.
                            override fun onSolutionLisyClick(position: Int, expert: ExpertListDataType) {
                                startActivity(
                                    Intent(requireActivity(), QueryListActivity::class.java).putExtra(
                                        "qexp_id",
                                        adapter.itemData[position].user_id
                                    ).putExtra("quick_blox_id",
                                        adapter.itemData[position].quick_blox_id).putExtra("datarype",Gson().toJson(expert))
                                )
                            }
                        })

                    }else{
                        // The list arrived but is empty.
                        viewlayout.textView44.visibility = View.VISIBLE
                        viewlayout.expertlist.visibility = View.GONE
                    }
                }
                else{
                    viewlayout.textView44.visibility = View.VISIBLE
                    viewlayout.expertlist.visibility = View.GONE
                }
            }
            else{
                viewlayout.textView44.visibility = View.VISIBLE
                viewlayout.expertlist.visibility = View.GONE
            }
        }

        // Any failed request shows the placeholder text instead of the list.
        handeler.onError {

            hideLoading()
            viewlayout!!.textView44.visibility = View.VISIBLE
            viewlayout.expertlist.visibility = View.GONE
        }
    }

    /**
     * Fetches the subscription list and passes the whole response to AddCropActivityStepTwo as
     * Gson JSON under "subdata"; no expert data goes along.
     */
    fun getsubst() {


        val handeler = ApiHandeler()
        val request = CommonRequest()
        request.baseUrl = ApiEndPoint.ENDPOINT_LISTSUBSCRIPTION

        handeler.addSubscription(request)

        handeler.onComplete {
            // Nothing opens once the user has left this screen.
            if (isAdded) startActivity(
                Intent(
                    activity,
                    AddCropActivityStepTwo::class.java
                ).putExtra("subdata", Gson().toJson(it))
            )
        }
    }

    /**
     * The list is fetched again on every resume, always after onCreateView has stored viewlayout.
     */
    override fun onResume() {
        super.onResume()
         getdata(viewlayout)
    }




    /**
     * Cancels the dialog only if it is showing and ignores any exception; mProgressDialog keeps
     * its reference afterwards.
     */
    fun hideLoading() {
        try {
            if (mProgressDialog != null) {
                if (mProgressDialog?.isShowing!!) {
                    mProgressDialog!!.cancel()
                }
            }
        } catch (e: Exception) {
        }


    }

    /**
     * Closing the previous dialog first keeps dialogs from stacking. If activity is null, the !!
     * throws, the catch swallows it, and no dialog is shown.
     */
    fun showLoading() {
        try {
            hideLoading()
            mProgressDialog = CommonUtils.showLoadingDialog(activity!!)
        } catch (e: Exception) {
        }


    }
    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            ExpertFragment().apply {
                // The strings go into the arguments Bundle, which the framework restores when the
                // fragment is recreated, so onCreate reads them back then.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
