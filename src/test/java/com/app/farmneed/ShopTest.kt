/*
 * Robolectric tests of podcasts, the shop, a product's detail, the cart and orders against the
 * server. Tests sign a user in and may add cart lines to that user on the server under the state's
 * lock. They then drive the screens, waiting with idleUntil for replies and with settle for work
 * the screens post with a delay. Server-side counts such as podcast plays, cart lines and orders
 * are checked alongside the views. Money is checked as the screens format it, with a 5 % tax on
 * cart totals.
 */
package com.app.farmneed

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.app.farmneed.activity.CartActivity
import com.app.farmneed.activity.DashboardActivity
import com.app.farmneed.activity.OrderActivity
import com.app.farmneed.activity.PaymentActivity
import com.app.farmneed.activity.PodCastActivity
import com.app.farmneed.activity.ProductDetailActivity
import com.app.farmneed.datatypes.CommonRequest
import com.app.farmneed.fragments.PodCastFragment
import com.app.farmneed.fragments.SmartBuyFragment
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.razorpay.Checkout
import java.time.Duration
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import stubs.server.CartLine

/** Podcasts, shop, product, cart and orders. */
class ShopTest : AppTest() {
    /**
     * Moves the main looper's clock a second on, long enough for the half-second buffering and
     * other delayed posts.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /**
     * Reads the server's user for a token under the lock; !! fails the test if the token is
     * unknown.
     */
    private fun user(token: String) = synchronized(server.state) { server.state.user(token)!! }

    /**
     * Lays the list out first, since only laid-out positions have a view holder; a position that
     * is not laid out fails on !!.
     */
    private fun row(list: RecyclerView, i: Int): View {
        layOut(list)
        return list.findViewHolderForAdapterPosition(i)!!.itemView
    }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    private fun dashboard(): DashboardActivity {
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        // Returns once the dashboard's load has filled the local product table.
        idleUntil { !FARMNEED.getInstance().dbHelper.isEmpty("TABLE_PRODUCT") }
        return dashboard
    }

    @Test
    fun podcastsPlayPauseSwitchCountAndTabs() {
        ShadowMediaPlayer.setMediaInfoProvider { _: DataSource -> ShadowMediaPlayer.MediaInfo(60_000, 500) } // half a second to buffer
        signIn("7100000001")
        val dashboard = dashboard()
        dashboard.setContent(dashboard.getString(R.string.podcast), 7)
        settle()
        // The dashboard shows the podcast page as a fragment under the tag PodCastFragment.
        val fragment = dashboard.supportFragmentManager.findFragmentByTag("PodCastFragment") as PodCastFragment
        val view = fragment.requireView()
        val list = view.findViewById<RecyclerView>(R.id.productlistv)
        // Two podcasts belong to the first tab's crop.
        idleUntil { list.adapter?.itemCount == 2 }
        settle()
        val tabs = view.findViewById<TabLayout>(R.id.tabLayout)
        // The tabs list the crops, and the first one is selected on opening.
        assertEquals(listOf("Rice", "Potato", "Tomato"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        assertEquals(0, tabs.selectedTabPosition)
        // English only, with the date as the server gave it
        assertEquals("Spotting blast early", text(row(list, 0), R.id.tv_prdct_name))
        // This podcast is 12 days old and shown day first.
        assertEquals(LocalDate.now().minusDays(12).format(DateTimeFormatter.ofPattern("dd-MM-yyyy")), text(row(list, 0), R.id.tv_date))

        // Plays the server has counted for a podcast id; 0 when it has none.
        fun plays(id: String) = synchronized(server.state) { server.state.podcastPlays[id] ?: 0 }
        val tapped = SystemClock.uptimeMillis()
        row(list, 0).performClick()
        // The bound equals the 500 ms preparation delay set above, so the tap returns before
        // preparation could finish.
        assertTrue(SystemClock.uptimeMillis() - tapped < 500) // the tap does not wait for the stream
        // Playing podcast 1 is counted once on the server, and the row then shows that count.
        idleUntil { plays("1") == 1 }
        settle()
        assertTrue(fragment.mediaPlayer!!.isPlaying)
        assertEquals("1", text(row(list, 0), R.id.viewcountTv))
        row(list, 0).performClick() // pause
        assertFalse(fragment.mediaPlayer!!.isPlaying)
        row(list, 1).performClick() // another
        idleUntil { plays("5") == 1 }
        settle()
        assertTrue(fragment.mediaPlayer!!.isPlaying)
        row(list, 0).performClick()
        // Coming back to podcast 1 counts a second play, shown as 2 on its row.
        idleUntil { plays("1") == 2 }
        settle()
        assertEquals("2", text(row(list, 0), R.id.viewcountTv))

        // another tab starts afresh: its first row plays rather than toggling the old player
        tabs.getTabAt(1)!!.select()
        // The second tab's crop has one podcast.
        idleUntil { list.adapter?.itemCount == 1 }
        settle()
        assertEquals("Keeping late blight away", text(row(list, 0), R.id.tv_prdct_name))
        row(list, 0).performClick()
        idleUntil { plays("3") == 1 }
        settle()
        assertTrue(fragment.mediaPlayer!!.isPlaying)

        // Leaving releases the player, paused by then.
        val player = fragment.mediaPlayer!!
        // Removing the fragment ends the player it was holding.
        dashboard.supportFragmentManager.beginTransaction().remove(fragment).commitNow()
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).state)
    }

