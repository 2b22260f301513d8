/*
 * Holds a crop list entry's id, name and image as strings that are set after construction.
 * Parcelling writes only the int 1, and the creator returns a fresh instance, so unparcelled
 * copies carry empty strings.
 */
package com.app.farmneed.datatypes

import android.os.Parcel
import android.os.Parcelable

class CropListDataType : Parcelable {
    var crp_id: String = ""
    var crp_name: String = ""
    var crp_img: String = ""

    // Parcelable 实现：只写入一个标记，字段不参与序列化
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // The creator must read exactly this one int to keep the Parcel aligned.
        out.writeInt(1)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CropListDataType> = object : Parcelable.Creator<CropListDataType> {
            override fun createFromParcel(parcel: Parcel): CropListDataType {
                parcel.readInt() // 读取 writeToParcel 写入的标记
                return CropListDataType()
            }

            override fun newArray(size: Int): Array<CropListDataType?> = arrayOfNulls(size)
        }
    }
}
