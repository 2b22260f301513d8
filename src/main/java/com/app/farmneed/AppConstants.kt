/*
 * Holds the fixed values shared across the app in a single object. These are the action and table
 * names sent to the server, intent extra keys, length and count limits, the database and
 * preference file names, and the runtime permissions the app asks for. Most entries are plain
 * `val` properties read through the object at runtime. The `const val` entries are compile-time
 * constants that the compiler copies into each place that uses them.
 */
package com.app.farmneed

import android.Manifest

object AppConstants {

    val DB_NAME: String = "seederp.db"
    val DEVICE_TYPE: String = "2"
    val MODE_LOGIN: String = "doLogin"
    val STATUS_SUCESS: Int = 1
    val GET_PRODUCT_LIST = "get_product_list"
    val PRODUCT = "product"
    val PRODUCT_TYPE = "producttype"
    val VENDOR = "vendor"
    val GET_INVENTORY_LIST = "get_inventory_list"
    val GET_PRODUCT_TYPE = "get_product_type"

    val ORDER = "order"
    val GET_VENDOR_TYPE = "get_all_brand"
    val SEARCH_FILTER = "searchtype"
    val SAVE_INVENTORY="save_inventory"


    /**
     * These are `const val`, so changing one means recompiling every class that reads it.
     */
    const val EXTRA_LOGIN_RESULT = "login_result"
    const val EXTRA_LOGIN_RESULT_CODE = 1002
    const val EXTRA_LOGIN_ERROR_MESSAGE = "login_error_message"

    const val EXTRA_IS_INCOMING_CALL = "conversation_reason"

    const val MAX_LOGIN_LENGTH = 15
    const val MAX_FULLNAME_LENGTH = 20

    const val MAX_OPPONENTS_COUNT = 6

    /**
     * Typed as Long (-1L), so it compares directly with Long ids without any conversion.
     */
    val NULL_INDEX = -1L

    /*
*CUSTOMER SCREEN
* */
    val GET_CUSTOMER_LIST = "get_customer_list"
    val ADD_CUSTOMER_LIST = "insert_cust_details"
    /**
     * This is a date-time pattern: four-digit year, month and day, an underscore, then 24-hour
     * time to the second. Every field is zero-padded and fixed width, so strings built with it
     * sort in time order.
     */
    val TIMESTAMP_FORMAT = "yyyyMMdd_HHmmss"
    val ADD_CUSTOMER_NOTE="insert_customer_note"
    val SEND_CUSTOMER_MAIL="admin_reply_to_customer"


    /**
     * Lists four permissions: camera, microphone, and external storage read and write.
     */
    val PERMISSIONS = arrayOf(Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)

    val PREF_NAME = "seederp_pref"


    val FILTER_LIST = "inventory_search_parameter"
    val GET_GRAPH_DATA = "monthly_transaction_analytics"
    val UPDATE_GROUP_VENDOR_STATUS ="change_status_group"
    val UPDATE_PRODUCT_STATUS ="product_status"




/*
*CUSTOMER DETAILS
*
* */

    val CUSTOMER = "customer"
    val FIRST_NAME = "first_name"
    val LAST_NAME = "lastName"
    val PHONE = "phone"
    val EMAIL = "email"
    val IMAGE = "image"
    val CUSTOMERORDER = "get_customer_order_list"
    val MESSAGE = "fetch_admin_msg_list"

    val NOTE = "customer_note_listing"
    val NOTE_DELETE= "delete_customer_note"
    val PRODUCT_SELL = "product_sell"
    val CUSTOMER_ADDRESS= "customer_address"
    val SHIPPING_DETAIL= "getShippingDetails"
    val CUSTOMER_PAYMENT= "payment_details"
    val DELETE_PRODUCT= "delete_product"
    val COPY_PRODUCT = "copy_product"
    val PAGE= "page"
    val UPDATE_PRODUCT_TYPE="update_product_type"

}
