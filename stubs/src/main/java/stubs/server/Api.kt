// The API stand-in's endpoints (fn-api/api/<name>) and the weather answers, computed from the
// request, the content (server-data.json) and the state. Answers have the shape of the app's
// CommonResponse (status, status_code, message, data, ...), DeseaseResponse (dfs-monthly) and
// WeatherResponse; a refused request throws HttpError (401 bad token, 404, 422 refused field).
package stubs.server

import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.time.format.TextStyle
import java.util.Locale
import java.util.UUID
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.roundToInt

class Api(private val st: ServerState) {
    private val c = st.content
    private val ymd = DateTimeFormatter.ofPattern("yyyy-MM-dd")
    private val dmy = DateTimeFormatter.ofPattern("dd/MM/yyyy")
    private val dashed = DateTimeFormatter.ofPattern("dd-MM-yyyy")
    private val podcastDate = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss") // the app parses "dd-MM-yyyy HH:mm:ss"
    private val hourStamp = DateTimeFormatter.ofPattern("MMddyyyy") // local_time is HH + MMddyyyy ("HHMMddyyyy")

    /** Files the content names, as "dir/name" under upload/; the server sends placeholders for them. */
    val contentFiles: Set<String> = HashSet<String>().apply {
        c.crops.forEach { add("crop_image/${it.img}") }
        c.products.forEach { add("pesticide/${it.img}"); add("brand_logo/${it.logo}") }
        c.diseases.forEach { add("disease/${it.img}") }
        c.experts.forEach { add("user/${it.img}") }
        c.alerts.forEach { add("alert/${it.icon}") }
        c.podcasts.forEach { add("podcast_file/${it.audio}") }
    }

    private fun ok(message: String, data: Any? = null, vararg extra: Pair<String, Any?>): MutableMap<String, Any?> =
        linkedMapOf("status" to true, "status_code" to 200, "message" to message, "data" to data).apply { putAll(extra) }
    private fun no(message: String, vararg extra: Pair<String, Any?>) = ok(message, null, *extra).apply { put("status", false) }
    private fun refuse(message: String, code: Int = 422): Nothing = throw HttpError(code, message)
    private fun need(r: Req, key: String) = r[key].ifEmpty { refuse("$key is required") }
    private fun num(x: Double) = if (x == Math.floor(x)) "${x.toLong()}" else String.format(Locale.ROOT, "%.1f", x)
    private fun money(x: Double) = String.format(Locale.ROOT, "%.2f", x)
    private fun yn(b: Boolean) = if (b) "y" else "n"
    private fun date(s: String): String? =
        try { s.split('-').map { it.trim().toInt() }.let { (y, m, d) -> ymd.format(LocalDate.of(y, m, d)) } } catch (e: Exception) { null }

