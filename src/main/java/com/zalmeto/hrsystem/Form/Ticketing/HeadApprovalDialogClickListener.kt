/*
 * Closes the head-approval success dialog, sets the class-level
 * TicketingAccomodationTicketDataActivity.result flag to true, and finishes the activity held by
 * AccomodationHeadApprovalResponseListener.
 */
package com.zalmeto.hrsystem.Form.Ticketing

import android.content.DialogInterface

internal class HeadApprovalDialogClickListener(private val listener: AccomodationHeadApprovalResponseListener) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {

        dialog.dismiss()
        TicketingAccomodationTicketDataActivity.result = true
        listener.activity.finish()
    }

}
