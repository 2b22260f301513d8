/*
 * Supplies spinner rows from a list of CustomDataType, putting subject or content into a
 * custom_spinner_item row depending on labelField. getView reuses a recycled row together with the
 * ItemHolder stored in its tag, so the label view is looked up only when a row is first inflated.
 */
package com.app.farmneed.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.app.farmneed.R
import com.app.farmneed.datatypes.CustomDataType

/**
 * labelField chooses the shown field: "0" shows subject and "1" shows content.
 */
class CustomeSpinnerAdapter(
    val context: Context,
    var dataSource: List<CustomDataType>,
    var labelField: String
) : BaseAdapter() {
    /**
     * The inflater is fetched once from the given Context when the adapter is built.
     */
    private val inflater: LayoutInflater = context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View
        val viewHolder: ItemHolder
        // A new row stores its ItemHolder as the tag. The else branch casts a recycled row's tag
        // back to ItemHolder, so a row without one would fail the cast.
        if (convertView == null) {
            view = inflater.inflate(R.layout.custom_spinner_item, parent, false)
            viewHolder = ItemHolder(view)
            view?.tag = viewHolder
        } else {
            view = convertView
            viewHolder = view.tag as ItemHolder
        }
        // For any other labelField the label is not set, so it keeps its inflated or recycled text.
        if (labelField == "0") {
            viewHolder.label.text = dataSource[position].subject
        }
        if (labelField == "1") {
            viewHolder.label.text = dataSource[position].content
        }
        return view
    }

    override fun getItem(position: Int): Any {
        return dataSource[position]
    }

    override fun getCount(): Int {
        return dataSource.size
    }

    /**
     * The ids are simply positions, so they change whenever the list order changes.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    private class ItemHolder(row: View?) {
        /**
         * The label is found by the id text from the com.hbb20 R class; row!! throws if the row is
         * null.
         */
        val label: TextView = row!!.findViewById(com.hbb20.R.id.text)
    }
}
