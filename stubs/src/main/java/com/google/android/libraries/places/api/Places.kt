// Stand-in for Google Places' entry point: the real one talks to Google's server, not reachable here.
package com.google.android.libraries.places.api

import android.content.Context
import com.google.android.libraries.places.api.net.PlacesClient

object Places {
    private var key: String? = null

    fun initialize(context: Context, apiKey: String) {
        key = apiKey
    }

    fun isInitialized() = key != null

    /**
     * Unlike Places, no initialization check here.
     */
    fun createClient(context: Context) = object : PlacesClient {}
}
