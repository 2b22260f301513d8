/*
 * Shows a list of experts, with each row inflated from item_expert and filled with name,
 * institution, expertise, languages and a fixed ask-for-solution label. Binding makes two choices
 * per row. It shows or hides the solution link (textView86) based on query_count. It also either
 * loads a circular photo with Glide or shows the first letter of the name. Taps on the row, the
 * solution link and the ask label go to three separate ExpertAdapterListener methods, each given
 * the bound position and item, while a tap on the photo opens ImageDisplayActivity directly.
 */
package com.app.farmneed.adapters

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.app.farmneed.ApiEndPoint
import com.app.farmneed.R
import com.app.farmneed.activity.ImageDisplayActivity
import com.app.farmneed.datatypes.ExpertListDataType
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop

import java.util.LinkedList

class ExpertAdapter(myDataset: LinkedList<ExpertListDataType>) :
    RecyclerView.Adapter<ExpertAdapter.MyViewHolder>() {
    var myDatasetdata: LinkedList<ExpertListDataType>
    private var mListener: ExpertAdapterListener? = null

    /**
     * Looks up all eight views once per inflated row, so rebinding a recycled row only updates
     * their content.
     */
    inner class MyViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var textView: TextView
        var textView45: TextView
        var textView46: TextView
        var textView48: TextView
        var textView47: TextView
        var textView86: TextView
        var imageView11: ImageView
        var textname: TextView

        init {
            textView = v.findViewById(R.id.text)
            textView45 = v.findViewById(R.id.textView45)
            textView46 = v.findViewById(R.id.textView46)
            textView48 = v.findViewById(R.id.textView48)
            textView47 = v.findViewById(R.id.textView47)
            imageView11 = v.findViewById(R.id.imageView11)
            textView86 = v.findViewById(R.id.textView86)
            textname = v.findViewById(R.id.textname)
        }
    }

    fun setListener(listener: ExpertAdapterListener) {
        mListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_expert, parent, false)
        return MyViewHolder(v)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.textView.setText(myDatasetdata[position].user_name)
        holder.textView45.setText(myDatasetdata[position].exp_institution)
        holder.textView46.setText(myDatasetdata[position].exp_expertise)
        holder.textView48.setText(holder.itemView.context.getString(R.string.ask_for_solution))
        holder.textView47.setText(myDatasetdata[position].exp_lang)

        // query_count is compared with the string "0", so only that exact value hides the link;
        // INVISIBLE rather than GONE keeps the link's space in the row layout.
        if (myDatasetdata[position].query_count.equals("0")) {
            holder.textView86.apply {
                visibility = View.INVISIBLE
                isClickable = false
            }
        } else {
            holder.textView86.apply {
                visibility = View.VISIBLE
                isClickable = true
            }
        }
        // Without an image, show the first letter of the expert's name instead
        if (myDatasetdata[position].user_image == null || myDatasetdata[position].user_image.trim().isEmpty()) {
            holder.imageView11.visibility = View.INVISIBLE
            holder.textname.visibility = View.VISIBLE
            // take(1) keeps at most one character, so a name such as "farmer" shows "F" and an
            // empty name shows nothing.
            holder.textname.text = myDatasetdata[position].user_name.take(1).toUpperCase()
        } else {
            holder.imageView11.visibility = View.VISIBLE
            holder.textname.visibility = View.INVISIBLE
            // The URL is ENDPOINT_EXPERTIMAGE followed by user_image; ic_user is shown until the
            // load finishes, and CircleCrop clips the result to a circle.
            Glide.with(holder.itemView.context)
                .load(
                    ApiEndPoint.ENDPOINT_EXPERTIMAGE
                            + myDatasetdata[position].user_image
                )
                .placeholder(R.drawable.ic_user)
                .transform(CircleCrop())
                .into(holder.imageView11)
            // The image has its own click listener, so tapping it opens the image screen with the
            // same URL under the "image" extra instead of triggering the row's listener.
            holder.imageView11.setOnClickListener {
                holder.itemView.context.startActivity(
                    Intent(
                        holder.itemView.context,
                        ImageDisplayActivity::class.java
                    )
                        .putExtra(
                            "image",
                            ApiEndPoint.ENDPOINT_EXPERTIMAGE + myDatasetdata[position].user_image!!
                        )
                )
            }
        }
        // All three listeners use !!, so setListener must be called before any row is tapped; each
        // one passes the position captured when this row was bound.
        holder.itemView.setOnClickListener {
            mListener!!.onItemClick(
                position,
                myDatasetdata[position]
            )
        }
        holder.textView86.setOnClickListener {
            mListener!!.onSolutionLisyClick(
                position,
                myDatasetdata[position]
            )
        }
        holder.textView48.setOnClickListener {
            mListener!!.onAskQuestionClick(
                position,
                myDatasetdata[position]
            )
        }
    }

    override fun getItemCount(): Int {
        return myDatasetdata.size
    }

    interface ExpertAdapterListener {
        fun onItemClick(position: Int, expert: ExpertListDataType)
        fun onAskQuestionClick(position: Int, expert: ExpertListDataType)
        fun onSolutionLisyClick(position: Int, expert: ExpertListDataType)
    }

    /**
     * Returns the adapter's own list rather than a copy, so changes made through it alter what the
     * adapter displays.
     */
    val itemData: LinkedList<ExpertListDataType>
        get() = myDatasetdata

    init {
        myDatasetdata = myDataset
    }
}
