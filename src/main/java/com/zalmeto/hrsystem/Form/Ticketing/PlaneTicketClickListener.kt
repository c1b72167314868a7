/*
 * Opens the detail activity for one list row, copying each field of that row from
 * adapter.arrayList into intent extras under string keys. The position is fixed when the listener
 * is built, so it must still point to the intended row when the click arrives. The adapter's
 * context starts the activity.
 */
package com.zalmeto.hrsystem.Form.Ticketing

import android.content.Intent
import android.view.View

internal class PlaneTicketClickListener(
    private val adapter: TicketingPlaneTicketDataActivity.RVAdminAdapterPlaneTicket,
    private val position: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // An explicit Intent names TicketingPlaneTicketDetailActivity as the target, with
        // adapter.context as the package context.
        val intent: Intent = Intent(adapter.context, TicketingPlaneTicketDetailActivity::class.java)
        // The detail activity must read the same string keys to get these values.
        intent.putExtra("uniq", adapter.arrayList[position].uniq)
        intent.putExtra("category", adapter.arrayList[position].category)
        intent.putExtra("req_date", adapter.arrayList[position].req_date)
        intent.putExtra("nik", adapter.arrayList[position].nik)
        intent.putExtra("nama", adapter.arrayList[position].nama)
        intent.putExtra("rpdno", adapter.arrayList[position].rpdno)
        intent.putExtra("docno", adapter.arrayList[position].docno)
        intent.putExtra("tr_date", adapter.arrayList[position].tr_date)
        intent.putExtra("tr_from", adapter.arrayList[position].tr_from)
        intent.putExtra("tr_to", adapter.arrayList[position].tr_to)
        intent.putExtra("approved", adapter.arrayList[position].approved)
        intent.putExtra("proceed", adapter.arrayList[position].proceed)
        intent.putExtra("appr_by", adapter.arrayList[position].appr_by)
        intent.putExtra("appr_date", adapter.arrayList[position].appr_date)
        intent.putExtra("create_by", adapter.arrayList[position].create_by)
        // The putExtra overload is chosen by each field's type, so the detail screen must read
        // each key with the getter for that type.
        intent.putExtra(
            "create_date",
            adapter.arrayList[position].create_date
        )
        intent.putExtra("edit_by", adapter.arrayList[position].edit_by)
        intent.putExtra("edit_date", adapter.arrayList[position].edit_date)
        // The detail screen must read these exact keys, such as "Approver", "Head_Approval" and
        // "Head_Approved_By".
        intent.putExtra("Approver", adapter.arrayList[position].Approver)
        intent.putExtra(
            "req_close",
            adapter.arrayList[position].req_close
        )
        intent.putExtra(
            "Head_Approval",
            adapter.arrayList[position].Head_Approval
        )
        intent.putExtra(
            "Head_Approved_By",
            adapter.arrayList[position].Head_Approved_By
        )
        intent.putExtra(
            "Head_Approved_Date",
            adapter.arrayList[position].Head_Approved_Date
        )
        intent.putExtra(
            "ticketing_url",
            adapter.arrayList[position].ticketing_url
        )
        // FLAG_ACTIVITY_NEW_TASK lets startActivity run from a context that is not an Activity,
        // which the adapter's context may be.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        adapter.context.startActivity(intent)
    }
}
