/*
 * Puts a confirmation step in front of deleting a ticket. A click calls validation() on
 * TravelRequestTicketAddActivity and builds the YES/NO dialog only when that returns false; when
 * it returns true the click does nothing here. YES dismisses the dialog and calls delete(), and NO
 * only dismisses it.
 */
package com.zalmeto.hrsystem.Form.TravelRequest.Child

import android.content.DialogInterface
import android.view.View

import androidx.appcompat.app.AlertDialog

import com.zalmeto.hrsystem.R

class TicketConfirmDeleteListener(private val ticketAddActivity: TravelRequestTicketAddActivity) :
    View.OnClickListener {
    override fun onClick(p0: View?) {
        if (!ticketAddActivity.validation()) {
            val builderSubmit = AlertDialog.Builder(ticketAddActivity)
            builderSubmit.setTitle("Confirm")
            builderSubmit.setMessage(R.string.confirmWhenDelete)
            builderSubmit.setPositiveButton("YES", YesListener(this))
            builderSubmit.setNegativeButton("NO", NoListener)
            val alertDialogSubmit: AlertDialog = builderSubmit.create()
            alertDialogSubmit.show()
        }
    }

    /**
     * This listener is attached only to the dialog built above, so delete() is reached only after
     * validation() returned false and the user pressed YES.
     */
    class YesListener(private val listener: TicketConfirmDeleteListener) :
        DialogInterface.OnClickListener {
        override fun onClick(p0: DialogInterface?, p1: Int) {
            p0?.dismiss()
            listener.ticketAddActivity.delete()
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
