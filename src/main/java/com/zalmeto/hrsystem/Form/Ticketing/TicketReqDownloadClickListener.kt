package com.zalmeto.hrsystem.Form.Ticketing

import android.view.View
import com.zalmeto.hrsystem.Model.TravelRequestTicketR

internal class TicketReqDownloadClickListener(
    private val adapter: TicketingPlaneTicketDetailActivity.RVAdminAdapterTicketReqR,
    private val position: Int
    ) : View.OnClickListener {
    /**
     * Downloads the ticket of the row fixed at construction, passing its tr_ticket as text.
     */
    override fun onClick(v: View?) {
        adapter.activity.downloadPlaneTicket((adapter.arrayList2[position] as TravelRequestTicketR).tr_ticket.toString())
    }
}
