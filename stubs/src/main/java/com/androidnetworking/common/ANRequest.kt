// Stand-in for Fast Android Networking's ANRequest (com.androidnetworking): that library isn't
// served by any registry reachable here. The request is its own builder; OkHttp does the HTTP.
package com.androidnetworking.common

import android.os.Handler
import android.os.Looper
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.ParsedRequestListener
import com.androidnetworking.interfaces.UploadProgressListener
import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.Okio
import java.io.File
import java.net.URLConnection
import java.util.concurrent.Executors

class ANRequest internal constructor(private val url: String, private val method: Int) {
    private val params = LinkedHashMap<String, String>()
    private val files = LinkedHashMap<String, File>()
    private var progressListener: UploadProgressListener? = null

    fun addBodyParameter(params: Map<String, String>) = apply { this.params.putAll(params) }

    fun addMultipartParameter(params: Map<String, String>) = apply { this.params.putAll(params) }

    fun addMultipartFile(key: String, file: File) = apply { files[key] = file }

    /**
     * This returns the same request, so builder calls made after build() still change it; in Fast
     * Android Networking, build() on the builder makes a separate ANRequest.
     */
    fun build() = this

    fun setUploadProgressListener(listener: UploadProgressListener) = apply { progressListener = listener }

    /**
     * Runs the request on a worker thread and answers on the main thread: the body parsed as
     * [type] for a 2xx status, else an ANError with the status and body (0 and no body when no
     * answer came or it could not be parsed).
     */
    fun <T> getAsObject(type: Class<T>, listener: ParsedRequestListener<T>) {
        executor.execute {
            val answer: () -> Unit = try {
                client.newCall(toOkHttp()).execute().use { response ->
                    val body = response.body()!!.string()
                    if (response.isSuccessful) {
                        val parsed = AndroidNetworking.parserFactory.parse(body, type);
                        { listener.onResponse(parsed) }
                    } else {
                        val error = ANError(response.code(), body);
                        { listener.onError(error) }
                    }
                }
            } catch (e: Exception) {
                { listener.onError(ANError(0, null)) }
            }
            onMain(answer)
        }
    }

    private fun toOkHttp(): Request {
        val builder = Request.Builder().url(url)
        when (method) {
            POST -> builder.post(FormBody.Builder().apply { params.forEach { (k, v) -> add(k, v) } }.build())
            UPLOAD -> {
                val multipart = MultipartBody.Builder().setType(MultipartBody.FORM)
                params.forEach { (k, v) -> multipart.addFormDataPart(k, v) }
                files.forEach { (k, file) ->
                    val mime = URLConnection.guessContentTypeFromName(file.name) ?: "application/octet-stream"
                    multipart.addFormDataPart(k, file.name, RequestBody.create(MediaType.parse(mime), file))
                }
                val body = multipart.build()
                val listener = progressListener
                builder.post(if (listener == null) body else ProgressBody(body, listener))
            }
        }
        return builder.build()
    }

    /** Reports the bytes written so far to the listener, on the main thread. */
    private class ProgressBody(private val body: RequestBody, private val listener: UploadProgressListener) :
        RequestBody() {
        override fun contentType() = body.contentType()

        override fun contentLength() = body.contentLength()

        override fun writeTo(sink: BufferedSink) {
            val total = contentLength()
            var written = 0L
            val counting = Okio.buffer(object : ForwardingSink(sink) {
                override fun write(source: Buffer, byteCount: Long) {
                    super.write(source, byteCount)
                    written += byteCount
                    val done = written
                    onMain { listener.onProgress(done, total) }
                }
            })
            body.writeTo(counting)
            counting.flush()
        }
    }

    internal companion object {
        const val GET = 0
        const val POST = 1
        const val UPLOAD = 2

        private val client = OkHttpClient()
        private val executor = Executors.newCachedThreadPool()

        private fun onMain(task: () -> Unit) {
            Handler(Looper.getMainLooper()).post(task)
        }
    }
}
