/*
 * A mutable record whose fields cover user account data, crops, diseases, orders, subscription
 * durations, alerts and many nested lists of other data types. Several list fields (order,
 * get_all_disease, disease, alert, dses_img) hold CommonDataType itself, so instances can nest to
 * any depth. The Parcelable methods write one int and read it back to build a new default
 * instance, so writeToParcel and createFromParcel must stay in step.
 */
package com.app.farmneed.datatypes

import android.os.Parcel
import android.os.Parcelable
import java.util.LinkedList

class CommonDataType : Parcelable {
    /**
     * These Int fields start at 0, so an unset value reads as zero rather than null.
     */
    var is_logged_in: Int = 0
    var usr_type_id: Int = 0
    var usr_id: Int = 0

    /**
     * List fields start as null rather than empty, so every reader must null-check before
     * iterating.
     */
    var cartlist: LinkedList<ProductList>? = null
    var order_detail: LinkedList<ProductList>? = null
    var order: LinkedList<CommonDataType>? = null

    var user_location: UserLocation? = null
    var user_crop_details: UserCropDetails? = null
    var shipping_detail: ProductList? = null

    var get_all_disease: LinkedList<CommonDataType>? = null
    /**
     * Non-null strings start empty, while fields such as dses_name, risk and image start null, so
     * empty and unset are not represented the same way across fields.
     */
    var scout_id: String = ""
    var usr_divc_id: String = ""
    var usr_regdate: String = ""
    var kiosk_id: String = ""
    var usr_mob_no: String = ""
    var usr_email: String = ""
    var usr_status: String = ""
    var usr_last_login: String = ""
    var usr_last_logout: String = ""
    var usr_mob_cntrycode: String = ""
    var usr_redir: String = ""

    var crp_typ_id: String? = ""
    var crp_name: String? = ""
    var crp_avlbl_servcs_id: String? = ""
    var crp_status: String? = ""
    var crp_order: String? = ""
    var crp_img: String? = ""

    var dses_name: String? = null
    var dses_status: String? = null
    var risk: String? = null
    var dses_name_bn: String? = ""
    var dses_name_hn: String? = ""
    var dfs_today_text: String? = ""
    var dfs_today: String? = ""
    var image: String? = null
    var insurance: String = ""
    var irrigation: String = ""

    var order_date: String? = ""
    var expected_date: String? = ""
    var status_date: String? = ""
    var ord_total: String? = ""
    var order_number: String? = ""
    var invoice_link: String? = ""

    var location: WeatherDataType? = null
    var dur_id: String? = ""
    var dur_crop_id: String? = ""
    var dur_period: String? = ""
    var dur_price: String? = ""
    var discount: String? = ""
    var dur_price_ori: String? = ""
    /**
     * isClick is a nullable Boolean that starts as false, so a check must handle null as well as
     * true and false.
     */
    var isClick: Boolean? = false

    var stp_crop: String? = ""
    var stp_service: String? = ""
    var wallet_details: WalletDetails? = null

    var dses_id: String? = null
    var crp_duration: String? = ""

    var subtitle: String? = ""
    var body: String? = ""
    var title: String? = ""
    var id: String? = ""
    var created_at: String = ""

    var image_name: String? = null
    var crop_id: String? = null
    var date: String? = null
    var is_paid: Int = 0
    var weather: LinkedList<WeatherDataType>? = null

    var disease: LinkedList<CommonDataType>? = null
    var intro: LinkedList<IntroDataType>? = null
    var expert: LinkedList<ExpertListDataType>? = null
    var productlist: LinkedList<ProductList>? = null
    var alert: LinkedList<CommonDataType>? = null
    var subjectlist: LinkedList<CustomDataType>? = null
    var leftmenu: LinkedList<CustomDataType>? = null
    var postlist: LinkedList<CommunityDataType>? = null
    var postreply: LinkedList<CommunityDataType>? = null
    var podcast: LinkedList<CommunityDataType>? = null
    var queryexpert: LinkedList<QueryExpertDataType>? = null
    var queryreply: LinkedList<QueryExpertDataType>? = null
    var croplist: LinkedList<CropListDataType>? = null
    var get_grower_general_info: GetGrowerGeneralInfo? = null
    var grower_fpo: GrowerFpo? = null
    var dses_img: LinkedList<CommonDataType>? = null


    var tag: String? = ""
    var sound: String? = ""
    var alert_type: String? = ""
    var alert_icon: String? = ""
    var alert_text: String? = ""
    var alert_url: String? = ""
    var post_id: String? = ""
    var product: LinkedList<ProductList>? = null
    var alt_number: String = ""

    /**
     * Returning 0 declares that the parcel holds no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Only the int 1 goes into the parcel and no field value is written, so any reader gets back
     * an instance holding only defaults.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)
    }

    /**
     * The companion is named CREATOR because Parcelable looks it up by that name.
     */
    companion object CREATOR : Parcelable.Creator<CommonDataType> {
        override fun createFromParcel(parcel: Parcel): CommonDataType {
            // The int is read and discarded so the parcel position matches what writeToParcel
            // wrote, then a fresh default instance is returned.
            parcel.readInt()
            return CommonDataType()
        }

        /**
         * Parcel calls this when reading arrays; it returns an array of the requested size with
         * every slot null.
         */
        override fun newArray(size: Int): Array<CommonDataType?> {
            return arrayOfNulls(size)
        }
    }
}
