/*
 * Binds a list of query records into RecyclerView rows, showing subject, body, number, formatted
 * time, an attached image, and avatars for one expert and the locally stored user. The adapter
 * keeps the list and expert it was built with. onBindViewHolder reads both, plus the first
 * employee row from the app database, and loads every image with Glide from ApiEndPoint URLs.
 * Image taps open ImageDisplayActivity with the full URL in the "image" extra. Row taps go to a
 * QueryAdapterListener, which must be registered through setListener before any row is tapped.
 */
package com.app.farmneed.adapters

import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.farmneed.ApiEndPoint
import com.app.farmneed.FARMNEED
import com.app.farmneed.R
import com.app.farmneed.activity.ImageDisplayActivity
import com.app.farmneed.datatypes.ExpertListDataType
import com.app.farmneed.datatypes.QueryExpertDataType
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedList

class QueryAdapter(myDataset: LinkedList<QueryExpertDataType>,expert: ExpertListDataType?) :
    RecyclerView.Adapter<QueryAdapter.MyViewHolder>() {

    var expert: ExpertListDataType? = expert
    /**
     * Held by reference: getItemData hands out this same list, so changes made through it show up
     * only after the adapter is notified.
     */
    var myDatasetdata: LinkedList<QueryExpertDataType> = myDataset
    private var mListener: QueryAdapterListener? = null

    /**
     * Looks up every child view once per holder, so rebinding a recycled row only assigns values.
     */
    inner class MyViewHolder(v: View)
        : RecyclerView.ViewHolder(v) {
        var textView: TextView = v.findViewById(R.id.text)
        var ticketNo: TextView = v.findViewById(R.id.ticketNo)
        var textView45: TextView = v.findViewById(R.id.textView45)
        var imageView11: ImageView = v.findViewById(R.id.imageView11)
        var expertImage: ImageView = v.findViewById(R.id.expertImage)
        var farmerImage: ImageView = v.findViewById(R.id.farmerImage)
        var textView69: TextView = v.findViewById(R.id.textView69)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QueryAdapter.MyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_query, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return myDatasetdata.size
    }

    fun getItemData(): LinkedList<QueryExpertDataType> {
        return myDatasetdata
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.textView.text = myDatasetdata[position].qry_subj + " |"
        holder.textView45.text = myDatasetdata[position].qry_body
        holder.ticketNo.text = holder.itemView.context.getString(R.string.ticketno) + " # " +
                myDatasetdata[position].ticket_no + "  | "
        holder.textView69.text =gettime (myDatasetdata[position].qry_time)
        // Only "0" and "1" are handled; any other value leaves whatever visibility the recycled
        // holder already had.
        if (myDatasetdata[position].img_status == "0") {
            holder.imageView11.visibility = View.VISIBLE
        } else if (myDatasetdata[position].img_status == "1") {
            holder.imageView11.visibility = View.GONE
        }
        // "open" and "new" share one color, and every other status, including null, gets the
        // second color.
        if (myDatasetdata[position].qry_status == "open") {
            holder.ticketNo.setTextColor(Color.parseColor("#3c5f9d"))
        } else if (myDatasetdata[position].qry_status == "new") {
            holder.ticketNo.setTextColor(Color.parseColor("#3c5f9d"))
        } else {
            holder.ticketNo.setTextColor(Color.parseColor("#ff5c5c"))
        }
        Glide.with(holder.itemView.context)
            .load(ApiEndPoint.ENDPOINT_QUERYIMAGE + myDatasetdata[position].qry_imgs)
            .placeholder(R.drawable.ic_fp)
            .into(holder.imageView11)
        holder.imageView11.setOnClickListener {
            holder.itemView.context.startActivity(
                Intent(
                    holder.itemView.context,
                    ImageDisplayActivity::class.java
                ).putExtra("image", ApiEndPoint.ENDPOINT_QUERYIMAGE + myDatasetdata[position].qry_imgs!!)
            )
        }
        holder.expertImage.setOnClickListener {
            holder.itemView.context.startActivity(
                Intent(
                    holder.itemView.context,
                    ImageDisplayActivity::class.java
                ).putExtra("image", ApiEndPoint.ENDPOINT_EXPERTIMAGE + expert!!.user_image)
            )
        }
        // The image is read from the first employee row in the local database at tap time, so the
        // table needs at least one row or the [0] index throws.
        holder.farmerImage.setOnClickListener {
            holder.itemView.context.startActivity(
                Intent(
                    holder.itemView.context,
                    ImageDisplayActivity::class.java
                ).putExtra("image", ApiEndPoint.ENDPOINT_EXPERTIMAGE + FARMNEED.instance.dbHelper.viewEmployee()[0].userImage)
            )
        }
        // expert must be non-null once rows are bound; both this load and the expert-image tap
        // dereference it with !!.
        Glide.with(holder.itemView.context)
            .load(ApiEndPoint.ENDPOINT_EXPERTIMAGE + expert!!.user_image)
            .placeholder(R.drawable.ic_user)
            .transform(CircleCrop())
            .into(holder.expertImage)

        // The same first employee row is read again on every bind, so this load has the same
        // non-empty requirement as the farmer-image tap.
        Glide.with(holder.itemView.context)
            .load(ApiEndPoint.ENDPOINT_EXPERTIMAGE + FARMNEED.instance.dbHelper.viewEmployee()[0].userImage)
            .placeholder(R.drawable.ic_user)
            .transform(CircleCrop())
            .into(holder.farmerImage)

        // Reports the position captured when this row was bound, and mListener is dereferenced
        // with !!, so setListener must run before the first tap.
        holder.itemView.setOnClickListener {
            mListener!!.onItemClick(position) }

    }

    interface QueryAdapterListener {
        fun onItemClick(position: Int)
    }

    fun setListener(listener: QueryAdapterListener) {
        mListener = listener
    }

    /**
     * Returns null when the adapter was built without an expert.
     */
    fun getexpertImage(): String? {
        return expert?.user_image
    }

    // Converts a "yyyy-MM-dd HH:mm:ss" timestamp into the display format
    fun gettime(time:String?):String
    {
        // A null time or one not matching this pattern makes parse throw, and nothing here catches
        // it.
        val inputFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        // Both formats use the default locale, so month names follow the device language. For
        // example, a time part of 14:07:00 comes out as 02:07 PM, after the day, the full month
        // name and three spaces.
        val outputFormat: DateFormat = SimpleDateFormat("dd MMMM   hh:mm a")
        val date: Date = inputFormat.parse(time)
        val outputText = outputFormat.format(date)
        return outputText

    }

}
