/*
 * Describes a channel record with contact, registration, document-upload, status and audit fields.
 * Every field is a read-only string initialised to empty, so this class has no way to set them to
 * anything else. It is Parcelable through a one-int scheme: writeToParcel puts a single int, and
 * CREATOR reads that int and returns a new instance. Nothing beyond that int crosses the parcel.
 */
package com.app.farmneed.datatypes

import android.os.Parcel
import android.os.Parcelable

class FetchChannel : Parcelable {
    //id
    val id = ""

    //name
    val name = ""

    //type
    val type = ""

    //godown_address
    val godown_address = ""

    //is_godown
    val is_godown = ""

    //storage_capacity
    val storage_capacity = ""

    //email
    val email = ""

    //channelemail
    val channelemail = ""

    //mob_no
    val mob_no = ""

    //password
    val password = ""

    //fpo_unique_id
    val fpo_unique_id = ""

    //url
    val url = ""

    //reg_no
    val reg_no = ""

    //ch_incupload
    val ch_incupload = ""

    //incdate
    val incdate = ""

    //designation
    val designation = ""

    //ch_panupload
    val ch_panupload = ""

    //countrycode
    val countrycode = ""

    //status
    val status = ""

    //recommendation_file
    val recommendation_file = ""

    //ch_gst
    val ch_gst = ""

    //ch_pan
    val ch_pan = ""

    //last_logged_in
    val last_logged_in = ""

    //last_logged_out
    val last_logged_out = ""

    //updated_by
    val updated_by = ""

    //created_by
    val created_by = ""

    //created_at
    val created_at = ""

    //updated_at
    val updated_at = ""

    //is_deleted
    val is_deleted = ""

    /**
     * Returns 0 because the written content includes no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(1)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FetchChannel> =
                object : Parcelable.Creator<FetchChannel> {
                    override fun createFromParcel(parcel: Parcel): FetchChannel {
                        // Reads the marker int, so the parcel is consumed exactly as far as
                        // writeToParcel wrote it.
                        parcel.readInt()
                        // Each field is a val with an empty initializer, so the new instance holds
                        // empty strings throughout.
                        return FetchChannel()
                    }

                    override fun newArray(size: Int): Array<FetchChannel?> {
                        return arrayOfNulls(size)
                    }
                }
    }


}