    fun call(name: String, r: Req): Any? {
        if (name == "intro-page") return ok("Intro", mapOf("intro" to c.intro.map {
            mapOf("id" to it.id, "intro_api_img" to it.img, "intro_api_title" to it.title, "intro_api_desc" to it.desc) }))
        if (name == "user-login") return login(r)
        val token = r["accessToken"]
        val u = st.user(token) ?: refuse(if (token.isEmpty()) "accessToken is required" else "Invalid access token", 401)
        val today = st.today()
        return when (name) {
            "profile-details" -> { if (r["uuid"].isNotEmpty()) u.deviceToken = r["uuid"]; ok("Profile", profile(u), "userStepData" to steps(u)) }
            "profile-update" -> updateProfile(u, r)
            "update-language" -> { u.language = need(r, "language").takeIf { it in LANGS } ?: refuse("language must be 1 to 4"); ok("Language updated") }
            "update-user-location" -> {
                val lat = need(r, "lat").toDoubleOrNull() ?: refuse("lat must be a number")
                val lng = need(r, "long").toDoubleOrNull() ?: refuse("long must be a number")
                if (u.locationChanges >= c.locationChangeLimit) refuse("You have reached your Location Update Limit. Thank you!!")
                u.location = location(lat, lng, r["loct_name"]); u.locationChanges++
                ok("Location updated to ${u.location.name}", profile(u))
            }
            "send-location-notification" -> {
                u.locationReminders++
                ok("Your farm location is ${u.location.name}. You can change it " +
                    "${maxOf(0, c.locationChangeLimit - u.locationChanges)} more time(s) from your profile.")
            }
            "update-quick-blox" -> { u.quickBloxId = need(r, "quick_blox_id"); ok("Chat id saved") }
            "get-key" -> ok(c.placesKey)
            "leftmenu-list" -> ok("Menu", mapOf("leftmenu" to c.leftMenu.map(::menu)))
            "bottommenu-list" -> ok("Menu", mapOf("leftmenu" to c.bottomMenu.map(::menu)))
            "crop-list" -> ok("Crops", mapOf("croplist" to c.crops.map { crop(it, u) }))
            "podcast-category" -> ok("Crops", mapOf("croplist" to c.crops.filter { cr -> c.podcasts.any { it.crop == cr.id } }.map { crop(it, u) }))
            "get-podcast" -> {
                val list = c.podcasts.filter { (r["crop_id"].isEmpty() || it.crop == r["crop_id"]) && (r["language"].isEmpty() || it.language == r["language"]) }
                ok(if (list.isEmpty()) "No podcasts" else "Podcasts", mapOf("podcast" to list.map { podcast(it, u, today) }))
            }
            "play-podcast" -> {
                val p = c.podcasts.find { it.id == need(r, "post_id") } ?: refuse("Unknown podcast")
                st.podcastPlays[p.id] = (st.podcastPlays[p.id] ?: 0) + 1
                ok("Played ${st.podcastPlays[p.id]} time(s)")
            }
            "special-alert" -> ok("Alerts", mapOf("alert" to alerts(u, today)))
            "product-list" -> ok("Products", mapOf("productlist" to c.products.filter {
                (r["crop_id"].isEmpty() || it.crop == r["crop_id"]) && (r["mode"].ifEmpty { "0" } == "0" || it.category == r["mode"]) }.map { product(it) }))
            "add-cart" -> {
                val p = c.products.find { it.id == need(r, "pesticidedetailid") } ?: refuse("Unknown product")
                val qty = r["quantity"].ifEmpty { "1" }.toIntOrNull()?.takeIf { it > 0 } ?: refuse("quantity must be a positive number")
                val line = u.cart.find { it.productId == p.id } ?: CartLine(st.nextId(), p.id, 0).also { u.cart += it }
                val stock = p.stock.toIntOrNull()
                if (stock != null && line.quantity + qty > stock) { if (line.quantity == 0) u.cart -= line; refuse("Only $stock in stock") }
                line.quantity += qty
                ok("Added to cart", null, "cartcount" to "${u.cart.size}")
            }
            "cart-count" -> ok("Cart", null, "cartcount" to "${u.cart.size}")
            "cart-list" -> if (u.cart.isEmpty()) no("Your cart is empty", "cartcount" to "0")
                else ok("Cart", mapOf("cartlist" to u.cart.map { product(productOf(it.productId), it) }), "cartcount" to "${u.cart.size}")
            "update-cart" -> {
                val line = cartLine(u, r)
                val qty = r["quantity"].toIntOrNull()?.takeIf { it > 0 } ?: refuse("quantity must be a positive number")
                val stock = productOf(line.productId).stock.toIntOrNull()
                if (stock != null && qty > stock) refuse("Only $stock in stock")
                line.quantity = qty
                ok("Cart updated", null, "cartcount" to "${u.cart.size}")
            }
            "remove-cart" -> { u.cart -= cartLine(u, r); ok("Removed from cart", null, "cartcount" to "${u.cart.size}") }
            "checkout-process" -> {
                if (u.cart.isEmpty()) refuse("Your cart is empty")
                val delivery = r["choose_delivery"].ifEmpty { "0" }.takeIf { it == "0" || it == "1" } ?: refuse("choose_delivery must be 0 or 1")
                val lines = u.cart.map { CartLine(it.id, it.productId, it.quantity) }
                val o = order(u, "cart", lines, lines.sumOf { amount(it) } * (1 + c.gstPercent / 100), delivery, "")
                ok("Order created", null, "orderid" to o.id, "order" to o.number)
            }
            "process-order" -> {
                val o = payFor(u, r, "cart")
                u.cart.removeAll { line -> o.lines.any { it.id == line.id } }
                ok("Your order has been placed", null, "orderid" to o.id, "order" to o.number, "cartcount" to "${u.cart.size}")
            }
            "order-list" -> {
                val mine = st.orders.filter { it.userId == u.id && it.kind == "cart" && it.paid }.reversed()
                if (mine.isEmpty()) no("No orders yet") else ok("Orders", mapOf("order" to mine.map { order(it, u, today) }))
            }
            "list-subcription-new" -> ok("Plans", null, "getMasterSrvcDuration" to c.plans.map { plan(it, u) })
            "check-subcription-new" -> if (u.subscribed(today)) ok("Your subscription is active till ${dashed.format(u.subTo)}")
                else no("Please subscribe to ask an expert")
            "dfs-check" -> when {
                u.crop == null -> no("Please register your crop first")
                !u.subscribed(today) -> no("Please subscribe to see the disease forecast")
                else -> ok("Disease forecast is available")
            }
            "generate-subsc-order" -> {
                val p = plan(r)
                if (p.price.toDouble() == 0.0) refuse("This plan is free: save it without payment")
                val o = order(u, "plan", emptyList(), price(p), "", p.id)
                ok("Order created", null, "order" to o.id, "orderid" to o.id)
            }
            "save-subscription" -> saveSubscription(u, r, today)
            "register-crop" -> registerCrop(u, r, today)
            "disease-list" -> ok("Diseases", mapOf("disease" to c.diseases.filter { u.crop == null || it.crop == u.crop!!.cropId }.map {
                mapOf("dses_id" to it.id, "dses_name" to it.name(u.language), "dses_name_bn" to it.name_bn, "dses_name_hn" to it.name_hn,
                    "dses_status" to "1", "crop_id" to it.crop, "risk" to it.risk(today), "dses_img" to listOf(mapOf("image" to it.img))) }))
            "dfs-today" -> {
                val d = disease(r["dfs_diseaseId"])
                val risk = d.risk(today)
                ok("Today", mapOf("dfs_today" to risk, "date" to ymd.format(today),
                    "dfs_today_text" to (c.riskText[risk] ?: "").replace("{disease}", d.name(u.language))))
            }
            "dfs-monthly" -> {
                val d = disease(r["dfs_diseaseId"])
                // The calendar library (material-calendarview 1.4.3) counts months from 0.
                val month = need(r, "dfs_month").toIntOrNull()?.takeIf { it in 0..11 } ?: refuse("dfs_month must be 0 (January) to 11")
                val first = LocalDate.of(need(r, "dfs_year").toIntOrNull() ?: refuse("dfs_year must be a year"), month + 1, 1)
                val from = u.crop?.registered ?: u.regDate
                val days = (0 until first.lengthOfMonth()).map { first.plusDays(it.toLong()) }.filter { !it.isBefore(from) }
                ok("Risk by day", days.map { mapOf("date" to "${it.dayOfMonth}", "risk" to d.risk(it)) }, "reg_date" to ymd.format(from))
            }
            "get-recommendation" -> {
                val d = disease(r["disease_id"])
                val list = d.recommend[r["risk_type"]].orEmpty().map { productOf(it) }
                    .filter { r["crop_id"].isEmpty() || it.crop.isEmpty() || it.crop == r["crop_id"] }
                ok(if (list.isEmpty()) "No product needed" else "Recommended products", mapOf("product" to list.map { recommended(it, d) }))
            }
            "expert-list" -> ok("Experts", mapOf("expert" to c.experts.map { e ->
                mapOf("user_id" to e.id, "user_name" to e.name, "user_image" to e.img, "exp_institution" to e.institution,
                    "exp_expertise" to e.expertise, "exp_dsgntn" to e.designation, "exp_area_interest" to e.interest, "exp_lang" to e.lang,
                    "exp_crop" to e.crop, "exp_availability" to e.availability, "exp_about_text" to e.about, "quick_blox_id" to e.quickBloxId,
                    "query_count" to "${st.queries.count { it.userId == u.id && it.expertId == e.id }}") }))
            "query-subject-list" -> ok("Subjects", mapOf("subjectlist" to subjects(r["mode"])))
            "query-list" -> {
                val e = expert(need(r, "qexp_id"))
                ok("Queries", mapOf("queryexpert" to st.queries.filter { it.userId == u.id && it.expertId == e.id }.reversed().map(::query)))
            }
            "query-submit" -> if (r["mode"] == "1") {
                val q = queryOf(u, r["qry_id"])
                if (q.status == "closed") refuse("This ticket is closed. Issue new ticket if you still have problem.")
                val img = image(r, "qry_imgs", "query_imgs")
                val reply = QueryReply(st.nextId(), "${u.id}", "user", r["qry_body"].ifEmpty { if (img.isEmpty()) refuse("qry_body is required") else "" }, img, st.now())
                q.replies += reply
                ok("Reply sent", mapOf("queryreply" to listOf(reply(q, reply))))
            } else {
                val e = expert(need(r, "qexp_id"))
                val subject = c.querySubjects.find { it.id == need(r, "qry_subj") } ?: refuse("Unknown qry_subj")
                val q = Query(st.nextId(), u.id, e.id, subject.id, need(r, "qry_body"), image(r, "qry_imgs", "query_imgs"), st.now())
                st.queries += q
                ok("Your query has been submitted. Ticket ${ticket(q)}", mapOf("queryexpert" to listOf(query(q)), "subjectlist" to subjects("0")))
            }
            "query-reply-list" -> { val q = queryOf(u, r["qry_id"]); ok("Replies", mapOf("queryreply" to q.replies.reversed().map { reply(q, it) })) }
            "query-close" -> { queryOf(u, r["qry_id"]).status = "closed"; ok("This ticket is closed") }
            "get-post" -> {
                val all = st.posts.reversed()
                val list = when (r["mode"].ifEmpty { "1" }) {
                    "1" -> all
                    "2" -> all.filter { it.userId == u.id }
                    "3" -> all.sortedByDescending { it.likes.size }
                    else -> refuse("mode must be 1 (all), 2 (mine) or 3 (most liked)")
                }
                ok(if (list.isEmpty()) "No posts yet" else "Posts", mapOf("postlist" to list.map { post(it, u) }))
            }
            "add-post" -> if (r["mode"] == "1") {
                val p = postOf(r["post_id"].ifEmpty { r["qry_id"] })
                val img = image(r, "post_imgs", "post_imgs")
                val cm = Comment(st.nextId(), u.id, r["comments"].ifEmpty { if (img.isEmpty()) refuse("comments is required") else "" }, img, st.now())
                p.comments += cm
                ok("Comment added", mapOf("postreply" to listOf(comment(p, cm))))
            } else {
                if (r["title"].isEmpty() && r["description"].isEmpty()) refuse("title or description is required")
                val p = Post(st.nextId(), u.id, r["title"], r["description"], image(r, "post_imgs", "post_imgs"), st.now())
                st.posts += p
                ok("Your post has been shared with the community", mapOf("postlist" to listOf(post(p, u))))
            }
            "set-like" -> {
                val p = postOf(r["post_id"])
                val liked = if (u.id in p.likes) { p.likes -= u.id; false } else { p.likes += u.id; true }
                ok(if (liked) "Liked" else "Like removed", mapOf("post_id" to "${p.id}"))
            }
            "get-post-comment" -> { val p = postOf(r["post_id"]); ok("Comments", mapOf("postreply" to p.comments.reversed().map { comment(p, it) })) }
            else -> refuse("No API $name", 404)
        }
    }

