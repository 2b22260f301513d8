// Stand-in for Google Places' autocomplete modes: the real widget needs Google's server, not reachable here.
package com.google.android.libraries.places.widget.model

/**
 * Lacks FULLSCREEN.
 */
enum class AutocompleteActivityMode { OVERLAY }
