// Stand-in for Google Places' client: the real one talks to Google's server, not reachable here.
// The app only creates it.
package com.google.android.libraries.places.api.net

interface PlacesClient
