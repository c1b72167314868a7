/*
 * Starts a download for the adapter item at a fixed position, passing its file name and path to
 * the activity as strings.
 */
package com.zalmeto.hrsystem.Form.Ticketing

import android.view.View

class PositionDownloadClickListener(private val adapter: TicketingTrainTicketDetailActivity.RVAdminAdapter,
                                    private val position: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        adapter.activity.downloadTrainTicket(adapter.arrayList[position].file_name.toString(),
                adapter.arrayList[position].file_path.toString())
    }
}
