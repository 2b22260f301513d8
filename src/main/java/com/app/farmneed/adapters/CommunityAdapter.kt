/*
 * Binds a LinkedList of community posts to RecyclerView rows built from item_community, filling in
 * text, like and comment counts, an author badge and images loaded with Glide from ApiEndPoint
 * addresses. Tapping the post image or the author image opens ImageDisplayActivity and passes the
 * image address in the "image" extra. Taps on the like, comment and share views go to the
 * CommunityAdapterListener given to setListener. The owner sends results back through updatelike
 * and updateComment, which change the stored post and call notifyDataSetChanged so that every row
 * is bound again.
 */
package com.app.farmneed.adapters

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.app.farmneed.ApiEndPoint
import com.app.farmneed.R
import com.app.farmneed.activity.ImageDisplayActivity
import com.app.farmneed.datatypes.CommunityDataType
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop

import java.util.LinkedList

class CommunityAdapter(
    var myDataset: LinkedList<CommunityDataType>,
    var context: Context
) :
    RecyclerView.Adapter<CommunityAdapter.MyViewHolder>() {
    /**
     * This stays null until setListener is called, and the like, comment and share handlers call
     * it with !!, so a tap before setListener throws a NullPointerException.
     */
    private var mListener: CommunityAdapterListener? = null
    /**
     * onBindViewHolder reads myDataset, while getItemCount, updatelike and updateComment use this
     * field. Both start as the same list object, so an in-place change through either is seen by
     * both, but reassigning one var leaves the other on the old list.
     */
    var myDatasetdata: LinkedList<CommunityDataType> = myDataset

    /**
     * attachToRoot is false because RecyclerView adds the row to the parent itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {

        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_community, parent, false)

        return MyViewHolder(v)
    }

    /**
     * Holders are recycled, so any view a branch below leaves untouched keeps the previous post's
     * state. The click lambdas capture position at bind time, and every update rebinds all rows
     * through notifyDataSetChanged.
     */
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        holder.title.text = myDataset[position].title
        // Concatenating with "" turns the value into a String, and a null user_name shows as the
        // text "null".
        holder.username.text = "" + myDataset[position].user_name
        holder.description.text = myDataset[position].description
        holder.dateval.text = myDataset[position].updated_at

        // The badge text is cleared first, so a recycled view shows a status only when this post's
        // author has a user_type and a user_status. Any user_type other than "0" gets the same
        // colour as "1".
        holder.varified.text = ""
        if (myDataset[position].user_type != null && myDataset[position].user_type!!.isNotEmpty()) {
            if (myDataset[position].user_type == "0")
                holder.varified.setTextColor(Color.parseColor("#E12927"))
            else if (myDataset[position].user_type == "1")
                holder.varified.setTextColor(Color.parseColor("#FF136F63"))
            else
                holder.varified.setTextColor(Color.parseColor("#FF136F63"))

            if (myDataset[position].user_status != null && myDataset[position].user_status!!.isNotEmpty()) {
                holder.varified.text = myDataset[position].user_status
            }

        }



        // This status image is loaded on every bind, whether or not the badge text above was set.
        Glide.with(context)
            .load(ApiEndPoint.ENDPOINT_EXPERTIMAGE + myDataset[position].user_status_image)
            .into(holder.imageView28)


        // For example, a like_count of 5 shows as "5 Like", and a comment_count of 2 shows as "2
        // Comment", with no plural form.
        holder.votes.text = "${myDataset[position].like_count} Like"
        holder.comments.text = "${myDataset[position].comment_count} Comment"
        // is_user_like 0 shows the outline icon and 1 shows the filled icon. Any other value
        // leaves the drawable from the row's previous post.
        when {
            myDataset[position].is_user_like == 0 -> {
                holder.votes.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_like,
                    0,
                    0,
                    0
                )
            }
            myDataset[position].is_user_like == 1 -> {
                holder.votes.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_like_fill,
                    0,
                    0,
                    0
                )
            }
        }

        when {
            // An is_image other than "0" or "1" leaves the visibility and click listener from the
            // previous bind.
            myDataset[position].is_image == "0" -> holder.postImage.visibility = View.GONE
            myDataset[position].is_image == "1" -> {
                holder.postImage.visibility = View.VISIBLE
                // When is_image is "1", image must not be null, because image!! throws during
                // binding.
                Glide.with(holder.itemView.context)
                    .load(ApiEndPoint.ENDPOINT_POSTIMAGE + myDataset[position].image!!)
                    .into(holder.postImage)
                // The viewer gets the same address that was loaded into the view.
                holder.postImage.setOnClickListener {
                    holder.itemView.context.startActivity(
                        Intent(
                            holder.itemView.context,
                            ImageDisplayActivity::class.java
                        )
                            .putExtra(
                                "image",
                                ApiEndPoint.ENDPOINT_POSTIMAGE + myDataset[position].image!!
                            )
                    )
                }
            }
        }
        // A null user_image gives an address that fails to load, so the placeholder stays.
        Glide.with(holder.itemView.context)
            .load(ApiEndPoint.ENDPOINT_EXPERTIMAGE + myDataset[position].user_image)
            .placeholder(R.drawable.ic_user)
            .transform(CircleCrop())
            .into(holder.userimage)
        // Unlike the post image, this listener is set on every row. With a null user_image, the
        // address ends in "null".
        holder.userimage.setOnClickListener {
            holder.itemView.context.startActivity(
                Intent(
                    holder.itemView.context,
                    ImageDisplayActivity::class.java
                )
                    .putExtra(
                        "image",
                        ApiEndPoint.ENDPOINT_EXPERTIMAGE + myDataset[position].user_image
                    )
            )
        }


        // The adapter does not change the like state itself; only updatelike does that.
        holder.votes.setOnClickListener {
            mListener!!.onVoteClick(position, myDataset[position])
        }

        holder.comments.setOnClickListener {
            mListener!!.onCommentClick(position, myDataset[position])
        }

        holder.share.setOnClickListener {

            // Along with the position and post, the whole row view is passed.
            mListener!!.onShareClick(position, myDataset[position], holder.itemView)

        }


    }

    /**
     * This counts myDatasetdata, not myDataset.
     */
    override fun getItemCount(): Int {
        return myDatasetdata.size
    }

    /**
     * Each child view is looked up once per inflated row, and binding reuses the stored
     * references.
     */
    inner class MyViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var username: TextView = v.findViewById(R.id.tittle)
        var title: TextView = v.findViewById(R.id.textView3)
        var description: TextView = v.findViewById(R.id.textView23)
        var votes: TextView = v.findViewById(R.id.textView37)
        var dateval: TextView = v.findViewById(R.id.textView89)
        var comments: TextView = v.findViewById(R.id.textView38)
        var share: TextView = v.findViewById(R.id.textView39)
        var postImage: ImageView = v.findViewById(R.id.imageView9)
        var userimage: ImageView = v.findViewById(R.id.imageView6)
        var imageView28: ImageView = v.findViewById(R.id.imageView28)
        var varified: TextView = v.findViewById(R.id.textView94)
    }

    /**
     * Each callback receives the position and post captured when the row was last bound.
     */
    interface CommunityAdapterListener {
        fun onVoteClick(position: Int, communityDataType: CommunityDataType)
        fun onItemClick(position: Int, communityDataType: CommunityDataType)
        fun onCommentClick(position: Int, communityDataType: CommunityDataType)
        fun onShareClick(position: Int, communityDataType: CommunityDataType, itemView: View)
    }

    fun setListener(listener: CommunityAdapterListener) {
        mListener = listener

    }

    /**
     * This toggles the like state. For example, is_user_like 0 with like_count 4 becomes 1 and 5,
     * and the row rebinds as "5 Like" with ic_like_fill; a second call restores 0 and 4. For other
     * values nothing changes, yet every row is still rebound.
     */
    fun updatelike(position: Int) {
        when {
            myDatasetdata[position].is_user_like == 0 -> {
                myDatasetdata[position].is_user_like = 1
                myDatasetdata[position].like_count += 1
            }
            myDatasetdata[position].is_user_like == 1 -> {
                myDatasetdata[position].is_user_like = 0
                myDatasetdata[position].like_count -= 1
            }
        }
        notifyDataSetChanged()
    }

    /**
     * count replaces the stored value rather than being added to it, so callers pass the new
     * total; for example, 7 shows as "7 Comment".
     */
    fun updateComment(position: Int, count: Int) {
        myDatasetdata[position].comment_count = count
        notifyDataSetChanged()
    }
}
