/*
 * Shows every crop from the app's local database in a three-column grid and lets the user narrow
 * it with a toolbar search box. onCreate loads the crops once through dbHelper.viewCrop() into the
 * adapter. Each change to the search text is passed to the adapter's filter, which matches crop
 * names and swaps the visible list. Tapping a crop opens AddCropActivityStepOne with that crop
 * passed as JSON. setData has to run before any filtering, because the filter reads from allCrops.
 */
package com.app.farmneed.activity

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.SearchView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.farmneed.ApiEndPoint
import com.app.farmneed.FARMNEED
import com.app.farmneed.R
import com.app.farmneed.datatypes.CropListDataType
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_all_crop.*

class AllCropActivity : AppCompatActivity() {

    /**  set up the image adapter and lazily instantiate */
    private val cropAdapter: CropAdapter by lazy { CropAdapter() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_all_crop)
        toolbar6.setNavigationIcon(R.drawable.ic_back)
        toolbar6.title = ""
        setSupportActionBar(toolbar6)
        toolbar6.setNavigationOnClickListener {
            onBackPressed()
        }
        recyclerView2.layoutManager = GridLayoutManager(this, 3)
        recyclerView2.adapter = cropAdapter
        // Crops are loaded only here, so the grid does not change while the activity stays on
        // screen.
        cropAdapter.setData(FARMNEED.getInstance().dbHelper.viewCrop())

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_search, menu)
        // The search box is the action view of the action_nottification item in menu_search, and
        // the cast throws if that view is not a SearchView.
        var menuItem = menu.findItem(R.id.action_nottification)
        var searchView = menuItem.actionView as SearchView
        searchView.queryHint="Search"
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Returning false leaves submit to the default handling, since the list is already
            // filtered on every keystroke.
            override fun onQueryTextSubmit(query: String?): Boolean {
                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                // Filter runs performFiltering off the main thread and then publishResults on it,
                // so the list swap happens on the UI thread.
                cropAdapter.getFilter().filter(newText)
                return true
            }

        })
        return true
    }

    class CropAdapter : RecyclerView.Adapter<CropAdapter.MyViewHolder>() , Filterable {
        inner class MyViewHolder(v: View) : RecyclerView.ViewHolder(v) {
            var textView: TextView = v.findViewById(R.id.textView3)
            var cardView3: CardView = v.findViewById(R.id.cardView3)
            var imageView2: ImageView = v.findViewById(R.id.imageView2)

        }

        /**
         * The list currently shown. Filtering replaces it, while the full list stays in allCrops.
         */
        var myDatasetdata = emptyList<CropListDataType>()
        /**
         * Starts as the same empty list and only gets real data through setData.
         */
        var allCrops=myDatasetdata

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            val view = LayoutInflater.from(parent.context)
                // create a new view
                .inflate(R.layout.item_crop_all, parent, false)
            return MyViewHolder(view)
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            holder.textView?.text = myDatasetdata[position].crp_name
            // The image URL is ENDPOINT_CROPIMAGE followed by crp_img, and the image is shown
            // cropped to a circle.
            Glide.with(holder.itemView.context).load(ApiEndPoint.ENDPOINT_CROPIMAGE+myDatasetdata[position].crp_img).transform(CircleCrop()).into(holder.imageView2)

            holder.itemView.setOnClickListener {
                // The whole crop item is sent as JSON under the key "cropdata", taken from the
                // list that is visible when the row is bound.
                it.context.startActivity(Intent(it.context, AddCropActivityStepOne::class.java).putExtra("cropdata", Gson().toJson(myDatasetdata[position])))

            }

        }


        override fun getItemCount() = myDatasetdata.size

        private fun getColoredSpanned(text: String, color: String): String? {
            return "<font color=$color>$text</font>"
        }

        override fun getFilter(): Filter {
            return object : Filter() {


                override fun publishResults(charSequence: CharSequence?, filterResults: FilterResults) {
                    // Null results leave the current list and the grid as they are.
                    if (filterResults.values != null) {

                        myDatasetdata = filterResults.values as List<CropListDataType>
                        notifyDataSetChanged();
                    }
                }

                override fun performFiltering(charSequence: CharSequence?): FilterResults {
                    // Lowercases the query with the default locale so it can be compared with the
                    // lowercased names below.
                    val query = charSequence?.toString()?.toLowerCase()
                    val filterResults = FilterResults()

                    // A null or empty query gives back the full list, so clearing "wh" shows all
                    // crops again.
                    val filterList = if (query.isNullOrEmpty()) {
                         allCrops!!


                    } else{
                        // This is a substring match on the lowercased name, so "whe" matches both
                        // "Wheat" and "Buckwheat".
                        allCrops.filter {
                            it.crp_name.toLowerCase().contains(query)
                        }
                    }
                    filterResults.values = filterList
                    return filterResults


                }
            }
        }

        /**
         * Both the shown list and the full list are replaced, so any filter in effect is dropped.
         */
        fun setData(crops: List<CropListDataType>) {
            myDatasetdata = crops
            allCrops=crops
            notifyDataSetChanged()

        }

    }
}
