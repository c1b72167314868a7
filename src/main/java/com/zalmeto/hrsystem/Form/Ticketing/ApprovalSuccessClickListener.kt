/*
 * Closes the approval success dialog, sets the static result flag on
 * TicketingTrainTicketDataActivity, then finishes the detail activity.
 */
package com.zalmeto.hrsystem.Form.Ticketing

import android.content.DialogInterface

class ApprovalSuccessClickListener(private val listener : TrainTicketApprovalResponseListener) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog!!.dismiss()
        TicketingTrainTicketDataActivity.result = true
        listener.activity.finish()
    }
}
