/*
 * Holds one intro entry: an id plus image, title and description strings. writeToParcel writes the
 * id and then the three strings, and CREATOR reads them back in that same order to rebuild the
 * object.
 */
package com.app.farmneed.datatypes

import android.os.Parcel
import android.os.Parcelable

class IntroDataType(var id:Int, val intro_api_img:String, val intro_api_title:String, val intro_api_desc:String): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(id)
        out.writeString(intro_api_img)
        out.writeString(intro_api_title)
        out.writeString(intro_api_desc)
    }
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<IntroDataType> = object : Parcelable.Creator<IntroDataType> {
            override fun createFromParcel(parcel: Parcel): IntroDataType {
                // The read order must match the write order. Each !! throws NullPointerException
                // if a string reads as null.
                return IntroDataType(parcel.readInt(),parcel.readString()!!,parcel.readString()!!,parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<IntroDataType?> {
                return arrayOfNulls(size)
            }
        }
    }


}