    private fun login(r: Req): Any {
        val mobile = need(r, "mobile_no").takeIf { m -> m.length in 6..15 && m.all { it.isDigit() } } ?: refuse("mobile_no must be 6 to 15 digits")
        val cc = r["country_code"].ifEmpty { "+91" }.let { if (it.startsWith("+")) it else "+$it" }
        val existing = st.userByPhone(mobile, cc)
        val u = existing ?: User(st.nextUserId(), cc, mobile, st.today()).also {
            it.location = location(r["lat"].toDoubleOrNull(), r["long"].toDoubleOrNull(), r["loct_name"])
            st.users[it.id] = it
        }
        if (r["quick_blox_id"].isNotEmpty()) u.quickBloxId = r["quick_blox_id"]
        if (r["uuid"].isNotEmpty()) u.deviceToken = r["uuid"]
        u.lastLogin = st.now()
        val token = UUID.randomUUID().toString().replace("-", "")
        st.tokens[token] = u.id
        return ok("Login successful", profile(u), "access_token" to token, "is_new" to if (existing == null) "1" else "0", "userStepData" to steps(u))
    }

    private fun updateProfile(u: User, r: Req): Any {
        if (r["mode"] == "1") {
            u.profImg = image(r, "prof_img", "user").ifEmpty { refuse("prof_img file is required") }
            return ok("Profile image updated", profile(u))
        }
        val first = need(r, "f_name")
        val lang = r["language"].takeIf { it.isEmpty() || it in LANGS } ?: refuse("language must be 1 to 4")
        val gender = r["gender"].takeIf { it.isEmpty() || it in setOf("m", "f", "o") } ?: refuse("gender must be m, f or o")
        val email = r["usr_email"].takeIf { it.isEmpty() || Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(it) } ?: refuse("usr_email is not an email address")
        val dob = if (r["dob"].isEmpty()) "" else date(r["dob"]) ?: refuse("dob must be year-month-day")
        u.firstName = first; u.lastName = r["l_name"]; u.dob = dob; u.altNumber = r["alternate_number"]
        if (gender.isNotEmpty()) u.gender = gender
        if (email.isNotEmpty()) u.email = email
        if (lang.isNotEmpty()) u.language = lang
        if (r["user_type"].isNotEmpty()) u.userType = r["user_type"]
        return ok("Profile updated", profile(u))
    }

