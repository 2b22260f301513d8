/*
 * Shows a list of plots in a RecyclerView, each row showing its position, the land area with its
 * units, and a date. A click on a row passes the row's position to the listener set through
 * setListener. addItem adds to the end of the backing list and redraws every row.
 */
package com.app.farmneed.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.app.farmneed.R
import com.app.farmneed.datatypes.CustomDataType

import java.util.LinkedList

class AddCropAdapter(myDataset: LinkedList<CustomDataType>, i: Int) :
    RecyclerView.Adapter<AddCropAdapter.MyViewHolder>() {
    /**
     * This holds the same list object that was passed in, so addItem also changes the caller's
     * list.
     */
    var myDatasetdata= myDataset
    private var mListener: AddCropAdapterListener? = null
    interface AddCropAdapterListener {
        fun onItemClick(position: Int)
    }
    // Create new views (invoked by the layout manager)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        // create a new view
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_addcrop, parent, false)
        return MyViewHolder(view)
    }

    inner class MyViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var textView: TextView = v.findViewById<TextView>(R.id.text)
        var textView72: TextView = v.findViewById<TextView>(R.id.textView72)
        var textView73: TextView = v.findViewById<TextView>(R.id.textView73)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // Numbering starts at zero, so the first row reads "Plot 0".
        holder.textView.text = "Plot ${position}"
        holder.textView72.text = myDatasetdata[position].land_area+" "+myDatasetdata[position].units
        holder.textView73.text = myDatasetdata[position].showing_date
        // setListener must be called before any row is clicked, because the listener is
        // dereferenced with !!. The position reported is the one captured when the row was bound.
        holder.itemView.setOnClickListener {return@setOnClickListener mListener!!.onItemClick(position) }
    }
    override fun getItemCount(): Int {
        return myDatasetdata.size
    }
    fun setListener(listener: AddCropAdapterListener) {
        this.mListener = listener
    }
    fun addItem(customDataType:CustomDataType){
        myDatasetdata.add(customDataType)
        // This rebinds every row, not just the new one.
        notifyDataSetChanged()
    }
}
