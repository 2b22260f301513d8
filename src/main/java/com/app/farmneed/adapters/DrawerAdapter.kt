/*
 * Feeds a RecyclerView of navigation-drawer rows from a list of CustomDataType items, with one
 * text row per item inflated from item_drawer. Binding first shows the item's menu_title. For
 * recognised menu ids it then replaces that text with a string from the DashboardActivity and sets
 * a matching left icon. A tap hands the row's menu id, not its position, to the
 * DrawerAdapterListener, so setListener must be called before any row can be tapped.
 */
package com.app.farmneed.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.app.farmneed.R
import com.app.farmneed.activity.DashboardActivity
import com.app.farmneed.datatypes.CustomDataType

import java.util.LinkedList

class DrawerAdapter(
    myDataset: LinkedList<CustomDataType>,
    size_: Int, dashboardActivity: DashboardActivity
) : RecyclerView.Adapter<DrawerAdapter.MyViewHolder>() {
    /**
     * Holds the same list object passed to the constructor, so getItemCount and binding read its
     * current contents once the adapter is notified of changes.
     */
    var myDatasetdata: LinkedList<CustomDataType>
    var dashboardActivity: DashboardActivity
    /**
     * Stays null until setListener is called; row clicks dereference it with !!, so a tap before
     * then throws a NullPointerException.
     */
    private var mListener: DrawerAdapterListener? = null

    inner class MyViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var textView: TextView

        init {
            textView = v.findViewById(R.id.text)
        }
    }

    fun setListener(listener: DrawerAdapterListener) {
        mListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_drawer, parent, false)
        return MyViewHolder(v)
    }

    /**
     * The menu_title text is only a fallback: ids 1 to 6, 8, 9, 10 and 777 overwrite it, while any
     * other id, for example 7, keeps menu_title and gets no icon call.
     */
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.textView.setText(myDatasetdata[position].menu_title)
        // Each branch places its drawable on the left only, and the three zeros leave top, right
        // and bottom empty; for example menu_id 777 shows the home string with ic_home.
        when (myDatasetdata[position].menu_id.toInt()) {
            1 -> {
                holder.textView.text = dashboardActivity.getString(R.string.profile)
                holder.textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_user, 0, 0, 0)
            }
            2 -> {
                holder.textView.text = dashboardActivity.getString(R.string.settings)
                holder.textView.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_settings,
                    0,
                    0,
                    0
                )
            }
            777 -> {
                holder.textView.text = dashboardActivity.getString(R.string.home)
                holder.textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_home, 0, 0, 0)
            }
            3 -> {
                holder.textView.text = dashboardActivity.getString(R.string.expert)
                holder.textView.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_expert,
                    0,
                    0,
                    0
                )
            }
            4 -> {
                holder.textView.text = dashboardActivity.getString(R.string.farmneed_point)
                holder.textView.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_fnpoint,
                    0,
                    0,
                    0
                )
            }
            5 -> {
                holder.textView.text = dashboardActivity.getString(R.string.language)
                holder.textView.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_language,
                    0,
                    0,
                    0
                )
            }
            6 -> {
                holder.textView.text = dashboardActivity.getString(R.string.refer_earn)
                holder.textView.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_refer,
                    0,
                    0,
                    0
                )
            }
            8 -> {
                holder.textView.text = dashboardActivity.getString(R.string.cart)
                holder.textView.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_shopping_cart,
                    0,
                    0,
                    0
                )
            }
            9 -> {
                holder.textView.text = dashboardActivity.getString(R.string.myorder)
                holder.textView.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_shopping_bag,
                    0,
                    0,
                    0
                )
            }
            10 -> {
                holder.textView.text = dashboardActivity.getString(R.string.logout)
                holder.textView.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_logout,
                    0,
                    0,
                    0
                )
            }
        }
        // Reports menu_id rather than position, so tapping the home row sends 777 even when it
        // sits at position 0, and the receiver must treat the value as a menu id.
        holder.itemView.setOnClickListener {
            mListener!!.onItemClick(
                myDatasetdata[position].menu_id.toInt()
            )
        }
    }

    override fun getItemCount(): Int {
        return myDatasetdata.size
    }

    /**
     * Although the parameter is named position, this adapter passes a menu id into it.
     */
    interface DrawerAdapterListener {
        fun onItemClick(position: Int)
    }

    /**
     * Init blocks and property initializers run in declaration order, so this assignment runs
     * after mListener is set to null.
     */
    init {
        myDatasetdata = myDataset
        this.dashboardActivity = dashboardActivity
    }
}
