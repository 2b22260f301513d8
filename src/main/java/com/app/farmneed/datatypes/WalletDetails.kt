/*
 * Represents a user's wallet record, with ids, balance and timestamps as read-only strings. The
 * no-argument constructor leaves them all empty, and parcelling writes and reads only one int.
 */
package com.app.farmneed.datatypes

import android.os.Parcel
import android.os.Parcelable

class WalletDetails : Parcelable {
    val id: String=""
    val user_id: String=""
    val user_type_id: String=""
    /**
     * Balance is text, not a number, so it needs parsing and handling of the empty default before
     * any calculation.
     */
    val balance: String=""
    val created_at: String=""
    val updated_at: String=""

    constructor()

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<WalletDetails> {
            override fun createFromParcel(parcel: Parcel): WalletDetails {
                // only a marker int is parcelled; fields come back empty
                parcel.readInt()
                return WalletDetails()
            }

            override fun newArray(size: Int): Array<WalletDetails?> =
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
