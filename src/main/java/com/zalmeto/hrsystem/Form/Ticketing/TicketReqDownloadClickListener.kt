/*
 * On click, asks the adapter's activity to download the ticket named by tr_ticket of the item at
 * the fixed position.
 */
package com.zalmeto.hrsystem.Form.Ticketing

import android.view.View

internal class TicketReqDownloadClickListener(
    private val adapter: TicketingPlaneTicketDetailActivity.RVAdminAdapterTicketReqR,
    private val position: Int
    ) : View.OnClickListener {
    override fun onClick(v: View?) {
        adapter.activity.downloadPlaneTicket(adapter.arrayList2[position].tr_ticket.toString())
    }
}
