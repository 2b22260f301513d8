/*
 * Fetches intro pages from the server, shows them as a horizontal pager, and passes the user's
 * location on to login. onCreate reads three required extras, shows loading, asks ApiHandeler for
 * the intro data, and registers completion and error callbacks. On success, the nested adapter
 * binds each intro item's title, description and image. Its two text buttons open LoginActivity
 * with the same laty, longy and address, so every route to login carries these values.
 */
package com.app.farmneed.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.androidnetworking.error.ANError
import com.app.farmneed.ApiEndPoint
import com.app.farmneed.ApiHandeler
import com.app.farmneed.R
import com.app.farmneed.apputils.CirclePagerIndicatorDecoration
import com.app.farmneed.datatypes.CommonRequest
import com.app.farmneed.datatypes.CommonResponse
import com.app.farmneed.datatypes.IntroDataType
import com.bumptech.glide.Glide
import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager
import java.util.LinkedList

class IntroductionActivity : BaseActivity() {
    var laty: String = ""
    var longy: String = ""
    var address: String = ""
    lateinit var caseListResponse: CommonResponse
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_introduction)
        // The `!!` operators make the activity throw when started without any of the "laty",
        // "longy" or "address" extras.
        this.laty = this.getIntent()!!.getStringExtra("laty")!!
        this.longy = this.getIntent()!!.getStringExtra("longy")!!
        this.address = this.getIntent()!!.getStringExtra("address")!!
        this.showLoading()
        val handeler: ApiHandeler = ApiHandeler()
        val request: CommonRequest = CommonRequest()
        request.baseUrl = ApiEndPoint.ENDPOINT_INTRO
        handeler.getIntroData(request)
        handeler.onComplete({ it: CommonResponse ->
            val pager: RecyclerViewPager = this@IntroductionActivity.findViewById(R.id.introlist)
            // intro pages scroll sideways
            pager.setLayoutManager(LinearLayoutManager(this@IntroductionActivity, LinearLayoutManager.HORIZONTAL, false))
            // Throws if the response has no data or no intro list; an empty list gives a pager
            // with no pages.
            pager.setAdapter(IntroAdapter(it.data!!.intro!! , this@IntroductionActivity,laty,longy,address))
            // This scroll is requested right after the adapter is set, aiming at the second page,
            // at index 1.
            pager.smoothScrollToPosition(1)
            pager.addItemDecoration(CirclePagerIndicatorDecoration())
            this@IntroductionActivity.hideLoading()
        })
        // On failure the loading indicator is removed and login opens as a page's button would.
        handeler.onError({ _: ANError ->
            this@IntroductionActivity.hideLoading()
            startActivity(Intent(this, LoginActivity::class.java).putExtra("laty",laty).putExtra("longy",longy).putExtra("address",address))
        })
    }



    /**
     * Each IntroDataType becomes one page. The location strings are held only so the buttons can
     * pass them to LoginActivity.
     */
    class IntroAdapter(myDataset: LinkedList<IntroDataType>, var context: Context, var laty:String, var longy:String, var address:String) : RecyclerView.Adapter<IntroAdapter.MyViewHolder>() {
        var myDatasetdata: LinkedList<IntroDataType> = myDataset;

        inner class MyViewHolder(v: View) : RecyclerView.ViewHolder(v) {

            /**
             * lateinit is satisfied by the init block below, which runs during construction, so
             * the field is set before any bind.
             */
            lateinit var skipText: TextView
            var textView: TextView = v.findViewById<TextView>(R.id.textView32)
            var textView2: TextView = v.findViewById<TextView>(R.id.textView33)
            var textView26: TextView = v.findViewById<TextView>(R.id.textView26)

            init {
                skipText = v.findViewById<TextView>(R.id.textView25)
            }

            /**
             * Initializers and init run in the order they are declared, so all four views are
             * found by the end of the constructor.
             */
            var imageView7: ImageView = v.findViewById<ImageView>(R.id.imageView7)
        }

        public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            val v: View = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_intro, parent, false)
            return MyViewHolder(v)
        }



        /**
         * Each LinkedList.get(position) walks the list from one end, and a bind makes three such
         * lookups.
         */
        public override fun onBindViewHolder(holder: IntroAdapter.MyViewHolder, position: Int) {

            holder.textView2.setText(myDatasetdata.get(position).intro_api_title)
            holder.textView.setText(myDatasetdata.get(position).intro_api_desc)
            // The image URL is a fixed upload path followed by the item's intro_api_img file name.
            Glide.with(context).load("http://greenfield-portal.example/upload/intro/"+myDatasetdata.get(position).intro_api_img).into(holder.imageView7)

            // Starting login does not finish this activity, so it stays on the back stack.
            holder.skipText.setOnClickListener(View.OnClickListener({ view ->
                view.getContext().startActivity(Intent(
                        view.getContext(), LoginActivity::class.java).putExtra("laty",laty).putExtra("longy",longy).putExtra("address",address))
            }))



            // Does the same as skipText: opens login with the three extras.
            holder.textView26.setOnClickListener(View.OnClickListener({ view ->
                view.getContext().startActivity(Intent(
                        view.getContext(), LoginActivity::class.java).putExtra("laty",laty).putExtra("longy",longy).putExtra("address",address))

            }))

        }
        override fun getItemCount(): Int {
            return myDatasetdata.size
        }
    }


}
