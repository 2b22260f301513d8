package com.app.farmneed.adapters

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.app.farmneed.ApiEndPoint
import com.app.farmneed.R
import com.app.farmneed.datatypes.ProductList
import com.bumptech.glide.Glide

import java.util.LinkedList

/**
 * Binds each ProductList to an item_product_chemical row. The row count follows myDataset.size, so
 * list changes show only after a notify call.
 */
class ChemicalProductAdapter(var myDataset: LinkedList<ProductList>) :
    RecyclerView.Adapter<ChemicalProductAdapter.MyViewHolder>() {


    inner class MyViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var tv_brand = v.findViewById<TextView>(R.id.tittle)
        var tv_composition = v.findViewById<TextView>(R.id.textView3)
        var tv_dosage = v.findViewById<TextView>(R.id.textView23)
        var tv_supplier = v.findViewById<TextView>(R.id.textView84)
        var iv_img = v.findViewById<ImageView>(R.id.imageView6)

    }

    // Create new views (invoked by the layout manager)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        // create a new view

        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_product_chemical, parent, false)
        return MyViewHolder(view)

    }

    // Replace the contents of a view (invoked by the layout manager)
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        holder.tv_brand.text = myDataset.get(position).brand
        // The view ids are layout names, not field names: composition goes in textView3 and dosage
        // in textView23.
        holder.tv_composition.text = myDataset.get(position).composition

        holder.tv_dosage.text = holder.itemView.context.getString(R.string.recommended_dose) + " " + myDataset.get(position).dosage
        holder.tv_supplier.text = myDataset.get(position).supplier






        // Runs on every bind, so scrolling logs disease_name again for each row that reappears.
        Log.d("ChemicalProductAdapter","=="+myDataset.get(position).disease_name);


        // The URL is ENDPOINT_BRANDIMAGE followed by the item's image; pest_logo shows while it
        // loads.
        Glide.with(holder.itemView.context).load(ApiEndPoint.ENDPOINT_BRANDIMAGE + myDataset.get(position).image)
            .placeholder(R.drawable.pest_logo).into(holder.iv_img)

    }

    // Return the size of your dataset (invoked by the layout manager)
    override fun getItemCount() = myDataset.size

    private fun getColoredSpanned(text: String, color: String): String {
        return "<font color=" + color + ">" + text + "</font>"
    }


}
