// Stand-in for the app's servers, which can't be had here: the API at api-host.example (fn-api/api/*
// and the upload/* files), the weather service at weather-host.example, the weather icon hosts
// (weather-icons.example, app-host.example), the intro images (greenfield-portal.example) and the
// order invoices (orders.example). One small HTTP server on 127.0.0.1 answers them all from its own
// in-memory state (ServerState) and the content in server-data.json. The app reaches it unchanged
// through the JVM proxy properties http.proxyHost=127.0.0.1 / http.proxyPort=<port>; the host is
// taken from the absolute request URI or the Host header. The https hosts (API and weather) come
// through https.proxyHost / https.proxyPort=<tlsPort>: a CONNECT tunnel that ends in TLS under a
// certificate made for them at start (keytool), which a client trusts through trustStore.
package stubs.server

import com.google.gson.GsonBuilder
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URLDecoder
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.file.Files
import java.security.KeyStore
import java.util.Base64
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket

class HttpError(val code: Int, message: String) : Exception(message)

/** A request's text fields (query string and body) and file parts. */
class Req(val fields: Map<String, String>, val files: Map<String, Upload>) {
    operator fun get(key: String) = fields[key].orEmpty().trim()
}

class ApiServer @JvmOverloads constructor(private val requestedPort: Int = 0, val state: ServerState = ServerState.load()) {
    private var server: HttpServer? = null
    private var pool: ExecutorService? = null
    private var tunnel: ServerSocket? = null
    private val api = Api(state)
    private val keys = File(Files.createTempDirectory("api-tls").toFile(), "keys.p12")
    val port: Int get() = server?.address?.port ?: -1
    val tlsPort: Int get() = tunnel?.localPort ?: -1
    /** The certificate of the https hosts (PEM) and a PKCS12 trust store holding it (password [PASS]). */
    val certificate = File(keys.parentFile, "server.pem")
    val trustStore = File(keys.parentFile, "trust.p12")

