/*
 * Lists DrawerResult items by their state_name, one text row each from item_fnpoint, and reports
 * the adapter position of a tapped row to an FNPointAdapterListener.
 */
package com.app.farmneed.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.app.farmneed.R
import com.app.farmneed.datatypes.DrawerResult

import java.util.LinkedList

class FNPointAdapter(
    myDataset: LinkedList<DrawerResult>,
    size_: Int
) : RecyclerView.Adapter<FNPointAdapter.MyViewHolder>() {
    var myDatasetdata: LinkedList<DrawerResult>
    private var mListener: FNPointAdapterListener? = null

    inner class MyViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var textView: TextView

        init {
            textView = v.findViewById(R.id.text)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_fnpoint, parent, false)
        return MyViewHolder(v)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.textView.setText(myDatasetdata[position].state_name)
        // The safe call means a tap with no listener assigned does nothing instead of throwing;
        // the position passed is the one captured when the row was bound.
        holder.itemView.setOnClickListener { mListener?.onItemClick(position) }
    }

    override fun getItemCount(): Int {
        return myDatasetdata.size
    }

    interface FNPointAdapterListener {
        fun onItemClick(position: Int)
    }

    /**
     * Keeps the constructor's list itself, so getItemCount follows that list's current size.
     */
    init {
        myDatasetdata = myDataset
    }
}
