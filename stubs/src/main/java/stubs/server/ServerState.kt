// The API stand-in's memory: the content read from server-data.json (what only the real servers
// hold: crops, diseases, products, experts, podcasts, menus, plans, weather...) and the state that
// requests build up (users and tokens, crops, subscriptions, cart, orders, posts, queries, uploads).
// Tests read and change it through ApiServer.state; every access should hold its lock
// (synchronized(state) { ... }), as the server does for each request.
package stubs.server

import com.google.gson.Gson
import java.io.InputStreamReader
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

class Content {
    var placesKey = ""
    var paymentKeySecret = ""
    var locationChangeLimit = 1
    var welcomePoints = "0"
    var gstPercent = 5.0
    var deliveryDays = 3L
    var intro = listOf<Intro>()
    var crops = listOf<Crop>()
    var diseases = listOf<Disease>()
    var riskText = mapOf<String, String>()
    var products = listOf<Product>()
    var categories = mapOf<String, String>()
    var companies = mapOf<String, String>()
    var experts = listOf<Expert>()
    var querySubjects = listOf<Subject>()
    var postSubjects = listOf<Subject>()
    var podcasts = listOf<Podcast>()
    var leftMenu = listOf<Menu>()
    var bottomMenu = listOf<Menu>()
    var alerts = listOf<Alert>()
    var plans = listOf<Plan>()
    var places = listOf<Place>()
}

class Intro { var id = 0; var img = ""; var title = ""; var desc = "" }
class Crop { var id = ""; var img = ""; var name = mapOf<String, String>()
    fun name(lang: String) = name[lang] ?: name["1"] ?: "" }
/** pattern: risk letters (H, M, L, N) repeated over the days, indexed by the day's epoch day. */
class Disease { var id = ""; var crop = ""; var name = ""; var name_bn = ""; var name_hn = ""; var img = ""
    var pattern = "N"; var recommend = mapOf<String, List<String>>()
    fun risk(day: LocalDate) = pattern[Math.floorMod(day.toEpochDay(), pattern.length.toLong()).toInt()].toString()
    fun name(lang: String) = when (lang) { "2" -> name_bn; "3" -> name_hn; else -> "" }.ifEmpty { name } }
class Product { var id = ""; var pesticideid = ""; var name = ""; var trade = ""; var category = ""; var company = ""
    var crop = ""; var price = "0"; var discount = "0"; var measurement = ""; var unit = ""; var dosage = ""
    var stock = ""; var delivery = ""; var composition = ""; var img = ""; var logo = "" }
class Expert { var id = ""; var name = ""; var img = ""; var institution = ""; var expertise = ""; var designation = ""
    var interest = ""; var lang = ""; var crop = ""; var availability = ""; var about = ""; var quickBloxId = "" }
class Subject { var id = ""; var text = "" }
class Podcast { var id = ""; var crop = ""; var language = "1"; var title = ""; var author = ""; var audio = ""; var dayOffset = 0L }
class Menu { var id = ""; var title = ""; var desc = "" }
/** Raised for a user's forecast place when a day within `days` of today has `field` (rain, hi, wind) at or
 *  above `above`; {city}, {date} and {value} in the text are filled from that day. */
class Alert { var type = "weather"; var field = "rain"; var above = 0.0; var days = 2L; var icon = ""; var text = ""; var url = "" }
class Plan { var id = ""; var period = ""; var days = 0L; var price = "0"; var discount = "0" }
class Place { var id = ""; var city = ""; var country = ""; var lat = 0.0; var lng = 0.0; var sunrise = 6; var sunset = 18
    var days = listOf<Day>() }
/** One day of weather at today+off. */
class Day { var off = 0L; var hi = 0.0; var lo = 0.0; var hum = 0; var rain = 0.0; var prob = 0; var wind = 0.0
    var dir = ""; var icon = ""; var desc = ""; var soilT = 0.0; var soilM = 0.0 }

