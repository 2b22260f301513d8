/*
 * Pairs a state name with an int image and id, all nullable and marked for Gson under matching
 * JSON keys.
 */
package com.app.farmneed.datatypes

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class DrawerResult() {
    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("image")
    @Expose
    var image: Int? = null

    @SerializedName("state_name")
    @Expose
    var state_name: String? = null

    /**
     * The arguments come in the order name, image, id, which differs from the field order.
     */
    constructor(state_name: String, image: Int, id: Int) : this() {
        this.id = id
        this.image = image
        this.state_name = state_name
    }
}
