// Stand-in for the guardanis image loader (not served here): it hands the url on to Glide.
package com.guardanis.imageloader

import android.widget.ImageView
import com.bumptech.glide.Glide

class ImageRequest private constructor(private val view: ImageView) {
    private var url: String? = null

    fun setTargetUrl(url: String) = apply { this.url = url }

    fun execute() {
        Glide.with(view).load(url).into(view)
    }

    companion object {
        fun create(view: ImageView) = ImageRequest(view)
    }
}
