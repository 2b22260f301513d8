/*
 * Carries one expert query and its reply as string fields that all start empty. The query side
 * covers subject, body, images, status and time, and the reply side covers responder ids and type,
 * comment, images, suggested products and satisfaction. Parcelling goes through the hand-written
 * CREATOR, where one written int is matched by one read to keep the parcel position aligned.
 */
package com.app.farmneed.datatypes

import android.os.Parcel
import android.os.Parcelable

class QueryExpertDataType : Parcelable {
    var qexp_id: String=""
    var qry_id: String=""
    var qry_subj: String=""
    var qry_body: String=""
    var qry_imgs: String=""
    var qry_status: String=""
    var img_status: String=""
    var qusr_id: String=""
    var ticket_no: String=""
    var qry_time: String=""
    var rep_id: String=""
    var rep_uid: String=""
    var rep_utype: String=""
    var rep_type: String=""
    var rep_brand: String=""
    var rep_comment: String=""
    var rep_images: String=""
    /**
     * Reply images and suggested products are each held in one string rather than in a collection.
     */
    var suggest_products: String=""
    var rep_usr_satsfctn: String=""
    var rep_time: String=""
    var created_at: String=""
    var updated_at: String=""
    constructor()

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<QueryExpertDataType> {
            override fun createFromParcel(parcel: Parcel): QueryExpertDataType {
                // only a marker int is parcelled; fields come back empty
                parcel.readInt()
                return QueryExpertDataType()
            }

            override fun newArray(size: Int): Array<QueryExpertDataType?> =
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
