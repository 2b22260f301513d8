// Stand-in for the image cropper's screen (the cropper is not served here). Without a source uri it
// lets the user pick an image; it crops the centre to the asked aspect ratio into a JPEG in the
// cache dir and answers RESULT_OK with that file's uri as data, or RESULT_CANCELED.
package com.unversal.imagecropper

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import java.io.File

class CropImageActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra("title") ?: title
        val source = intent.getParcelableExtra<Uri>("source")
        if (source == null) {
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 1)
        } else {
            crop(source)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val uri = data?.data
        if (resultCode == RESULT_OK && uri != null) crop(uri) else finish()
    }

    private fun crop(uri: Uri) {
        val bitmap = contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
        if (bitmap != null) {
            val ratio = intent.getIntArrayExtra("aspectRatio")
            var width = bitmap.width
            var height = bitmap.height
            if (ratio != null) {
                if (width * ratio[1] > height * ratio[0]) width = height * ratio[0] / ratio[1]
                else height = width * ratio[1] / ratio[0]
            }
            val cropped = Bitmap.createBitmap(bitmap, (bitmap.width - width) / 2, (bitmap.height - height) / 2, width, height)
            val file = File(cacheDir, "cropped_" + System.currentTimeMillis() + ".jpg")
            file.outputStream().use { cropped.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            setResult(RESULT_OK, Intent().setData(Uri.fromFile(file)))
        }
        finish()
    }
}