    private fun registerCrop(u: User, r: Req, today: LocalDate): Any {
        val crop = c.crops.find { it.id == need(r, "crop_id") } ?: refuse("Unknown crop_id")
        val type = need(r, "plt_service_type").takeIf { it == "S" || it == "M" } ?: refuse("plt_service_type must be S or M")
        val n = need(r, "no_of_plot").toIntOrNull()?.takeIf { it > 0 && (type == "M" || it == 1) } ?: refuse("no_of_plot does not fit plt_service_type")
        fun parts(key: String) = need(r, key).split(',').map { it.trim() }.also { if (it.size != n) refuse("$key must hold $n value(s)") }
        val dates = parts("showing_date").map { d -> date(d)?.takeIf { !LocalDate.parse(it).isAfter(today) } ?: refuse("showing_date must be a past year-month-day") }
        val areas = parts("land_area").onEach { if ((it.toDoubleOrNull() ?: 0.0) <= 0) refuse("land_area must be a positive number") }
        val units = parts("area_unit").onEach { if (it !in setOf("A", "H", "D")) refuse("area_unit must be A, H or D") }
        val water = parts("irrigation_avl").onEach { if (it != "Yes" && it != "No") refuse("irrigation_avl must be Yes or No") }
        u.crop = CropReg(st.nextId(), crop.id, type, (0 until n).map { Plot(areas[it], units[it], dates[it], water[it]) }, r["scout_id"], today)
        return ok("${crop.name(u.language)} registered", profile(u), "userStepData" to steps(u))
    }

