/*
 * Shows community replies as RecyclerView rows, each built from one CommunityDataType in a
 * LinkedList that the adapter reads in place. onBindViewHolder fills a row with the poster's name,
 * time and avatar, then either an attached image or the HTML comment text, then a status badge.
 * Row taps go to the single CommentAdapterListener set through setListener, which must be set
 * before any row can be clicked.
 */
package com.app.farmneed.adapters

import android.graphics.Color
import android.text.Html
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

import java.util.LinkedList

class CommentAdapter(myDataset: LinkedList<CommunityDataType>) :
    RecyclerView.Adapter<CommentAdapter.MyViewHolder>() {

    /**
     * The constructor list is held by reference, and getItemData returns this same object, so a
     * caller that edits it must notify the adapter itself.
     */
    var myDatasetdata = myDataset;

    /**
     * Stays null until setListener runs; the click handler dereferences it with !!.
     */
    private var mListener: CommentAdapterListener? = null

    /**
     * Lets the hosting screen react to a row tap, given the adapter position captured when the row
     * was bound.
     */
    interface CommentAdapterListener {
        fun onItemClick(position: Int)
    }

    fun getItemData():LinkedList<CommunityDataType> {
        return myDatasetdata
    }

    inner class MyViewHolder(v: View) : RecyclerView.ViewHolder(v) {

        var username = v.findViewById<TextView>(R.id.imageView7)
        var commenttxt = v.findViewById<TextView>(R.id.textView8)
        var image = v.findViewById<ImageView>(R.id.image)
        var userimage = v.findViewById<ImageView>(R.id.imageView21)
        var dateval = v.findViewById<TextView>(R.id.textView90)

        var imageView28 = v.findViewById<ImageView>(R.id.imageView28)
        var varified = v.findViewById<TextView>(R.id.textView94)


    }

    // Create new views (invoked by the layout manager)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        // create a new view

        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_comment, parent, false)
        return MyViewHolder(view)

    }

    // Replace the contents of a view (invoked by the layout manager)
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {


        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        if (myDatasetdata.get(position).rep_name!=null && myDatasetdata.get(position).rep_name!!.length>0 ) {
            // A null or empty rep_name shows "Anonymous"; a name made only of spaces is shown as
            // it is, because this check does not trim.
            holder.username.text = myDatasetdata.get(position).rep_name
        }else{
            holder.username.text = "Anonymous"
        }
        holder.dateval.text = myDatasetdata.get(position).rep_time

        // An attachment takes the place of the text: when rep_images has non-blank content, the
        // comment view is hidden. A value of "  " trims to length 0, so it counts as no image.
        if(myDatasetdata.get(position).rep_images!=null && myDatasetdata.get(position).rep_images!!.trim().length>0) {
            holder.image.visibility = View.VISIBLE
            holder.commenttxt.visibility = View.GONE

            Glide.with(holder.itemView.context).load(ApiEndPoint.ENDPOINT_POSTIMAGE + myDatasetdata.get(position).rep_images)
                .placeholder(R.drawable.ic_user).into(holder.image)
        }else{
           // rep_comment is parsed as HTML, so markup in a reply renders as styled text.
           holder.commenttxt.text=Html.fromHtml(myDatasetdata.get(position).rep_comment)
            holder.image.visibility = View.GONE
            holder.commenttxt.visibility = View.VISIBLE
        }

    // The avatar is loaded on every row, circle-cropped, with a round placeholder while it loads.
    Glide.with(holder.itemView.context).load(ApiEndPoint.ENDPOINT_EXPERTIMAGE + myDatasetdata.get(position).rep_user_image)
            .placeholder(R.drawable.ic_user_round).transform(CircleCrop()).into(holder.userimage)

        // The badge colour, icon and text are set only when rep_utype is non-empty: "0" gives red
        // and any other value green. When rep_utype is empty the text and icon are cleared.
        if (myDatasetdata.get(position).rep_utype != null && myDatasetdata.get(position).rep_utype!!.length > 0) {

            if (myDatasetdata.get(position).rep_utype == "0"){
                holder.varified.setTextColor(Color.parseColor("#E12927"))
            }else if (myDatasetdata.get(position).rep_utype == "1") {
                holder.varified.setTextColor(Color.parseColor("#FF136F63"))
            }else{
                holder.varified.setTextColor(Color.parseColor("#FF136F63"))
            }
            Glide.with(holder.itemView.context).load(ApiEndPoint.ENDPOINT_EXPERTIMAGE+myDatasetdata.get(position).user_status_image).into(holder.imageView28)

            if (myDatasetdata.get(position).rep_utype != null && myDatasetdata.get(position).rep_utype!!.length > 0) {
                holder.varified.text = myDatasetdata.get(position).rep_user_status
            }
        } else {
            // Held views are reused for other rows, so the text and icon are cleared here to keep
            // a previous row's badge from showing.
            holder.varified.text = ""
            Glide.with(holder.itemView.context).clear(holder.imageView28)
        }



        // The position passed to the listener is the one captured when this row was bound.
        holder.itemView.setOnClickListener(View.OnClickListener {

            mListener!!.onItemClick(position)

        })
    }

    // Return the size of your dataset (invoked by the layout manager)
    override fun getItemCount() = myDatasetdata.size

    /**
     * Replaces any earlier listener, since only one is held.
     */
    fun setListener(listener: CommentAdapterListener) {

        mListener = listener
    }

}
