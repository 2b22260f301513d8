/*
 * Shows language choices as cards and marks the selected entries with inverted colours. A tap on a
 * card only passes the row position to the registered LanguageSelectListener. The owner changes
 * the isSelect flags and then pushes a new list through updateList. getlanguageType and
 * getlanguageVal read the current selection back out of the held list.
 */
package com.app.farmneed.adapters

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.app.farmneed.R
import com.app.farmneed.datatypes.CustomDataType
import java.util.LinkedList

class ProfileLanguageAdapter(itemList: LinkedList<CustomDataType>, languageActivity: Context) :
    RecyclerView.Adapter<ProfileLanguageAdapter.MyViewHolder?>() {
    private var itemList: LinkedList<CustomDataType> = itemList
    /**
     * setListener must be called before any card is tapped, because the click handler dereferences
     * this with !!.
     */
    private var mListener: LanguageSelectListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.language_row_profile, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val modelData : CustomDataType = itemList[position]
        holder.title.text=modelData.tittle
        // A selected entry shows white text on a teal card, and every other entry shows black text
        // on a white card.
        if (modelData.isSelect) {
            holder.title.setTextColor(Color.parseColor("#ffffff"))
            holder.card_view.setCardBackgroundColor(Color.parseColor("#136F63"))

        } else {
            holder.title.setTextColor(Color.parseColor("#000000"))
            holder.card_view.setCardBackgroundColor(Color.parseColor("#ffffff"))
        }
        holder.card_view.setOnClickListener{
            mListener!!.onItemClick(position)
        }
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var title:TextView=view.findViewById(R.id.title)
        var card_view:CardView=view.findViewById(R.id.card_view)
    }

    fun setListener(listener: LanguageSelectListener) {
        mListener = listener
    }

    fun updateList(languageList: LinkedList<CustomDataType>) {
        // Copies the entries into a new LinkedList, so later adding or removing items in the
        // caller's list does not change this adapter's rows.
        itemList = LinkedList<CustomDataType>()
        itemList.addAll(languageList)
        notifyDataSetChanged()
    }

    /**
     * Returns the short_lang of the last selected entry. If no entry is selected, it returns "1".
     */
    fun getlanguageType(): String {
        var language = "1"
        for (customDataType in itemList) {
            if (customDataType.isSelect) {
                language = customDataType.short_lang
            }
        }
        return language
    }

    /**
     * Works like getlanguageType but returns menu_id. It also returns "1" when nothing is
     * selected.
     */
    fun getlanguageVal(): String {
        var language = "1"
        for (customDataType in itemList) {
            if (customDataType.isSelect) {
                language = customDataType.menu_id
            }
        }
        return language
    }

    interface LanguageSelectListener {
        fun onItemClick(position: Int)
    }
}
