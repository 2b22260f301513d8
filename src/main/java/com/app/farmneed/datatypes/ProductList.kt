/*
 * Holds one product record as plain strings covering catalogue details, pricing, stock, cart and
 * shipping data, with every field starting empty. Parcelable support is hand-written through
 * CREATOR: writeToParcel writes one int and createFromParcel reads exactly one back. That pairing
 * must stay matched in count and order so later reads from the same parcel stay aligned.
 */
package com.app.farmneed.datatypes

import android.os.Parcel
import android.os.Parcelable

class ProductList : Parcelable {
     var pesticidedetailid: String=""
     var pesticideid: String=""
     var product_name: String=""
     var crp_name: String=""
     var type: String=""
     var measurement: String=""
     var dosage: String=""
     var manufacturer: String=""
     var trade_name: String=""
     /**
      * Price, discount, quantity and totals are all text, so any arithmetic must parse them first,
      * and the empty default will not parse as a number.
      */
     var price: String=""
     var discount: String=""
     var unit: String=""
     var avl_stock: String=""
     var image: String=""
     var delivery_status: String=""
     var companyname :String=""
     var cartid :String=""
     var quantity :String=""
     var amount :String=""
     var unit_price :String=""
     var total_price :String=""
     var shipping_name :String=""
     var shipping_contact :String=""
     var agri_input_company: String=""
     var type_category: String=""
     var disease_name: String=""
     var brand: String=""
     var supplier: String=""
     var composition: String=""
     constructor()

     companion object {
          @JvmField
          val CREATOR = object : Parcelable.Creator<ProductList> {
               override fun createFromParcel(parcel: Parcel): ProductList {
                    // only a marker int is parcelled; fields come back empty
                    parcel.readInt()
                    return ProductList()
               }

               override fun newArray(size: Int): Array<ProductList?> =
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
