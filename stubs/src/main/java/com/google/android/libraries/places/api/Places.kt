// Stand-in for Google Places' entry point: the real one talks to Google's server, not reachable here.
package com.google.android.libraries.places.api

import android.content.Context
import com.google.android.libraries.places.api.net.PlacesClient

object Places {
    fun initialize(context: Context, apiKey: String) {}

    fun createClient(context: Context) = object : PlacesClient {}
}
