/*
 * Asks the user to confirm before leaving the ticket add screen. A click builds a YES/NO dialog on
 * TravelRequestTicketAddActivity with no check beforehand. YES dismisses the dialog and finishes
 * that activity, and NO only dismisses it.
 */
package com.zalmeto.hrsystem.Form.TravelRequest.Child

import android.content.DialogInterface
import android.view.View

import androidx.appcompat.app.AlertDialog

import com.zalmeto.hrsystem.R

class TicketConfirmCloseListener(private val ticketAddActivity: TravelRequestTicketAddActivity) :
    View.OnClickListener {
    override fun onClick(p0: View?) {
        val builderClose = AlertDialog.Builder(ticketAddActivity)
        builderClose.setTitle("Confirm")
        builderClose.setMessage(R.string.confirmWhenClose)
        builderClose.setPositiveButton("YES", YesListener(this))
        builderClose.setNegativeButton("NO", NoListener)
        val alertDialogClose: AlertDialog = builderClose.create()
        alertDialogClose.show()
    }

    /**
     * Reaches the activity through the outer listener's private field. It dismisses the dialog
     * before finish(), so no shown dialog stays attached to a finishing activity.
     */
    class YesListener(private val listener: TicketConfirmCloseListener) :
        DialogInterface.OnClickListener {
        override fun onClick(p0: DialogInterface?, p1: Int) {
            p0?.dismiss()
            listener.ticketAddActivity.finish()
        }
    }


    /**
     * Keeps no state, so one shared object serves every dialog.
     */
    object NoListener : DialogInterface.OnClickListener {
        override fun onClick(p0: DialogInterface?, p1: Int) {
            p0?.dismiss()
        }
    }
}
