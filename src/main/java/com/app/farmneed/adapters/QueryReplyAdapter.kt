/*
 * Shows a query's reply thread as RecyclerView rows, each drawn either as a farmer-side bubble or
 * an expert-side bubble depending on the reply's rep_utype. onBindViewHolder sets which views are
 * visible, formats the reply time through gettime and loads images with Glide from ApiEndPoint
 * base URLs. Tapping an image opens ImageDisplayActivity with the full URL in the "image" extra. A
 * tap on imageView27 passes the row position to the listener, so setListener must be called before
 * rows can be tapped.
 */
package com.app.farmneed.adapters

import android.content.Intent
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.app.farmneed.ApiEndPoint
import com.app.farmneed.FARMNEED
import com.app.farmneed.R
import com.app.farmneed.activity.ImageDisplayActivity
import com.app.farmneed.datatypes.QueryExpertDataType
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedList

/**
 * expertImage is a single file name shared by every row; it is appended to the expert image base
 * URL for the expert-side avatar.
 */
class QueryReplyAdapter(myDataset: LinkedList<QueryExpertDataType>, var expertImage: String?) :
    RecyclerView.Adapter<QueryReplyAdapter.MyViewHolder>() {

    /**
     * This is the same list object the caller passed in, not a copy, so changes made to it
     * elsewhere change what getItemCount and binding read.
     */
    var myDatasetdata: LinkedList<QueryExpertDataType> = myDataset
    var sdk = Build.VERSION.SDK_INT

    private var mListener: QueryReplyAdapterListener? = null

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    inner class MyViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var superparent: ConstraintLayout = v.findViewById(R.id.cardView3)
        var expertLay: ConstraintLayout = v.findViewById(R.id.expertLay)
        var farmerLay: ConstraintLayout = v.findViewById(R.id.farmerLay)
        /**
         * The farmer-side views are textView45 for the comment, textView87 for the time and
         * imageView11 for the current user's avatar; the expert_ fields hold the matching
         * expert-side views.
         */
        var textView45: TextView = v.findViewById(R.id.textView8)
        var imagepost: ImageView = v.findViewById(R.id.image)
        var textView87: TextView = v.findViewById(R.id.textView87)
        var imageView11: ImageView = v.findViewById(R.id.imageView7)
        var imageView27: ImageView = v.findViewById(R.id.imageView27)

        var expert_textView45: TextView = v.findViewById(R.id.expert_textView8)
        var expert_textView87: TextView = v.findViewById(R.id.expert_textView87)
        var expert_imageView11: ImageView = v.findViewById(R.id.expert_imageView7)


    }

    // Create new views (invoked by the layout manager)
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): QueryReplyAdapter.MyViewHolder {
        // create a new view


        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_query_reply, parent, false)
        return MyViewHolder(v)
    }

    // Replace the contents of a view (invoked by the layout manager)
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // - get element from your data set at this position
        // - replace the contents of the view with that element
        if (myDatasetdata[position].img_status  == "0") {
            // An img_status of "0" shows the attached image in place of the text, and "1" does the
            // reverse. Any other value keeps the visibility left on this recycled view by an
            // earlier row.
            holder.imagepost.visibility = View.VISIBLE
            holder.textView45.visibility = View.GONE
        } else if (myDatasetdata[position].img_status  == "1"){
            holder.imagepost.visibility = View.GONE
            holder.textView45.visibility = View.VISIBLE
        }

        // Rows that are neither "user" nor "expert" switch neither layout, so they show whatever a
        // previous bind left on this view.
        if (myDatasetdata[position].rep_utype == "user") {
            holder.farmerLay.visibility = View.VISIBLE
            holder.expertLay.visibility = View.GONE
            holder.textView45.text = myDatasetdata[position].rep_comment
            // Only the farmer-side views get text here. The expert-side views keep whatever text
            // they had before.
            holder.textView87.text = gettime(myDatasetdata[position].rep_time)

        } else if (myDatasetdata[position].rep_utype ==  "expert") {
            holder.farmerLay.visibility = View.GONE
            holder.expertLay.visibility = View.VISIBLE
            holder.expert_textView45.text = myDatasetdata[position].rep_comment
            holder.expert_textView87.text = gettime(myDatasetdata[position].rep_time)

        }


        // The image is loaded on every bind, even when img_status hides it, and ic_bg_splash shows
        // until it arrives.
        Glide.with(holder.itemView.context)
            .load(ApiEndPoint.ENDPOINT_QUERYIMAGE + myDatasetdata[position].rep_images)
            .placeholder(R.drawable.ic_bg_splash)
            .into(holder.imagepost)

        // The click lambda captures the position from this bind, so it opens the image that
        // belonged to the row when it was bound.
        holder.imagepost.setOnClickListener {
            holder.itemView.context.startActivity(
                Intent(holder.itemView.context, ImageDisplayActivity::class.java)
                    .putExtra("image", ApiEndPoint.ENDPOINT_QUERYIMAGE+myDatasetdata.get(position).rep_images)
            )
        }

        Glide.with(holder.itemView.context)
            .load(ApiEndPoint.ENDPOINT_EXPERTIMAGE + expertImage)
            .placeholder(R.drawable.ic_user)
            .transform(CircleCrop())
            .into(holder.expert_imageView11)

        holder.expert_imageView11.setOnClickListener {
            holder.itemView.context.startActivity(
                Intent(holder.itemView.context, ImageDisplayActivity::class.java)
                    .putExtra("image", ApiEndPoint.ENDPOINT_EXPERTIMAGE+expertImage)
            )
        }

        // The avatar comes from the first entry returned by viewEmployee(). get(0) throws if that
        // list is empty, and the database is queried again on every bind and on every tap.
        Glide.with(holder.itemView.context)
            .load(ApiEndPoint.ENDPOINT_EXPERTIMAGE + FARMNEED.instance.dbHelper.viewEmployee().get(0).userImage)
            .placeholder(R.drawable.ic_user)
            .transform(CircleCrop())
            .into(holder.imageView11)

        holder.imageView11.setOnClickListener {
            holder.itemView.context.startActivity(
                Intent(holder.itemView.context, ImageDisplayActivity::class.java)
                    .putExtra("image", ApiEndPoint.ENDPOINT_EXPERTIMAGE+FARMNEED.instance.dbHelper.viewEmployee().get(0).userImage)
            )

        }

        holder.imageView27.setOnClickListener {
            // If setListener was never called, the !! throws a NullPointerException on the first
            // tap.
            mListener!!.onItemClick(position)
        }
    }

    /**
     * Parses a "yyyy-MM-dd HH:mm:ss" string and reformats it as day, full month name, three spaces
     * and 12-hour time with a marker. For example, a time part of 14:07:09 ends as "02:07 PM".
     * Month names follow the default locale. A null or differently shaped input makes parse throw.
     */
    fun gettime(time: String?): String {
        var sdf: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        var sd: DateFormat = SimpleDateFormat("dd MMMM   hh:mm a")
        var date1: Date = sdf.parse(time)
        var da1: String = sd.format(date1)
        return da1
    }
    // Return the size of your dataset (invoked by the layout manager)

    override fun getItemCount() = myDatasetdata.size

    /**
     * Returns the live backing list itself, so callers that change it change the adapter's data.
     */
    val itemData: LinkedList<QueryExpertDataType>
        get() = myDatasetdata

    /**
     * On attaching the adapter to the recyclerview, set the listener
     * [QueryReplyAdapterListener]
     */
    fun setListener(listener: QueryReplyAdapterListener) {
        // Keeps only one listener; a later call replaces the earlier one.
        mListener = listener
    }

    /**
     * Callback listener interface
     */
    interface QueryReplyAdapterListener {
        /**
         * Receives the position captured when the row was bound.
         */
        fun onItemClick(position: Int)
    }
}
