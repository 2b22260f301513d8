/*
 * Shows a list of products in a RecyclerView and filters it by a search string. Three properties
 * start out as the same constructor list. mPois is the unchanged source that the filter searches.
 * myDatasetdata is the list that is actually bound and counted. Both the Filter's publishResults
 * and filterdata replace myDatasetdata and then redraw every row. Tapping a row opens
 * ProductDetailActivity with that product serialized to JSON.
 */
package com.app.farmneed.adapters

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.farmneed.ApiEndPoint
import com.app.farmneed.R
import com.app.farmneed.activity.ProductDetailActivity
import com.app.farmneed.datatypes.ProductList
import com.bumptech.glide.Glide
import com.google.gson.Gson
import java.util.Locale

class ProductAdapter(myDataset: List<ProductList>) : RecyclerView.Adapter<ProductAdapter.MyViewHolder?>(),
    Filterable {
    var myDataset: List<ProductList> = myDataset
    var myDatasetdata: List<ProductList> = myDataset
    /**
     * Filtering always starts from this list, so narrowing the search again and then clearing it
     * gets back every original product.
     */
    var mPois =myDataset

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_product_vert, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.tv_trade_name.text = myDatasetdata[position].trade_name
        holder.tv_prdct_name.text = myDatasetdata[position].product_name
        // The currency label is put directly in front of the raw price with no separator.
        holder.tv_price.text = holder.itemView.context.getString(R.string.currency_lvl) + myDatasetdata[position].price
        holder.tv_available.text = myDatasetdata[position].delivery_status
        // The image URL is ApiEndPoint.ENDPOINT_PRODUCTIMAGE followed by the product's image
        // field.
        Glide.with(holder.itemView.context).load(
            ApiEndPoint.ENDPOINT_PRODUCTIMAGE+
                    myDatasetdata[position].image).into(holder.iv_img)
        // The listener uses the position passed to this bind call. The detail screen reads the
        // product from the "product_detail" extra as a Gson JSON string.
        holder.itemView.setOnClickListener { v ->
            val i = Intent(v.context, ProductDetailActivity::class.java).putExtra(
                "product_detail",
                Gson().toJson(myDatasetdata[position])
            )
            v.context.startActivity(i)
        }
    }

    override fun getItemCount(): Int {
        return myDatasetdata.size
    }

    inner class MyViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var tv_trade_name:TextView=v.findViewById(R.id.tv_trade_name)
        var tv_prdct_name: TextView =v.findViewById(R.id.tv_prdct_name)
        var tv_price:TextView=v.findViewById(R.id.tv_price)
        var tv_available:TextView=v.findViewById(R.id.tv_available)
        var iv_img:ImageView=v.findViewById(R.id.iv_img)
    }


    /**
     * Sets the displayed list directly and skips the search. mPois is unchanged, so a later
     * getFilter() query still searches the original list.
     */
    fun filterdata(filterProduct: List<ProductList>)
    {
        myDatasetdata =filterProduct
        notifyDataSetChanged()
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                // Null and empty queries both show everything. Lowercasing the query and each
                // field with the same default locale makes the match case-insensitive.
                val charString = constraint?.toString()?.lowercase(Locale.getDefault())
                val filterResults = FilterResults()
                if (charString == null || charString.isEmpty()) {
                    filterResults.values = mPois
                } else {
                    val filteredList = mPois.filter {
                        // A product is kept if its product name, trade name or company name
                        // contains the query anywhere. For example, the query "Rice" becomes
                        // "rice" and matches the product name "Brown Rice".
                        it.product_name.lowercase(Locale.getDefault()).contains(charString)||it.trade_name.lowercase(Locale.getDefault()).contains(charString)||it.companyname.lowercase(Locale.getDefault()).contains(charString)
                    }
                    filterResults.values = filteredList
                }
                return filterResults
            }

            override fun publishResults(constraint: CharSequence?, filterResults: FilterResults) {
                if (filterResults.values != null) {
                    // The values are stored as a List<ProductList> by performFiltering, so this
                    // cast relies on that.
                    myDatasetdata = filterResults.values as List<ProductList>
                    notifyDataSetChanged()
                }
            }
        }
    }


}
