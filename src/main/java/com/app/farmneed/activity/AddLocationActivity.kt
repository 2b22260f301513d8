/*
 * Lets the user view and change a stored location on a map, then send it to the server. onCreate
 * reads a CommonDataType from the "commondata" intent extra, asks the server for the Places key
 * and sets up the map. It also wires the search field and the update button. onMapReady and
 * onActivityResult share latitude, longitude, addressdata and islocationClick. A picked place is
 * written into commondata and drawn again through onMapReady. getstate reverse-geocodes the
 * current point to refresh the address text and the locality label.
 */
package com.app.farmneed.activity

import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.os.Bundle
import android.util.Log
import android.widget.TextView
import com.app.farmneed.ApiEndPoint
import com.app.farmneed.ApiHandeler
import com.app.farmneed.R
import com.app.farmneed.datatypes.CommonDataType
import com.app.farmneed.datatypes.CommonRequest
import com.app.farmneed.quickutil.longToast
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.Autocomplete
import com.google.android.libraries.places.widget.AutocompleteActivity
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode
import com.google.gson.Gson
import java.io.IOException
import java.util.Locale

class AddLocationActivity : BaseActivity(),OnMapReadyCallback {
    private var mMap: GoogleMap? = null
    /**
     * Default point, used when commondata holds no usable stored location.
     */
    private var longitude: Double=88.4277
    private var latitude: Double=22.5772
    var addressdata="Kolkata"
    var keyaddress="YOUR_API_KEY"
/**
 * When true, the update button only shows the limit toast. It is set by change_loc_no in
 * onMapReady, and after any update request finishes.
 */
var islocationClick:Boolean=false
    private val AUTOCOMPLETE_REQUEST_CODE = 1
    private var commondata: CommonDataType? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_location)
        commondata = CommonDataType()
        val gson = Gson()
        val data = intent.extras
        // The caller must pass extras with a "commondata" JSON string, because data!! fails when
        // there are no extras.
        commondata = gson.fromJson(data!!.getString("commondata"), CommonDataType::class.java)
        val handeler = ApiHandeler()
        val request = CommonRequest()
        request.baseUrl = ApiEndPoint.ENDPOINT_KEY
        handeler.getCommonData(request)
        // The Places key is fetched from the server before the SDK is initialized
        handeler.onComplete {
            keyaddress = it.message!!
            Log.d("keyaddress","=="+keyaddress)
            Places.initialize(applicationContext, keyaddress)
            val placesClient = Places.createClient(this)
        }


        val mapFragment = supportFragmentManager
            .findFragmentById(R.id.mapview) as SupportMapFragment
        mapFragment.getMapAsync(this)

        findViewById<TextView>(R.id.button2).setOnClickListener {

            // Allows one update request per screen: both the success and the error callbacks set
            // the flag, so later taps are refused.
            if (islocationClick){
                longToast("You have reached your Location Update Limit. Thank you!!")
            }else{

            showLoading()
            val request = CommonRequest()
            request.baseUrl = ApiEndPoint.ENDPOINT_UPDATEUSERLOCATION
            // The server gets the coordinates as strings, along with addressdata, which may be the
            // geocoded line rather than the typed name.
            request.lat=latitude.toString()
            request.long=longitude.toString()
            request.loct_name=addressdata
            val handeler = ApiHandeler()
            handeler.getCommonData(request)
            handeler.onComplete {
                longToast(it.message!!)
                hideLoading()
                islocationClick=true
            }
            handeler.onError {
                islocationClick=true
                hideLoading()
            }
            }

        }
        findViewById<TextView>(R.id.editTextTextPersonName2).setOnClickListener {
            // The search opens once the key has come and Places is initialized.
            if (!Places.isInitialized()) return@setOnClickListener
            val fields = listOf(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.PHONE_NUMBER, Place.Field.LAT_LNG)
            val intent = Autocomplete.IntentBuilder(AutocompleteActivityMode.OVERLAY, fields)
                .build(this)
            startActivityForResult(intent, AUTOCOMPLETE_REQUEST_CODE)
        }



    }

    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap

        // The stored location is applied only when change_loc_no is non-empty. "1" blocks updates
        // and "0" allows them. Any other value keeps the current flag but still loads the
        // coordinates.
        if (commondata != null) {
        if(commondata!!.user_location!=null){
            if (commondata!!.user_location!!.change_loc_no!=null){
               if (commondata!!.user_location!!.change_loc_no!!.length>0){
                   if (commondata!!.user_location!!.change_loc_no=="1"){
                       islocationClick=true
                   }else if (commondata!!.user_location!!.change_loc_no=="0"){
                       islocationClick=false
                   }
                   // loc_lat and loc_lng must be present and parse as doubles, or this throws.
                   latitude =commondata!!.user_location!!.loc_lat!!.toDouble()
                   longitude =commondata!!.user_location!!.loc_lng!!.toDouble()
                   findViewById<TextView>(R.id.textView43).setText(commondata!!.user_location!!.loc_name)
                   addressdata =commondata!!.user_location!!.loc_name!!
                   // Runs after loc_name is copied, so a geocoder hit replaces addressdata with
                   // the first address line.
                   getstate(latitude,longitude)
               }

            }


        }
        }

        val latLng = LatLng(latitude, longitude)

        // Clearing first keeps one marker when this method is called again after a search.
        mMap!!.clear()
        mMap!!.addMarker(MarkerOptions().position(latLng).title(addressdata))

        val update = CameraUpdateFactory.newLatLngZoom(
            latLng,
            15f
        )
        mMap!!.animateCamera(update)
        // This call sets zoom 12 at once, after the zoom-15 animation has started.
        mMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(latitude, longitude ), 12.0f))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == AUTOCOMPLETE_REQUEST_CODE) {
            when (resultCode) {
                RESULT_OK -> {
                    if (data != null) {
                        val place = Autocomplete.getPlaceFromIntent(data)
                        val name = place.name
                        val address = place.address
                        // The place must carry LAT_LNG; it is among the fields requested in the
                        // intent.
                        latitude=place.latLng!!.latitude
                        longitude=place.latLng!!.longitude
                        addressdata=address.toString()
                        // addressdata was just set to the picked address, and getstate may
                        // overwrite it with the geocoded line for the same point.
                        getstate(latitude,longitude)
                        findViewById<TextView>(R.id.textView43).setText(address)
                        findViewById<TextView>(R.id.editTextTextPersonName2).setText(address)
                        // Written back so that the onMapReady call below reads the picked place,
                        // when a location is stored.
                        commondata?.user_location?.loc_lat=latitude.toString()
                        commondata?.user_location?.loc_lng=longitude.toString()
                        commondata?.user_location?.loc_name=address.toString()


                        // Needs the map to be ready already, since mMap!! is used. With a
                        // non-empty change_loc_no, this call resets addressdata to the picked
                        // address and geocodes it again.
                        onMapReady(mMap!!)
                    }
                }

                AutocompleteActivity.RESULT_ERROR -> {
                    if (data != null) {
                        val status = Autocomplete.getStatusFromIntent(data)

                    }
                }
                RESULT_CANCELED -> {
                }
            }
            // Autocomplete results are handled here and are not passed to the superclass.
            return
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The parameters shadow the fields; only the labels and addressdata are changed. It asks for
     * at most one result. An empty list leaves the labels unchanged, and an IOException is only
     * logged.
     */
    private fun getstate(latitude: Double, longitude: Double) {


        val geoCoder = Geocoder(this, Locale.getDefault())
        try {
            val listAddresses: List<Address> =
                geoCoder.getFromLocation(latitude, longitude, 1)
            if (listAddresses.isNotEmpty()) {
            val fetchedAddress = listAddresses[0]
            addressdata =  listAddresses[0].getAddressLine(0)
            // The locality, for example the city, goes to textView42, while the full line goes to
            // addressdata.
            val stateData=fetchedAddress.locality
            findViewById<TextView>(R.id.textView42).setText(stateData)
            }

        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
}
