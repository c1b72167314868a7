/*
 * Starts a bus ticket download through the adapter's activity, passing the file name and path of
 * the list item at one fixed position.
 */
package com.zalmeto.hrsystem.Form.Ticketing

import android.view.View

class AdminAdapterDownloadClickListener(private val adapter : TicketingBusTicketDetailActivity.RVAdminAdapter, private val position : Int)

    : View.OnClickListener {

    override fun onClick(view: View) {
        adapter.activity.downloadBusTicket(adapter.arrayList[position].file_name.toString(),
            adapter.arrayList[position].file_path.toString())
    }

}
