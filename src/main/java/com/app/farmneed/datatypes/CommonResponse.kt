/*
 * Holds a server reply: status flags, message, token, cart and order values, and nested
 * CommonDataType payloads. As with the request type, parceling writes only a marker, and
 * createFromParcel returns an instance with default values.
 */
package com.app.farmneed.datatypes

import android.os.Parcel
import android.os.Parcelable
import java.util.LinkedList

class CommonResponse : Parcelable {
     /**
      * Declared as a val, so code in this class cannot change it from its empty default.
      */
     val status_code = ""

     var message = ""
     /**
      * The setter is private, so code outside the class can read data but cannot assign it.
      */
     var data: CommonDataType? = null
        private set
     var access_token = ""
     var status = false
     var is_new = ""

     var cartcount = ""

     var orderid = ""

     var order = ""

     var getMasterSrvcDuration: LinkedList<CommonDataType>? = null

     var dfs_status = ""
    /**
     * @return the userStepData
     */
  var userStepData: CommonDataType? = null
        private set

    // Only a marker is written; no field values travel through the parcel
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(1)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CommonResponse> {
        override fun createFromParcel(parcel: Parcel): CommonResponse {
            parcel.readInt()
            return CommonResponse()
        }

        override fun newArray(size: Int): Array<CommonResponse?> {
            return arrayOfNulls(size)
        }
    }

}
