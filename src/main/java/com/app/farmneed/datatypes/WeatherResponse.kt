/*
 * Wraps a weather result: a location record, a photo-period string, a LinkedList of daily
 * WeatherDataType entries and a CommonDataType value. It is parceled the same way as
 * WeatherDataType, carrying only one int.
 */
package com.app.farmneed.datatypes

import android.os.Parcel
import android.os.Parcelable
import java.util.LinkedList

class WeatherResponse() :Parcelable{

    var location:WeatherDataType? = null
    var photoPeriod:String = ""

    /**
     * This list is null until assigned, as are location and data, and a copy rebuilt from a parcel
     * leaves all three null and photoPeriod empty.
     */
    var weather:LinkedList<WeatherDataType>? = null
    var data:CommonDataType? = null

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WeatherResponse> =
            object : Parcelable.Creator<WeatherResponse> {
                // Only a marker int is parceled; the fields start out at their defaults.
                override fun createFromParcel(parcel: Parcel): WeatherResponse {
                    parcel.readInt()
                    return WeatherResponse()
                }

                override fun newArray(size: Int): Array<WeatherResponse?> {
                    return arrayOfNulls(size)
                }
            }
    }


    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // Must stay in step with the single readInt in createFromParcel.
        out.writeInt(1)
    }
}
