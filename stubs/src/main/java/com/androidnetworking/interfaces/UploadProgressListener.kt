// Stand-in for Fast Android Networking's UploadProgressListener (com.androidnetworking): that
// library isn't served by any registry reachable here.
package com.androidnetworking.interfaces

/** Called on the main thread as the request body is written. */
fun interface UploadProgressListener {
    fun onProgress(bytesUploaded: Long, totalBytes: Long)
}
