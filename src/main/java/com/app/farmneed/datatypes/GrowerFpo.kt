/*
 * Links a user id to an FPO id, with record timestamps and an optional nested FetchChannel. It
 * follows the one-int Parcelable pattern, so the nested channel is not written out, and a
 * recreated instance has fetch_channel null.
 */
package com.app.farmneed.datatypes

import android.os.Parcel
import android.os.Parcelable

class GrowerFpo : Parcelable {
    val id = ""

    val user_id = ""

    val fpo_id = ""

    val created_at = ""

    val updated_at = ""

    var fetch_channel: FetchChannel? = null
        /**
         * The setter is private and no member here assigns it, so readers must handle null.
         */
        private set

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(1)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GrowerFpo> =
            object : Parcelable.Creator<GrowerFpo> {
                override fun createFromParcel(parcel: Parcel): GrowerFpo {
                    parcel.readInt()
                    return GrowerFpo()
                }

                override fun newArray(size: Int): Array<GrowerFpo?> {
                    return arrayOfNulls(size)
                }
            }
    }


}
