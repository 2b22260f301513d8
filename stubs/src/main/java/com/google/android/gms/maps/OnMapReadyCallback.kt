// Stand-in for Google Maps' OnMapReadyCallback: the real map needs Google Play services, which the host lacks.
package com.google.android.gms.maps

fun interface OnMapReadyCallback {
    fun onMapReady(googleMap: GoogleMap)
}
