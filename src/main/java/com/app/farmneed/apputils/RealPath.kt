/*
 * Turns a Uri into a path on disk that File can open. A file or scheme-less uri keeps its own
 * path. Any other uri has its stream copied into the app's cache directory.
 */
package com.app.farmneed.apputils

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.webkit.MimeTypeMap
import java.io.File

class RealPath {

    /**
     * A readable file path for the uri. A content uri is copied into the cache dir, since it may
     * have no file behind it. Null when the resolver gives no stream.
     */
    fun getPath(context: Context, uri: Uri): String? {
        // A uri with no scheme is treated as a bare path.
        if (uri.scheme == null || uri.scheme == ContentResolver.SCHEME_FILE) {
            return uri.path
        }
        val resolver = context.contentResolver
        val input = resolver.openInputStream(uri) ?: return null
        // An unknown MIME type falls back to the jpg extension.
        val extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri)) ?: "jpg"
        // The time-based name keeps copies apart; every call leaves one more file in the cache
        // directory.
        val file = File(context.cacheDir, "upload_" + System.currentTimeMillis() + "." + extension)
        input.use { source -> file.outputStream().use { source.copyTo(it) } }
        return file.absolutePath
    }
}
