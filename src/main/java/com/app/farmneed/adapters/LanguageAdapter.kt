/*
 * Shows a list of languages, one map of strings per row, and reports which one the user taps.
 * onBindViewHolder fills and colours each card from its map's NAME, short_lan, text_color and
 * color keys. A tap on a card passes that row's position and short_lan value to the listener given
 * to setListener, so setListener must be called before any row can be tapped.
 */
package com.app.farmneed.adapters

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.app.farmneed.R
import com.app.farmneed.activity.LanguageActivity

class LanguageAdapter(private val itemList: ArrayList<HashMap<String, String>>, languageActivity: LanguageActivity) :
    RecyclerView.Adapter<LanguageAdapter.MyViewHolder>() {

    private var mListener: LanguageSelectListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return MyViewHolder(
            inflater.inflate(R.layout.language_row, parent, false)
        )
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.title.text = itemList[position]["NAME"]
        holder.shortName.text = itemList[position]["short_lan"]

        // Color.parseColor throws IllegalArgumentException when a string is not a colour format it
        // accepts, so every map needs valid text_color and color values.
        holder.shortName.setTextColor(Color.parseColor(itemList[position]["text_color"]))
        holder.title.setTextColor(Color.parseColor(itemList[position]["text_color"]))
        holder.card_view.setCardBackgroundColor(Color.parseColor(itemList[position]["color"]))

        holder.card_view.setOnClickListener {

            // position is the value captured when this row was bound, and the map must contain
            // short_lan.
            mListener!!.onItemClick(position, itemList[position]["short_lan"]!!)

        }

    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    fun setListener(listener: LanguageSelectListener) {
        mListener = listener
    }

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var title: TextView = view.findViewById(R.id.textView1)
        var shortName: TextView = view.findViewById(R.id.textView7)
        var card_view: CardView = view.findViewById(R.id.card_view)
    }

    interface LanguageSelectListener {
        fun onItemClick(position: Int, shortLan: String)
    }

}
