package com.app.farmneed.activity

import android.os.Bundle
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.widget.ImageView
import com.app.farmneed.R
import com.bumptech.glide.Glide

class ImageDisplayActivity : BaseActivity() {

    private lateinit var imageView: ImageView
    private lateinit var scaleGestureDetector: ScaleGestureDetector
    private var scaleFactor = 1.0f
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_display)
        imageView = findViewById(R.id.imageView)
        // Initialize scale gesture detector
        scaleGestureDetector = ScaleGestureDetector(this, ScaleListener())
        // The launching intent must carry extras, or this line throws. Glide loads the "image"
        // string and shows ic_user until the image arrives.
        Glide.with(this).load(intent.extras!!.getString(
            "image"
        )).placeholder(R.drawable.ic_user).into(imageView)
    }

    override fun onTouchEvent(motionEvent: MotionEvent): Boolean {
        // Let the scale gesture detector handle the event
        scaleGestureDetector.onTouchEvent(motionEvent)
        // Returning true consumes every touch, so the detector keeps receiving the whole pinch
        // sequence.
        return true
    }

    // Scale listener for pinch zoom
    private inner class ScaleListener : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(scaleGestureDetector: ScaleGestureDetector): Boolean {
            // Increase or decrease the scale factor
            scaleFactor *= scaleGestureDetector.scaleFactor

            // Limit the scale factor to prevent it from becoming too small or too large
            scaleFactor = Math.max(0.1f, Math.min(scaleFactor, 10.0f))

            // Apply the scale to the ImageView
            imageView.scaleX = scaleFactor
            imageView.scaleY = scaleFactor
            return true
        }
    }
}
