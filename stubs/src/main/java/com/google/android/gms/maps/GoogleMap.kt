// Stand-in for Google Maps' GoogleMap: the real map needs Google Play services, which the host
// lacks. It draws nothing; it records the markers added and the last camera update.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.MarkerOptions

class GoogleMap {
    val markers = ArrayList<MarkerOptions>()
    var camera: CameraUpdate? = null
        private set

    fun addMarker(options: MarkerOptions) {
        markers.add(options)
    }

    fun clear() = markers.clear()

    fun moveCamera(update: CameraUpdate) {
        camera = update
    }

    /**
     * Jumps at once, like moveCamera; the real map animates.
     */
    fun animateCamera(update: CameraUpdate) {
        camera = update
    }
}
