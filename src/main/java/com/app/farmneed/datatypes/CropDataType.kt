/*
 * Carries a crop's name, description, url and an int, all fixed at construction, and sends them
 * through a Parcel. writeToParcel and the creator must keep the same field order, or values land
 * in the wrong properties.
 */
package com.app.farmneed.datatypes

import android.os.Parcel
import android.os.Parcelable

class CropDataType(val name: String, val description: String, val url: String,val int: Int) : Parcelable {

    // 实现 writeToParcel 方法
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(name)
        out.writeString(description)
        out.writeString(url)
        out.writeInt(int)
    }

    // 提供 describeContents 方法
    override fun describeContents(): Int {
        return 0
    }

    // 创建伴生对象，以便 Parcelable 能够正确反序列化对象
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CropDataType> = object : Parcelable.Creator<CropDataType> {
            override fun createFromParcel(parcel: Parcel): CropDataType {
                // Reads the three strings and then the int, in write order. The !! holds because
                // the non-null constructor properties never write a null string.
                return CropDataType(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readInt()
                )
            }

            override fun newArray(size: Int): Array<CropDataType?> {
                return arrayOfNulls(size)
            }
        }
    }
}