    private fun saveSubscription(u: User, r: Req, today: LocalDate): Any {
        val p = plan(r)
        if (p.price.toDouble() == 0.0) {
            if (u.freeTrialUsed) refuse("The free plan has already been used")
            u.freeTrialUsed = true
        } else payFor(u, r, "plan", p.id)
        val from = u.subTo?.takeIf { !it.isBefore(today) }?.plusDays(1) ?: today.also { u.subFrom = it }
        u.subTo = from.plusDays(p.days - 1)
        return ok("Your subscription is active till ${dashed.format(u.subTo)}", profile(u), "userStepData" to steps(u))
    }

    /**
     * The user's unpaid order named by razorpay_order_id, marked paid when razorpay_signature is the
     * payment service's: HMAC-SHA256 of "order id|payment id" under the merchant's key secret.
     */
    private fun payFor(u: User, r: Req, kind: String, planId: String = ""): Order {
        val o = st.orders.find { it.id == need(r, "razorpay_order_id") && it.userId == u.id && it.kind == kind } ?: refuse("Unknown razorpay_order_id")
        if (o.planId != planId) refuse("razorpay_order_id is for another plan")
        if (o.paid) refuse("This order is already paid")
        o.paymentId = need(r, "razorpay_payment_id")
        if (need(r, "razorpay_signature") != signature(o.id + "|" + o.paymentId, c.paymentKeySecret)) refuse("Payment not verified")
        o.paid = true
        return o
    }

    private fun order(u: User, kind: String, lines: List<CartLine>, total: Double, delivery: String, planId: String): Order {
        val n = st.nextId()
        return Order("order_FN%08d".format(n), "FN%06d".format(n), u.id, kind, st.today(), lines, total, delivery, planId).also { st.orders += it }
    }

    /** The text invoice of a paid order, served at http://orders.example/upload/order_pdf/<invoice_link>. */
    fun invoice(name: String): String {
        val o = st.orders.find { "${it.number}.txt" == name && it.paid } ?: throw HttpError(404, "No invoice $name")
        val u = st.users.getValue(o.userId)
        return (listOf("Invoice ${o.number} (${o.id}), ${dashed.format(o.created)}", "To: ${u.name}, ${u.countryCode} ${u.mobile}") +
            o.lines.map { val p = productOf(it.productId); "${it.quantity} x ${p.trade} (${p.name}) @ ${p.price} = ${money(amount(it))}" } +
            "Total incl. GST ${num(c.gstPercent)}%: ${money(o.total)}").joinToString("\n", postfix = "\n")
    }

    private fun order(o: Order, u: User, today: LocalDate): Map<String, Any?> {
        val due = o.created.plusDays(c.deliveryDays)
        return mapOf("id" to o.id, "order_number" to o.number, "order_date" to dashed.format(o.created),
            "expected_date" to if (due.isAfter(today)) "" else dashed.format(due), "status_date" to dashed.format(o.created),
            "ord_total" to money(o.total), "invoice_link" to "${o.number}.txt",
            "order_detail" to o.lines.map { product(productOf(it.productId), it) },
            "shipping_detail" to mapOf("shipping_name" to u.name, "shipping_contact" to "${u.countryCode} ${u.mobile}"))
    }

    private fun plan(r: Req): Plan {
        val p = c.plans.find { it.id == need(r, "dur_id") } ?: refuse("Unknown dur_id")
        if (r["dur_price_ori"].isNotEmpty() && r["dur_price_ori"].toDoubleOrNull() != p.price.toDouble()) refuse("dur_price_ori does not match the plan")
        if (r["discount"].isNotEmpty() && r["discount"].toDoubleOrNull() != p.discount.toDouble()) refuse("discount does not match the plan")
        return p
    }
    private fun price(p: Plan) = p.price.toDouble() * (100 - p.discount.toDouble()) / 100
    private fun plan(p: Plan, u: User) = mapOf("dur_id" to p.id, "dur_crop_id" to (u.crop?.cropId ?: ""), "dur_period" to p.period,
        "dur_price_ori" to p.price, "discount" to p.discount, "dur_price" to money(price(p)))

