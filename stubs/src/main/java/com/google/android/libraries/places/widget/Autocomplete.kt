// Stand-in for Google Places' autocomplete: the real one asks Google's server, not reachable here.
// The intent opens AutocompleteActivity, which answers with the extras read back below.
package com.google.android.libraries.places.widget

import android.content.Context
import android.content.Intent
import com.google.android.gms.common.api.Status
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode

object Autocomplete {
    /**
     * Mode and fields are ignored.
     */
    class IntentBuilder(mode: AutocompleteActivityMode, fields: List<Place.Field>) {
        fun build(context: Context): Intent {
            check(Places.isInitialized()) { "Places must be initialized first." }
            return Intent(context, AutocompleteActivity::class.java)
        }
    }

    /**
     * Missing coordinates give 0.0, never a null location.
     */
    fun getPlaceFromIntent(intent: Intent) = Place(
        intent.getStringExtra("name"), intent.getStringExtra("address"),
        LatLng(intent.getDoubleExtra("lat", 0.0), intent.getDoubleExtra("lng", 0.0))
    )

    fun getStatusFromIntent(intent: Intent) = Status(intent.getStringExtra("status"))
}
