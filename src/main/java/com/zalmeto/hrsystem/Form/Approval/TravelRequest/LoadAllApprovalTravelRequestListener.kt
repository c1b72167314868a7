/*
 * Handles the server reply for one page of approval travel requests. On success it copies the
 * paging fields from INFORMATION onto the activity, where the scroll listener reads
 * NUMBER_OF_PAGES. It then hands the DATA array and the requested page to the activity. Both
 * outcomes stop the swipe-refresh spinner, and a failure shows either an offline image or an error
 * message.
 */
package com.zalmeto.hrsystem.Form.Approval.TravelRequest

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.zalmeto.hrsystem.R
import com.zalmeto.hrsystem.Utility.Function
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.json.JSONObject

internal class LoadAllApprovalTravelRequestListener(private val activity: ApprovalTravelRequestActivity, private val loadPage: String) : JSONObjectRequestListener {

    override fun onResponse(response: JSONObject) {
        //Get Information Data for paging
        val information = response.getJSONObject("INFORMATION")
        activity.rowCount = information.getString("ROW_COUNT")
        activity.numberOfPages = information.getString("NUMBER_OF_PAGES")
        // These are kept as the strings returned, so numberOfPages must parse as an integer before
        // the next scroll-triggered load.
        activity.pageLoad = information.getString("PAGE")

        //DATA
        val data = response.getJSONArray("DATA")
        doAsync {
            uiThread {
                activity.loadJsonArray(data,loadPage)
            }
        }

        //Stopping swipe refresh
        activity.findViewById<SwipeRefreshLayout>(R.id.swipeContainer).isRefreshing = false
    }

    override fun onError(anError: ANError?) {
        //Stopping swipe refresh
        activity.findViewById<SwipeRefreshLayout>(R.id.swipeContainer).isRefreshing = false

        // Error code 0 with no error body counts as no connection, so the list is hidden and the
        // offline image is shown in its place.
        if(anError?.errorCode.toString() == "0" && anError?.errorBody.toString() == "null"){
            activity.findViewById<RecyclerView>(R.id.mRecyclerView).visibility = View.GONE
            activity.findViewById<ImageView>(R.id.ivNoData).setImageResource(R.drawable.offline)
            activity.findViewById<ImageView>(R.id.ivNoData).visibility = View.VISIBLE
        }else {
            // Any other error shows the body's ErrorMessage, or the error detail when it has none.
            val dataJson = Function().errorJson(anError)
            activity.httpCode = anError?.errorCode.toString()
            activity.httpMessage = dataJson.optString("ErrorMessage", anError?.errorDetail.toString())

            // A 401 whose message is "Unauthorized" shows a fixed session-expired text instead of
            // the server's message.
            if (activity.httpMessage == "Unauthorized" && activity.httpCode == "401") {
                activity.errorMessage("Your session has expired.")
            } else if (activity.httpMessage != null){
                activity.errorMessage( activity.httpMessage.toString())
            }
        }
    }
}