    private fun profile(u: User): Map<String, Any?> = mapOf(
        "usr_id" to u.id, "usr_type_id" to 1, "is_logged_in" to 1, "usr_mob_no" to u.mobile, "usr_mob_cntrycode" to u.countryCode,
        "usr_email" to u.email, "usr_regdate" to ymd.format(u.regDate), "usr_status" to "1", "usr_last_login" to u.lastLogin,
        "alt_number" to u.altNumber,
        "get_grower_general_info" to mapOf("gen_id" to "${u.id}", "gen_usr_id" to "${u.id}", "gen_usr_type_id" to "1",
            "first_name" to u.firstName, "last_name" to u.lastName, "dob" to u.dob, "gender" to u.gender, "user_type" to u.userType,
            "alternate_number" to u.altNumber, "prof_img" to u.profImg, "language" to u.language,
            "padd_lat" to u.location.lat, "padd_lng" to u.location.lng, "padd_address" to u.location.name),
        "user_location" to mapOf("loc_id" to "${u.location.id}", "loc_lat" to u.location.lat, "loc_lng" to u.location.lng,
            "loc_name" to u.location.name, "usr_id" to "${u.id}", "loc_status" to "1", "forecast_id" to u.location.forecastId,
            "change_loc_no" to if (u.locationChanges >= c.locationChangeLimit) "1" else "0"),
        "user_crop_details" to u.crop?.let { cr ->
            val plot = cr.plots.first()
            mapOf("plt_id" to "${cr.id}", "plt_name" to c.crops.first { it.id == cr.cropId }.name(u.language), "plt_area" to plot.area,
                "plt_area_unit" to plot.unit, "plt_active_from" to (u.subFrom?.let(ymd::format) ?: ""),
                "plt_active_to" to (u.subTo?.let(ymd::format) ?: ""), "plt_crop_id" to cr.cropId, "plt_crop_variety" to "",
                "plt_crop_sowing" to plot.sowing, "plt_loctn_id" to "${u.location.id}", "plt_usr_id" to "${u.id}", "plt_order" to "1",
                "plt_status" to "1", "plt_service_type" to cr.serviceType, "irrigation" to plot.irrigation, "insurance" to "", "scout_id" to cr.scoutId)
        },
        "wallet_details" to mapOf("id" to "${u.id}", "user_id" to "${u.id}", "user_type_id" to "1", "balance" to c.welcomePoints))

    private fun steps(u: User) = mapOf("stp_crop" to yn(u.crop != null), "stp_service" to yn(u.subscribed(st.today())))

    private fun location(lat: Double?, lng: Double?, name: String): Location {
        val p = if (lat == null || lng == null) c.places.first()
            else c.places.minByOrNull { (it.lat - lat) * (it.lat - lat) + (it.lng - lng) * (it.lng - lng) }!!
        return Location(st.nextId(), "${lat ?: p.lat}", "${lng ?: p.lng}", name.ifEmpty { "${p.city}, ${p.country}" }, p.id)
    }

    /** A file part saved under upload/<dir>/, or "" when the request has none. */
    private fun image(r: Req, part: String, dir: String): String {
        val f = r.files[part] ?: return if (r["image"] == "1") refuse("$part file is required") else ""
        val ext = f.name.substringAfterLast('.', "jpg").lowercase().filter { it.isLetterOrDigit() }.ifEmpty { "jpg" }
        val name = "${dir}_${st.nextId()}.$ext"
        val type = if (f.type != "application/octet-stream") f.type else if (ext == "png") "image/png" else "image/jpeg"
        st.uploads["$dir/$name"] = Upload(name, type, f.bytes)
        return name
    }

    private fun productOf(id: String) = c.products.find { it.id == id } ?: refuse("Unknown product $id")
    private fun amount(line: CartLine) = line.quantity * productOf(line.productId).price.toDouble()
    private fun cartLine(u: User, r: Req) = u.cart.find { "${it.id}" == need(r, "cartid") } ?: refuse("Unknown cartid")
    private fun disease(id: String) = c.diseases.find { it.id == id } ?: refuse(if (id.isEmpty()) "disease id is required" else "Unknown disease $id")
    private fun expert(id: String) = c.experts.find { it.id == id } ?: refuse("Unknown expert $id")
    private fun queryOf(u: User, id: String) = st.queries.find { "${it.id}" == id && it.userId == u.id } ?: refuse("Unknown qry_id")
    private fun postOf(id: String) = st.posts.find { "${it.id}" == id } ?: refuse(if (id.isEmpty()) "post_id is required" else "Unknown post $id")
    private fun ticket(q: Query) = "FNQ%05d".format(q.id)
    private fun menu(m: Menu) = mapOf("menu_id" to m.id, "menu_title" to m.title, "menu_desc" to m.desc)
    private fun crop(cr: Crop, u: User) = mapOf("crp_id" to cr.id, "crp_name" to cr.name(u.language), "crp_img" to cr.img)
    private fun subjects(mode: String) = if (mode == "1") c.postSubjects.map { mapOf("id" to it.id, "content" to it.text, "status" to "1") }
        else c.querySubjects.map { mapOf("subject_id" to it.id, "subject" to it.text, "status" to "1") }

