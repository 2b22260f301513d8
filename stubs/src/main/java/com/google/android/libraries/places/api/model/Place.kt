// Stand-in for Google Places' Place: the real one comes from Google's server, not reachable here.
package com.google.android.libraries.places.api.model

import com.google.android.gms.maps.model.LatLng

class Place(val name: String?, val address: String?, val latLng: LatLng?) {
    enum class Field { ID, NAME, ADDRESS, PHONE_NUMBER, LAT_LNG }
}
