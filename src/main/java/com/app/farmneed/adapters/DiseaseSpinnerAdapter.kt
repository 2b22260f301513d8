/*
 * Supplies spinner rows from a list of CommonDataType, showing each item's dses_name in a
 * custom_spinner_disease row. A recycled row is reused with the ItemHolder stored in its tag, so
 * the label view is looked up only on first inflation.
 */
package com.app.farmneed.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.app.farmneed.R
import com.app.farmneed.datatypes.CommonDataType

class DiseaseSpinnerAdapter(
    val context: Context,
    var dataSource: List<CommonDataType>
) : BaseAdapter() {
    private val inflater: LayoutInflater = context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View
        val viewHolder: ItemHolder
        // Only a newly inflated row gets an ItemHolder tag; a recycled row's tag is cast back to
        // one.
        if (convertView == null) {
            view = inflater.inflate(R.layout.custom_spinner_disease, parent, false)
            viewHolder = ItemHolder(view)
            view?.tag = viewHolder
        } else {
            view = convertView
            viewHolder = view.tag as ItemHolder
        }

        // The label is set on every call, so a recycled row never keeps another item's name.
        viewHolder.label.text = dataSource[position].dses_name

        return view
    }

    override fun getItem(position: Int): Any {
        return dataSource[position]
    }

    override fun getCount(): Int {
        return dataSource.size
    }

    /**
     * The ids are positions, so an item's id changes whenever the list is reordered.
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
