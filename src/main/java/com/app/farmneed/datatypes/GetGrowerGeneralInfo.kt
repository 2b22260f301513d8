/*
 * Models a grower's general profile. It covers permanent-address parts with latitude and
 * longitude, name parts, an alternate number, birth date, profile image, language, user type,
 * gender and a notification setting. The text fields are empty read-only strings, and get_notified
 * is an Int starting at 0. Parcelable works through a one-int marker, so recreating from a parcel
 * gives a default instance.
 */
package com.app.farmneed.datatypes

import android.os.Parcel
import android.os.Parcelable

class GetGrowerGeneralInfo : Parcelable{

    //gen_id
    val gen_id = ""

    //gen_usr_id
    val gen_usr_id = ""

    //gen_usr_type_id
    val gen_usr_type_id = ""

    //padd_address
    val padd_address = ""

    //padd_city
    val padd_city = ""

    //padd_dist
    val padd_dist = ""

    //padd_state
    val padd_state = ""

    //padd_country
    val padd_country = ""

    //padd_pincode
    val padd_pincode = ""

    //padd_vill
    val padd_vill = ""

    //init_name
    val init_name = ""

    //first_name
    val first_name = ""

    //last_name
    val last_name = ""

    //padd_lat
    val padd_lat = ""

    //padd_lng
    val padd_lng = ""

    //alternate_number
    val alternate_number = ""

    //dob
    val dob = ""

    //prof_img
    val prof_img = ""

    //padd_steps
    val padd_steps = ""

    //language
    val language = ""

    //user_type
    val user_type = ""

    //gender
    val gender = ""

    //get_notified
    var get_notified = 0
        /**
         * The setter is private, so callers can only read get_notified, and no member of this
         * class assigns it.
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
        val CREATOR: Parcelable.Creator<GetGrowerGeneralInfo> =
            object : Parcelable.Creator<GetGrowerGeneralInfo> {
                override fun createFromParcel(parcel: Parcel): GetGrowerGeneralInfo {
                    // Reads back the marker, keeping reads aligned with the single int from
                    // writeToParcel.
                    parcel.readInt()
                    return GetGrowerGeneralInfo()
                }

                override fun newArray(size: Int): Array<GetGrowerGeneralInfo?> {
                    return arrayOfNulls(size)
                }
            }
    }

}
