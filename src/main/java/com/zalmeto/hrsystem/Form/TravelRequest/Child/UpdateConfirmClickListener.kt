/*
 * Asks the user to confirm an update once validation() lets the click through. YES goes to
 * UpdateConfirmYesListener. NO only dismisses the dialog.
 */
package com.zalmeto.hrsystem.Form.TravelRequest.Child

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.zalmeto.hrsystem.R

class UpdateConfirmClickListener(val activity : TravelRequestDestinationAddActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        // A true result ends the click here, so no dialog is shown.
        if (activity.validation()) {
            return
        }

        val dialogBuilder = AlertDialog.Builder(activity)
        dialogBuilder.setTitle("Confirm")
        dialogBuilder.setMessage(R.string.confirmWhenUpdate)
        dialogBuilder.setPositiveButton("YES", UpdateConfirmYesListener(this))
        dialogBuilder.setNegativeButton("NO", UpdateConfirmNoListener)
        val alertDialog = dialogBuilder.create()
        alertDialog.show()
    }
}
