// Stand-in for Google Maps' LatLng: the maps library needs Google Play services, which the host lacks.
package com.google.android.gms.maps.model

/**
 * No clamping or wrapping of coordinates.
 */
data class LatLng(val latitude: Double, val longitude: Double)
