/*
 * Shows crop categories in a RecyclerView, one row per CropListDataType with its name and a
 * circle-cropped image. Taps go to the listener given by setListener. setupdate replaces the list
 * with a copy of a new one and redraws all rows.
 */
package com.app.farmneed.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.app.farmneed.ApiEndPoint
import com.app.farmneed.R
import com.app.farmneed.datatypes.CropListDataType
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop

import java.util.LinkedList

class PodCastCategoryAdapter(
    var myDataset: LinkedList<CropListDataType>?,
    activity: Context
) : RecyclerView.Adapter<PodCastCategoryAdapter.MyViewHolder?>() {
    /**
     * Must be set through setListener before any row is tapped, since the click handler uses !! on
     * it.
     */
    private var mListener: PodCastCategoryAdapterListener? = null

    inner class MyViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var tv_crop_name: TextView
        var iv_img: ImageView

        init {
            tv_crop_name = v.findViewById<TextView>(R.id.textView3)
            iv_img = v.findViewById<ImageView>(R.id.imageView2)
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val v: View =  LayoutInflater.from(parent.context)
            .inflate(R.layout.item_podcast_cat, parent, false)
        return MyViewHolder(v)
    }

    override fun onBindViewHolder(
        holder: MyViewHolder,
        position: Int
    ) {
        holder.tv_crop_name.text = myDataset!![position].crp_name
        // The image URL is ENDPOINT_CROPIMAGE joined with crp_img; ic_podcast shows until it
        // loads, and the result is cropped to a circle.
        Glide
            .with(holder.itemView.context)
            .load(ApiEndPoint.ENDPOINT_CROPIMAGE+ myDataset!![position].crp_img)
            .placeholder(R.drawable.ic_podcast).transform(CircleCrop())
            .into(holder.iv_img)

        // Sends the position captured at this bind and the item at that position to the listener.
        holder.itemView.setOnClickListener {
            mListener!!.onItemClick(
                position,
                myDataset!![position],
            )
        }
    }

    interface PodCastCategoryAdapterListener {
        fun onItemClick(
            position: Int,
            cropListDataType: CropListDataType?,
        )
    }

    /**
     * myDataset must be non-null whenever the count is asked for.
     */
    override fun getItemCount(): Int {
        return myDataset!!.size
    }
    fun setListener(listener: PodCastCategoryAdapterListener) {
        mListener = listener
    }
    /**
     * Returns the live list, not a copy.
     */
    fun getdata():LinkedList<CropListDataType>{
        return myDataset!!
    }
    /**
     * Builds a new list from datatype, so later edits to the caller's list don't show here, then
     * redraws every row.
     */
    fun setupdate(datatype: LinkedList<CropListDataType>) {
        myDataset = LinkedList()

        myDataset!!.addAll(datatype)
        notifyDataSetChanged()
    }
}
