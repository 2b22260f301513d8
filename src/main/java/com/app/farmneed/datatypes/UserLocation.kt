/*
 * Holds one saved user location, with id, coordinates, name, owner and status as strings
 * defaulting to empty. CREATOR and writeToParcel exchange exactly one int.
 */
package com.app.farmneed.datatypes

import android.os.Parcel
import android.os.Parcelable

class UserLocation : Parcelable {
    var loc_id: String=""
    /**
     * Latitude and longitude are strings, so they must be parsed before numeric use, and the empty
     * default will not parse.
     */
    var loc_lat: String=""
    var loc_lng: String=""
    var loc_name: String=""
    var usr_id: String=""
    var loc_status: String=""
    var forecast_id: String=""
    var change_loc_no: String=""
    constructor()

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UserLocation> {
            override fun createFromParcel(parcel: Parcel): UserLocation {
                // only a marker int is parcelled; fields come back empty
                parcel.readInt()
                return UserLocation()
            }

            override fun newArray(size: Int): Array<UserLocation?> =
                    arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(1)
    }
}
