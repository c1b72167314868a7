/*
 * Loads the next page of approval travel requests when the endless scroll listener asks for more.
 * It stores the requested page number on the activity and checks it against the page count from
 * the last response. It then saves the list's layout state and asks the activity to load that page
 * on the UI thread.
 */
package com.zalmeto.hrsystem.Form.Approval.TravelRequest

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalmeto.hrsystem.Listener.EndlessRecyclerViewScrollListener
import com.zalmeto.hrsystem.R
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

internal class ApprovalTravelRequestScrollListener(private val activity: ApprovalTravelRequestActivity,private val linearLayoutManager: LinearLayoutManager, layoutManager: LinearLayoutManager) : EndlessRecyclerViewScrollListener(layoutManager){

    override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {

        // Set before the page check, so it changes even when nothing loads; for example, page 2
        // stores "3".
        activity.pageLive = (page + 1).toString()

        val nextPage = page+1
        // Loads while nextPage <= numberOfPages; needs numberOfPages set numeric by an earlier
        // response.
        if( nextPage < activity.numberOfPages!!.toInt() + 1 ){

            // Keep the list position before the next page is loaded
            val recyclerView = activity.findViewById<RecyclerView>(R.id.mRecyclerView)
            val listState = recyclerView.layoutManager?.onSaveInstanceState()
            activity.recyclerViewState = listState

            doAsync {
                uiThread {
                    activity.loadAllApprovalTravelRequest(activity.pageLive)
                }
            }
        }
    }

}
