/*
 * Holds one day's weather record, with location and soil readings, as mutable properties that
 * default to 0 or the empty string, and implements Parcelable so it can be passed through Android
 * parcels. Every reading except id is kept as text. Only a single int goes into the parcel, so the
 * receiving side builds a fresh default record.
 */
package com.app.farmneed.datatypes

import android.os.Parcel
import android.os.Parcelable

class WeatherDataType() :Parcelable{

    var id: Int=0
    var day_sequence: String=""
    var day_of_week: String=""
    var weekday: String=""
    var date: String=""
    var high_temp: String=""
    var low_temp: String=""
    var description: String=""
    var wind_speed: String=""
    var wind_dir: String=""
    var max_humidity: String=""
    var min_humidity: String=""
    var humidity: String=""
    var rainfall: String=""
    var precip_prob: String=""
    var icon:  String=""
    var city: String=""
    var city_name: String=""
    var latitude: String=""
    var longitude: String=""
    var country: String=""
    var forecast_id: String=""
    var local_time: String=""
    var daylight: String=""
    var date_format: String=""
    var day_of_week_local: String=""
    var sky: String=""
    var precip: String=""
    var temperature: String=""
    var wind_short: String=""
    var dew_point: String=""
    var snowfall: String=""
    var soil_moisture: String=""
    var soil_temp: String=""
    var max_soil_moisture: String=""
    var max_soil_temp: String=""
    var min_soil_temp: String=""

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WeatherDataType> =
            object : Parcelable.Creator<WeatherDataType> {
                // Only a marker int is parceled; the fields start out at their defaults.
                override fun createFromParcel(parcel: Parcel): WeatherDataType {
                    // This read must match writeToParcel one for one, so any field written there
                    // needs a matching read here in the same order.
                    parcel.readInt()
                    return WeatherDataType()
                }

                override fun newArray(size: Int): Array<WeatherDataType?> {
                    // Gives Android an empty typed array of the requested size when it parcels
                    // arrays of records.
                    return arrayOfNulls(size)
                }
            }
    }


    override fun describeContents(): Int {
        // Returning 0 declares that the parcel holds no file descriptors.
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // Writes the constant 1, which createFromParcel reads and discards.
        out.writeInt(1)
    }
}
