package com.zalmeto.hrsystem.Form.Ticketing

import android.content.Intent
import android.view.View
import com.zalmeto.hrsystem.Model.TicketingPlaneTicket

/**
 * Opens the detail screen for one list row. The position is fixed when the listener is made, so it
 * must still match adapter.arrayList at click time.
 */
internal class PlaneTicketClickListener(
    private val adapter: TicketingPlaneTicketDataActivity.RVAdminAdapterPlaneTicket,
    private val position: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val intent: Intent = Intent(adapter.context, TicketingPlaneTicketDetailActivity::class.java)
        // Every entry must be a TicketingPlaneTicket, or this cast throws. The detail activity
        // must read the same string keys to get these values.
        intent.putExtra("uniq", (adapter.arrayList[position] as TicketingPlaneTicket).uniq)
        intent.putExtra("category", (adapter.arrayList[position] as TicketingPlaneTicket).category)
        intent.putExtra("req_date", (adapter.arrayList[position] as TicketingPlaneTicket).req_date)
        intent.putExtra("nik", (adapter.arrayList[position] as TicketingPlaneTicket).nik)
        intent.putExtra("nama", (adapter.arrayList[position] as TicketingPlaneTicket).nama)
        intent.putExtra("rpdno", (adapter.arrayList[position] as TicketingPlaneTicket).rpdno)
        intent.putExtra("docno", (adapter.arrayList[position] as TicketingPlaneTicket).docno)
        intent.putExtra("tr_date", (adapter.arrayList[position] as TicketingPlaneTicket).tr_date)
        intent.putExtra("tr_from", (adapter.arrayList[position] as TicketingPlaneTicket).tr_from)
        intent.putExtra("tr_to", (adapter.arrayList[position] as TicketingPlaneTicket).tr_to)
        intent.putExtra("approved", (adapter.arrayList[position] as TicketingPlaneTicket).approved)
        intent.putExtra("proceed", (adapter.arrayList[position] as TicketingPlaneTicket).proceed)
        intent.putExtra("appr_by", (adapter.arrayList[position] as TicketingPlaneTicket).appr_by)
        intent.putExtra("appr_date", (adapter.arrayList[position] as TicketingPlaneTicket).appr_date)
        intent.putExtra("create_by", (adapter.arrayList[position] as TicketingPlaneTicket).create_by)
        intent.putExtra(
            "create_date",
            (adapter.arrayList[position] as TicketingPlaneTicket).create_date
        )
        intent.putExtra("edit_by", (adapter.arrayList[position] as TicketingPlaneTicket).edit_by)
        intent.putExtra("edit_date", (adapter.arrayList[position] as TicketingPlaneTicket).edit_date)
        // The detail screen must read these exact keys, such as "Approver", "Head_Approval" and
        // "Head_Approved_By".
        intent.putExtra("Approver", (adapter.arrayList[position] as TicketingPlaneTicket).Approver)
        intent.putExtra(
            "req_close",
            (adapter.arrayList[position] as TicketingPlaneTicket).req_close
        )
        intent.putExtra(
            "Head_Approval",
            (adapter.arrayList[position] as TicketingPlaneTicket).Head_Approval
        )
        intent.putExtra(
            "Head_Approved_By",
            (adapter.arrayList[position] as TicketingPlaneTicket).Head_Approved_By
        )
        intent.putExtra(
            "Head_Approved_Date",
            (adapter.arrayList[position] as TicketingPlaneTicket).Head_Approved_Date
        )
        intent.putExtra(
            "ticketing_url",
            (adapter.arrayList[position] as TicketingPlaneTicket).ticketing_url
        )
        // adapter.context may not be an Activity. Starting an activity from a non-Activity context
        // needs FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        adapter.context.startActivity(intent)
    }
}
