/*
 * Holds a general-purpose entry whose string, int and flag properties are filled in by the caller,
 * either directly or partly through the four-argument constructor. Parcelling writes only the int
 * 1, and the creator builds an empty instance. After a round trip every property, including
 * isSelect, is back at its default.
 */
package com.app.farmneed.datatypes

import android.os.Parcel
import android.os.Parcelable

class CustomDataType() : Parcelable {
    var tittle: String = ""
    var description: String = ""
    /**
     * Stays 0 unless it is assigned directly, because the four-argument constructor never sets it.
     */
    var image: Int = 0
    var subDesc: String = ""
    var menu_title: String = ""
    var menu_desc: String = ""
    var subject_id: String = ""
    var subject: String = ""
    var status: String = ""
    var isSelect: Boolean = false
    var short_lang: String = ""
    var menu_id: String = ""
    var service_type: String = ""
    var showing_date: String = ""
    var land_area: String = ""
    var irrigation: String = ""
    var scout_id: String = ""
    var units: String = ""
    var id: String = ""
    var content: String = ""
    // Parcelable 实现：只写入一个标记，字段不参与序列化
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(1)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CustomDataType> = object : Parcelable.Creator<CustomDataType> {
            override fun createFromParcel(parcel: Parcel): CustomDataType {
                parcel.readInt() // 读取 writeToParcel 写入的标记
                return CustomDataType()
            }

            override fun newArray(size: Int): Array<CustomDataType?> = arrayOfNulls(size)
        }
    }

    // image is not stored: the image field holds a drawable id, not a string.
    constructor(tittle: String, description: String, image: String, subDesc: String) : this() {
        // Only tittle, description and subDesc are assigned here; all the other properties keep
        // their declared defaults.
        this.tittle = tittle
        this.description = description
        this.subDesc = subDesc
    }
}
