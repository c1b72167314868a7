package com.zalmeto.hrsystem.Form.Ticketing

import android.content.Intent
import android.view.View

import com.zalmeto.hrsystem.Model.TicketingTrainTicket

/**
 * Opens the detail screen for the row at position. The position is fixed when the listener is
 * created, so it indexes arrayList as it stood at that moment.
 */
class TrainTicketItemClickListener(private val adapter: TicketingTrainTicketDataActivity.RVAdminAdapterTrainTicket, private val position: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        val intent = Intent(adapter.context, TicketingTrainTicketDetailActivity::class.java)
        // Every element of arrayList must be a TicketingTrainTicket, or these casts throw
        // ClassCastException. Each extra key must match exactly, including case as in "Uniq" and
        // "Approver", the key the detail activity reads back.
        intent.putExtra("Uniq", (adapter.arrayList[position] as TicketingTrainTicket).Uniq)
        intent.putExtra("req_type", (adapter.arrayList[position] as TicketingTrainTicket).req_type)
        intent.putExtra("req_date", (adapter.arrayList[position] as TicketingTrainTicket).req_date)
        intent.putExtra("coy", (adapter.arrayList[position] as TicketingTrainTicket).coy)
        intent.putExtra("nik", (adapter.arrayList[position] as TicketingTrainTicket).nik)
        intent.putExtra("nama", (adapter.arrayList[position] as TicketingTrainTicket).nama)
        intent.putExtra("dept", (adapter.arrayList[position] as TicketingTrainTicket).dept)
        intent.putExtra("coypayee",  (adapter.arrayList[position] as TicketingTrainTicket).coypayee)
        intent.putExtra("unit", (adapter.arrayList[position] as TicketingTrainTicket).unit)
        intent.putExtra("nohp", (adapter.arrayList[position] as TicketingTrainTicket).nohp)
        intent.putExtra("gol", (adapter.arrayList[position] as TicketingTrainTicket).gol)
        intent.putExtra("rpdno", (adapter.arrayList[position] as TicketingTrainTicket).rpdno)
        intent.putExtra("docno", (adapter.arrayList[position] as TicketingTrainTicket).docno)
        intent.putExtra("remark", (adapter.arrayList[position] as TicketingTrainTicket).remark)
        intent.putExtra("category", (adapter.arrayList[position] as TicketingTrainTicket).category)
        intent.putExtra("issue_by", (adapter.arrayList[position] as TicketingTrainTicket).issue_by)
        intent.putExtra("issue_date", (adapter.arrayList[position] as TicketingTrainTicket).issue_date)
        intent.putExtra("appr_by", (adapter.arrayList[position] as TicketingTrainTicket).appr_by)
        intent.putExtra("appr_date", (adapter.arrayList[position] as TicketingTrainTicket).appr_date)
        intent.putExtra("appr_remark", (adapter.arrayList[position] as TicketingTrainTicket).appr_remark)
        intent.putExtra("confirm_by", (adapter.arrayList[position] as TicketingTrainTicket).confirm_by)
        intent.putExtra("confirm_date", (adapter.arrayList[position] as TicketingTrainTicket).confirm_date)
        intent.putExtra("xappr", (adapter.arrayList[position] as TicketingTrainTicket).xappr)
        intent.putExtra("xappr_reason", (adapter.arrayList[position] as TicketingTrainTicket).xappr_reason)
        intent.putExtra("xapp_attach", (adapter.arrayList[position] as TicketingTrainTicket).xapp_attach)
        intent.putExtra("create_by", (adapter.arrayList[position] as TicketingTrainTicket).create_by)
        intent.putExtra("create_date", (adapter.arrayList[position] as TicketingTrainTicket).create_date)
        intent.putExtra("edit_by", (adapter.arrayList[position] as TicketingTrainTicket).edit_by)
        intent.putExtra("edit_date", (adapter.arrayList[position] as TicketingTrainTicket).edit_date)
        intent.putExtra("req_close", (adapter.arrayList[position] as TicketingTrainTicket).req_close)
        intent.putExtra("email", (adapter.arrayList[position] as TicketingTrainTicket).email)
        intent.putExtra("noktp", (adapter.arrayList[position] as TicketingTrainTicket).noktp)
        intent.putExtra("nmktp", (adapter.arrayList[position] as TicketingTrainTicket).nmktp)
        intent.putExtra("nopassport", (adapter.arrayList[position] as TicketingTrainTicket).nopassport)
        intent.putExtra("nmpassport", (adapter.arrayList[position] as TicketingTrainTicket).nmpassport)
        intent.putExtra("homebase", (adapter.arrayList[position] as TicketingTrainTicket).homebase)
        intent.putExtra("loker", (adapter.arrayList[position] as TicketingTrainTicket).loker)
        intent.putExtra("processed_by", (adapter.arrayList[position] as TicketingTrainTicket).processed_by)
        intent.putExtra("processed_date", (adapter.arrayList[position] as TicketingTrainTicket).processed_date)
        intent.putExtra("approved", (adapter.arrayList[position] as TicketingTrainTicket).approved)
        intent.putExtra("Approver",(adapter.arrayList[position] as TicketingTrainTicket).Approver)
        intent.putExtra("ticketing_url", (adapter.arrayList[position] as TicketingTrainTicket).ticketing_url)
        // startActivity from a Context that is not an Activity throws unless this flag is set.
        // With this flag, adapter.context does not have to be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        adapter.context.startActivity(intent)
    }
}
