/*
 * Fills order rows from a linked list of CommonDataType. Each row shows the first order detail's
 * trade name, product name and image, along with the order number, total and item count. Binding
 * picks either a delivered-date or an order-date line, and a tap on textView71 opens the order's
 * invoice through an ACTION_VIEW intent. Each order needs at least one entry in order_detail,
 * because index 0 is always read.
 */
package com.app.farmneed.adapters

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.farmneed.ApiEndPoint
import com.app.farmneed.R
import com.app.farmneed.datatypes.CommonDataType
import com.bumptech.glide.Glide
import java.util.LinkedList

class OrderAdapter(
    var myDataset: LinkedList<CommonDataType>,
    var context: Context
) :
    RecyclerView.Adapter<OrderAdapter.MyViewHolder>() {
    /**
     * getItemCount reads this field, which starts as the same list object as myDataset; both are
     * vars, so assigning a new list to one leaves the other unchanged.
     */
    var myDatasetdata = myDataset

    inner class MyViewHolder(v: View) : RecyclerView.ViewHolder(v) {

        var tv_trade_name: TextView = v.findViewById(R.id.tv_trade_name)
        var qntval: TextView = v.findViewById(R.id.qntval)
        var tv_prdct_name: TextView = v.findViewById(R.id.tv_prdct_name)
        var tv_price: TextView = v.findViewById(R.id.tv_price)
        var tv_available: TextView = v.findViewById(R.id.tv_available)
        var textView71: TextView = v.findViewById(R.id.textView71)
        var iv_img: ImageView = v.findViewById(R.id.iv_img)
        var productcount :TextView = v.findViewById(R.id.iv_brand)

    }

    // Create new views (invoked by the layout manager)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        // create a new view
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_order, parent, false)
        return MyViewHolder(v)
    }

    // Replace the contents of a view (invoked by the layout manager)
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.tv_trade_name.text = myDataset[position]?.order_detail!![0].trade_name
        holder.qntval.text = myDataset[position].order_number.toString()
        holder.tv_prdct_name.text = myDataset[position]?.order_detail!![0].product_name
        // A null or empty expected_date falls back to the order date, while a non-empty one is
        // shown under the delivered label.
        if (myDataset[position].expected_date != null){
            if (myDataset[position].expected_date!!.length > 0){
                holder.tv_available.text = "Dilevered on"+"\n"+ myDataset[position].expected_date

            }else{
                holder.tv_available.text = "Order on"+"\n"+ myDataset[position].order_date

            }
        }else{
            holder.tv_available.text = "Order on"+"\n"+ myDataset[position].order_date

        }
        holder.tv_price.text = "Total Amount :"+"\n"+holder.itemView.context.getString(R.string.currency_lvl) + myDataset[position].ord_total
        // For an order with three details this shows "+3", then " items" on the next line.
        holder.productcount.text = "+"+ myDataset[position].order_detail!!.size.toString() +"\n"+" items"
        holder.textView71.setOnClickListener {
            // invoice_link is appended to a fixed upload path, and the intent is started from the
            // clicked view's context so an app that handles the URI opens it.
            val uri: Uri = Uri.parse("http://orders.example/upload/order_pdf/"+myDataset[position].invoice_link)

            val intent = Intent(Intent.ACTION_VIEW, uri)
            it.context.startActivity(intent)
        }
        // Glide loads the product image endpoint followed by the first detail's image name into
        // iv_img.
        Glide.with(holder.itemView.context).load(ApiEndPoint.ENDPOINT_PRODUCTIMAGE +myDataset[position]?.order_detail!![0].image).into(holder.iv_img)
    }

    // Return the size of your dataset (invoked by the layout manager)
    override fun getItemCount() = myDatasetdata.size

}
