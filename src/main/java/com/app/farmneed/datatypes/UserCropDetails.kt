/*
 * Describes one user's crop plot, covering its name, area, active period, crop, sowing, location,
 * owner and status, as strings that default to empty. Parcelling exchanges a single int through
 * CREATOR, so writeToParcel and createFromParcel must stay in step.
 */
package com.app.farmneed.datatypes

import android.os.Parcel
import android.os.Parcelable

class UserCropDetails : Parcelable {
    val plt_id: String = ""
    val plt_name: String = ""
    val plt_area: String = ""
    /**
     * This is the only reassignable field and the only nullable one. Every other field is a
     * read-only val fixed at its empty default by the no-argument constructor.
     */
    var plt_area_unit: String? = ""
    val plt_active_from: String = ""
    val plt_active_to: String = ""
    val plt_crop_id: String = ""
    val plt_crop_variety: String = ""
    val plt_crop_sowing: String = ""
    val plt_loctn_id: String = ""
    val plt_usr_id: String = ""
    val plt_order: String = ""
    val plt_status: String = ""
    val plt_service_type: String = ""
    val irrigation: String = ""
    val insurance: String = ""
    val scout_id: String = ""

    constructor()

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UserCropDetails> {
            override fun createFromParcel(parcel: Parcel): UserCropDetails {
                // only a marker int is parcelled; fields come back empty
                parcel.readInt()
                return UserCropDetails()
            }

            override fun newArray(size: Int): Array<UserCropDetails?> =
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
