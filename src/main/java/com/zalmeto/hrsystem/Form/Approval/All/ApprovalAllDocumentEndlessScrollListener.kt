/*
 * Requests the next page of approval transactions when the recycler view scrolls near its end, but
 * only while pages remain according to the count the activity got from the last response.
 */
package com.zalmeto.hrsystem.Form.Approval.All

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalmeto.hrsystem.Listener.EndlessRecyclerViewScrollListener
import com.zalmeto.hrsystem.R
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class ApprovalAllDocumentEndlessScrollListener(private val activity: ApprovalAllDocumentActivity, private val linearLayoutManager: LinearLayoutManager, layoutManager: LinearLayoutManager)
    : EndlessRecyclerViewScrollListener(layoutManager) {

    override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {

        activity.pageLive = (page + 1).toString()
        var nPage = (page + 1)
        // nPage must be at most numberOfPages, and numberOfPages must already be set. With "3"
        // pages, page 2 gives nPage 3 and loads; page 3 gives 4 and stops. pageLive is updated
        // even when nothing loads.
        if(nPage < activity.numberOfPages!!.toInt() + 1) {
            activity.recyclerViewState =
                activity.findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager?.onSaveInstanceState()
            // The background block only switches back to the main thread, so the load call runs on
            // the UI thread.
            doAsync {
                uiThread {
                    activity.loadAllApprovalBenefitTransaction(activity.pageLive)
                }
            }
        }
    }
}
