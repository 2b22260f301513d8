/*
 * Shows the replies to a community post passed in as the JSON extra "data", lets the user send a
 * text reply or a cropped image reply, and returns the reply count when the screen closes. Three
 * ApiHandeler instances split the work: apiHandeler loads the reply list, apiHandelerPost sends
 * text replies, and apiHandelerPostImage uploads images. Each completion or error of the two
 * posting handlers fires a new list request through apiHandeler, whose single onComplete rebuilds
 * the list. Every request reads communityData, so it must be parsed before any of them is sent.
 */
package com.app.farmneed.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.app.farmneed.ApiEndPoint
import com.app.farmneed.ApiHandeler
import com.app.farmneed.R
import com.app.farmneed.adapters.CommentAdapter
import com.app.farmneed.apputils.RealPath
import com.app.farmneed.datatypes.CommonRequest
import com.app.farmneed.datatypes.CommunityDataType
import com.google.gson.Gson
import com.unversal.imagecropper.CropImage
import com.unversal.imagecropper.CropImageView
import kotlinx.android.synthetic.main.activity_comment.*
import java.util.Collections

class CommentActivity : BaseActivity() {

  /**
   * Used for the first load and for every reload after a post, so its one onComplete handler
   * serves all of them.
   */
  private lateinit var apiHandeler: ApiHandeler
  private lateinit var apiHandelerPost: ApiHandeler
  private lateinit var apiHandelerPostImage: ApiHandeler
  private var communityData: CommunityDataType? = null
  private lateinit var commentAdapter: CommentAdapter
    var isdata=false

