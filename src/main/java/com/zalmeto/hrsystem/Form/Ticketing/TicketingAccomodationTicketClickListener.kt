/*
 * Opens the detail screen for one accommodation ticket row when its view is clicked. The listener
 * keeps the adapter and a row index fixed when it is built. At click time it reads that row from
 * adapter.arrayList and copies 51 of its properties into an Intent, each as an extra keyed by the
 * property's own name. It then starts TicketingAccomodationTicketDetailActivity from the adapter's
 * context. The detail activity can only get these values back by reading the exact key strings
 * used here.
 */
package com.zalmeto.hrsystem.Form.Ticketing

import android.content.Intent
import android.view.View

/**
 * The index is captured once, so arrayList must still hold the intended row at that position when
 * the click happens. If the list is reordered, a different row is sent, and if it shrinks below
 * the index, the lookup throws IndexOutOfBoundsException.
 */
internal class TicketingAccomodationTicketClickListener(private val adapter : TicketingAccomodationTicketDataActivity.RVAdminAdapterAccomodationTicket,
                                                        private val position : Int) : View.OnClickListener{
    override fun onClick(view: View) {
        // The row is looked up again for every extra. Each putExtra overload is chosen by the
        // property's declared type, so the receiver must read each key with the getter for that
        // same type, or it gets the getter's default value instead.
        val mIntent = Intent(adapter.context, TicketingAccomodationTicketDetailActivity::class.java).apply {
            putExtra("Uniq", adapter.arrayList[position].Uniq)
            putExtra("req_type", adapter.arrayList[position].req_type)
            putExtra("req_date", adapter.arrayList[position].req_date)
            putExtra("coy", adapter.arrayList[position].coy)
            putExtra("nik", adapter.arrayList[position].nik)
            putExtra("nama", adapter.arrayList[position].nama)
            putExtra("dept", adapter.arrayList[position].dept)
            putExtra("coypayee", adapter.arrayList[position].coypayee)
            putExtra("unit", adapter.arrayList[position].unit)
            putExtra("nohp", adapter.arrayList[position].nohp)
            putExtra("gol", adapter.arrayList[position].gol)
            putExtra("rpdno", adapter.arrayList[position].rpdno)
            putExtra("docno", adapter.arrayList[position].docno)
            putExtra("remark", adapter.arrayList[position].remark)
            putExtra("VCode", adapter.arrayList[position].VCode)
            putExtra("CCode", adapter.arrayList[position].CCode)
            putExtra("HPrice", adapter.arrayList[position].HPrice)
            putExtra("Date_In", adapter.arrayList[position].Date_In)
            putExtra("Date_Out", adapter.arrayList[position].Date_Out)
            putExtra("Tanggungan", adapter.arrayList[position].Tanggungan)
            putExtra("category", adapter.arrayList[position].category)
            putExtra("issue_by", adapter.arrayList[position].issue_by)
            putExtra("issue_date", adapter.arrayList[position].issue_date)
            putExtra("appr_by", adapter.arrayList[position].appr_by)
            putExtra("appr_date", adapter.arrayList[position].appr_date)
            putExtra("appr_remark", adapter.arrayList[position].appr_remark)
            putExtra("confirm_by", adapter.arrayList[position].confirm_by)
            putExtra("confirm_date", adapter.arrayList[position].confirm_date)
            putExtra("xappr", adapter.arrayList[position].xappr)
            putExtra("xappr_reason", adapter.arrayList[position].xappr_reason)
            putExtra("xapp_attach", adapter.arrayList[position].xapp_attach)
            putExtra("create_by", adapter.arrayList[position].create_by)
            putExtra("create_date", adapter.arrayList[position].create_date)
            putExtra("edit_by", adapter.arrayList[position].edit_by)
            putExtra("edit_date", adapter.arrayList[position].edit_date)
            putExtra("req_close", adapter.arrayList[position].req_close)
            putExtra("email", adapter.arrayList[position].email)
            putExtra("noktp", adapter.arrayList[position].noktp)
            putExtra("nmktp", adapter.arrayList[position].nmktp)
            putExtra("nopassport", adapter.arrayList[position].nopassport)
            putExtra("nmpassport", adapter.arrayList[position].nmpassport)
            putExtra("homebase", adapter.arrayList[position].homebase)
            putExtra("loker", adapter.arrayList[position].loker)
            putExtra("processed_by", adapter.arrayList[position].processed_by)
            putExtra("processed_date", adapter.arrayList[position].processed_date)
            putExtra("approved", adapter.arrayList[position].approved)
            putExtra("Approver", adapter.arrayList[position].Approver)
            putExtra("Head_Approval", adapter.arrayList[position].Head_Approval)
            putExtra("Head_Approved_By", adapter.arrayList[position].Head_Approved_By)
            putExtra("Head_Approved_Date", adapter.arrayList[position].Head_Approved_Date)
            putExtra("ticketing_url", adapter.arrayList[position].ticketing_url)
        }
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK, and the flag lets the same code work whichever kind of context
        // the adapter holds.
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        adapter.context.startActivity(mIntent)
    }
}
