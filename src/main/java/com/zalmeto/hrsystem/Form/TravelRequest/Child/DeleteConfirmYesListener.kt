/*
 * On YES, dismisses the delete dialog, then calls delete() on the activity held by the click
 * listener.
 */
package com.zalmeto.hrsystem.Form.TravelRequest.Child

import android.content.DialogInterface

class DeleteConfirmYesListener(private val listener: DeleteConfirmClickListener): DialogInterface.OnClickListener{
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        listener.activity.delete()
    }
}