    fun start(): ApiServer {
        val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0)
        pool = Executors.newCachedThreadPool { Thread(it, "api-server").apply { isDaemon = true } }
        s.executor = pool
        s.createContext("/") { handle(it) }
        s.start()
        server = s
        startTunnel(if (requestedPort == 0) 0 else requestedPort + 1)
        return this
    }

    fun stop() {
        server?.stop(0); tunnel?.close(); pool?.shutdownNow()
        server = null; tunnel = null; pool = null
    }

    private fun keytool(vararg args: String) {
        val process = ProcessBuilder(File(System.getProperty("java.home"), "bin/keytool").path, *args, "-storepass", PASS)
            .redirectErrorStream(true).start()
        val output = String(process.inputStream.readBytes())
        check(process.waitFor() == 0) { output }
    }

    private fun startTunnel(tunnelPort: Int) {
        keytool("-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
            "-dname", "CN=api-host.example", "-ext", "SAN=dns:api-host.example,dns:weather-host.example",
            "-keystore", keys.path, "-storetype", "PKCS12")
        keytool("-exportcert", "-rfc", "-alias", "server", "-keystore", keys.path, "-file", certificate.path)
        keytool("-importcert", "-noprompt", "-alias", "server", "-file", certificate.path, "-keystore", trustStore.path, "-storetype", "PKCS12")
        val t = ServerSocket(tunnelPort, 50, InetAddress.getLoopbackAddress())
        tunnel = t
        pool!!.execute {
            while (!t.isClosed) {
                val client = try { t.accept() } catch (e: Exception) { break }
                pool!!.execute { connect(client) }
            }
        }
    }

    /** TLS from the provider in force when the first tunnel opens (in the app's sandbox, its own). */
    private val tls by lazy {
        val store = KeyStore.getInstance("PKCS12").apply { keys.inputStream().use { load(it, PASS.toCharArray()) } }
        val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(store, PASS.toCharArray()) }
        SSLContext.getInstance("TLS").apply { init(kmf.keyManagers, null, null) }
    }

    /** Answers a CONNECT, then serves the TLS inside it from the HTTP server. */
    private fun connect(client: Socket): Unit = client.use {
        val head = StringBuilder()
        val input = client.getInputStream()
        while (!head.endsWith("\r\n\r\n")) head.append(input.read().takeIf { it >= 0 }?.toChar() ?: return)
        if (!head.startsWith("CONNECT ")) {
            client.getOutputStream().write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".toByteArray())
            return
        }
        client.getOutputStream().apply { write("HTTP/1.1 200 Connection established\r\n\r\n".toByteArray()); flush() }
        val secure = tls.socketFactory.createSocket(client, "127.0.0.1", client.port, true) as SSLSocket
        secure.useClientMode = false
        Socket(InetAddress.getLoopbackAddress(), port).use { plain ->
            pool!!.execute { copy(plain.getInputStream(), secure.getOutputStream()); secure.close() }
            copy(secure.getInputStream(), plain.getOutputStream())
        }
    }

    private fun copy(from: InputStream, to: OutputStream) = try { from.copyTo(to) } catch (e: Exception) { 0L }

    private class Answer(val code: Int, val type: String, val body: ByteArray)

    private fun handle(ex: HttpExchange) {
        val answer = try {
            route(ex)
        } catch (e: HttpError) {
            json(e.code, mapOf("status" to false, "message" to e.message))
        } catch (e: Exception) {
            json(500, mapOf("status" to false, "message" to e.toString()))
        }
        ex.responseHeaders.add("Content-Type", answer.type)
        ex.sendResponseHeaders(answer.code, if (answer.body.isEmpty()) -1 else answer.body.size.toLong())
        ex.responseBody.use { it.write(answer.body) }
    }

    private fun route(ex: HttpExchange): Answer {
        val uri = ex.requestURI
        val path = uri.path ?: "/"
        val host = (uri.host ?: ex.requestHeaders.getFirst("Host") ?: "").substringBefore(':').lowercase()
        val direct = host in setOf("", "127.0.0.1", "localhost") // curl without a proxy: API and weather
        fun at(name: String) = host == name || direct
        val req = parse(ex)
        return when {
            at("api-host.example") && path.startsWith("/fn-api/api/") ->
                json(200, synchronized(state) { api.call(path.removePrefix("/fn-api/api/"), req) })
            at("api-host.example") && path.startsWith("/upload/") -> file(path.removePrefix("/upload/"))
            at("weather-host.example") && path == "/weather_link/gfs.php" ->
                json(200, synchronized(state) { api.weather(req["forecast_id"]) })
            at("weather-host.example") && path == "/weather_link/json_hourly_api_by_date.php" ->
                json(200, synchronized(state) { api.hourly(req["forecast_id"], req["date"]) })
            (host == "weather-icons.example" || host == "app-host.example") && path.startsWith("/assets/images/weather_svg/") -> {
                val icon = path.substringAfterLast('/').removeSuffix(".svg")
                if (state.content.places.none { p -> p.days.any { it.icon == icon } }) throw HttpError(404, "No icon $icon")
                // Every icon name the content uses gets the same orange circle, with only the
                // title naming the icon, unlike a real icon host, which serves a separate drawing
                // for each icon.
                Answer(200, "image/svg+xml", ("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"64\" height=\"64\">" +
                    "<title>$icon</title><circle cx=\"32\" cy=\"32\" r=\"24\" fill=\"#f5a623\"/></svg>").toByteArray())
            }
            host == "greenfield-portal.example" && path.startsWith("/upload/intro/") -> {
                val name = path.removePrefix("/upload/intro/")
                if (state.content.intro.none { it.img == name }) throw HttpError(404, "No intro image $name")
                placeholder(name)
            }
            host == "orders.example" && path.startsWith("/upload/order_pdf/") ->
                Answer(200, "text/plain; charset=utf-8", synchronized(state) { api.invoice(path.substringAfterLast('/')) }.toByteArray())
            else -> throw HttpError(404, "Nothing at http://$host$path")
        }
    }

    /** An uploaded file, or a placeholder for a file the content names. */
    private fun file(key: String): Answer {
        synchronized(state) { state.uploads[key] }?.let { return Answer(200, it.type, it.bytes) }
        if (key !in api.contentFiles) throw HttpError(404, "No file $key")
        return placeholder(key)
    }

    /**
     * Any file the content names but nobody uploaded gets fixed bytes picked only by its
     * extension, unlike a real file host, which returns the file's own bytes: half a second of
     * silence for wav or mp3 (sent as audio/wav even for an mp3), and the same PNG for every other
     * name.
     */
    private fun placeholder(name: String) = when (name.substringAfterLast('.').lowercase()) {
        "wav", "mp3" -> Answer(200, "audio/wav", silentWav())
        else -> Answer(200, "image/png", PNG)
    }

    private fun json(code: Int, body: Any?) =
        Answer(code, "application/json; charset=utf-8", GSON.toJson(body).toByteArray(Charsets.UTF_8))

    private fun parse(ex: HttpExchange): Req {
        val fields = LinkedHashMap<String, String>()
        val files = LinkedHashMap<String, Upload>()
        form(ex.requestURI.rawQuery, fields)
        val body = ex.requestBody.readBytes()
        val type = ex.requestHeaders.getFirst("Content-Type").orEmpty()
        if (type.startsWith("multipart/", true)) {
            val boundary = type.substringAfter("boundary=", "").substringBefore(';').trim().trim('"')
            if (boundary.isEmpty()) throw HttpError(400, "multipart without boundary")
            multipart(body, boundary, fields, files)
        } else form(String(body, Charsets.UTF_8), fields)
        return Req(fields, files)
    }

    companion object {
        const val PASS = "stand-in"
        private val GSON = GsonBuilder().disableHtmlEscaping().create()
        private val PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==")

        /** Half a second of 8 kHz 8-bit mono silence. */
        private fun silentWav(): ByteArray {
            val n = 4000
            return ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN).apply {
                put("RIFF".toByteArray()); putInt(36 + n); put("WAVEfmt ".toByteArray()); putInt(16)
                putShort(1); putShort(1); putInt(8000); putInt(8000); putShort(1); putShort(8)
                put("data".toByteArray()); putInt(n); repeat(n) { put(128.toByte()) }
            }.array()
        }

        private fun form(text: String?, into: MutableMap<String, String>) {
            if (text.isNullOrBlank()) return
            for (pair in text.split('&')) if (pair.isNotEmpty()) {
                into[URLDecoder.decode(pair.substringBefore('='), "UTF-8")] = URLDecoder.decode(pair.substringAfter('=', ""), "UTF-8")
            }
        }

        private fun indexOf(data: ByteArray, what: ByteArray, from: Int): Int {
            outer@ for (i in from..data.size - what.size) {
                for (j in what.indices) if (data[i + j] != what[j]) continue@outer
                return i
            }
            return -1
        }

        /** Parts between "--boundary" lines; a part with a filename is a file, the rest text. */
        private fun multipart(body: ByteArray, boundary: String, fields: MutableMap<String, String>, files: MutableMap<String, Upload>) {
            val delimiter = "--$boundary".toByteArray()
            var at = indexOf(body, delimiter, 0)
            while (at >= 0) {
                val start = at + delimiter.size + 2 // past the delimiter and its CRLF ("--" at the end)
                val next = indexOf(body, delimiter, start)
                if (next < 0 || start > next - 2) break
                val part = body.copyOfRange(start, next - 2) // the CRLF before the next delimiter
                val split = indexOf(part, "\r\n\r\n".toByteArray(), 0)
                if (split >= 0) {
                    val headers = String(part, 0, split, Charsets.UTF_8).lines()
                    val disposition = headers.firstOrNull { it.startsWith("content-disposition", true) }.orEmpty()
                    val name = Regex("\\bname=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
                    val filename = Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
                    val type = headers.firstOrNull { it.startsWith("content-type", true) }?.substringAfter(':')?.trim()
                    val content = part.copyOfRange(split + 4, part.size)
                    if (name != null) {
                        if (filename != null) files[name] = Upload(filename, type ?: "application/octet-stream", content)
                        else fields[name] = String(content, Charsets.UTF_8)
                    }
                }
                at = next
            }
        }

        /** Starts the server alone: `main [port]` (default 8080; the https tunnel on the next port). */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = ApiServer(args.firstOrNull()?.toInt() ?: 8080).start()
            println("API stand-in on 127.0.0.1:${server.port}; use it as the HTTP proxy (http.proxyHost/http.proxyPort)")
            println("https through 127.0.0.1:${server.tlsPort} (https.proxyHost/https.proxyPort), certificate ${server.certificate}")
        }
    }
}
