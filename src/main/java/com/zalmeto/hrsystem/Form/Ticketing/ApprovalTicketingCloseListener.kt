/*
 * Closes the approval result dialog, sets the shared result flag on
 * TicketingBusTicketDataActivity, then finishes the detail activity.
 */
package com.zalmeto.hrsystem.Form.Ticketing

import android.content.DialogInterface

class ApprovalTicketingCloseListener(private val listener: ApprovalTicketingListener) : DialogInterface.OnClickListener{
    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
        TicketingBusTicketDataActivity.result = true
        listener.activity.finish()
    }
}
