/*
 * Carries an expert's profile as thirteen mutable text fields, all starting empty. It implements
 * Parcelable in a minimal way: writeToParcel writes one int, and CREATOR reads that int back and
 * builds a fresh instance, so a recreated object has default field values.
 */
package com.app.farmneed.datatypes

import android.os.Parcel
import android.os.Parcelable

class ExpertListDataType : Parcelable {
    var user_id = ""

    var user_name = ""

    var user_image = ""

    var exp_institution = ""

    var exp_expertise = ""

    var exp_dsgntn = ""

    var exp_area_interest = ""

    var exp_lang = ""

    var exp_crop = ""

    var exp_availability = ""

    var exp_about_text = ""

    var quick_blox_id = ""

    var query_count = ""

    /**
     * Returns 0 because nothing in the written contents is flagged as a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // only a marker is written; the fields are not parcelled
        out.writeInt(1)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ExpertListDataType> =
                object : Parcelable.Creator<ExpertListDataType> {
                    override fun createFromParcel(parcel: Parcel): ExpertListDataType {
                        // Consumes the single int written by writeToParcel, so the parcel's read
                        // position matches what was written.
                        parcel.readInt()
                        return ExpertListDataType()
                    }

                    override fun newArray(size: Int): Array<ExpertListDataType?> {
                        // Every slot starts null, and the caller fills it.
                        return arrayOfNulls(size)
                    }
                }
    }


}
