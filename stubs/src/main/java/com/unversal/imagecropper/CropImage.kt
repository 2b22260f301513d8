// Stand-in for the image cropper's entry point (the cropper is not served here). start() opens
// CropImageActivity, whose answer arrives in the caller's onActivityResult with request code 203
// and, on RESULT_OK, the cropped file's uri as the intent's data.
package com.unversal.imagecropper

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle

object CropImage {
    const val CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203

    fun activity(uri: Uri? = null) = ActivityBuilder(uri)

    fun getPickImageResultUri(context: Context, data: Intent?) = data?.data ?: Uri.EMPTY

    // A uri that can't be opened is taken to need the read permission.
    fun isReadExternalStoragePermissionsRequired(context: Context, uri: Uri) = try {
        context.contentResolver.openInputStream(uri)!!.close()
        false
    } catch (e: Exception) {
        true
    }

    fun getActivityResult(data: Intent?) = ActivityResult(data?.data ?: Uri.EMPTY)

    class ActivityResult(val uri: Uri)

    class ActivityBuilder(source: Uri?) {
        private val extras = Bundle()

        init {
            extras.putParcelable("source", source)
        }

        fun setGuidelines(guidelines: CropImageView.Guidelines) = this

        fun setActivityTitle(title: String) = apply { extras.putString("title", title) }

        fun setCropShape(cropShape: CropImageView.CropShape) = this

        fun setMultiTouchEnabled(multiTouchEnabled: Boolean) = this

        fun setAspectRatio(aspectRatioX: Int, aspectRatioY: Int) =
            apply { extras.putIntArray("aspectRatio", intArrayOf(aspectRatioX, aspectRatioY)) }

        fun start(activity: Activity) = activity.startActivityForResult(
            Intent(activity, CropImageActivity::class.java).putExtras(extras), CROP_IMAGE_ACTIVITY_REQUEST_CODE
        )
    }
}
