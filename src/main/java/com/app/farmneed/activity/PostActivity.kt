/*
 * Builds a screen for writing a post: a subject list fetched from the server fills a spinner, and
 * the chosen subject decides the title that is sent. The body field shows a live length count, and
 * an optional cropped image is stored as a local file path. Pressing the submit button sends
 * title, body and image path through a second handler. Every exit goes through onBackPressed,
 * which returns result code 3001 with extra "post" set to "1".
 */
package com.app.farmneed.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView

import com.app.farmneed.ApiEndPoint
import com.app.farmneed.ApiHandeler
import com.app.farmneed.R
import com.app.farmneed.adapters.CustomeSpinnerAdapter
import com.app.farmneed.apputils.RealPath
import com.app.farmneed.datatypes.CommonRequest
import com.app.farmneed.quickutil.longToast
import com.bumptech.glide.Glide
import com.unversal.imagecropper.CropImage
import com.unversal.imagecropper.CropImageView
import kotlinx.android.synthetic.main.activity_post.*

class PostActivity : BaseActivity() {
    // Fetches the subject list; kept apart from apiHandelerPost so each request has its own
    // onComplete and onError callbacks.
    private lateinit var apiHandeler: ApiHandeler
    private lateinit var apiHandelerPost: ApiHandeler
    lateinit var selecteditem:String
    // Local path of the cropped image, or an empty string when no image is attached or it was
    // removed.
    private var customer_image:String=""
    private val realPath = RealPath()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_post)
        toolbar3.setNavigationIcon(R.drawable.ic_back)
        toolbar3.title =""
        setSupportActionBar(toolbar3)
        toolbar3.setNavigationOnClickListener {
            onBackPressed()
        }

        apiHandeler= ApiHandeler()
        apiHandelerPost= ApiHandeler()
        var request=CommonRequest()
        request.apply {
            baseUrl=ApiEndPoint.ENDPOINT_QUERYSUBJECTLIST
            mode="1"
        }
        apiHandeler.getCommonData(request)
        // Runs when the subject list arrives; only this callback installs the spinner adapter and
        // its listener, so selection handling depends on the list loading.
        apiHandeler.onComplete {response->
            val spinAdapter = CustomeSpinnerAdapter(this,response.data!!.subjectlist!!,"1" );
            spinner4.adapter = spinAdapter

            spinner4.onItemSelectedListener = object :
                AdapterView.OnItemSelectedListener {
                override fun onItemSelected(adapter: AdapterView<*>, v: View?, i: Int, lng: Long) {
                    selecteditem=response.data!!.subjectlist!![i].id
                    var description=response.data!!.subjectlist!![i].content
                    // The subject's content becomes the title: choosing subject "7" hides the
                    // field but still sends its content as the title, while "14" shows an empty
                    // field for the user's own title.
                    editTextTextPersonName3.setText(description!!)
                    // Subject "14" lets the user enter a custom title
                    if(selecteditem=="14")
                    {
                        editTextTextPersonName3.visibility=View.VISIBLE
                        editTextTextPersonName3.setText("")

                    }else
                    {
                        editTextTextPersonName3.visibility=View.GONE


                    }

                }

                override fun onNothingSelected(parentView: AdapterView<*>) {
                }
            }
            hideLoading()
        }
        apiHandeler.onError {
            hideLoading()
        }
        apiHandelerPost.onUploadProgress {

        }
        editTextTextPersonName4.addTextChangedListener(object :
            TextWatcher {

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Displays the body's character count, s.length, after each edit.
            override fun afterTextChanged(s: Editable?) {
                if(s!!.length>=0)
                {
                    textView68.text=s.length.toString()+" words"

                }

            }
        })
        textView68.text=""
        // Builds a fresh request on each press, so the title, body and image are read at that
        // moment.
        button5.setOnClickListener {

            showLoading()
            request=CommonRequest()
            request.apply {
                baseUrl=ApiEndPoint.ENDPOINT_ADDPOST
                mode="0"
                // Read even while the field is hidden, so it carries the selected subject's
                // content unless subject "14" was chosen.
                title=editTextTextPersonName3.text.toString()
                description=editTextTextPersonName4.text.toString()
                // Sends whatever path the crop step stored, or an empty string if none.
                post_imgs=customer_image
            }
            apiHandelerPost.getCommonData(request)
            apiHandelerPost.onComplete {response->
                hideLoading()
                longToast(response.message)
                // A sent post leaves through onBackPressed; a failed one stays on screen to retry.
                onBackPressed()
            }
            apiHandelerPost.onError {
                hideLoading()
                longToast("Try After sometime.")
            }
        }
        // Launches the crop library with no source image; its result comes back through
        // onActivityResult.
        textView67.setOnClickListener {

            CropImage.activity()
                .setGuidelines(CropImageView.Guidelines.ON)
                .setActivityTitle("Crop")
                .start(this@PostActivity);
        }
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The request-code 200 branch resolves a picked image's URI and crops it only if no
        // storage permission is needed; otherwise it asks for the permission and stops without
        // cropping.
        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            val imageUri = CropImage.getPickImageResultUri(this, data)

            // For API >= 23 we need to check specifically that we have permissions to read external storage.
            if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), 0)
                }
            } else {
                // no permissions required or already granted, can start crop image activity
                startCropImageActivity(imageUri)
            }
        } else if (requestCode == 203) {
            // The request-code 203 branch carries the crop result; a non-OK result code leaves the
            // earlier image unchanged.
            val result = CropImage.getActivityResult(data)
            if (resultCode == Activity.RESULT_OK) {
                val resultUri: Uri = result.uri
                // Converts the cropped content URI to a file path, which Glide then loads for the
                // preview.
                customer_image=realPath.getPath(this,resultUri).toString()
                imageView23.visibility=View.VISIBLE
                imageView24.visibility=View.VISIBLE
                Glide.with(this)
                    .load(customer_image)
                    .into(imageView23)
                // The remove icon hides both views and clears the path, so the next submit sends
                // no image.
                imageView24.setOnClickListener {
                    imageView23.visibility=View.GONE
                    imageView24.visibility=View.GONE
                    customer_image=""
                }

            }
        }
    }

    // Crops the picked image to a 1:1 oval with multi-touch enabled.
    private fun startCropImageActivity(imageUri: Uri) {
        CropImage.activity(imageUri)
            .setGuidelines(CropImageView.Guidelines.OFF)
            .setCropShape(CropImageView.CropShape.OVAL)
            .setMultiTouchEnabled(true)
            .setAspectRatio(1, 1)
            .start(this)
    }
    // Also reached from the toolbar arrow and after a sent post, so the caller always receives
    // code 3001 and "post"="1".
    override fun onBackPressed() {
        var intent = Intent()
        intent.putExtra("post","1")
        setResult(3001,intent)
        finish()
    }
}
