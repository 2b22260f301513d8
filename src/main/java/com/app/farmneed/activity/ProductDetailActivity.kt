/*
 * Shows one product passed in as JSON under the "product_detail" extra, fills its labels and works
 * out the price before the discount, which the quantity spinner recomputes for the chosen
 * quantity. A single button acts on its own label: "add to cart" sends the product id and quantity
 * through ApiHandeler, whose completion switches the label to "go to cart". "Go to cart" opens
 * CartActivity with request code 1001, and a returned MESSAGE of "1" switches the label back. The
 * toolbar cart badge is refreshed in onResume from a cart-count request and drawn by setupBadge,
 * which needs the badge view found in onCreateOptionsMenu.
 */
package com.app.farmneed.activity

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.TextView
import com.app.farmneed.ApiEndPoint
import com.app.farmneed.ApiHandeler
import com.app.farmneed.R
import com.app.farmneed.datatypes.CommonRequest
import com.app.farmneed.datatypes.ProductList
import com.bumptech.glide.Glide
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_product_detail.*

class ProductDetailActivity : BaseActivity() {
    private var productList: ProductList? = null
    private lateinit var textCartItemCount: TextView
    private var cartCount: Int = 0
    private lateinit var apiHandeler:ApiHandeler
    // Stays 0 until a spinner selection sets it to position + 1, and this is the value sent with
    // the add-to-cart request.
    private var quantity: Int = 0
    private var pric: Double = 0.toDouble()
    private var amt: Double = 0.toDouble()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_detail)
        apiHandeler= ApiHandeler()
        toolbar4.setNavigationIcon(R.drawable.ic_back)
        toolbar4.title = ""
        setSupportActionBar(toolbar4)
        var gson= Gson()
        // The intent must carry extras, because the !! throws if it has none.
        productList=gson.fromJson(intent.extras!!.getString("product_detail"),ProductList::class.java)
        textView55.text=productList!!.trade_name
        textView56.text=productList!!.product_name
        textView60.text=productList!!.dosage
        textView63.text=productList!!.delivery_status
        spinner2.setText(productList!!.measurement+" "+productList!!.unit)
        textView65.text=productList!!.price
        var price=productList!!.price.toDouble()
        var discount=productList!!.discount.toDouble()
        // price before the discount, shown struck through
        var billAmt=price*100/(100-discount)
        // The Double is concatenated as it is, so price 45 with discount 10 shows 50.0 followed by
        // "10.0 % off".
        textView66.text=getString(R.string.currency_lvl)+billAmt+"  "+discount+" % off"
        textView66.paintFlags = textView66.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        textView65.text= getString(R.string.currency_lvl)+productList!!.price
        Glide.with(this).load(ApiEndPoint.ENDPOINT_PRODUCTIMAGE+productList!!.image).into(imageView13)

        toolbar4.setNavigationOnClickListener { onBackPressed() }
        button4.setOnClickListener {
            // The button's current text holds the add or go-to-cart state, checked against the
            // string resources.
            if(button4.text.toString()== getString(R.string.add_to_cart)){
                var request= CommonRequest()
                request.baseUrl=ApiEndPoint.ENDPOINT_ADDCART
                request.pesticidedetailid=productList!!.pesticidedetailid
                request.quantity= quantity
                apiHandeler.getCommonData(request)
            }else if(button4.text.toString()== getString(R.string.gotocart)){
                var intent=Intent(this@ProductDetailActivity,CartActivity::class.java)
                startActivityForResult(intent,1001)
            }

        }
        // After an add-to-cart request completes, the next press opens the cart instead of adding
        // again.
        apiHandeler.onComplete {
            button4.setText(R.string.gotocart)

        }

        if (spinner3 != null) {
            val adapter = ArrayAdapter(this,
                    R.layout.simple_spinner_item, resources.getStringArray(R.array.Languages))
            spinner3.adapter = adapter
            spinner3.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                    // The position is zero-based, so the first spinner entry means quantity 1,
                    // whatever the entry's text says.
                    quantity = position+1
                    pric=productList!!.price.toDouble()
                    amt=quantity*pric
                    // Only the numeric total is shown here, without the discount text that
                    // onCreate adds beside the original price.
                    textView65.text= getString(R.string.currency_lvl)+amt
                    var discount=productList!!.discount.toDouble()
                    // For example, price 45, discount 10 and quantity 3 give amt 135 and billAmt
                    // 135 * 100 / 90 = 150.
                    var billAmt=amt*100/(100-discount)
                    textView66.text=getString(R.string.currency_lvl)+billAmt+"  "+discount+" % off"

                }

                override fun onNothingSelected(parent: AdapterView<*>) {}
            }
        }

    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        menuInflater.inflate(R.menu.cart_main, menu)
        val menuItem = menu.findItem(R.id.cart)
        val actionView = menuItem.actionView
        textCartItemCount = actionView.findViewById<TextView>(R.id.cart_badge)
        // The menu item uses a custom action view, so taps reach this frame listener rather than
        // onOptionsItemSelected.
        actionView.findViewById<FrameLayout>(R.id.menuitemcl).setOnClickListener{
            startActivity(Intent(this,CartActivity::class.java))
        }


        setupBadge()

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            R.id.cart -> {
            }

        }
        // The cart branch above does nothing, so every item falls through to the default handling.
        return super.onOptionsItemSelected(item)
    }

    private fun setupBadge() {

        Log.d("cart_count", "=11=$cartCount")
        if (cartCount == 0) {
            if (textCartItemCount.visibility != View.GONE) {
                textCartItemCount.visibility = View.GONE
            }
        } else {
            // The badge shows at most 99, so a count of 120 displays "99".
            textCartItemCount.text = Math.min(cartCount, 99).toString()
            if (textCartItemCount.visibility != View.VISIBLE) {
                textCartItemCount.visibility = View.VISIBLE
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // A new handler is made on each resume, so its callback stays apart from the add-to-cart
        // handler's callback.
        var handeler=ApiHandeler()
        var request= CommonRequest()

        request.baseUrl=ApiEndPoint.ENDPOINT_CARTCOUNT
        handeler.getCommonData(request)
        handeler.onComplete {
            // The response's cartcount string is parsed into the count that setupBadge reads.
            cartCount= Integer.parseInt(it.cartcount)
            setupBadge()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 1001 is the request code used when the button opens CartActivity.
        if(requestCode==1001 ){
            if(data!!.extras!!.getString("MESSAGE").equals("1")){
                button4.setText(R.string.add_to_cart)
            }
        }
    }
}
