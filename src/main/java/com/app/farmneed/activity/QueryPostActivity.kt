/*
 * Lets the user post a query: it loads a subject list into a spinner, takes the query text and an
 * optional cropped image, and sends them through one ApiHandeler. A single commonRequest variable
 * is captured by every callback and is replaced when the submit button is pressed. The shared
 * completion and error handlers therefore tell the subject-list load from the upload by comparing
 * its baseUrl. Image cropping returns in onActivityResult, which stores a file path in
 * customer_image for the next upload.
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
import android.widget.Toast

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
import kotlinx.android.synthetic.main.activity_query_post.*

class QueryPostActivity : BaseActivity() {
    // Subject id of the spinner's current row, copied into qry_subj on submit.
    var selecteditem : String = ""
    private lateinit var apiHandeler: ApiHandeler
    // File path of the cropped image, or empty when none is attached or it was removed; sent as
    // qry_imgs.
    private  var customer_image : String = ""

    private val realPath = RealPath()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_query_post)


        toolbar3.setNavigationIcon(R.drawable.ic_back)
        toolbar3.title = ""
        setSupportActionBar(toolbar3)
        toolbar3.setNavigationOnClickListener {
            onBackPressed()
        }

        showLoading()

        apiHandeler = ApiHandeler()

        // Declared var because the submit click replaces it; the lambdas below capture the
        // variable itself, so they always read the latest request's baseUrl.
        var commonRequest: CommonRequest = CommonRequest()

        commonRequest.baseUrl = ApiEndPoint.ENDPOINT_QUERYSUBJECTLIST
        commonRequest.mode = "0"
        apiHandeler.getCommonData(commonRequest)

        apiHandeler.onComplete {
            // Runs after every request, the upload included, so the spinner adapter and listener
            // are rebuilt from the response each time.
            val adapter =  CustomeSpinnerAdapter(this, it.data!!.subjectlist!!, "0")
            spinner4.adapter = adapter
            spinner4.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                    // position indexes the same subjectlist the adapter was built from, so row 2
                    // yields the third subject's id.
                    selecteditem = it.data!!.subjectlist!![position].subject_id
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }

            // after a successful upload, leave the screen
            if (commonRequest.baseUrl == ApiEndPoint.ENDPOINT_QUERYUPLOAD) {
                onBackPressed()
            }

            hideLoading()
        }

        apiHandeler.onError {
            hideLoading()

            // a failed upload stays on screen with the query, to retry
            if (commonRequest.baseUrl == ApiEndPoint.ENDPOINT_QUERYUPLOAD) {
                longToast("Try After sometime.")
            }
        }


        // Shares textView68 with the text counter below, so progress text replaces the count while
        // uploading.
        apiHandeler.onUploadProgress {
            textView68.text = it

        }

        button5.setOnClickListener {

            showLoading()
             commonRequest = CommonRequest()
            commonRequest.baseUrl = ApiEndPoint.ENDPOINT_QUERYUPLOAD
            commonRequest.mode = "0"
            // Empty until the spinner reports a selection; the server then refuses the query.
            commonRequest.qry_subj = selecteditem
            commonRequest.qry_body = editTextTextPersonName4.text.toString()
            // The caller must start this screen with a qexp_id extra; with no extras at all the !!
            // throws.
            commonRequest.qexp_id = intent.extras!!.getString("qexp_id").toString()
            commonRequest.qry_status = "new"
            commonRequest.qry_imgs = customer_image
            apiHandeler.getCommonData(commonRequest)
        }

        textView67.setOnClickListener {
            // Starts the crop library screen without a source URI; its result comes back through
            // onActivityResult.
            CropImage.activity()
                .setGuidelines(CropImageView.Guidelines.ON)
                .setActivityTitle("Crop")
                .start(this)
        }

        editTextTextPersonName4.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // s.length counts characters, so typing "hello" shows "5/150 words"; the check is
                // true for any length.
                if (s!!.length >= 0) {
                    textView68.text = "${s.length}/150 words"
                }
            }

        })

    }

    // Shows only the main text as a long toast; the action label and listener are ignored.
    private fun showSnackbar(mainTextStringId: String, actionStringId: String, listener: View.OnClickListener?) {
        Toast.makeText(this, mainTextStringId, Toast.LENGTH_LONG).show()
    }

    // Handles the result of the pick image chooser and the result of the crop screen.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // handle result of pick image chooser
        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            // Resolves the chosen image's URI from the chooser result before the permission check
            // or cropping.
            val imageUri = CropImage.getPickImageResultUri(this, data)

            // For API >= 23 we need to check specifically that we have permissions to read external storage.
            if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {
                // request permissions
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Asks for storage read access with request code 0; this branch does not start
                    // cropping.
                    requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), 0)
                }
            } else {
                // no permissions required or already granted, can start crop image activity
                startCropImageActivity(imageUri)
            }
        } else if(requestCode== 203){
            // handle result of the crop screen
            val result: CropImage.ActivityResult = CropImage.getActivityResult(data);

            if (resultCode == RESULT_OK) {
                val uri = result.uri;

                // Converts the cropped URI into a file path that both Glide and the upload use;
                // toString keeps the field a non-null String.
                customer_image = realPath.getPath(this,uri).toString()

                imageView23.visibility = View.VISIBLE
                imageView24.visibility = View.VISIBLE

                Glide.with(this).load(customer_image).into(imageView23)


                // The listener is reattached after every crop; removing clears customer_image so
                // the next submit sends an empty qry_imgs.
                imageView24.setOnClickListener {

                    imageView23.visibility = View.GONE
                    imageView24.visibility = View.GONE
                    customer_image = ""
                }


            }
        }
    }



    // Crops the given image as a 1:1 oval with multi-touch and no guidelines; the crop result
    // comes back to onActivityResult.
    private fun startCropImageActivity(imageUri: Uri) {
        CropImage.activity(imageUri)
            .setGuidelines(CropImageView.Guidelines.OFF)
            .setCropShape(CropImageView.CropShape.OVAL)
            .setMultiTouchEnabled(true)
            .setAspectRatio(1, 1)
            .start(this)
    }
}