    @Test
    fun podcastsLeftEarlyOrWithoutCrops() {
        signIn("7100000006")
        // Left before the podcasts arrive: they still fill the list of the view they were asked for.
        val left = PodCastFragment.newInstance("", "")
        val host = hostFragment(left)
        // The list is kept from the removed fragment's view, which is what the late reply must
        // still fill.
        val list = left.requireView().findViewById<RecyclerView>(R.id.productlistv)
        host.supportFragmentManager.beginTransaction().remove(left).commitNow()
        assertTrue(idleUntil { list.adapter?.itemCount == 2 })

        // No crop list (the request is refused): no data, and the loading closes.
        refuseRequests()
        val fragment = PodCastFragment.newInstance("", "")
        hostFragment(fragment)
        assertTrue(idleUntil { fragment.requireView().findViewById<View>(R.id.nodatafound).isShown })
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun podcastScreenPlaysWithoutWaitingForTheStream() {
        ShadowMediaPlayer.setMediaInfoProvider { _: DataSource -> ShadowMediaPlayer.MediaInfo(60_000, 500) }
        signIn("7100000007")
        // The screen gets its crop, language and crop name as intent extras, and lists one podcast
        // for them.
        val screen = Robolectric.buildActivity(PodCastActivity::class.java, Intent(FARMNEED.getInstance(), PodCastActivity::class.java)
            .putExtra("crop_id", "1").putExtra("language", "3").putExtra("crop_name", "Rice")).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.productlistv)
        assertTrue(idleUntil { list.adapter?.itemCount == 1 })
        val tapped = SystemClock.uptimeMillis()
        row(list, 0).performClick()
        // As on the dashboard, the tap returns within the preparation delay, and playback starts
        // after settle.
        assertTrue(SystemClock.uptimeMillis() - tapped < 500)
        settle()
        assertTrue(screen.mediaPlayer!!.isPlaying)
    }

    @Test
    fun shopStoresOnceSearchesAndFilters() {
        signIn("7100000002")
        // Typed before the products arrive: the search applies once they do.
        val early = SmartBuyFragment.newInstance("SmartBuyFragment", "SmartBuyFragment")
        hostFragment(early)
        early.requireView().findViewById<EditText>(R.id.editTextTextPersonName5).setText("bayer")
        // Two of the products match bayer.
        assertTrue(idleUntil { early.requireView().findViewById<RecyclerView>(R.id.productlistv).adapter?.itemCount == 2 })
        val dashboard = dashboard()
        dashboard.setContent(dashboard.getString(R.string.smart_buy), 2)
        settle()
        val view = dashboard.supportFragmentManager.findFragmentByTag("SmartBuyFragment")!!.requireView()
        val list = view.findViewById<RecyclerView>(R.id.productlistv)
        // All five products arrive, and the local table holds each of them once.
        idleUntil { list.adapter?.itemCount == 5 }
        assertEquals(5, FARMNEED.getInstance().dbHelper.viewProduct().size)

        view.findViewById<EditText>(R.id.editTextTextPersonName5).setText("bayer")
        idleUntil { list.adapter!!.itemCount == 2 }
        // Clearing the search brings back all five.
        view.findViewById<EditText>(R.id.editTextTextPersonName5).setText("")
        assertTrue(idleUntil { list.adapter!!.itemCount == 5 })

        // Opens the filter dialog, taps the given row of the given list and checks that the tap
        // closes the dialog.
        fun filter(rv: Int, position: Int) {
            view.findViewById<View>(R.id.imageView22).performClick()
            val dialog = ShadowDialog.getLatestDialog()
            settle()
            row(dialog.findViewById(rv), position).performClick()
            assertFalse(dialog.isShowing)
        }
        filter(R.id.rv_catfilter, 1) // Fungicide
        // The category at position 1 keeps 3 of the 5.
        assertEquals(3, list.adapter!!.itemCount)
        filter(R.id.rv_companyfilter, 0) // Bayer
        settle()
        // Adding the company at position 0 narrows the list to these two, in this order.
        assertEquals(listOf("BlastGuard", "BlightStop"), (0..1).map { text(row(list, it), R.id.tv_trade_name) })
        row(list, 0).performClick()
        // Tapping a product opens its detail screen.
        assertEquals(ProductDetailActivity::class.java.name, shadowOf(dashboard).nextStartedActivity.component!!.className)
    }

