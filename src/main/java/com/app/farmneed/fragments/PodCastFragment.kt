/*
 * Shows audio podcasts grouped by crop, with one tab per crop, and streams the item the user taps.
 * onCreateView sends a crop-category request, and its completion builds the tabs and sends the
 * first podcast request through the shared apiHandeler. That handler's completion code fills the
 * list and wires item taps to playback. Tab changes reuse the same apiHandeler, so every podcast
 * response runs through the same list-filling code. One mediaPlayer field is shared by item taps,
 * playAudio and the lifecycle callbacks, and prevPos records which list row owns it, with -1
 * meaning none.
 */
package com.app.farmneed.fragments

import android.app.ProgressDialog
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.app.farmneed.ApiEndPoint
import com.app.farmneed.ApiHandeler
import com.app.farmneed.FARMNEED
import com.app.farmneed.R
import com.app.farmneed.adapters.PodCastAdapter
import com.app.farmneed.apputils.CommonUtils
import com.app.farmneed.datatypes.CommonRequest
import com.app.farmneed.datatypes.CommunityDataType
import com.app.farmneed.datatypes.CropListDataType
import com.app.farmneed.quickutil.longToast
import com.google.android.material.tabs.TabLayout
import java.io.IOException
import java.util.LinkedList
import kotlinx.android.synthetic.main.fragment_podcast.view.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PodCastFragment : Fragment() {
    private lateinit var viewlayout: View
    private var mProgressDialog: ProgressDialog? = null
    /**
     * Replaced by playAudio on every new track and set to null by onDestroyView.
     */
    var mediaPlayer: MediaPlayer? = null

    private lateinit var textCartItemCount: TextView

    /**
     * Crop id of the tab to preselect when the crop tabs are built; param2 is only logged.
     */
    private var param1: String = ""
    private var param2: String = "="

    /**
     * Tabs are added in the order of this list, so a tab's position is also its index here.
     */
    var cropListDataType = LinkedList<CropListDataType>()
    /**
     * Carries every podcast-list request; the onComplete registered on it further down handles
     * both the first load and each tab change.
     */
    var apiHandeler = ApiHandeler()
    /**
     * Row index of the item currently loaded in mediaPlayer, or -1 when no row has been played
     * since the list was loaded.
     */
    var prevPos = -1
    /**
     * Numeric language code sent with each podcast request.
     */
    var language = ""
    var languageType = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // getString gives null for a missing key, and toString turns that into the text
            // "null", so param1 is never null.
            param1 = it.getString("param1").toString()
            param2 = it.getString("param2").toString()
            Log.d("ARG_PARAM1", param1)
            Log.d("ARG_PARAM1", param2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        viewlayout = inflater.inflate(R.layout.fragment_podcast, container, false)
        apiHandeler = ApiHandeler()

        // Reads the language from the first row returned by viewEmployee and maps it to a code: en
        // to 1, bn to 2, hi to 3, mr to 4. Any other value leaves language at its initial value.
        languageType = FARMNEED.instance.dbHelper.viewEmployee()[0].userlang
        if (languageType.equals("en")) {
            language = "1"
        }
        if (languageType.equals("bn")) {
            language = "2"
        }
        if (languageType.equals("hi")) {
            language = "3"
        }
        if (languageType.equals("mr")) {
            language = "4"
        }


        // A separate ApiHandeler instance fetches the crop categories, so its callbacks stay apart
        // from the podcast handler's.
        ApiHandeler().apply {
            CommonRequest().apply {
                baseUrl = ApiEndPoint.ENDPOINT_PODCATEGORY
                getCommonData(this)
            }
            onComplete {
                // A null or empty crop list adds no tabs and sends no podcast request, so the
                // loading dialog from showLoading is closed here and no data is shown.
                if (it.data?.croplist.isNullOrEmpty()) {
                    hideLoading()
                    viewlayout.nodatafound.visibility = View.VISIBLE
                    viewlayout.productlistv.visibility = View.GONE
                }
                if (it.data != null) {
                    if (it.data?.croplist != null) {
                        if (it.data?.croplist!!.size > 0) {
                            cropListDataType = LinkedList()
                            cropListDataType.addAll(it.data?.croplist!!)

                            // The first podcast request always loads the crop at index 0, whatever
                            // param1 holds; its response arrives in the apiHandeler onComplete
                            // below.
                            CommonRequest().apply {
                                baseUrl = ApiEndPoint.ENDPOINT_PODCAST
                                mode = "1"
                                crop_id = cropListDataType.get(0).crp_id
                                language = this@PodCastFragment.language
                                apiHandeler.getCommonData(this)
                            }

                            // One tab per crop; preselect the tab whose crop id matches param1
                            var index = -1
                            var selectedIndex = 0
                            for (croplist in cropListDataType) {
                                viewlayout.tabLayout.addTab(
                                    viewlayout.tabLayout.newTab().setText(croplist.crp_name)
                                )
                                // index starts at -1, so the first crop gets 0. With crops A, B, C
                                // and param1 equal to B's id, selectedIndex becomes 1. If ids
                                // repeat, the last match wins.
                                index++
                                if (croplist.crp_id.equals(param1)) {
                                    selectedIndex = index
                                }
                            }
                            // The select runs only after the listener below is registered, so
                            // choosing a non-zero tab fires onTabSelected and loads that crop.
                            // When selectedIndex is 0, that tab is already selected by addTab, so
                            // select() only counts as a reselect and sends no second request.
                            // The first request has already loaded crop 0.
                            Handler().postDelayed({
                                viewlayout.tabLayout.getTabAt(selectedIndex)!!.select()
                            }, 100)

                            viewlayout.tabLayout.addOnTabSelectedListener(object :
                                TabLayout.OnTabSelectedListener {
                                override fun onTabSelected(tab: TabLayout.Tab?) {
                                    // Each tab change shows the dialog again; hideLoading in the
                                    // podcast onComplete or onError closes it.
                                    showLoading()
                                    // Stops only a playing track; a paused player is left as it is
                                    // until the next playAudio releases it.
                                    if (mediaPlayer != null) {
                                        if (mediaPlayer!!.isPlaying) {
                                            mediaPlayer!!.stop()
                                            mediaPlayer!!.reset()
                                        }
                                    }
                                    // The list is about to be replaced, so the next tap takes the
                                    // first-play branch and builds a fresh player.
                                    prevPos = -1

                                    // Usable as an index into cropListDataType because the tabs
                                    // were added in list order.
                                    val tabPosition: Int = tab!!.position
                                    CommonRequest().apply {
                                        baseUrl = ApiEndPoint.ENDPOINT_PODCAST
                                        mode = "1"
                                        crop_id = cropListDataType.get(tabPosition).crp_id
                                        language = this@PodCastFragment.language
                                        apiHandeler.getCommonData(this)
                                    }
                                }

                                override fun onTabUnselected(tab: TabLayout.Tab?) {}
                                override fun onTabReselected(tab: TabLayout.Tab?) {}
                            })


                        }
                    }
                }
            }
            // A failed category request shows the no-data view and closes the dialog from
            // showLoading.
            onError {
                hideLoading()
                viewlayout.nodatafound.visibility = View.VISIBLE
                viewlayout.productlistv.visibility = View.GONE
            }
        }


        // Created here so that onPause can call pause before any audio has played. playAudio
        // releases and replaces it on every new track.
        mediaPlayer = MediaPlayer()

        // Covers the podcast request sent after the categories arrive; it stays up until a podcast
        // response or error, or an empty category list.
        showLoading()
        apiHandeler.apply {
            // Runs for every podcast response, both the first one and each tab change, and builds
            // a new layout manager, adapter and tap listener each time.
            onComplete {
                hideLoading()
                viewlayout.productlistv.let { productlistv ->
                    if (it.data != null) {
                        if (it.data?.podcast != null) {
                            if (it.data?.podcast!!.size > 0) {
                                viewlayout.nodatafound.visibility = View.GONE;
                                viewlayout.productlistv.visibility = View.VISIBLE;

                                productlistv.layoutManager = LinearLayoutManager(activity)
                                val podCastAdapter =
                                    PodCastAdapter(it.data!!.podcast, productlistv.context)
                                productlistv.adapter = podCastAdapter



                                podCastAdapter.setListener(object :
                                    PodCastAdapter.PodCastAdapterListener {
                                    override fun onItemClick(
                                        currPos: Int,
                                        communityDataType: CommunityDataType,
                                        post_id: String
                                    ) {
                                        // The adapter's list is changed in place below and handed
                                        // back through setupdate at the end.
                                        val data = podCastAdapter.getdata()

                                        // The stream URL is the podcast file endpoint followed by
                                        // the item's audio_file name.
                                        val fullurl = ApiEndPoint.ENDPOINT_PODCASTFILE +
                                                communityDataType.audio_file
                                        // First play since the list loaded. For example, with
                                        // prevPos -1 and a tap on row 2, row 2 starts streaming,
                                        // its view_count goes up by one locally, the play is
                                        // reported to the server, row 2 is marked selected and
                                        // prevPos becomes 2.
                                        if (prevPos == -1) {
                                            Log.d("POSITION", "=1==" + prevPos)
                                            Log.d("POSITION", "=1==" + currPos)
                                            playAudio(fullurl)
                                            data.get(currPos).view_count =
                                                data.get(currPos).view_count + 1
                                            podCountApiCall(post_id)
                                            data[currPos].isSelect = true
                                            prevPos = currPos
                                        } else {
                                            Log.d("POSITION", "=2==" + prevPos)
                                            Log.d("POSITION", "=2==" + currPos)
                                            if (currPos == prevPos) {
                                                // Same item tapped again: toggle pause/resume
                                                Log.d("POSITION", "=3==" + prevPos)
                                                Log.d("POSITION", "=3==" + currPos)
                                                // isSelect follows the play state: false on pause,
                                                // true on resume.
                                                if (mediaPlayer!!.isPlaying) {
                                                    data[prevPos].isSelect = false
                                                    mediaPlayer!!.pause()
                                                } else {
                                                    mediaPlayer!!.start()
                                                    data[prevPos].isSelect = true
                                                }
                                            } else {
                                                // A different row was tapped. For example, with
                                                // prevPos 2 and a tap on row 5, row 5 is counted and
                                                // selected, row 2 is deselected and prevPos becomes
                                                // 5.
                                                Log.d("POSITION", "=4==" + prevPos)
                                                Log.d("POSITION", "=4==" + currPos)
                                                // The old player is released before playAudio makes
                                                // a new one.
                                                mediaPlayer!!.stop()
                                                mediaPlayer!!.reset()
                                                mediaPlayer!!.release()
                                                playAudio(fullurl)
                                                data.get(currPos).view_count =
                                                    data.get(currPos).view_count + 1
                                                podCountApiCall(post_id)
                                                data[currPos].isSelect = true
                                                data[prevPos].isSelect = false
                                                prevPos = currPos
                                            }
                                        }
                                        // Pushes the changed selection flags and counts back into
                                        // the adapter.
                                        podCastAdapter.setupdate(data)
                                    }
                                })

                            } else {
                                // An empty podcast list shows the no-data view instead of the
                                // list.
                                viewlayout.productlistv.visibility = View.GONE;
                                viewlayout.nodatafound.visibility = View.VISIBLE;
                            }
                        } else {
                            viewlayout.productlistv.visibility = View.GONE;
                            viewlayout.nodatafound.visibility = View.VISIBLE;
                        }
                    } else {
                        // A response without data is treated the same as an empty list.
                        viewlayout.productlistv.visibility = View.GONE;
                        viewlayout.nodatafound.visibility = View.VISIBLE;

                    }
                }
            }
            onError {
                hideLoading()
                viewlayout.nodatafound.visibility = View.VISIBLE;
                viewlayout.productlistv.visibility = View.GONE;
            }
        }
        return viewlayout
    }

    /**
     * Reports one play of post_id on the IO dispatcher through its own ApiHandeler. The empty
     * onComplete discards the reply, so the count shown in the list is only the local increment.
     */
    fun podCountApiCall(post_id: String) {


        CoroutineScope(Dispatchers.IO).launch {
            ApiHandeler().apply {
                CommonRequest().apply {
                    baseUrl = ApiEndPoint.ENDPOINT_PODCAST_PLAY
                    this.post_id = post_id
                    getCommonData(this)
                }
                onComplete {

                }
            }
        }
    }

    /**
     * The stream buffers in the background and starts once ready, unless the page has paused
     * meanwhile. On IOException the player stays unprepared and no toast shows.
     */
    fun playAudio(audioUrl: String) {
        // Releases any previous player before creating a new one, so only one stream is held at a
        // time.
        mediaPlayer?.release()
        mediaPlayer = MediaPlayer()
        mediaPlayer!!.setAudioStreamType(AudioManager.STREAM_MUSIC)
        try {
            mediaPlayer!!.setDataSource(audioUrl)
            mediaPlayer!!.setOnPreparedListener {
                if (isResumed) {
                    it.start()
                    longToast("Audio started playing..")
                }
            }
            // Returns at once; playback begins in the prepared listener above once enough of the
            // stream has buffered.
            mediaPlayer!!.prepareAsync()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    override fun onPause() {
        super.onPause()

        // Pausing keeps the track position, so tapping the same row afterwards resumes it through
        // the start call in the tap handler.
        mediaPlayer!!.pause()
    }

    override fun onDestroy() {
        super.onDestroy()

        // onDestroyView has already released the player and cleared it, so there is none left
        // here.
        if (mediaPlayer != null) {
            if (mediaPlayer!!.isPlaying) {
                mediaPlayer!!.stop()
                mediaPlayer!!.release()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Released whether playing, paused or idle; onCreateView makes a new one for a new view.
        if (mediaPlayer != null) {
            if (mediaPlayer!!.isPlaying) {
                mediaPlayer!!.stop()
            }
            mediaPlayer!!.release()
            mediaPlayer = null
        }
    }

    override fun onDetach() {
        super.onDetach()

        // Runs after onDestroy and uses the same guard, acting only on a player that is still
        // playing.
        if (mediaPlayer != null) {
            if (mediaPlayer!!.isPlaying) {
                mediaPlayer!!.stop()
                mediaPlayer!!.release()
            }
        }
    }

    fun hideLoading() {
        // Cancels only a dialog that is showing; any exception is swallowed, so calling it with no
        // dialog does nothing.
        try {
            mProgressDialog?.let {
                if (it.isShowing) {
                    it.cancel()
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Showing Progress dialog
     */
    fun showLoading() {
        try {
            // Closes any earlier dialog first, so replacing the reference does not leave an
            // unreferenced dialog open. If activity is null, the exception is swallowed and no
            // dialog appears.
            hideLoading()
            mProgressDialog = CommonUtils.showLoadingDialog(activity!!)

        } catch (e: Exception) {
        }
    }

    companion object {
        /**
         * Stores param1 and param2 in the arguments bundle, which onCreate reads back.
         */
        fun newInstance(param1: String, param2: String) =
            PodCastFragment().apply {
                arguments = Bundle().apply {
                    putString("param1", param1)
                    putString("param2", param2)
                }
            }
    }
}
