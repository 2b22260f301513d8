// Stand-in for Google Maps' CameraUpdateFactory and CameraUpdate: the real map needs Google Play
// services, which the host lacks. An update is just the target and zoom.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.LatLng

class CameraUpdate(val target: LatLng, val zoom: Float)

object CameraUpdateFactory {
    /**
     * Needs no MapsInitializer, unlike the real factory.
     */
    fun newLatLngZoom(latLng: LatLng, zoom: Float) = CameraUpdate(latLng, zoom)
}