    @Test
    fun productQuantityPricesAddToCartAndBadge() {
        val token = token(signIn("7100000003"))
        // Fetches the product list the way the app does, stores it, and picks product 101 from the
        // stored rows.
        val product = FARMNEED.getInstance().dbHelper.let { db ->
            var fetched = false
            ApiHandeler().apply {
                getCommonData(CommonRequest().apply { baseUrl = ApiEndPoint.ENDPOINT_PRODUCT; mode = "0" })
                onComplete { db.addProduct(it.data!!.productlist!!); fetched = true }
            }
            idleUntil { fetched }
            db.viewProduct().first { it.pesticidedetailid == "101" }
        }
        // The detail screen reads the product as JSON from its extra.
        val intent = Intent(FARMNEED.getInstance(), ProductDetailActivity::class.java).putExtra("product_detail", Gson().toJson(product))
        val controller = Robolectric.buildActivity(ProductDetailActivity::class.java, intent).create()
        val screen = controller.get()
        // 420 / 0.9 = 466.666…, so the list price starts with 466.66.
        assertTrue(screen.findViewById<TextView>(R.id.textView66).text.startsWith("₹466.66")) // 420 at 10 % off
        val menu = screen.findViewById<Toolbar>(R.id.toolbar4).menu
        screen.onCreateOptionsMenu(menu) // as the toolbar's first frame does
        controller.start().postCreate(null).resume().visible()
        settle()
        assertTrue(texts(screen).containsAll(listOf("BlastGuard", "Tricyclazole 75% WP")))
        // Position 2 is a quantity of 3: 3 × 420 = 1260, and 1260 / 0.9 = 1400 before the 10 %
        // off.
        screen.findViewById<Spinner>(R.id.spinner3).setSelection(2)
        layOut(screen.window.decorView)
        settle()
        assertEquals("₹1260.0", text(screen.window.decorView, R.id.textView65))
        assertEquals("₹1400.0  10.0 % off", text(screen.window.decorView, R.id.textView66))

        val button = screen.findViewById<Button>(R.id.button4)
        button.performClick()
        // The button reads go to cart once the server has the line.
        idleUntil { button.text == screen.getString(R.string.gotocart) }
        // The cart line for product 101 holds that quantity, 3.
        assertEquals(3, user(token).cart.single { it.productId == "101" }.quantity)
        button.performClick()
        // The second tap opens the cart for a result.
        val toCart = shadowOf(screen).nextStartedActivityForResult
        assertEquals(CartActivity::class.java.name, toCart.intent.component!!.className)

        // Pausing and resuming refreshes the badge, which counts cart lines: one line, though it
        // holds 3 units.
        controller.pause().resume()
        val badge = menu.findItem(R.id.cart).actionView!!.findViewById<TextView>(R.id.cart_badge)
        idleUntil { badge.visibility == View.VISIBLE }
        assertEquals("1", badge.text.toString())
        // A cart result with code 2 and message 1 turns the button back to add to cart.
        shadowOf(screen).receiveResult(toCart.intent, 2, Intent().putExtra("MESSAGE", "1"))
        assertEquals(screen.getString(R.string.add_to_cart), button.text.toString())
    }

