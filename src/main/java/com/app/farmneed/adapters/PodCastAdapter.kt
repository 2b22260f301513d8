/*
 * Shows podcast posts in a RecyclerView, filling each row from one CommunityDataType in myDataset.
 * A row shows author, title, crop, view count, a reformatted date, a circle-cropped image and a
 * play or pause icon. Taps go to the listener set through setListener. setupdate swaps in a copy
 * of a new list and redraws every row.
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
import com.app.farmneed.datatypes.CommunityDataType
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop

import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedList

class PodCastAdapter(
    var myDataset: LinkedList<CommunityDataType>?,
    activity: Context
) : RecyclerView.Adapter<PodCastAdapter.MyViewHolder?>() {
    /**
     * Receives row taps; the click handler in onBindViewHolder uses !! on it, so setListener has
     * to be called before any row is tapped.
     */
    private var mListener: PodCastAdapterListener? = null

    /**
     * Looks up each row view once when the holder is created, so binding only has to set values.
     */
    inner class MyViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var tv_author: TextView
        var tv_date: TextView
        var tv_title: TextView
        var tv_crop: TextView
        var iv_img: ImageView
        var imageView20: ImageView
        var viewcountTv: TextView

        init {
            tv_author = v.findViewById<TextView>(R.id.tv_trade_name)
            tv_date = v.findViewById<TextView>(R.id.tv_date)
            tv_title = v.findViewById<TextView>(R.id.tv_prdct_name)
            tv_crop = v.findViewById<TextView>(R.id.tv_price)
            iv_img = v.findViewById<ImageView>(R.id.iv_img)
            imageView20 = v.findViewById<ImageView>(R.id.imageView20)
            viewcountTv = v.findViewById<TextView>(R.id.viewcountTv)
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val v: View =  LayoutInflater.from(parent.context)
            .inflate(R.layout.item_podcast, parent, false)
        return MyViewHolder(v)
    }

    override fun onBindViewHolder(
        holder: MyViewHolder,
        position: Int
    ){

        // Each field is read from the item at position, and myDataset must be non-null here.
        holder.tv_author.text=myDataset!![position].author_name
        holder.tv_title.text=myDataset!![position].title
        holder.tv_crop.text=myDataset!![position].crop
        holder.viewcountTv.text=myDataset!![position].view_count.toString()

        // A stored value such as "05-03-2021 14:30:00" is parsed with df and formatted with sdf,
        // giving "05-03-2021".
        val df = SimpleDateFormat("dd-MM-yyyy HH:mm:ss")
        val sdf = SimpleDateFormat("dd-MM-yyyy")

        // A null or empty date sets the text to empty rather than leaving it alone, since a
        // recycled holder would otherwise keep the date of the row it showed before.
        if(myDataset!![position].dated!= null){
            if(myDataset!![position].dated.length>0){
                val convertedDate: Date = df.parse(myDataset!![position].dated)
                val date = sdf.format(convertedDate)

                holder.tv_date.text=date
            }else{
                holder.tv_date.text=""
            }

        }else{
            holder.tv_date.text=""
        }


        // Loads the image at ENDPOINT_PODCASTFILE joined with audio_file, showing ic_podcast until
        // it arrives, then crops it to a circle.
        Glide
            .with(holder.itemView.context)
            .load(ApiEndPoint.ENDPOINT_PODCASTFILE+myDataset!![position].audio_file).placeholder(R.drawable.ic_podcast)
            .transform(CircleCrop())
            .into(holder.iv_img)

        // isSelect picks the icon: pause for a selected item and play for the rest.
        if (myDataset!!.get(position).isSelect) {
            holder.imageView20.setImageResource(R.drawable.ic_pause_button)
        } else {
            holder.imageView20.setImageResource(R.drawable.ic_play_button)
        }

        // The handler keeps the position from this bind and passes that item and its post_id to
        // the listener.
        holder.itemView.setOnClickListener {
            mListener!!.onItemClick(
                position,
                myDataset!![position],
                myDataset!![position].post_id
            )
        }
    }

    interface PodCastAdapterListener {
        fun onItemClick(
            position: Int,
            communityDataType: CommunityDataType,
            post_id: String
        )
    }

    /**
     * myDataset must be non-null whenever RecyclerView asks for the count.
     */
    override fun getItemCount(): Int {
        return myDataset!!.size
    }
    fun setListener(listener: PodCastAdapterListener) {
        mListener = listener
    }
    /**
     * Returns the adapter's live list, not a copy.
     */
    fun getdata():LinkedList<CommunityDataType>{
        return myDataset!!
    }
    /**
     * Copies datatype into a new list, so later changes to the caller's list don't reach the
     * adapter, then redraws every row.
     */
    fun setupdate(datatype: LinkedList<CommunityDataType>) {
        myDataset = LinkedList()

        myDataset!!.addAll(datatype)
        notifyDataSetChanged()
    }
}
