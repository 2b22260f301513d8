// Stand-in for Fast Android Networking's AndroidNetworking (com.androidnetworking): that library
// isn't served by any registry reachable here. Requests are made with OkHttp (ANRequest).
package com.androidnetworking

import android.content.Context
import com.androidnetworking.common.ANRequest
import com.androidnetworking.gsonparserfactory.GsonParserFactory
import com.google.gson.Gson

object AndroidNetworking {
    /** Parses every response; a plain Gson until the app sets its own. */
    internal var parserFactory = GsonParserFactory(Gson())

    /**
     * This does nothing in this stub, unlike the library, whose initialize sets up its request
     * queue with the context.
     */
    @JvmStatic
    fun initialize(context: Context) {
    }

    @JvmStatic
    fun setParserFactory(factory: GsonParserFactory) {
        parserFactory = factory
    }

    @JvmStatic
    fun get(url: String) = ANRequest(url, ANRequest.GET)

    /** Body parameters go as application/x-www-form-urlencoded. */
    @JvmStatic
    fun post(url: String) = ANRequest(url, ANRequest.POST)

    /** Parameters and files go as multipart/form-data. */
    @JvmStatic
    fun upload(url: String) = ANRequest(url, ANRequest.UPLOAD)
}
