/*
 * Wraps AndroidNetworking calls for the app's endpoints. Each public request method hands send a
 * builder lambda and an answer lambda. send posts both to the main looper. There the builder turns
 * a CommonRequest into a form POST or a multipart upload through form, and the parsed body goes to
 * whichever answer slot is set at that moment. The one error slot and the one progress slot serve
 * every request, so several requests at once report into the same callbacks. form reads the
 * signed-in user's token from the local store through accessToken each time it builds a request.
 */
package com.app.farmneed

import android.os.Handler
import android.os.Looper
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.ANRequest
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.ParsedRequestListener
import com.app.farmneed.datatypes.CommonRequest
import com.app.farmneed.datatypes.CommonResponse
import com.app.farmneed.datatypes.DeseaseResponse
import com.app.farmneed.datatypes.WeatherResponse
import java.io.File

/**
 * The app's HTTP client. Requests run in the background. Each answer goes, on the main thread, to
 * the callback registered for it when the answer arrives, so callbacks may be registered after
 * the request has started. Every slot holds one callback; a later registration replaces it.
 */
class ApiHandeler {
    /**
     * Answer slots are read only when a response arrives, so an answer whose slot is null is
     * dropped. complete serves getCommonData, its aliases and uploadImage.
     */
    private var complete: ((CommonResponse) -> Unit)? = null
    private var error: ((ANError) -> Unit)? = null
    private var weatherComplete: ((WeatherResponse) -> Unit)? = null
    private var diseaseByDay: ((CommonResponse) -> Unit)? = null
    private var diseaseByMonth: ((DeseaseResponse) -> Unit)? = null
    /**
     * Only uploadImageQueryImage answers here.
     */
    private var queryUpload: ((CommonResponse) -> Unit)? = null
    private var uploadProgress: ((String) -> Unit)? = null

    fun onComplete(callback: (CommonResponse) -> Unit) {
        complete = callback
    }

    /** HTTP error status (code and body) or no answer (code 0), for every request. */
    fun onError(callback: (ANError) -> Unit) {
        error = callback
    }

    fun onWeatherComplete(callback: (WeatherResponse) -> Unit) {
        weatherComplete = callback
    }

    fun onDiseaseByday(callback: (CommonResponse) -> Unit) {
        diseaseByDay = callback
    }

    fun onDiseaseByMonth(callback: (DeseaseResponse) -> Unit) {
        diseaseByMonth = callback
    }

    fun onQueryUpload(callback: (CommonResponse) -> Unit) {
        queryUpload = callback
    }

    /** Progress of a file upload, as the part sent so far, for example "45%". */
    fun onUploadProgress(callback: (String) -> Unit) {
        uploadProgress = callback
    }

    /** A local file path in qry_imgs or post_imgs is uploaded as that file, under that name. */
    fun getCommonData(request: CommonRequest) {
        // The first non-empty path wins. With both qry_imgs and post_imgs set, only qry_imgs is
        // uploaded as a file, and post_imgs goes along as a plain text field.
        send(CommonResponse::class.java, {
            when {
                request.qry_imgs.isNotEmpty() -> form(request, "qry_imgs", request.qry_imgs)
                request.post_imgs.isNotEmpty() -> form(request, "post_imgs", request.post_imgs)
                else -> form(request)
            }
        }) { complete?.invoke(it) }
    }

    // These endpoints answer like any other: a CommonResponse to onComplete.
    fun getCropData(request: CommonRequest) = getCommonData(request)

    fun getLoginData(request: CommonRequest) = getCommonData(request)

    fun getIntroData(request: CommonRequest) = getCommonData(request)

    fun addSubscription(request: CommonRequest) = getCommonData(request)

    fun getSubscription(request: CommonRequest) = getCommonData(request)

    fun getDesiese(request: CommonRequest) = getCommonData(request)

    /**
     * Never uploads a file: an image path in the request goes as a plain text field. The answer
     * goes to onDiseaseByday, not onComplete.
     */
    fun getDesieseToday(request: CommonRequest) {
        send(CommonResponse::class.java, { form(request) }) { diseaseByDay?.invoke(it) }
    }

    fun getDesieseMonth(request: CommonRequest) {
        // Parsed as DeseaseResponse rather than CommonResponse, and answered to onDiseaseByMonth.
        send(DeseaseResponse::class.java, { form(request) }) { diseaseByMonth?.invoke(it) }
    }

    fun getWeather(forecastId: String) {
        // A GET with no token. forecastId is appended as it stands, without URL encoding.
        send(WeatherResponse::class.java, { AndroidNetworking.get(ApiEndPoint.WEATHER + "forecast_id=" + forecastId).build() }) {
            weatherComplete?.invoke(it)
        }
    }

