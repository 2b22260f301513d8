/*
 * Shows an expert list fetched from the expert-list endpoint and sends each row's actions to other
 * screens. onCreate sets up the toolbar, shows the loading indicator and requests the list. When
 * the request completes, it shuffles the list and binds it to an ExpertAdapter, whose listener
 * either opens the query list or runs a subscription check. If that check returns a false status,
 * getsubst fetches the plans and opens the plans screen with them.
 */
package com.app.farmneed.activity

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.app.farmneed.ApiEndPoint
import com.app.farmneed.ApiHandeler
import com.app.farmneed.R
import com.app.farmneed.adapters.ExpertAdapter
import com.app.farmneed.datatypes.CommonRequest
import com.app.farmneed.datatypes.CommonResponse
import com.app.farmneed.datatypes.ExpertListDataType
import com.app.farmneed.quickutil.longToast
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_expert.*
import java.util.Collections

class ExpertActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_expert)
        toolbar3.setNavigationIcon(R.drawable.ic_back)
        toolbar3.setTitle("")
        setSupportActionBar(toolbar3)
        toolbar3.setNavigationOnClickListener{
            onBackPressed()
        }
        // The indicator is hidden again in both the onComplete and the onError callback below.
        showLoading()
        var handler = ApiHandeler()
        var mRequest = CommonRequest()
        mRequest.baseUrl = ApiEndPoint.ENDPOINT_EXPERTLIST
        handler.getCropData(mRequest)
        // A null or empty expert list leaves the RecyclerView without an adapter, but the loading
        // indicator is still hidden after the checks.
        handler.onComplete { t: CommonResponse ->
            if (t.data?.expert != null) {
            if(t.data!!.expert!!.size > 0) {
                // The list is shuffled in place, so experts appear in a different order on each
                // load.
                Collections.shuffle(t.data!!.expert)
                expertlist.layoutManager = LinearLayoutManager(this)
                var  adapter = ExpertAdapter(t.data!!.expert!!)
                expertlist.adapter = adapter
                adapter.setListener(object: ExpertAdapter.ExpertAdapterListener{
                    // A row tap and the solution-list tap build the same intent. It carries the
                    // expert's user_id under "qexp_id", its quick_blox_id, and the whole
                    // ExpertListDataType serialized by Gson under "datarype".
                    override fun onItemClick(position: Int, expert: ExpertListDataType) {
                        startActivity(
                            Intent(
                                this@ExpertActivity,
                                QueryListActivity::class.java
                            ).putExtra("qexp_id", adapter.itemData[position].user_id).putExtra("quick_blox_id",adapter.itemData[position].quick_blox_id).putExtra("datarype",Gson().toJson(expert))

                        )
                    }

                    override fun onAskQuestionClick(position: Int, expert: ExpertListDataType) {
                        // Each tap creates a fresh handler and request, so each tap sends its own
                        // subscription check.
                        val handeler = ApiHandeler()
                        val request = CommonRequest()
                        request.baseUrl = ApiEndPoint.ENDPOINT_CHECKsUBSCRIPTION
                        handeler.getSubscription(request)
                        handeler.onComplete {
                            // A false status sends the user to getsubst for the plans screen. A
                            // true status opens QueryPostActivity with only the expert's user_id.
                            // The server message is toasted in both cases.
                            if (!it.status) {
                                getsubst()
                            } else {
                                startActivity(Intent(this@ExpertActivity, QueryPostActivity::class.java).putExtra("qexp_id", expert.user_id))
                            }
                            longToast(it.message)
                        }
                    }

                    override fun onSolutionLisyClick(position: Int, expert: ExpertListDataType) {
                        startActivity(
                            Intent(this@ExpertActivity, QueryListActivity::class.java).putExtra("qexp_id", adapter.itemData[position].user_id)
                                .putExtra("quick_blox_id", adapter.itemData[position].quick_blox_id).putExtra("datarype", Gson().toJson(expert))
                        )
                    }

                })
            }
            }
            hideLoading()
        }
        handler.onError {
            hideLoading()
        }
    }

    /** As ExpertFragment: the plans screen, with the subscription list as JSON under "subdata". */
    private fun getsubst() {
        val handeler = ApiHandeler()
        val request = CommonRequest()
        request.baseUrl = ApiEndPoint.ENDPOINT_LISTSUBSCRIPTION
        handeler.addSubscription(request)
        handeler.onComplete {
            // The whole response, not just its data, is serialized under "subdata".
            startActivity(Intent(this, AddCropActivityStepTwo::class.java).putExtra("subdata", Gson().toJson(it)))
        }
    }
}
