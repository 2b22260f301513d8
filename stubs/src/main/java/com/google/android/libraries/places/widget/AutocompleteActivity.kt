// Stand-in for Google Places' autocomplete screen: the real one asks Google's server, not reachable
// here. The user types a place name; a name from the small list below answers RESULT_OK with that
// place, any other name RESULT_ERROR. Back answers RESULT_CANCELED.
package com.google.android.libraries.places.widget

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.model.Place

class AutocompleteActivity : Activity() {
    private val places = listOf(
        Place("Nashik", "Nashik, Maharashtra, India", LatLng(19.9975, 73.7898)),
        Place("Guntur", "Guntur, Andhra Pradesh, India", LatLng(16.3067, 80.4365)),
        Place("Ludhiana", "Ludhiana, Punjab, India", LatLng(30.9010, 75.8573)),
        Place("Karnal", "Karnal, Haryana, India", LatLng(29.6857, 76.9905)),
        Place("Bardhaman", "Bardhaman, West Bengal, India", LatLng(23.2324, 87.8615))
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val name = EditText(this)
        name.hint = "Search"
        val button = Button(this)
        button.text = "OK"
        button.setOnClickListener {
            // Only a whole name matches, ignoring case and outer spaces; unlike the real widget,
            // no suggestions appear while typing.
            val place = places.firstOrNull { it.name.equals(name.text.toString().trim(), true) }
            if (place == null) {
                setResult(RESULT_ERROR, Intent().putExtra("status", "No place named " + name.text))
            } else {
                setResult(RESULT_OK, Intent().putExtra("name", place.name).putExtra("address", place.address)
                    .putExtra("lat", place.latLng!!.latitude).putExtra("lng", place.latLng.longitude))
            }
            finish()
        }
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        layout.addView(name)
        layout.addView(button)
        setContentView(layout)
    }

    companion object {
        const val RESULT_ERROR = 2
    }
}
