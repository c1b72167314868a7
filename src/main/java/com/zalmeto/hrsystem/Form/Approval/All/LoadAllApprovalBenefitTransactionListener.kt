/*
 * Handles the network reply for one page of approval transactions requested by
 * ApprovalAllDocumentActivity. On success it copies the paging fields from INFORMATION into the
 * activity, where the scroll listener reads NUMBER_OF_PAGES, and passes DATA with the requested
 * page to loadJsonArray. Both paths stop the swipe-refresh spinner. Failures either replace the
 * list with an offline image or store the code and message and pass a message to errorMessage.
 */
package com.zalmeto.hrsystem.Form.Approval.All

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
import org.json.JSONArray
import org.json.JSONObject

class LoadAllApprovalBenefitTransactionListener(private val activity: ApprovalAllDocumentActivity, private val loadPage: String) : JSONObjectRequestListener {
    override fun onResponse(response: JSONObject) {
        // getJSONObject and getString throw JSONException if INFORMATION or any of these keys is
        // absent, so the activity's paging fields keep their old values.
        val jsonObject = response.getJSONObject("INFORMATION")
        activity.rowCount = jsonObject.getString("ROW_COUNT")
        activity.numberOfPages = jsonObject.getString("NUMBER_OF_PAGES")
        activity.pageLoad = jsonObject.getString("PAGE")
        val jsonArray : JSONArray = response.getJSONArray("DATA")
        // The rows are added in a later main-thread pass, after the spinner below is already
        // cleared.
        doAsync {
            uiThread {
                activity.loadJsonArray(jsonArray, loadPage)
            }
        }
        activity.findViewById<SwipeRefreshLayout>(R.id.swipeContainer).isRefreshing = false
    }

    override fun onError(anError: ANError?) {
        activity.findViewById<SwipeRefreshLayout>(R.id.swipeContainer).isRefreshing = false

        // Error code 0 without a body means no connection: show the offline image
        if(anError?.errorCode.toString() == "0" && anError?.errorBody.toString() == "null") {
            activity.findViewById<RecyclerView>(R.id.mRecyclerView).visibility = View.GONE
            activity.findViewById<ImageView>(R.id.ivNoData).setImageResource(R.drawable.offline)
            activity.findViewById<ImageView>(R.id.ivNoData).visibility = View.VISIBLE
        } else {
            // Other failures usually carry a JSON body with an ErrorMessage key; otherwise the error detail is used.
            val errorJson = Function().errorJson(anError)
            activity.httpCode = anError?.errorCode.toString()
            activity.httpMessage = errorJson.optString("ErrorMessage", anError?.errorDetail.toString())
            // For example, code 401 with body {"ErrorMessage":"Unauthorized"} shows the fixed
            // session text, while code 500 with {"ErrorMessage":"X"} shows "X".
            if(activity.httpMessage == "Unauthorized" && activity.httpCode =="401"){
                activity.errorMessage("Your session has expired.")
            } else if (activity.httpMessage != null) {
                activity.errorMessage(activity.httpMessage.toString())
            }
        }
    }

}
