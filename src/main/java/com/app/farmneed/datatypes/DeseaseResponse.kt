/*
 * Holds a status flag, code, message, registration date and a linked list of CommonDataType
 * entries. The Parcel form is only the int 1, so the creator returns a new instance whose data is
 * null and whose other fields hold their defaults.
 */
package com.app.farmneed.datatypes

import android.os.Parcel
import android.os.Parcelable
import java.util.LinkedList

class DeseaseResponse : Parcelable {
    /**
     * These properties are nullable despite non-null defaults, so callers may set null and readers
     * need to check for it.
     */
    var status: Boolean? = false
    var status_code: Int? = 0
    var message: String? = ""
    var data: LinkedList<CommonDataType>?=null
    var reg_date: String? = ""

    // Parcelable 实现：只写入一个标记，字段不参与序列化
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(1)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DeseaseResponse> = object : Parcelable.Creator<DeseaseResponse> {
            override fun createFromParcel(parcel: Parcel): DeseaseResponse {
                parcel.readInt() // 读取 writeToParcel 写入的标记
                return DeseaseResponse()
            }

            override fun newArray(size: Int): Array<DeseaseResponse?> = arrayOfNulls(size)
        }
    }
}
