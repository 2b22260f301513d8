/*
 * Holds request parameters as mutable properties that all start empty, so a caller sets only the
 * ones a given call needs and the rest stay as empty strings. Parceling lets the object pass
 * between Android components. The creator, however, builds a fresh instance, so values set before
 * parceling are not present on the receiving side.
 */
package com.app.farmneed.datatypes

import android.os.Parcel
import android.os.Parcelable

class CommonRequest : Parcelable {
     var baseUrl = "";
     var status_code = "";
     var message = "";
     var accessToken = "";
     var country_code = "";
     var mobile_no = "";
     var lat = "";
     var long = "";
     var loct_name = "";
     var uuid = "";
     var deviceName = "";
     var deviceType = "";
     var quick_blox_id = "";
     var dfs_forecastId = "";
     var dfs_cropId = "";
     var dfs_diseaseId = "";
     var dfs_month = "";
     var dfs_year = "";
     var qexp_id = "";
     var mode = "";
     var qry_subj = "";
     var qry_body = "";
     var qry_status = "";
     var qry_id = "";
     var pesticidedetailid ="";
     var f_name = "";
     var l_name = "";
     var gender = "";
     var dob = "";
     var user_type = "";
     var alternate_number = "";
     var language = "";
     var usr_email = "";
     var prof_img = "";
     var user_id = "";
     var crop_id = "";
     var selection = "";
     /**
      * The only numeric field. It starts at 0 rather than an empty string, so an unset quantity
      * reads as zero.
      */
     var quantity = 0;
     var cartid = "";
     var qry_imgs = "";
     var image = "";
     var plt_service_type = "";
     var no_of_plot = "";
     var showing_date = "";
     var land_area = "";
     var area_unit = "";
     var irrigation_avl = "";
     var scout_id = "";
     var dur_id = "";
     var dur_price_ori = "";
     var choose_delivery = "";

     /**
      * Razorpay payment fields, kept as plain strings and empty until set.
      */
     var razorpay_order_id = ""
     var razorpay_payment_id = ""
     var razorpay_signature = ""

    var discount = ""

    var disease_id = ""
    var risk_type = ""

    var title = ""
    var description = ""
    var post_imgs = ""

    var post_id = ""
    var comments = ""

    // Only a marker is written; no field values travel through the parcel
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(1)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CommonRequest> {
        override fun createFromParcel(parcel: Parcel): CommonRequest {
            // Reads the single marker that writeToParcel wrote, which moves the parcel position
            // past it. The value is not checked.
            parcel.readInt()
            // Every field of the returned object holds its declared default; for example, quantity
            // is 0 and mobile_no is empty.
            return CommonRequest()
        }

        override fun newArray(size: Int): Array<CommonRequest?> {
            // The array slots stay null until the framework fills them.
            return arrayOfNulls(size)
        }
    }

}
