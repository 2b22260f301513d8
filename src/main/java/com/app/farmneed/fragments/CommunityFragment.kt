/*
 * Shows community posts in a list and reloads it for a mode number taken from the selected tab.
 * The list request runs on apiHandeler, and its completion builds a new CommunityAdapter with
 * per-post callbacks. A second handler sends like requests. A comment tap opens CommentActivity
 * and records the post position, so that onActivityResult can update that row's comment count. A
 * share tap renders the row to a bitmap, stores it in MediaStore and sends it through a chooser. A
 * progress dialog is opened before each tab request and closed by both the completion and the
 * error callbacks.
 */
package com.app.farmneed.fragments

import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.format.DateFormat
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.app.farmneed.ApiEndPoint
import com.app.farmneed.ApiHandeler
import com.app.farmneed.R
import com.app.farmneed.adapters.CommunityAdapter
import com.app.farmneed.apputils.CommonUtils
import com.app.farmneed.datatypes.CommonRequest
import com.app.farmneed.datatypes.CommunityDataType
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.app.farmneed.activity.CommentActivity

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.Date

/**
 * Bundle keys that newInstance writes and onCreate reads back.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [CommunityFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class CommunityFragment : Fragment() {
    /**
     * Root view set in onCreateView; every callback dereferences it with !!, so they assume the
     * view has been inflated.
     */
    private var viewlayout: View? = null
    /**
     * The dialog opened by the most recent showLoading; hideLoading cancels it but leaves the
     * field set.
     */
    private var mProgressDialog: ProgressDialog? = null
    /**
     * Carries the community list requests; its onComplete and onError callbacks drive the list and
     * the no-data text.
     */
    var apiHandeler = ApiHandeler()
    /**
     * Carries like requests only, so like replies never pass through the list callbacks.
     */
    var apiHandelerLike = ApiHandeler()

    /**
     * Assigned only when a response has a non-empty post list, so it must be set before
     * onActivityResult takes the 2002 branch; until then, access throws
     * UninitializedPropertyAccessException.
     */
    lateinit var communityAdapter: CommunityAdapter
    /**
     * Adapter position of the post whose comments were opened, read back when the comment screen
     * returns.
     */
    var commentPosition = 0
    private var param1: String? = null
    private var param2: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?

    ): View? {

        viewlayout = inflater.inflate(R.layout.fragment_community, container, false)
        showLoading()
        // Fresh handlers are created each time the view is built, so the callbacks below attach to
        // the instances that the requests use.
        apiHandeler = ApiHandeler()
        apiHandelerLike = ApiHandeler()
        // The like reply changes nothing on screen; onVoteClick has already updated the row
        // locally.
        apiHandelerLike.onComplete {

        }
        // Runs for the first load, for each tab change and for the 3001 result, and each run
        // replaces the adapter and its listener.
        apiHandeler.onComplete {
            val postList: RecyclerView = viewlayout!!.findViewById(R.id.soillist)
            // A null or empty post list shows the no-data text and hides the list; the tabs stay.
            if (it.data != null && it.data!!.postlist != null && it.data!!.postlist!!.size  > 0){
                viewlayout!!.findViewById<TabLayout>(R.id.tabLayout).visibility= View.VISIBLE
                viewlayout!!.findViewById<TextView>(R.id.nodatafound).visibility= View.GONE
                viewlayout!!.findViewById<RecyclerView>(R.id.soillist).visibility= View.VISIBLE
                postList.layoutManager = LinearLayoutManager(activity)

                // A new adapter per response, so rows from an earlier tab never mix with the new
                // list.
                communityAdapter = CommunityAdapter(it.data!!.postlist!!, requireActivity())
                postList.adapter = communityAdapter
                communityAdapter.setListener(object : CommunityAdapter.CommunityAdapterListener{
                    override fun onItemClick(position: Int, communityDataType: CommunityDataType) {
                    }

                    // Sends the post id to the like endpoint and updates the row immediately,
                    // without waiting for the server's answer.
                    override fun onVoteClick(position: Int, communityDataType: CommunityDataType) {
                        var commonRequest = CommonRequest()
                        commonRequest.post_id = communityDataType.id.toString()
                        commonRequest.baseUrl = ApiEndPoint.ENDPOINT_SETLIKE
                        apiHandelerLike.getCommonData(commonRequest)
                        communityAdapter.updatelike(position)
                    }

                    // Stores the position before starting the activity, because the result reports
                    // only a count, not which post it belongs to.
                    override fun onCommentClick(position: Int, communityDataType: CommunityDataType) {
                        commentPosition = position
                        // The post travels as Gson JSON under "data", and request code 2002
                        // identifies the launch.
                        startActivityForResult(Intent(activity, CommentActivity::class.java).putExtra("data", Gson().toJson(communityDataType)), 2002)
                    }

                    override fun onShareClick(position: Int, communityDataType: CommunityDataType, itemView: View) {
                        // Captures the row as it is currently drawn, including any text or images
                        // already loaded into it.
                        val myBitmap = screenShot(itemView)
                        // The bitmap is always non-null here, but the Uri can be null if
                        // MediaStore refuses the insert.
                        val imageUri = getImageUri(requireActivity(), myBitmap!!)
                        val intent = Intent(Intent.ACTION_SEND)
                        intent.type = "text/plain"
                        intent.putExtra(Intent.EXTRA_TEXT,
                            communityDataType.message+ "\n\nLink : https://play.google.com/store/apps/details?id=com.app.farmneed")
                        intent.putExtra(Intent.EXTRA_STREAM, imageUri)
                        // This overrides the earlier type, so the intent is sent as image/jpeg to
                        // match the attached stream. Without a stored picture it stays text/plain.
                        if (imageUri != null) intent.type = "image/jpeg"
                        // Lets the receiving app read the content Uri of the stored picture.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        // If no app can handle the chooser, the exception is swallowed and the tap
                        // does nothing.
                        try {
                            activity!!.startActivity(Intent.createChooser(intent, "Share image via:"))
                        } catch ( e: ActivityNotFoundException) {
                        }
                        Log.d("screenShot", "screenShot" + screenShot(itemView))
                    }

                })
            }else{
                viewlayout!!.findViewById<TextView>(R.id.nodatafound).visibility= View.VISIBLE
                viewlayout!!.findViewById<RecyclerView>(R.id.soillist).visibility= View.GONE
            }
            // Runs after either branch, so the dialog closes whether or not posts arrived.
            hideLoading()
        }
        // A failed request shows the same no-data state as an empty list.
        apiHandeler.onError {
            viewlayout!!.findViewById<TextView>(R.id.nodatafound).visibility= View.VISIBLE
            viewlayout!!.findViewById<RecyclerView>(R.id.soillist).visibility= View.GONE
            hideLoading()
        }
        // Tab 0 is selected before the listener is attached, so this selection sends no request;
        // the mode 1 request below covers the first tab.
        viewlayout!!.findViewById<TabLayout>(R.id.tabLayout).getTabAt(0)!!.select()
        var commonRequest = CommonRequest()
        commonRequest.mode = "1"
        commonRequest.baseUrl = ApiEndPoint.ENDPOINT_COMMINITYLIST
        apiHandeler.getCommonData(commonRequest)

        viewlayout!!.findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Modes are one-based, so the tab at position 2 sends mode "3".
                val i = tab.position +1

                Log.d("onTabSelected", "==" + i)
                showLoading()
                var commonRequest = CommonRequest()
                commonRequest.mode = "" + i
                commonRequest.baseUrl = ApiEndPoint.ENDPOINT_COMMINITYLIST
                apiHandeler.getCommonData(commonRequest)
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }
        })

        return viewlayout!!
    }
    /**
     * Branches on resultCode rather than requestCode.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.d("onActivityResult", "=333=" + requestCode)
        Log.d("onActivityResult", "=3333=" + resultCode)

        when (resultCode) {
            2002 -> {
                // For 2002, "Count" must be a non-empty string; toInt throws NumberFormatException
                // if it is not numeric.
                if (data!= null && data.extras != null && data.extras!!.getString("Count")!= null && data.extras!!.getString("Count")!!.length  > 0) {
                    Log.d("onActivityResult", "=33=" + data.extras!!.getString("Count")!!)
                    // Writes the returned count into the row that commentPosition remembered when
                    // CommentActivity was launched.
                    communityAdapter.updateComment(commentPosition, data.extras!!.getString("Count")!!.toInt())
                }
            }
            // For 3001, reloads mode 1 without opening the dialog, and the completion's
            // hideLoading then finds nothing showing.
            3001 -> {
                var commonRequest = CommonRequest()
                commonRequest.mode = "1"
                commonRequest.baseUrl = ApiEndPoint.ENDPOINT_COMMINITYLIST
                apiHandeler.getCommonData(commonRequest)
            }
        }
    }
    fun hideLoading() {
        if (mProgressDialog != null) {
            if (mProgressDialog!!.isShowing) {
                mProgressDialog!!.cancel()
            }
        }
    }

    fun showLoading() {
        // Cancels any previous dialog first, so only the newest one stays referenced.
        hideLoading()
        mProgressDialog = CommonUtils.showLoadingDialog(requireActivity())
    }
    /**
     * Draws the view at its current laid-out size; a zero width or height makes createBitmap throw
     * IllegalArgumentException.
     */
    fun screenShot(view: View): Bitmap? {
        val bitmap = Bitmap.createBitmap(
            view.getWidth(),
            view.getHeight(),
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        view.draw(canvas)
        return bitmap
    }


    /**
     * Each call adds a new image to the shared MediaStore images collection. Null when the store
     * refuses it.
     */
    fun getImageUri(inContext: Context, inImage: Bitmap): Uri? {
        val bytes = ByteArrayOutputStream()
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
        val path: String? = MediaStore.Images.Media.insertImage(
            inContext.getContentResolver(),
            inImage,
            "Title", null
        )
        return path?.let { Uri.parse(it) }
    }
    private fun takeScreenshot(userimage: View) {
        val now = Date()
        DateFormat.format("yyyy-MM-dd_hh:mm:ss", now)

        try {
            // image path on external storage, named after the current date
            val mPath: String = Environment.getExternalStorageDirectory()
                .toString() + "/" + now + ".jpg"

            // create bitmap screen capture
            val v1: View = userimage
            v1.isDrawingCacheEnabled = true
            val bitmap = Bitmap.createBitmap(v1.getDrawingCache())
            v1.isDrawingCacheEnabled = false
            val imageFile = File(mPath)
            val outputStream = FileOutputStream(imageFile)
            val quality = 100
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream)
            outputStream.flush()
            outputStream.close()
            openScreenshot(imageFile)
        } catch (e: Throwable) {
            // file handling may fail
            e.printStackTrace()
        }
    }
    private fun openScreenshot(imageFile: File) {
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        val uri = Uri.fromFile(imageFile)
        intent.setDataAndType(uri, "image/*")
        startActivity(intent)
    }
    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment CommunityFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            CommunityFragment().apply {
                // Stores both strings as arguments, so they survive recreation and are read in
                // onCreate.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