  /**
   * Holds the file path of the last cropped image, resolved in onActivityResult and passed on to
   * sendImageReply.
   */
  private var customer_image: String = ""
  private val realPath =
      RealPath()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_comment)
    apiHandelerPost = ApiHandeler()
      apiHandelerPostImage = ApiHandeler()

      apiHandeler=ApiHandeler()
    val gson = Gson()
      // The !! makes this throw if the activity is started without extras, and later requests
      // dereference communityData with !! too.
      communityData =
      gson.fromJson(intent.extras!!.getString("data"), CommunityDataType::class.java)
    toolbar3.setNavigationIcon(R.drawable.ic_back)
    toolbar3.title = ""
    setSupportActionBar(toolbar3)
      toolbar3.setNavigationOnClickListener { closeActivity() }
    showLoading()

    var request= CommonRequest()
      request.baseUrl = ApiEndPoint.ENDPOINT_COMMENTLIST
      request.post_id = communityData!!.id.toString()

      apiHandeler.getCommonData(request)
      apiHandeler.onComplete {
          // A missing or empty list leaves the current adapter and isdata as they were, and only
          // hides the loading view.
          if(it.data!=null&&it.data!!.postreply!=null&&it.data!!.postreply!!.size>0){
              val postreply = it.data!!.postreply!!
              expertlist.layoutManager = LinearLayoutManager(this)

              // Reverses the list in place, so server order [a, b, c] is shown as c, b, a.
              Collections.reverse(postreply)
              // A new adapter replaces the old one on each non-empty load, so itemCount in
              // closeActivity reflects the latest list.
              commentAdapter = CommentAdapter(postreply)
              expertlist.adapter = commentAdapter
              // Set only when a non-empty list arrived. closeActivity reads the lateinit
              // commentAdapter only behind this flag, because reading it before it is assigned
              // would throw.
              isdata=true
              expertlist.smoothScrollToPosition(postreply.size)

              commentAdapter.setListener(object : CommentAdapter.CommentAdapterListener {
                  override fun onItemClick(position: Int) {

                  }
              })
          }

          hideLoading()
      }
      apiHandeler.onError {

          hideLoading()
      }
      // Sends the field text as it stands, so an empty field is sent as an empty comment.
      button2.setOnClickListener(View.OnClickListener {
          var request= CommonRequest()
          request.baseUrl = ApiEndPoint.ENDPOINT_ADDPOST
          request.mode = "1"
          request.comments = editTextTextPersonName3.text.toString()
          request.post_id = communityData!!.id.toString()
          // "0" marks a text-only reply. sendImageReply sends "1" along with a file.
          request.image = "0"
          apiHandelerPost.getCommonData(request)
      })
      // Success and failure both clear the field and reload the list, so the screen shows the
      // server's list either way.
      apiHandelerPost.onComplete {
          hideLoading()
          editTextTextPersonName3.setText("")
          var request= CommonRequest()
          request.baseUrl = ApiEndPoint.ENDPOINT_COMMENTLIST
          request.post_id = communityData!!.id.toString()
          apiHandeler.getCommonData(request)
      }
      apiHandelerPost.onError {
          hideLoading()
          editTextTextPersonName3.setText("")
          var request= CommonRequest()
          request.baseUrl = ApiEndPoint.ENDPOINT_COMMENTLIST
          request.post_id = communityData!!.id.toString()
          apiHandeler.getCommonData(request)
      }
      // This handler does not hide the loading view shown in onActivityResult; the reload's
      // onComplete or onError hides it.
      apiHandelerPostImage.onQueryUpload {
          var request= CommonRequest()
          request.baseUrl = ApiEndPoint.ENDPOINT_COMMENTLIST
          request.post_id = communityData!!.id.toString()
          apiHandeler.getCommonData(request)
      }
      apiHandelerPostImage.onError {
          var request= CommonRequest()
          request.baseUrl = ApiEndPoint.ENDPOINT_COMMENTLIST
          request.post_id = communityData!!.id.toString()
          apiHandeler.getCommonData(request)
      }

      // Opens the cropper with guidelines on, and its result comes back to onActivityResult.
      imageView13.setOnClickListener(View.OnClickListener {
          CropImage.activity()
              .setGuidelines(CropImageView.Guidelines.ON)
              .setActivityTitle("Crop")
              .start(this@CommentActivity)
      })
  }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 200: image picked, 203: crop finished
        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            val imageUri: Uri = CropImage.getPickImageResultUri(this@CommentActivity, data)
            // When read permission is needed, only the permission request with code 0 is made and
            // no crop is started on this path.
            if (CropImage.isReadExternalStoragePermissionsRequired(
                    this@CommentActivity,
                    imageUri
                )
            ) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(
                        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                        0
                    )
                }
            } else {
                startCropImageActivity(imageUri)
            }
        } else if (requestCode == 203) {
            val result = CropImage.getActivityResult(data)
            // Only a confirmed crop goes on, so a cancelled crop leaves the list and loading state
            // unchanged.
            if (resultCode == Activity.RESULT_OK) {
                val resultUri = result.uri
                // The cropped content uri is turned into a file path, and toString gives the text
                // "null" if getPath returns null.
                customer_image = realPath.getPath(this@CommentActivity, resultUri).toString()
                showLoading()
                sendImageReply(customer_image)
            }
        }
    }

    /**
     * Reopens the cropper on the picked image with a fixed 1:1 oval crop and guidelines off.
     */
    private fun startCropImageActivity(imageUri: Uri) {
        CropImage.activity(imageUri)
            .setGuidelines(CropImageView.Guidelines.OFF)
            .setCropShape(CropImageView.CropShape.OVAL)
            .setMultiTouchEnabled(true)
            .setAspectRatio(1, 1)
            .start(this@CommentActivity)
    }

    /**
     * The post id goes in qry_id and the file path in prof_img, and the two name strings are
     * passed to the upload as they stand.
     */
    private fun sendImageReply(customer_image: String) {
        var request = CommonRequest()
        request.baseUrl = ApiEndPoint.ENDPOINT_ADDPOST
        request.image = "1"
        request.mode = "1"
        request.qry_id = communityData!!.id.toString()
        request.prof_img = customer_image;
        apiHandelerPostImage.uploadImageQueryImage(request, "post_imgs","post_id")
    }
    /**
     * With data loaded, it returns result code 2002 with the count as a string, so 5 replies give
     * "5"; otherwise it finishes without setting a result.
     */
    private fun closeActivity() {

        if(isdata){
            val intent = Intent()
            intent.putExtra("Count", "" + commentAdapter.itemCount)
            setResult(2002, intent)
            finish() //finishing activity
        }
          else  {
            finish()
          }
            }



    /**
     * Back presses go through closeActivity so they return the count just as the toolbar's back
     * icon does.
     */
    override fun onBackPressed() {
        closeActivity()
    }
}
