/*
 * Collects in one singleton object the fixed URLs the app uses to reach its backend API and a
 * separate weather host, plus one mutable flag that every caller shares. Most values are full
 * endpoint URLs that are used as they stand. The values under the upload path are base folders
 * ending in a slash, so a caller builds a file URL by appending a file name. Nothing here sends
 * requests or reads responses.
 */
package com.app.farmneed

object ApiEndPoint {


  /**
   * Because this is a var on a singleton, a write from any caller is seen by every later reader in
   * the same process. It starts as false on each launch because nothing in this object stores or
   * restores it.
   */
  var weatherAvailable = false


  /**
   * These are plain vals, not const, so each is set once when the object is first accessed and
   * cannot be reassigned afterward.
   */
  val ENDPOINT_UPDATEQUICKBLOX: String = "https://api-host.example/fn-api/api/update-quick-blox"
  val ENDPOINT_LOGIN: String = "https://api-host.example/fn-api/api/user-login"
  val ENDPOINT_CROPLIST: String = "https://api-host.example/fn-api/api/crop-list"
  val ENDPOINT_LOCATION_NOTIFICATION: String = "https://api-host.example/fn-api/api/send-location-notification"

  val ENDPOINT_INTRO: String = "https://api-host.example/fn-api/api/intro-page"
  /**
   * The literal already ends with a question mark, so callers append the query directly: WEATHER +
   * "a=1" gives ".../gfs.php?a=1". Adding another separator would produce "??".
   */
  val WEATHER: String = "https://weather-host.example/weather_link/gfs.php?"
  /**
   * Unlike WEATHER, this value has no trailing question mark, so any query parameters must bring
   * their own separator.
   */
  val WEATHER_HOURLY: String = "https://weather-host.example/weather_link/json_hourly_api_by_date.php"
  val ENDPOINT_EXPERTLIST: String = "https://api-host.example/fn-api/api/expert-list"
  /**
   * The type is inferred as String from the literal, so it behaves like its neighbours that
   * declare the type explicitly. The path text must stay exactly as written, because any change
   * produces a different URL.
   */
  val ENDPOINT_CHECKsUBSCRIPTION = "https://api-host.example/fn-api/api/check-subcription-new"
  /**
   * Upload folders end in "/", so ENDPOINT_EXPERTIMAGE + "a.jpg" yields ".../upload/user/a.jpg".
   * Without the trailing slash, the folder and file name would run together.
   */
  val ENDPOINT_EXPERTIMAGE: String = "https://api-host.example/upload/user/"
  val ENDPOINT_PRODUCTIMAGE: String = "https://api-host.example/upload/pesticide/"
  val ENDPOINT_BRANDIMAGE: String = "https://api-host.example/upload/brand_logo/"
  val ENDPOINT_PODCASTFILE: String = "https://api-host.example/upload/podcast_file/"
  val ENDPOINT_POSTIMAGE: String = "https://api-host.example/upload/post_imgs/"
  val ENDPOINT_DISEASEIMAGE: String = "https://api-host.example/upload/disease/"
  val ENDPOINT_CROPIMAGE: String = "https://api-host.example/upload/crop_image/"
  /**
   * Although the name lacks IMAGE, this is also an upload folder base and follows the same
   * append-a-file-name rule.
   */
  val ENDPOINT_ALERT: String = "https://api-host.example/upload/alert/"
  val ENDPOINT_PROFILEDETAILS: String = "https://api-host.example/fn-api/api/profile-details"
  val ENDPOINT_LEFTMENU: String = "https://api-host.example/fn-api/api/leftmenu-list"
  val ENDPOINT_QUERYLIST: String = "https://api-host.example/fn-api/api/query-list"
  /**
   * This value sits among API endpoints but is an upload folder base, not a request URL.
   */
  val ENDPOINT_QUERYIMAGE: String = "https://api-host.example/upload/query_imgs/"
  val ENDPOINT_QUERYSUBJECTLIST: String = "https://api-host.example/fn-api/api/query-subject-list"
  val ENDPOINT_QUERYUPLOAD: String = "https://api-host.example/fn-api/api/query-submit"
  val ENDPOINT_QUERYREPLY: String = "https://api-host.example/fn-api/api/query-reply-list"
  val ENDPOINT_PRODUCT: String = "https://api-host.example/fn-api/api/product-list"
  val ENDPOINT_PODCAST: String = "https://api-host.example/fn-api/api/get-podcast"
  val ENDPOINT_PODCATEGORY: String = "https://api-host.example/fn-api/api/podcast-category"
  val ENDPOINT_SPECIALALERT: String = "https://api-host.example/fn-api/api/special-alert"
  val ENDPOINT_PRODUCTDESEASE: String = "https://api-host.example/fn-api/api/product-by-disease"
  val ENDPOINT_ADDCART: String = "https://api-host.example/fn-api/api/add-cart"
  val ENDPOINT_CARTLIST: String = "https://api-host.example/fn-api/api/cart-list"
  val ENDPOINT_UPDATEPROFILE: String = "https://api-host.example/fn-api/api/profile-update"
  val ENDPOINT_UPDATECART: String = "https://api-host.example/fn-api/api/update-cart"
  val ENDPOINT_DISEASELIST: String = "https://api-host.example/fn-api/api/disease-list"
  val ENDPOINT_DFSBYTODAY: String = "https://api-host.example/fn-api/api/dfs-today"
  val ENDPOINT_DFSBYMONTH: String = "https://api-host.example/fn-api/api/dfs-monthly"
  val ENDPOINT_CHECKOUT: String = "https://api-host.example/fn-api/api/checkout-process"
  val ENDPOINT_REMOVECART: String = "https://api-host.example/fn-api/api/remove-cart"
  val ENDPOINT_ORDERLIST: String = "https://api-host.example/fn-api/api/order-list"
  /**
   * Go by the URL here rather than the name: this constant points to register-subscription, while
   * ENDPOINT_REGESTERCROP points to register-crop.
   */
  val ENDPOINT_ADDCROP: String = "https://api-host.example/fn-api/api/register-subscription"
  val ENDPOINT_REGESTERCROP: String = "https://api-host.example/fn-api/api/register-crop"
  val ENDPOINT_SUBORDER: String = "https://api-host.example/fn-api/api/generate-subsc-order"
  val ENDPOINT_SAVESUBSCRIPTION: String = "https://api-host.example/fn-api/api/save-subscription"
  val ENDPOINT_PROCESSORDER: String = "https://api-host.example/fn-api/api/process-order"
  val ENDPOINT_CARTCOUNT: String = "https://api-host.example/fn-api/api/cart-count"
  val ENDPOINT_BOTTOMMENU: String = "https://api-host.example/fn-api/api/bottommenu-list"
  val ENDPOINT_UPDATEUSERLOCATION: String = "https://api-host.example/fn-api/api/update-user-location"
  val ENDPOINT_COMMINITYLIST: String = "https://api-host.example/fn-api/api/get-post"
  val ENDPOINT_ADDPOST: String = "https://api-host.example/fn-api/api/add-post"
  val ENDPOINT_SETLIKE: String = "https://api-host.example/fn-api/api/set-like"
  val ENDPOINT_COMMENTLIST: String = "https://api-host.example/fn-api/api/get-post-comment"
  val ENDPOINT_UPDATELANG: String = "https://api-host.example/fn-api/api/update-language"
  val ENDPOINT_KEY: String = "https://api-host.example/fn-api/api/get-key"
  val ENDPOINT_RECOMMENDATION: String = "https://api-host.example/fn-api/api/get-recommendation"
  val ENDPOINT_DISEASEALERT: String = "https://api-host.example/fn-api/api/dfs-alert"
  val ENDPOINT_PODCAST_PLAY: String = "https://api-host.example/fn-api/api/play-podcast"
  val ENDPOINT_QUERYCLOSE: String = "https://api-host.example/fn-api/api/query-close"
  val ENDPOINT_LISTSUBSCRIPTION: String = "https://api-host.example/fn-api/api/list-subcription-new"
  /**
   * Like the rest of the API group, this value shares the api-host fn-api/api prefix, so a change
   * to that host or prefix means editing every such line.
   */
  val ENDPOINT_LISTDFSSUBSCRIPTION: String = "https://api-host.example/fn-api/api/dfs-check"





}