class User(val id: Int, val countryCode: String, val mobile: String, val regDate: LocalDate) {
    var firstName = ""; var lastName = ""; var email = ""; var gender = ""; var dob = ""; var userType = ""
    var altNumber = ""; var language = "1"; var profImg = ""; var quickBloxId = ""; var deviceToken = ""; var lastLogin = ""
    lateinit var location: Location
    var locationChanges = 0
    var locationReminders = 0
    var crop: CropReg? = null
    var subFrom: LocalDate? = null
    var subTo: LocalDate? = null
    var freeTrialUsed = false
    val cart = mutableListOf<CartLine>()
    val name get() = "$firstName $lastName".trim().ifEmpty { "$countryCode $mobile" }
    fun subscribed(today: LocalDate) = subTo?.let { !it.isBefore(today) } == true
}

class Location(val id: Int, val lat: String, val lng: String, val name: String, val forecastId: String)
class Plot(val area: String, val unit: String, val sowing: String, val irrigation: String)
class CropReg(val id: Int, val cropId: String, val serviceType: String, val plots: List<Plot>, val scoutId: String,
              val registered: LocalDate)
class CartLine(val id: Int, val productId: String, var quantity: Int)
/** kind "cart" (lines, delivery) or "plan" (planId); paid once a payment id came with it. */
class Order(val id: String, val number: String, val userId: Int, val kind: String, val created: LocalDate,
            val lines: List<CartLine>, val total: Double, val delivery: String, val planId: String) {
    var paid = false; var paymentId = "" }
class Post(val id: Int, val userId: Int, val title: String, val description: String, val image: String, val time: String) {
    val likes = mutableSetOf<Int>(); val comments = mutableListOf<Comment>() }
class Comment(val id: Int, val userId: Int, val text: String, val image: String, val time: String)
/** status: "new", "open" (an expert replied) or "closed". */
class Query(val id: Int, val userId: Int, val expertId: String, val subjectId: String, val body: String,
            val image: String, val time: String) {
    var status = "new"; val replies = mutableListOf<QueryReply>() }
/** type "user" or "expert"; from is the user id or the expert id. */
class QueryReply(val id: Int, val from: String, val type: String, val text: String, val image: String, val time: String)
class Upload(val name: String, val type: String, val bytes: ByteArray)

class ServerState(val content: Content) {
    val users = linkedMapOf<Int, User>()
    val tokens = mutableMapOf<String, Int>()
    val posts = mutableListOf<Post>()
    val queries = mutableListOf<Query>()
    val orders = mutableListOf<Order>()
    val podcastPlays = mutableMapOf<String, Int>()
    /** Uploaded files by "dir/name", served back under https://api-host.example/upload/dir/name. */
    val uploads = mutableMapOf<String, Upload>()
    private var seq = 0
    private var userSeq = 1000

    fun nextId() = ++seq
    fun nextUserId() = ++userSeq
    fun today(): LocalDate = LocalDate.now()
    fun now(): String = LocalDateTime.now().format(TIME)

    fun user(token: String?) = tokens[token]?.let { users[it] }
    fun userByPhone(mobile: String, countryCode: String? = null) =
        users.values.firstOrNull { it.mobile == mobile && (countryCode == null || it.countryCode == countryCode) }
    fun tokenOf(user: User) = tokens.entries.lastOrNull { it.value == user.id }?.key

    /** An expert's answer to a query (no expert client exists here): it opens the query. */
    fun expertReply(queryId: Int, text: String): QueryReply {
        val q = queries.first { it.id == queryId }
        return QueryReply(nextId(), q.expertId, "expert", text, "", now()).also { q.replies += it; q.status = "open" }
    }

    companion object {
        val TIME: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
        fun load(): ServerState {
            val input = ServerState::class.java.getResourceAsStream("/server-data.json")
                ?: error("server-data.json is not on the classpath")
            return ServerState(InputStreamReader(input, Charsets.UTF_8).use { Gson().fromJson(it, Content::class.java) })
        }
    }
}
