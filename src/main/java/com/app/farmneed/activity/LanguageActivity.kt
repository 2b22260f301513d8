/*
 * Shows four fixed language choices in a two-column grid and, when one is tapped, saves the choice
 * locally, reports it to the server, reloads the crop list and closes. setLanguage builds one
 * string map per language, holding a display name, codes and card colours, and hands the list to
 * LanguageAdapter. That adapter's selection callback drives the rest of the flow. The tap handler
 * first writes the code to the first stored user row and then calls the language endpoint. Only
 * after that call completes does it fetch crops with apiHandelercrop, so the crop request always
 * follows the language update. LanguageRowAdapter renders the same map keys as coloured cards.
 */
package com.app.farmneed.activity

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.farmneed.ApiEndPoint
import com.app.farmneed.ApiHandeler
import com.app.farmneed.FARMNEED
import com.app.farmneed.R
import com.app.farmneed.adapters.LanguageAdapter
import com.app.farmneed.datatypes.CommonRequest
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_language.*

class LanguageActivity : BaseActivity() {

    // Created in onCreate and reused for the crop-list request that follows each successful
    // language update.
    lateinit var apiHandelercrop: ApiHandeler
    // Each entry maps the keys NAME, short_lan, ID, color, text_color and SELECT to strings.
    // LanguageRowAdapter reads NAME, short_lan, color and text_color by name, so renaming a key
    // means changing that reader too.
    private var languageList = ArrayList<HashMap<String, String>>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_language)
        apiHandelercrop = ApiHandeler()
         // Two columns, so the four cards form a two-by-two grid.
         var manager = GridLayoutManager(this, 2)
        lvItem.setLayoutManager(manager)
        // Must run after setContentView and the layout manager, because it sets the adapter on
        // lvItem.
        setLanguage()

    }

    private fun setLanguage() {
        // short_lan holds the short code (en, bn, hi, mr), the same codes the server mapping below
        // compares against. ID holds a region-tagged form such as hi-IN. color and text_color are
        // hex strings that are later passed to Color.parseColor.
        val hashMapEnglish = HashMap<String, String>()
        hashMapEnglish["NAME"] = getString(R.string.English);
        hashMapEnglish["short_lan"] ="en";
        hashMapEnglish["ID"] ="en";
        hashMapEnglish["color"] ="#FCE8E7";
        hashMapEnglish["text_color"] ="#A71612";

        // Every entry starts with SELECT set to no.
        hashMapEnglish["SELECT"] = "no"

        languageList.add(hashMapEnglish)

        val hashMapBangla = HashMap<String, String>()
        hashMapBangla["NAME"] = getString(R.string.Bangla);
        hashMapBangla["short_lan"] ="bn";
        hashMapBangla["color"] ="#FDF7E1";
        hashMapBangla["text_color"] ="#D98B16";
        hashMapBangla["ID"] ="bn-IN";
        hashMapBangla["SELECT"] = "no"
        languageList.add(hashMapBangla)

        val hashMaphindi = HashMap<String, String>()
        hashMaphindi["NAME"] = getString(R.string.Hindi);
        hashMaphindi["short_lan"] ="hi";
        hashMaphindi["ID"] ="hi-IN";
        hashMaphindi["color"] ="#E8F0FD";
        hashMaphindi["text_color"] ="#1D58B4";
        hashMaphindi["SELECT"] = "no"
        languageList.add(hashMaphindi)

        val marathi = HashMap<String, String>()
        marathi["NAME"] = getString(R.string.Marathi);
        marathi["short_lan"] ="mr";
        marathi["ID"] ="mr-IN";
        marathi["color"] ="#F0FFF8";
        marathi["text_color"] ="#12D7BC";
        marathi["SELECT"] = "no"
        languageList.add(marathi)
        if (languageList != null && languageList.size > 0) {
            val languageAdapter = LanguageAdapter(languageList, this)
            lvItem.adapter = languageAdapter
            languageAdapter.setListener(object : LanguageAdapter.LanguageSelectListener {
                // Does nothing unless the local database has at least one user row, because the
                // change is written to the first row's userId.
                override fun onItemClick(position: Int, languageCode: String) {
                    if (FARMNEED.instance.dbHelper != null) {
                        if(FARMNEED.instance.dbHelper.viewEmployee().size>0) {


                            val users = FARMNEED.instance.dbHelper.viewEmployee()
                            Log.d("userdata", "===" + Gson().toJson(users))

                            // Stored locally before the network call, so the new code is kept even
                            // if the server request fails.
                            FARMNEED.instance.dbHelper.updateLanguage(users[0].userId.toString(),
                                languageCode)
                            showLoading()
                            val apiHandeler = ApiHandeler()
                            val commanRequest = CommonRequest()
                            commanRequest.baseUrl = ApiEndPoint.ENDPOINT_UPDATELANG
                            // Maps the short code to the server's numeric id: en→1, bn→2, hi→3,
                            // mr→4, and any other code falls back to 1. For example, picking Hindi
                            // sends language "3".
                            if (languageCode == "en") {
                                commanRequest.language = "1"
                            } else if (languageCode == "bn") {
                                commanRequest.language = "2"

                            } else if (languageCode == "hi") {
                                commanRequest.language = "3"
                            } else if (languageCode == "mr") {
                                commanRequest.language = "4"

                            } else {
                                commanRequest.language = "1"
                            }
                            apiHandeler.getCommonData(commanRequest)
                            // The crop list is fetched again only after the language update
                            // completes.
                            apiHandeler.onComplete {
                                hideLoading()
                                val commanRequestcrop = CommonRequest()
                                commanRequestcrop.baseUrl = ApiEndPoint.ENDPOINT_CROPLIST
                                apiHandelercrop.getCropData(commanRequestcrop)
                                apiHandelercrop.onComplete {response ->
                                    if (FARMNEED.instance.dbHelper.isEmpty("TABLE_CROP")) {
                                        FARMNEED.instance.dbHelper.addCrop(response.data!!.croplist!!)
                                        // Passes the stored code to setLanguage(String), the
                                        // one-argument overload, not this class's no-argument list
                                        // builder.
                                        setLanguage(FARMNEED.instance.dbHelper.viewEmployee()[0].userlang)
                                    }
                                    else{
                                        FARMNEED.instance.dbHelper.clearCropDB()
                                        FARMNEED.instance.dbHelper.addCrop(response.data!!.croplist!!)
                                        setLanguage(FARMNEED.instance.dbHelper.viewEmployee()[0].userlang)
                                    }
                                    // Closes the screen only after the crops are stored and the
                                    // language is applied.
                                    onBackPressed()
                                }
                            }

                            // A failed language update still applies the locally saved code and
                            // closes the screen; no crop reload happens on this path.
                            apiHandeler.onError {
                                setLanguage(FARMNEED.instance.dbHelper.viewEmployee()[0].userlang)
                                onBackPressed()
                            }


                        }
                    }
                }
            })

        }
    }


    // Renders each language map as a card: NAME as the title and short_lan as the subtitle, both
    // tinted with text_color over a color background.
    class LanguageRowAdapter(private val itemList: ArrayList<HashMap<String, String>>) :
        RecyclerView.Adapter<LanguageRowAdapter.MyViewHolder>() {

         /**
          * Finds the three views once per row, so binding only has to set values.
          */
         inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
             var title: TextView
             var genre: TextView
             var card_view: CardView


             init {
                 title = view.findViewById(R.id.title)
                 genre = view.findViewById(R.id.textView7)
                 card_view = view.findViewById(R.id.card_view)


             }
         }


         override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.language_row, parent, false)

            return MyViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            val item = itemList[position]
            holder.title.text = item["NAME"]
            holder.genre.text = item["short_lan"]

            // Color.parseColor needs a string such as #A71612. A missing key passes null and
            // parsing fails, so every entry must carry both colour keys.
            holder.genre.setTextColor(Color.parseColor(item["text_color"]))
            holder.title.setTextColor(Color.parseColor(item["text_color"]))
            holder.card_view.setCardBackgroundColor(Color.parseColor(item["color"]))

            holder.card_view.setOnClickListener {
            }
        }

        /**
         * One row per map in itemList.
         */
        override fun getItemCount(): Int {
            return itemList.size
        }
    }
}
