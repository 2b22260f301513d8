/*
 * Shows a searchable product list backed by the local product table, and fills that table from the
 * server the first time it is empty. onCreateView either binds the stored products at once or,
 * when the table is empty, fetches them, stores them and then binds what the table returns, so the
 * bound rows come from the database in both cases. Free-text search goes through ProductAdapter's
 * filter on every edit of the search field. The dialog opened from imageView22 narrows the list to
 * database rows matching one chosen category or company value. Both paths act on whichever adapter
 * the productAdapter field holds when they fire.
 */
package com.app.farmneed.fragments

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.farmneed.ApiEndPoint
import com.app.farmneed.ApiHandeler
import com.app.farmneed.FARMNEED
import com.app.farmneed.R
import com.app.farmneed.adapters.ProductAdapter
import com.app.farmneed.datatypes.CommonRequest
import com.app.farmneed.datatypes.CustomDataType
import com.app.farmneed.datatypes.ProductList
import kotlinx.android.synthetic.main.fragment_smart_buy.view.*
import java.util.LinkedList
import java.util.Timer

/**
 * Bundle keys under which newInstance stores its two strings and onCreate reads them back.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [SmartBuyFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class SmartBuyFragment : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    private var datatype: LinkedList<ProductList>? = null
    /**
     * Empty until onCreateView sets it: at once when products are already stored, otherwise only
     * after the product fetch completes.
     */
    private var productAdapter = ProductAdapter(LinkedList())
    private var viewlayout: View? = null
    private var textCartItemCount: TextView? = null
    private var timer: Timer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // arguments is null when the fragment was built with its constructor instead of
        // newInstance, and then both params stay null.
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        viewlayout = inflater.inflate(R.layout.fragment_smart_buy, container, false)

        // The icon opens the category and company filter dialog built by showDialog.
        viewlayout!!.imageView22.setOnClickListener {
            showDialog()
        }
        // An empty product table is the only trigger for a network fetch; once rows are stored,
        // later views read the table and this method does not call the server.
        if (FARMNEED.getInstance().dbHelper.isEmpty("TABLE_PRODUCT")) {

            val requests = CommonRequest()
            requests.mode = "0"
            requests.baseUrl = ApiEndPoint.ENDPOINT_PRODUCT
            val api: ApiHandeler = ApiHandeler()
            api.getCommonData(requests)
            // The callback assumes the response carries data and a productlist; if either is null,
            // the !! throws.
            api.onComplete {

                // Rows are written first so the adapter below is built from what the table holds
                // after the insert, not from the raw response.
                FARMNEED.getInstance().dbHelper.addProduct(it.data!!.productlist!!);

                val view: RecyclerView = viewlayout!!.productlistv
                view.layoutManager = LinearLayoutManager(activity)
                // Replacing the field instead of updating the old adapter matters: the text
                // watcher and the filter dialog read productAdapter when they fire, so from now on
                // they reach this adapter.
                productAdapter = ProductAdapter(FARMNEED.getInstance().dbHelper.viewProduct())
                view.adapter = productAdapter
                // Text typed while the products were on their way applies to them too.
                productAdapter.filter.filter(viewlayout!!.editTextTextPersonName5.text)

            }
        } else {

            val view: RecyclerView = viewlayout!!.productlistv
            view.layoutManager = LinearLayoutManager(activity)
            productAdapter = ProductAdapter(FARMNEED.getInstance().dbHelper.viewProduct())
            view.adapter = productAdapter

        }

        // The watcher looks up productAdapter on each edit, so until an async fetch finishes it
        // filters the empty placeholder and the list shows no change.
        viewlayout!!.editTextTextPersonName5.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Filtering runs once per edit with the whole current text; typing "ab" filters
                // first for "a", then for "ab".
                productAdapter.filter.filter(s)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int,
                                           after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int,
                                       count: Int) {
            }
        })


        return viewlayout!!
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment SmartBuyFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                SmartBuyFragment().apply {
                    // Values go into arguments rather than fields so they survive the system
                    // recreating the fragment, which restores its arguments.
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, param1)
                        putString(ARG_PARAM2, param2)
                    }
                }
    }

    /**
     * Builds a new untitled, cancelable dialog on each call, with two lists; tapping an entry in
     * either list narrows the products through the database and closes the dialog.
     */
    private fun showDialog() {
        val dialog = Dialog(activity!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.filter_layout)
        val tv_apply = dialog.findViewById<TextView>(R.id.tv_apply_filter)
        val rv_filter = dialog.findViewById<RecyclerView>(R.id.rv_catfilter)
        val rv_fcompay = dialog.findViewById<RecyclerView>(R.id.rv_companyfilter)


        val layoutManager: LinearLayoutManager = LinearLayoutManager(activity)
        rv_filter.layoutManager = layoutManager
        val dividerItemDecoration: DividerItemDecoration =
                DividerItemDecoration(activity, layoutManager.orientation)
        rv_filter.addItemDecoration(dividerItemDecoration)
        // Category entries come from getfilterdata, and their ids are what the click handler
        // passes to filterProduct.
        val categoryAdapter = FilterAdapter(getfilterdata())
        rv_filter.adapter = categoryAdapter



        categoryAdapter.setListener((object : FilterAdapter.FilterAdapterListener {
            override fun onItemClick(id: String) {
                // Only the clicked id and the "type_category" column go to filterProduct, so the
                // query ignores the search text and any earlier company choice.
                productAdapter.filterdata(FARMNEED.getInstance().dbHelper.filterProduct("type_category", id))
                dialog.dismiss()
            }
        }))

        val layoutManager1: LinearLayoutManager = LinearLayoutManager(activity)
        rv_fcompay.layoutManager = layoutManager1
        val dividerItemDecoration1 =
                DividerItemDecoration(activity, layoutManager1.orientation)
        rv_fcompay.addItemDecoration(dividerItemDecoration1)
        val companyAdapter = FilterAdapter(getfilterCompay())
        rv_fcompay.adapter = companyAdapter
        companyAdapter.setListener((object : FilterAdapter.FilterAdapterListener {
            override fun onItemClick(id: String) {
                // Same flow as the category list, but matched against the "agri_input_company"
                // column.
                productAdapter.filterdata(FARMNEED.getInstance().dbHelper.filterProduct("agri_input_company", id))
                dialog.dismiss()
            }

        }))
        val tv_cancel = dialog.findViewById<TextView>(R.id.tv_cancel)
        // Apply and cancel both only close the dialog; filtering happens solely when a list entry
        // is tapped.
        tv_apply.setOnClickListener {
            dialog.dismiss()
        }
        tv_cancel.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()

    }


    /**
     * Builds a new list of seven fixed categories with ids "1" to "7" on each call; each entry
     * gets its own CustomDataType so the list does not hold one object seven times.
     */
    private fun getfilterdata(): LinkedList<CustomDataType> {
        val filters: LinkedList<CustomDataType> = LinkedList<CustomDataType>()

        var filter: CustomDataType = CustomDataType()
        filter.id = "1"
        filter.tittle = "Insecticides"
        filters.add(filter)
        filter = CustomDataType()
        filter.id = "2"
        filter.tittle = "Fungicide"
        filters.add(filter)
        filter = CustomDataType()
        filter.id = "3"
        filter.tittle = "Herbicide"
        filters.add(filter)
        filter = CustomDataType()
        filter.id = "4"
        filter.tittle = "Insecticides+Fungicide"
        filters.add(filter)

        filter = CustomDataType()
        filter.id = "5"
        filter.tittle = "Nematicide"
        filters.add(filter)



        filter = CustomDataType()
        filter.id = "6"
        filter.tittle = "Seed Growth"
        filters.add(filter)


        filter = CustomDataType()
        filter.id = "7"
        filter.tittle = "Plant Growth Regulator"
        filters.add(filter)


        return filters
    }

    /**
     * Holds a single company entry with id "2", so the company list shows one row.
     */
    private fun getfilterCompay(): LinkedList<CustomDataType> {
        val filters: LinkedList<CustomDataType> = LinkedList<CustomDataType>()

        var filter: CustomDataType = CustomDataType()
        filter.id = "2"
        filter.tittle = "Bayer"
        filters.add(filter)


        return filters
    }


    /**
     * Plain list adapter used by both dialog lists; it shows each entry's tittle and passes the
     * entry's id to the listener on tap.
     */
    class FilterAdapter(myDataset: LinkedList<CustomDataType>) :
            RecyclerView.Adapter<FilterAdapter.MyViewHolder>() {
        var myDatasetdata: LinkedList<CustomDataType> = myDataset


        /**
         * Must be set through setListener before any row is tapped, because the click handler
         * dereferences it with !!.
         */
        private var mListener: FilterAdapterListener? = null

        inner class MyViewHolder(v: View) : RecyclerView.ViewHolder(v) {
            var textView: TextView

            init {
                textView = v.findViewById(R.id.tittle)

            }
        }


        override fun onCreateViewHolder(parent: ViewGroup,
                                        viewType: Int): FilterAdapter.MyViewHolder {
            // create a new view
            val v = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_filter, parent, false)
            return MyViewHolder(v)
        }

        override fun onBindViewHolder(holder: FilterAdapter.MyViewHolder, position: Int) {

            holder.textView.text = myDatasetdata.get(position).tittle
            holder.itemView.setOnClickListener {
                // The id is looked up with the position captured when the row was bound.
                mListener!!.onItemClick(myDatasetdata.get(position).id)
            }

        }

        // Return the size of your dataset (invoked by the layout manager)
        override fun getItemCount() = myDatasetdata.size
        private fun getColoredSpanned(text: String, color: String): String {
            return "<font color=$color>$text</font>"
        }

        fun setListener(listener: FilterAdapterListener) {
            mListener = listener
        }

        interface FilterAdapterListener {
            fun onItemClick(id: String)

        }
    }

}