    private fun product(p: Product, line: CartLine? = null) = linkedMapOf<String, Any?>(
        "pesticidedetailid" to p.id, "pesticideid" to p.pesticideid, "product_name" to p.name, "trade_name" to p.trade,
        "crp_name" to (c.crops.find { it.id == p.crop }?.name("1") ?: ""), "type" to (c.categories[p.category] ?: ""),
        "type_category" to p.category, "agri_input_company" to p.company, "companyname" to (c.companies[p.company] ?: ""),
        "manufacturer" to (c.companies[p.company] ?: ""), "measurement" to p.measurement, "unit" to p.unit, "dosage" to p.dosage,
        "price" to p.price, "discount" to p.discount, "avl_stock" to p.stock, "delivery_status" to p.delivery,
        "composition" to p.composition, "image" to p.img
    ).apply {
        if (line != null) putAll(mapOf("cartid" to "${line.id}", "quantity" to "${line.quantity}", "unit_price" to p.price,
            "amount" to money(amount(line)), "total_price" to money(amount(line))))
    }
    private fun recommended(p: Product, d: Disease) = product(p).apply {
        putAll(mapOf("image" to p.logo, "brand" to (c.companies[p.company] ?: ""), "supplier" to (c.companies[p.company] ?: ""), "disease_name" to d.name))
    }

    private fun podcast(p: Podcast, u: User, today: LocalDate) = mapOf("id" to (p.id.toIntOrNull() ?: 0), "post_id" to p.id,
        "title" to p.title, "author_name" to p.author, "crop" to (c.crops.find { it.id == p.crop }?.name(u.language) ?: ""),
        "language" to p.language, "audio_file" to p.audio, "dated" to podcastDate.format(today.plusDays(p.dayOffset).atTime(18, 45)),
        "view_count" to (st.podcastPlays[p.id] ?: 0))

    private fun query(q: Query) = mapOf("qexp_id" to q.expertId, "qry_id" to "${q.id}", "qusr_id" to "${q.userId}",
        "qry_subj" to (c.querySubjects.find { it.id == q.subjectId }?.text ?: ""), "qry_body" to q.body, "qry_imgs" to q.image,
        "img_status" to if (q.image.isEmpty()) "1" else "0", "qry_status" to q.status, "ticket_no" to ticket(q), "qry_time" to q.time,
        "created_at" to q.time, "updated_at" to (q.replies.lastOrNull()?.time ?: q.time))

    private fun reply(q: Query, x: QueryReply) = mapOf("rep_id" to "${x.id}", "qry_id" to "${q.id}", "rep_uid" to x.from,
        "rep_utype" to x.type, "rep_comment" to x.text, "rep_images" to x.image, "img_status" to if (x.image.isEmpty()) "1" else "0",
        "rep_time" to x.time, "created_at" to x.time)

    private fun post(p: Post, u: User): Map<String, Any?> {
        val author = st.users[p.userId]
        return mapOf("id" to p.id, "post_id" to "${p.id}", "title" to p.title, "description" to p.description, "image" to p.image,
            "is_image" to if (p.image.isEmpty()) "0" else "1", "like_count" to p.likes.size, "comment_count" to p.comments.size,
            "is_user_like" to if (u.id in p.likes) 1 else 0, "user_id" to "${p.userId}", "user_name" to (author?.name ?: ""),
            "user_image" to (author?.profImg ?: ""), "user_type" to "0", "user_status" to "Farmer", "user_status_image" to "",
            "updated_at" to p.time, "message" to "${p.title}\n${p.description}".trim())
    }

    private fun comment(p: Post, cm: Comment): Map<String, Any?> {
        val author = st.users[cm.userId]
        return mapOf("comment_id" to "${cm.id}", "post_id" to "${p.id}", "rep_uid" to "${cm.userId}", "rep_utype" to "0",
            "rep_name" to (author?.name ?: ""), "rep_user_image" to (author?.profImg ?: ""), "rep_user_status" to "Farmer",
            "user_status_image" to "", "rep_comment" to cm.text, "rep_images" to cm.image,
            "img_status" to if (cm.image.isEmpty()) "1" else "0", "rep_time" to cm.time)
    }

