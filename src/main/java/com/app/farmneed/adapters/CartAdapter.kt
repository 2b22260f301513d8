/*
 * Shows cart products in a RecyclerView and lets the user change an item's quantity or remove it.
 * Each change is sent to the server through ApiHandeler, and the list is updated only in that
 * request's completion block. Every bind recomputes the row's amount as quantity times price and
 * writes it back into the item. After a quantity update, after a removal, and whenever the last
 * row binds, the whole list is passed to the callback registered through onComplete. So onComplete
 * must be called before the first bind.
 */
package com.app.farmneed.adapters

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import com.app.farmneed.ApiEndPoint
import com.app.farmneed.ApiHandeler
import com.app.farmneed.R
import com.app.farmneed.datatypes.CommonRequest
import com.app.farmneed.datatypes.ProductList
import com.bumptech.glide.Glide

import java.util.LinkedList

class CartAdapter(myDataset: LinkedList<ProductList>, cartActivity: Context) :
    RecyclerView.Adapter<CartAdapter.MyViewHolder>() {
    /**
     * myDatasetdata and myDataset point to the same list. Item count and image names are read
     * through myDatasetdata and everything else through myDataset, so a removal also lowers
     * getItemCount.
     */
    var myDatasetdata = myDataset
    var myDataset = myDataset
    var cartActivity: Context = cartActivity
    var isClicked = false
    /**
     * This is set by onComplete. Reading it before that call throws, because it is lateinit.
     */
    lateinit var getPayable: (LinkedList<ProductList>) -> Unit


    // Create new views (invoked by the layout manager)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        // create a new view
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_cart, parent, false)
        return MyViewHolder(view)
    }

    inner class MyViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var tv_trade_name: TextView = v.findViewById<TextView>(R.id.tv_trade_name)
        var qntval: TextView = v.findViewById<TextView>(R.id.qntval)
        var tv_prdct_name: TextView = v.findViewById<TextView>(R.id.tv_prdct_name)
        var tv_price: TextView = v.findViewById<TextView>(R.id.tv_price)
        var tv_available: TextView = v.findViewById<TextView>(R.id.tv_available)
        var textView71: TextView = v.findViewById<TextView>(R.id.textView71)
        var iv_img: ImageView = v.findViewById<ImageView>(R.id.iv_img)
        var spinner: Spinner = v.findViewById<Spinner>(R.id.spinner6)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // The row's own item, for requests that complete after other rows have left the list.
        val item = myDataset[position]
        holder.tv_trade_name.text = myDataset[position].trade_name
        holder.qntval.text =
            "Quantity" + "  " + myDataset[position].quantity
        holder.tv_prdct_name.text = myDataset[position].product_name
        holder.tv_available.text = myDataset[position].delivery_status
        // Quantity must parse as an integer and price as a double. For example, quantity "2" and
        // price "45.5" give an amount of "91.0", which is shown after the currency label.
        myDataset[position].amount =
            (myDataset[position].quantity.toInt() * myDataset[position].price.toDouble()).toString()
        holder.tv_price.text =
            holder.itemView.context.getString(R.string.currency_lvl) + myDataset[position].amount
        // The item's image file name is appended to the product image endpoint.
        Glide.with(holder.itemView.context).load(ApiEndPoint.ENDPOINT_PRODUCTIMAGE + myDatasetdata[position].image)
            .into(holder.iv_img)
        if (holder.spinner != null) {
            val adapter =
                ArrayAdapter(
                    holder.itemView.context,
                    R.layout.simple_spinner_item,
                    holder.itemView.context.resources.getStringArray(R.array.Languagesone)
                )
            holder.spinner.adapter = adapter

            // A new listener is attached on each bind and replaces the one set for this holder's
            // previous item.
            holder.spinner.onItemSelectedListener = object :
                AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>,
                    view: View?, posit: Int, id: Long
                ) {
                    // Index 0 of the spinner array is ignored. Any other selected index becomes
                    // the quantity, so choosing index 3 stores "3".
                    // The row changes once the server has taken the new quantity.
                    if (posit > 0) {
                        val commonRequest = CommonRequest()
                        commonRequest.baseUrl = ApiEndPoint.ENDPOINT_UPDATECART
                        commonRequest.cartid = item.cartid
                        commonRequest.quantity = posit
                        val apiHandeler = ApiHandeler()
                        apiHandeler.getCommonData(commonRequest)
                        // On completion, the label, the stored quantity and the payable total are
                        // all refreshed. notifyDataSetChanged rebinds every row, and that
                        // rebinding recomputes each amount from the new quantity.
                        apiHandeler.onComplete {
                            holder.qntval.text =
                                "Quantity" + "  " + posit
                            item.quantity = posit.toString()
                            notifyDataSetChanged()
                            getPayable(myDataset)
                        }
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>) {
                }
            }
        }
        holder.textView71.setOnClickListener {
            val builder = AlertDialog.Builder(holder.itemView.context)

            builder.setTitle(R.string.dialogTitle)

            builder.setMessage(R.string.deletemsg)
            builder.setIcon(android.R.drawable.ic_dialog_alert)
            // Only Yes sends the remove request. Cancel and No just close the dialog.
            builder.setPositiveButton("Yes") { dialogInterface, which ->
                val commonRequest = CommonRequest()
                commonRequest.baseUrl = ApiEndPoint.ENDPOINT_REMOVECART
                // The item leaves the list only once the remove request completes.
                commonRequest.cartid = item.cartid
                val apiHandeler = ApiHandeler()
                apiHandeler.getCommonData(commonRequest)
                apiHandeler.onComplete {
                    myDataset.remove(item)
                    notifyDataSetChanged()
                    getPayable(myDataset)
                }
            }

            builder.setNeutralButton("Cancel") { dialogInterface, which ->
            }
            builder.setNegativeButton("No") { dialogInterface, which ->
            }


             val alertDialog = builder.create()
            // The user can leave the dialog only through its buttons, not with back or an outside
            // tap.
            alertDialog.setCancelable(false)
            alertDialog.show()
        }
        // Because the total is reported when the last row binds, the callback runs again each time
        // that row is rebound, such as after scrolling back to it or after notifyDataSetChanged.
        if (position == myDataset.size - 1) {
            Log.d("CartDebug", "hua")
            getPayable(myDataset)
        }

    }

    override fun getItemCount(): Int {
        return myDatasetdata.size
    }

    /**
     * Stores the callback that receives the current list whenever the payable total should be
     * recomputed.
     */
    fun onComplete(onClick: (LinkedList<ProductList>) -> Unit) {
        getPayable = onClick
    }
}
