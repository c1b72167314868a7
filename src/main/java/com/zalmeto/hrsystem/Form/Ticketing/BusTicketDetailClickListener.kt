/*
 * Opens the bus ticket detail screen for one row of the list. On click it reads the item at the
 * stored position from adapter.arrayList and copies each of its listed fields into intent extras
 * under string keys. It then starts TicketingBusTicketDetailActivity from the adapter's context.
 * The position is fixed when the listener is built, but the list is read only at click time.
 */
package com.zalmeto.hrsystem.Form.Ticketing

import android.content.Intent
import android.view.View

/**
 * The list is indexed on every click, so the row tapped must still sit at this position in
 * adapter.arrayList. If items are removed or reordered after the listener is created, a different
 * item is read, or an index past the end throws.
 */
class BusTicketDetailClickListener constructor(private val adapter: TicketingBusTicketDataActivity.RVAdminAdapterBusTicket, private val position: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        val intent = Intent(adapter.context, TicketingBusTicketDetailActivity::class.java)

        // Keys are plain strings and their case varies, as with Uniq, Approver and xapp_attach, so
        // each key must match exactly the name TicketingBusTicketDetailActivity uses to read that
        // extra. A mismatch only yields a missing value there, with no error here.
        intent.putExtra("Uniq", adapter.arrayList[position].Uniq)
        intent.putExtra("req_type", adapter.arrayList[position].req_type)
        intent.putExtra("req_date", adapter.arrayList[position].req_date)
        intent.putExtra("coy", adapter.arrayList[position].coy)
        intent.putExtra("nik", adapter.arrayList[position].nik)
        intent.putExtra("nama", adapter.arrayList[position].nama)
        intent.putExtra("dept", adapter.arrayList[position].dept)
        intent.putExtra("coypayee", adapter.arrayList[position].coypayee)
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
        intent.putExtra("Approver", adapter.arrayList[position].Approver)
        intent.putExtra("ticketing_url", adapter.arrayList[position].ticketing_url)

        // Starting an activity from a context that is not an Activity throws unless this flag is
        // set, so this lets startActivity work whatever kind of context the adapter holds.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        adapter.context.startActivity(intent)
    }

}
