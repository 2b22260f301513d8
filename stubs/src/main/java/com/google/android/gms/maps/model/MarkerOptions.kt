// Stand-in for Google Maps' MarkerOptions: the maps library needs Google Play services, which the host lacks.
package com.google.android.gms.maps.model

class MarkerOptions {
    var position: LatLng? = null
        private set
    var title: String? = null
        private set

    fun position(latLng: LatLng) = apply { position = latLng }

    fun title(title: String) = apply { this.title = title }
}
