package com.app.farmneed.adapters

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.app.farmneed.ApiEndPoint
import com.app.farmneed.R
import com.app.farmneed.activity.ProductDetailActivity
import com.app.farmneed.datatypes.ProductList
import com.bumptech.glide.Glide
import com.google.gson.Gson

import java.util.LinkedList

/**
 * Shows ProductList items as item_product_hori rows. Tapping a row opens its detail screen.
 */
class ComboProductAdapter(var myDataset: LinkedList<ProductList>) :
    RecyclerView.Adapter<ComboProductAdapter.MyViewHolder>() {

    /**
     * Holds the list reference passed in. If myDataset is later reassigned, getItemCount and the
     * image still read this list while the text reads the new one.
     */
    var myDatasetdata = myDataset;


    inner class MyViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var tv_trade_name = v.findViewById<TextView>(R.id.tittle)
        var tv_price = v.findViewById<TextView>(R.id.textView3)
        var tv_available = v.findViewById<TextView>(R.id.textView23)

        var iv_img = v.findViewById<ImageView>(R.id.imageView6)

    }

    // Create new views (invoked by the layout manager)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        // create a new view

        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_product_hori, parent, false)
        return MyViewHolder(view)

    }

    // Replace the contents of a view (invoked by the layout manager)
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        holder.tv_trade_name.text = myDataset.get(position).trade_name + " + "+
                myDataset.get(position).trade_name


        // Reads currency_lvl then price, twice, joined by " + ". For example, price 120 gives
        // "<currency_lvl>120 + <currency_lvl>120".
        holder.tv_price.text = holder.itemView.context.getString(R.string.currency_lvl) + myDataset.get(position).price + " + "+ holder.itemView.context.getString(R.string.currency_lvl) + myDataset.get(position).price
        holder.tv_available.text =myDataset.get(position).delivery_status

        Glide.with(holder.itemView.context).load(ApiEndPoint.ENDPOINT_PRODUCTIMAGE + myDatasetdata.get(position).image)
            .into(holder.iv_img)

        // Sends the item as JSON under "product_detail", so ProductDetailActivity must parse it
        // back as ProductList. The position used is the one captured at bind time.
        holder.itemView.setOnClickListener(View.OnClickListener { view ->
            view.context.startActivity(
                Intent(view.context, ProductDetailActivity::class.java).putExtra("product_detail", Gson().toJson(myDataset.get(position)))
            )
        })

    }

    // Return the size of your dataset (invoked by the layout manager)
    override fun getItemCount() = myDatasetdata.size


}
