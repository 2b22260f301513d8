// Stand-in for Fast Android Networking's ParsedRequestListener (com.androidnetworking): that
// library isn't served by any registry reachable here.
package com.androidnetworking.interfaces

import com.androidnetworking.error.ANError

/** Called on the main thread with the parsed response or the error. */
interface ParsedRequestListener<T> {
    fun onResponse(response: T)

    fun onError(anError: ANError)
}