    private fun alerts(u: User, today: LocalDate): List<Map<String, Any?>> {
        val p = place(u.location.forecastId) ?: return emptyList()
        return c.alerts.mapIndexedNotNull { i, a ->
            val d = week(p).firstOrNull { it.off <= a.days && value(a.field, it) >= a.above } ?: return@mapIndexedNotNull null
            mapOf("id" to "${i + 1}", "alert_type" to a.type, "alert_icon" to a.icon, "alert_url" to a.url,
                "alert_text" to a.text.replace("{city}", p.city).replace("{date}", dashed.format(today.plusDays(d.off)))
                    .replace("{value}", num(value(a.field, d))))
        }
    }
    private fun value(field: String, d: Day) = when (field) { "hi" -> d.hi; "wind" -> d.wind; else -> d.rain }

    private fun place(id: String) = c.places.find { it.id == id }
    private fun week(p: Place) = p.days.filter { it.off >= 0 }.sortedBy { it.off }.take(7)
    private fun where(p: Place) = mapOf("latitude" to "${p.lat}", "longitude" to "${p.lng}", "city" to p.city, "city_name" to p.city,
        "country" to p.country, "forecast_id" to p.id, "local_time" to LocalDateTime.now().format(DateTimeFormatter.ofPattern("HH:mm")))

    /** gfs.php: the place and its days from today on (weather[0] is today); no location for an unknown place. */
    fun weather(id: String): Map<String, Any?> {
        val p = place(id) ?: return mapOf("photoPeriod" to "", "weather" to emptyList<Any>())
        val today = st.today()
        return mapOf("location" to where(p), "photoPeriod" to "${p.sunset - p.sunrise}", "weather" to week(p).mapIndexed { i, d ->
            val day = today.plusDays(d.off)
            mapOf("id" to i + 1, "day_sequence" to "${i + 1}", "date" to dmy.format(day), "date_format" to ymd.format(day),
                "weekday" to day.dayOfWeek.getDisplayName(TextStyle.FULL, Locale.ENGLISH),
                "day_of_week" to day.dayOfWeek.getDisplayName(TextStyle.SHORT, Locale.ENGLISH), "high_temp" to num(d.hi),
                "low_temp" to num(d.lo), "description" to d.desc, "icon" to d.icon, "wind_speed" to num(d.wind), "wind_dir" to d.dir,
                "humidity" to "${d.hum}", "max_humidity" to "${minOf(100, d.hum + 10)}", "min_humidity" to "${maxOf(0, d.hum - 15)}",
                "rainfall" to num(d.rain), "precip" to num(d.rain), "precip_prob" to "${d.prob}", "max_soil_temp" to num(d.soilT),
                "min_soil_temp" to num(d.soilT - 4), "max_soil_moisture" to "${d.soilM}", "city_name" to p.city, "forecast_id" to p.id)
        })
    }

    /** json_hourly_api_by_date.php: 24 hours of the day `date` (dd/MM/yyyy) shaped from that day's numbers. */
    fun hourly(id: String, date: String): Map<String, Any?> {
        val p = place(id) ?: return mapOf("photoPeriod" to "")
        val day = try { LocalDate.parse(date, dmy) } catch (e: Exception) { throw HttpError(400, "date must be dd/MM/yyyy") }
        val d = p.days.find { st.today().plusDays(it.off) == day }
        val hours = if (d == null) emptyList() else (0..23).map { h ->
            val warm = 0.5 + 0.5 * cos(2 * PI * (h - 14) / 24) // 1 at 14:00, 0 at 02:00
            val rainy = h in 12..17
            mapOf("id" to h, "date" to date, "local_time" to "%02d".format(h) + hourStamp.format(day),
                "temperature" to num(((d.lo + (d.hi - d.lo) * warm) * 10).roundToInt() / 10.0),
                "humidity" to "${(d.hum + (0.5 - warm) * 20).roundToInt().coerceIn(0, 100)}",
                "rainfall" to num(if (rainy) d.rain / 6 else 0.0), "precip" to num(if (rainy) d.rain / 6 else 0.0),
                "precip_prob" to "${if (rainy) d.prob else d.prob / 4}", "description" to d.desc, "icon" to d.icon,
                "wind_speed" to num(d.wind), "wind_dir" to d.dir, "daylight" to if (h >= p.sunrise && h < p.sunset) "D" else "N")
        }
        return mapOf("location" to where(p), "photoPeriod" to "${hours.count { it["daylight"] == "D" }}", "data" to mapOf("weather" to hours))
    }

    private companion object { val LANGS = setOf("1", "2", "3", "4") }
}

/** Hex HMAC-SHA256 of [data] under [secret], as the payment service signs a payment. */
fun signature(data: String, secret: String): String {
    val mac = Mac.getInstance("HmacSHA256")
    mac.init(SecretKeySpec(secret.toByteArray(), "HmacSHA256"))
    return mac.doFinal(data.toByteArray()).joinToString("") { "%02x".format(it) }
}
