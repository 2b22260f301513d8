/*
 * Holds the current user's mutable session values. userId starts at 0 and the first text fields
 * start empty, while the later fields default to their own key names rather than blank strings.
 */
package com.app.farmneed.datatypes

class EmpModelClass {

    var userId = 0

    var userName = ""


    var userlang = ""

    var userEmail = ""

    var accesstoken = ""

    //user_image
    var userImage = ""

    //stp_crop
    var stp_crop = "stp_crop"

    //stp_service
    var stp_service = "stp_service"

    //loc_id
    var loc_id = "loc_id"

    //forecast_id
    var forecast_id = "forecast_id"


    //loc_name
    var loc_name = "loc_name"

    //plt_id
    var plt_id = "plt_id"

    //plt_loctn_id
    var plt_loctn_id = "plt_loctn_id"

    //plt_service_type
    var plt_service_type = "plt_service_type"

    //plt_crop_id
    var plt_crop_id = "plt_crop_id"

}