    fun getWeatherHourly(date: String, forecastId: String) {
        send(WeatherResponse::class.java, {
            // Both weather calls answer to the same weatherComplete slot, so a screen using both
            // cannot tell which request an answer came from.
            AndroidNetworking.get(ApiEndPoint.WEATHER_HOURLY + "?forecast_id=" + forecastId + "&date=" + date).build()
        }) { weatherComplete?.invoke(it) }
    }

    /** Uploads the file at request.prof_img as fileField; answers to onComplete. */
    fun uploadImage(request: CommonRequest, fileField: String) {
        // prof_img also goes out as a text field unless fileField is "prof_img", because form
        // removes only the field named fileField.
        send(CommonResponse::class.java, { form(request, fileField, request.prof_img) }) { complete?.invoke(it) }
    }

    /** Uploads the file at request.prof_img as fileField, with request.qry_id as idField. */
    fun uploadImageQueryImage(request: CommonRequest, fileField: String, idField: String) {
        // idField receives request.qry_id even when it is empty. It is put after the reflection
        // loop, so it overwrites a field of the same name.
        send(CommonResponse::class.java, { form(request, fileField, request.prof_img, idField) }) {
            queryUpload?.invoke(it)
        }
    }

    /**
     * POST to request.baseUrl with every field the caller set (non-empty strings, quantity when
     * not 0) and the signed-in user's token. With a file it is a multipart upload, the file
     * replacing any text field of its name.
     */
    private fun form(request: CommonRequest, fileField: String = "", path: String = "", idField: String = ""): ANRequest {
        // LinkedHashMap keeps the order of declaredFields, which the JVM does not fix. A later put
        // for the same key overwrites the earlier one.
        val params = LinkedHashMap<String, String>()
        for (field in CommonRequest::class.java.declaredFields) {
            // Lets the private backing fields of the Kotlin properties be read.
            field.isAccessible = true
            val value = field.get(request)
            // && binds tighter than ||, so this reads as (a non-empty String not named baseUrl) or
            // (a non-zero Int). For example, with one String field "a", baseUrl set, an Int field
            // at 0 and an empty String field, only the first is sent. Fields of any other type,
            // and nulls, are never sent.
            if (value is String && value.isNotEmpty() && field.name != "baseUrl" || value is Int && value != 0) {
                params[field.name] = value.toString()
            }
        }
        // Put after the fields, so it overrides any accessToken the request set itself.
        val token = accessToken()
        if (token.isNotEmpty()) {
            params["accessToken"] = token
        }
        if (idField.isNotEmpty()) {
            params[idField] = request.qry_id
        }
        // With no file, the params go as form body parameters.
        if (fileField.isEmpty()) {
            return AndroidNetworking.post(request.baseUrl).addBodyParameter(params).build()
        }
        params.remove(fileField)
        return AndroidNetworking.upload(request.baseUrl).addMultipartParameter(params)
            .addMultipartFile(fileField, File(path)).build()
    }

    /** The stored user's token, "" when no user is signed in. */
    private fun accessToken(): String {
        val dbHelper = FARMNEED.getInstance().dbHelper
        // Only the first stored employee row counts. With no rows, the request goes without a
        // token.
        val user = dbHelper.viewEmployee().firstOrNull() ?: return ""
        return dbHelper.getaccessRoken(user.userId.toString())
    }

    /**
     * Builds the request on the main thread, as callers start requests from worker threads too and
     * the local store must not be read there while the screens write it, then sends it.
     */
    private fun <T> send(type: Class<T>, build: () -> ANRequest, answer: (T) -> Unit) = Handler(Looper.getMainLooper()).post {
        // Because build runs here, the request reflects the CommonRequest's fields as they are
        // when the main looper reaches this block, not as they were when the caller asked.
        val apiRequest = build()
        // Every request gets this listener, GETs and plain POSTs included. The total > 0 check
        // keeps a zero or unknown length from dividing by zero. For example, 450 of 1000 bytes
        // gives "45%".
        apiRequest.setUploadProgressListener { uploaded, total ->
            if (total > 0) uploadProgress?.invoke("${uploaded * 100 / total}%")
        }
        apiRequest.getAsObject(type, object : ParsedRequestListener<T> {
            override fun onResponse(response: T) {
                answer(response)
            }

            // One slot serves every request kind, weather and uploads alike.
            override fun onError(anError: ANError) {
                error?.invoke(anError)
            }
        })
    }
}
