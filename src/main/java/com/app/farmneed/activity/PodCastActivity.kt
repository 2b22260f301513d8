/*
 * Fetches the podcasts for one crop from the server, lists them, and streams the audio of a tapped
 * row. onCreate builds the request from the intent extras, and its completion callback fills the
 * list and installs the tap handler. Taps, playAudio and the lifecycle callbacks share mediaPlayer
 * and prevPos. A tap either starts a first player, pauses or resumes the same row, or tears down
 * the current player and starts another. Each new play raises the row's view count locally and
 * reports the play to the server.
 */
package com.app.farmneed.activity

import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager

import com.app.farmneed.ApiEndPoint
import com.app.farmneed.ApiHandeler
import com.app.farmneed.R
import com.app.farmneed.adapters.PodCastAdapter
import com.app.farmneed.datatypes.CommonRequest
import com.app.farmneed.datatypes.CommunityDataType
import com.app.farmneed.quickutil.longToast

import java.io.IOException

import kotlinx.android.synthetic.main.activity_pod_cast.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PodCastActivity : BaseActivity() {
    var oneTimeOnly = 0
    var mediaPlayer: MediaPlayer? = null
    var apiHandeler: ApiHandeler = ApiHandeler()
    /**
     * -1 means nothing has played yet; otherwise it is the list index of the row whose audio
     * mediaPlayer holds.
     */
    var prevPos: Int = -1
    var languageType: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pod_cast)

        toolbar5.setNavigationIcon(R.drawable.ic_back)
        toolbar5.title = ""
        setSupportActionBar(toolbar5)
        toolbar5.setNavigationOnClickListener { onBackPressed() }
        var request = CommonRequest()
        request.baseUrl = ApiEndPoint.ENDPOINT_PODCAST
        request.mode = "1"
        // The !! throws if the activity was started without extras; a missing key becomes the text
        // "null" through toString().
        request.crop_id = intent.extras!!.getString("crop_id").toString()
        request.language = intent.extras!!.getString("language").toString()
        apiHandeler.getCommonData(request)
        textView54.setText(intent.extras!!.getString("crop_name") + " " + getString(R.string.podcast))
        apiHandeler.onComplete {

            hideLoading()
            // The list is shown only for a non-empty podcast array; a null or empty one shows the
            // nodata view instead.
            if (it.data != null && it.data!!.podcast != null && it.data!!.podcast!!.size > 0) {
                nodata.visibility = View.GONE
                productlistv.visibility = View.VISIBLE
                productlistv.layoutManager = LinearLayoutManager(this@PodCastActivity)
                val adapter = PodCastAdapter(it.data!!.podcast, this@PodCastActivity)
                productlistv.adapter = adapter

                adapter.setListener(object : PodCastAdapter.PodCastAdapterListener {
                    override fun onItemClick(
                        currPos: Int,
                        communityDataType: CommunityDataType,
                        post_id: String
                    ) {
                        val listData = adapter.getdata()
                        val audioUrl = ApiEndPoint.ENDPOINT_PODCASTFILE+communityDataType.audio_file



                        // This is the first tap since the screen opened, so there is no earlier
                        // player to stop.
                        if (prevPos == -1) {

                            Log.d("POSITION", "=1==" + prevPos)
                            Log.d("POSITION", "=1==" + currPos)

                            playAudio(audioUrl)
                            // The count is raised in the local list so the row shows it at once,
                            // while podCountApiCall reports it to the server.
                            listData[currPos].view_count = listData[currPos].view_count + 1
                            podCountApiCall(post_id)
                            listData[currPos].isSelect = true
                            prevPos = currPos
                        } else {
                            Log.d("POSITION", "=2==" + prevPos)
                            Log.d("POSITION", "=2==" + currPos)

                            if (currPos == prevPos) {
                                Log.d("POSITION", "=3==" + prevPos)
                                Log.d("POSITION", "=3==" + currPos)

                                // A second tap on the playing row toggles it, and isSelect follows
                                // the playing state so the row can redraw to match.
                                if (mediaPlayer!!.isPlaying) {
                                    /*audio playing */
                                    listData[prevPos].isSelect = false
                                    mediaPlayer!!.pause()
                                } else {
                                    mediaPlayer!!.start()
                                    listData[prevPos].isSelect = true
                                }
                            } else {
                                Log.d("POSITION", "=4==" + prevPos)
                                Log.d("POSITION", "=4==" + currPos)


                                // The old player is stopped, reset and released before playAudio
                                // overwrites the reference, since afterwards it can no longer be
                                // reached to free it. For example, tapping row 2 and then row 5
                                // selects row 5, deselects row 2 and sets prevPos to 5.
                                mediaPlayer!!.stop()
                                mediaPlayer!!.reset()
                                mediaPlayer!!.release()
                                playAudio(audioUrl)
                                listData[currPos].view_count =
                                    listData[currPos].view_count + 1
                                podCountApiCall(post_id)
                                listData[currPos].isSelect = true
                                listData[prevPos].isSelect = false
                                prevPos = currPos


                            }

                        }
                        // The changed list is handed back so the adapter redraws the selection and
                        // counts.
                        adapter.setupdate(listData)
                    }


                })
            } else {
                productlistv.visibility = View.GONE
                nodata.visibility = View.VISIBLE
            }
        }
        apiHandeler.onError {
            hideLoading()
            nodata.visibility = View.VISIBLE
            productlistv.visibility = View.GONE

        }
    }

    // Reports a play of the given podcast to the server
    fun podCountApiCall(post_id: String) {
        // This runs on the IO dispatcher with its own ApiHandeler, so its completion does not run
        // the list's onComplete; the response is ignored.
        CoroutineScope(Dispatchers.IO).launch {
            val apiHandeler = ApiHandeler()
            val request = CommonRequest()
            request.baseUrl = ApiEndPoint.ENDPOINT_PODCAST_PLAY
            request.post_id =post_id
            apiHandeler.getCommonData(request)
            apiHandeler.onComplete {
            }
        }
    }

    fun playAudio(audioUrl: String) {
        // Each call makes a fresh player, so callers must release any earlier one first.
        mediaPlayer = MediaPlayer()


        mediaPlayer!!.setAudioStreamType(AudioManager.STREAM_MUSIC)


        try {
            mediaPlayer!!.setDataSource(audioUrl)
            // The stream buffers in the background; it starts once ready, unless the screen has
            // paused meanwhile (a tap on the row then starts it).
            mediaPlayer!!.setOnPreparedListener {
                if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                    it.start()
                    longToast("Audio started playing..")
                }
            }
            // This returns at once; playback begins only in the prepared listener above.
            mediaPlayer!!.prepareAsync()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Playback is not resumed automatically when the screen returns; a tap on the row starts it
     * again.
     */
    override fun onPause() {
        super.onPause()
        if (mediaPlayer != null) {
            if (mediaPlayer!!.isPlaying) {
                mediaPlayer!!.pause()
            }
        }
    }

    /**
     * The player is released here so its resources outlive neither the screen nor the activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (mediaPlayer != null) {
            if (mediaPlayer!!.isPlaying) {
                mediaPlayer!!.stop()
            }
            mediaPlayer!!.release()
        }
    }
}
