// Stand-in for Fast Android Networking's GsonParserFactory (com.androidnetworking): that library
// isn't served by any registry reachable here.
package com.androidnetworking.gsonparserfactory

import com.google.gson.Gson

/**
 * Only parses; the library's GsonParserFactory is a Parser.Factory for requests.
 */
class GsonParserFactory(private val gson: Gson) {
    internal fun <T> parse(json: String, type: Class<T>): T = gson.fromJson(json, type)
}
