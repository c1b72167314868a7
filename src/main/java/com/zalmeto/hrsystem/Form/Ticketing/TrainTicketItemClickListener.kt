/*
 * Opens the train ticket detail screen for one list row, copying each field of the record at the
 * captured position in the adapter's arrayList into an Intent extra keyed by that field's name.
 * The record is read from arrayList at click time, not when the listener is created, so the
 * position must still be a valid index when the row is tapped. The launch goes through the
 * adapter's context with FLAG_ACTIVITY_NEW_TASK added, and the listener keeps no state besides the
 * adapter and position.
 */
package com.zalmeto.hrsystem.Form.Ticketing

import android.content.Intent
import android.view.View

class TrainTicketItemClickListener(private val adapter: TicketingTrainTicketDataActivity.RVAdminAdapterTrainTicket, private val position: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        // The target class is named explicitly, so no intent filter is consulted; putExtra picks
        // its overload from each field's declared type, so the detail activity must read every key
        // with the getter of that same type or it receives a default or null instead.
        val intent = Intent(adapter.context, TicketingTrainTicketDetailActivity::class.java)
        // Each extra key must match exactly, including case as in "Uniq" and "Approver", the key
        // the detail activity reads back.
        intent.putExtra("Uniq", adapter.arrayList[position].Uniq)
        // Changing a key string here needs the same change where the detail activity reads it; a
        // mismatch raises no error and only leaves that extra missing.
        intent.putExtra("req_type", adapter.arrayList[position].req_type)
        intent.putExtra("req_date", adapter.arrayList[position].req_date)
        intent.putExtra("coy", adapter.arrayList[position].coy)
        intent.putExtra("nik", adapter.arrayList[position].nik)
        intent.putExtra("nama", adapter.arrayList[position].nama)
        intent.putExtra("dept", adapter.arrayList[position].dept)
        intent.putExtra("coypayee",  adapter.arrayList[position].coypayee)
        intent.putExtra("unit", adapter.arrayList[position].unit)
        intent.putExtra("nohp", adapter.arrayList[position].nohp)
        intent.putExtra("gol", adapter.arrayList[position].gol)
        intent.putExtra("rpdno", adapter.arrayList[position].rpdno)
        intent.putExtra("docno", adapter.arrayList[position].docno)
        intent.putExtra("remark", adapter.arrayList[position].remark)
        intent.putExtra("category", adapter.arrayList[position].category)
        intent.putExtra("issue_by", adapter.arrayList[position].issue_by)
        intent.putExtra("issue_date", adapter.arrayList[position].issue_date)
        intent.putExtra("appr_by", adapter.arrayList[position].appr_by)
        intent.putExtra("appr_date", adapter.arrayList[position].appr_date)
        intent.putExtra("appr_remark", adapter.arrayList[position].appr_remark)
        intent.putExtra("confirm_by", adapter.arrayList[position].confirm_by)
        intent.putExtra("confirm_date", adapter.arrayList[position].confirm_date)
        intent.putExtra("xappr", adapter.arrayList[position].xappr)
        intent.putExtra("xappr_reason", adapter.arrayList[position].xappr_reason)
        intent.putExtra("xapp_attach", adapter.arrayList[position].xapp_attach)
        intent.putExtra("create_by", adapter.arrayList[position].create_by)
        intent.putExtra("create_date", adapter.arrayList[position].create_date)
        intent.putExtra("edit_by", adapter.arrayList[position].edit_by)
        intent.putExtra("edit_date", adapter.arrayList[position].edit_date)
        intent.putExtra("req_close", adapter.arrayList[position].req_close)
        intent.putExtra("email", adapter.arrayList[position].email)
        intent.putExtra("noktp", adapter.arrayList[position].noktp)
        intent.putExtra("nmktp", adapter.arrayList[position].nmktp)
        intent.putExtra("nopassport", adapter.arrayList[position].nopassport)
        intent.putExtra("nmpassport", adapter.arrayList[position].nmpassport)
        intent.putExtra("homebase", adapter.arrayList[position].homebase)
        intent.putExtra("loker", adapter.arrayList[position].loker)
        intent.putExtra("processed_by", adapter.arrayList[position].processed_by)
        intent.putExtra("processed_date", adapter.arrayList[position].processed_date)
        intent.putExtra("approved", adapter.arrayList[position].approved)
        intent.putExtra("Approver",adapter.arrayList[position].Approver)
        intent.putExtra("ticketing_url", adapter.arrayList[position].ticketing_url)
        // This flag is needed when adapter.context is not an Activity, because Android rejects
        // startActivity from such a context without it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        adapter.context.startActivity(intent)
    }
}