    @Test
    @Config(qualifiers = "w360dp-h1000dp") // a phone tall enough to show both rows, whose last one sets the totals
    fun cartTotalsQuantityRemoveAndEmpty() {
        val token = token(signIn("7100000004"))
        synchronized(server.state) {
            user(token).cart += CartLine(server.state.nextId(), "101", 2)
            user(token).cart += CartLine(server.state.nextId(), "105", 1)
        }
        val cart = Robolectric.buildActivity(CartActivity::class.java).setup().get()
        val list = cart.findViewById<RecyclerView>(R.id.productlistv)
        idleUntil { list.adapter?.itemCount == 2 }
        layOut(list)
        val root = cart.window.decorView
        fun totals() = listOf(R.id.tv_total_value, R.id.tv_gst, R.id.tv_subtotal).map { text(root, it) }
        // Product 101 costs 420 and 105 costs 180 per unit here, so the lines come to 840 + 180 =
        // 1020, plus 5 % = 51, giving 1071.
        assertEquals(listOf("₹1020.00", "₹51.00", "₹1071.00"), totals())

        // Spinner position 1 is one unit: 420 + 180 = 600, tax 30, in all 630.
        row(list, 0).findViewById<Spinner>(R.id.spinner6).setSelection(1)
        layOut(list)
        idleUntil { totals()[0] == "₹600.00" } // once the server has the new quantity
        settle()
        layOut(list)
        assertEquals(listOf("₹600.00", "₹30.00", "₹630.00"), totals())

        // Confirming the removal of the second line leaves only product 101: 420, tax 21, in all
        // 441.
        row(list, 1).findViewById<View>(R.id.textView71).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { list.adapter!!.itemCount == 1 }
        layOut(list)
        assertEquals(listOf("101"), user(token).cart.map { it.productId })
        assertEquals(listOf("₹420.00", "₹21.00", "₹441.00"), totals())

        settle()
        // Removing the last line shows the empty state.
        row(list, 0).findViewById<View>(R.id.textView71).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { cart.findViewById<View>(R.id.nodata).visibility == View.VISIBLE }
        assertTrue(user(token).cart.isEmpty())

        // Two rows confirmed before the first removal comes back: each removes its own line.
        synchronized(server.state) { listOf("101", "105").forEach { user(token).cart += CartLine(server.state.nextId(), it, 1) } }
        val again = Robolectric.buildActivity(CartActivity::class.java).setup().get()
        val lines = again.findViewById<RecyclerView>(R.id.productlistv)
        idleUntil { lines.adapter?.itemCount == 2 }
        // Both removals are confirmed without waiting between them.
        for (i in 0..1) {
            row(lines, i).findViewById<View>(R.id.textView71).performClick()
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        assertTrue(idleUntil { again.findViewById<View>(R.id.nodata).visibility == View.VISIBLE })
        assertTrue(user(token).cart.isEmpty())
    }

    @Test
    fun checkoutPaysTheOrderAndOrdersListIt() {
        val token = token(signIn("7100000005"))
        // With no orders yet, the orders screen shows its empty state.
        val none = Robolectric.buildActivity(OrderActivity::class.java).setup().get()
        idleUntil { none.findViewById<View>(R.id.nodata).visibility == View.VISIBLE }

        synchronized(server.state) { user(token).cart += CartLine(server.state.nextId(), "101", 2) }
        val cart = Robolectric.buildActivity(CartActivity::class.java).setup().get()
        val lines = cart.findViewById<RecyclerView>(R.id.productlistv)
        idleUntil { lines.adapter?.itemCount == 1 }
        row(lines, 0).findViewById<Spinner>(R.id.spinner6).setSelection(3) // three in place of two
        layOut(lines)
        // The new quantity, 3, must reach the server before checkout.
        assertTrue(idleUntil { user(token).cart.single().quantity == 3 })
        cart.findViewById<View>(R.id.btn_wallet).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        layOut(dialog.listView)
        dialog.listView.performItemClick(dialog.listView.getChildAt(0), 0, 0) // Scout
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Waits for the payment screen, which is started with the new order's id in orderid.
        idleUntil { shadowOf(cart).peekNextStartedActivity() != null }
        val toPayment = shadowOf(cart).nextStartedActivity
        assertEquals(PaymentActivity::class.java.name, toPayment.component!!.className)
        val order = synchronized(server.state) { server.state.orders.single { it.id == toPayment.getStringExtra("orderid") } }
        // The server records the order as a cart order with delivery 1.
        assertEquals("cart" to "1", order.kind to order.delivery)

        // Checkout.testPayment holds the payment the screen receives for this order.
        Checkout.testPayment = payment(order.id, "pay_cart")
        val payment = Robolectric.buildActivity(PaymentActivity::class.java, toPayment).setup().get()
        idleUntil { shadowOf(payment).peekNextStartedActivity() != null }
        // Once paid, the order is marked paid and the user's cart is emptied on the server.
        assertTrue(order.paid)
        assertTrue(user(token).cart.isEmpty())
        val success = next(payment)!!
        assertTrue(texts(success).contains(success.getString(R.string.your_order_has_been_placed_successfully)))

        val orders = Robolectric.buildActivity(OrderActivity::class.java).setup().get()
        val list = orders.findViewById<RecyclerView>(R.id.productlistv)
        idleUntil { list.adapter?.itemCount == 1 }
        settle()
        val first = row(list, 0)
        assertEquals("BlastGuard", text(first, R.id.tv_trade_name))
        // 3 × 420 = 1260, plus 5 % = 63, gives 1323 for the paid order.
        assertEquals("Total Amount :\n₹1323.00", text(first, R.id.tv_price))
        assertEquals("+1\n items", text(first, R.id.iv_brand))
        assertTrue(text(first, R.id.tv_available).startsWith("Order on\n"))
        first.findViewById<View>(R.id.textView71).performClick()
        val viewer = shadowOf(orders).nextStartedActivity
        // Tapping the row's link opens a view intent on the order's document, named by the order
        // number.
        assertEquals(Intent.ACTION_VIEW, viewer.action)
        assertEquals("http://orders.example/upload/order_pdf/${order.number}.txt", viewer.dataString)
    }
}
