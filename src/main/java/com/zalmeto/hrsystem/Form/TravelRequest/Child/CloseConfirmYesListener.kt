/*
 * On YES, dismisses the close dialog, then finishes the activity held by the wrapping click
 * listener.
 */
package com.zalmeto.hrsystem.Form.TravelRequest.Child

import android.content.DialogInterface

class CloseConfirmYesListener(private val listener : CloseConfirmClickListener): DialogInterface.OnClickListener{
    override fun onClick(dialog : DialogInterface, which: Int) {
        dialog.dismiss()
        listener.activity.finish()
    }
}
