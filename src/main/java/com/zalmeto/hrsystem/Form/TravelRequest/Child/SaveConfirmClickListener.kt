/*
 * Asks the user to confirm a save once validation() lets the click through. YES goes to
 * SaveConfirmYesListener, which calls checkIfAllowAddDestination() on this listener's activity. NO
 * only dismisses the dialog.
 */
package com.zalmeto.hrsystem.Form.TravelRequest.Child

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.zalmeto.hrsystem.R

class SaveConfirmClickListener(val activity : TravelRequestDestinationAddActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        // A true result ends the click here, so no dialog is shown.
        if (activity.validation()) {
            return
        }

        val dialogBuilder = AlertDialog.Builder(activity)
        dialogBuilder.setTitle("Confirm")
        dialogBuilder.setMessage(R.string.confirmWhenSave)
        dialogBuilder.setPositiveButton("YES", SaveConfirmYesListener(this))
        dialogBuilder.setNegativeButton("NO", SaveConfirmNoListener)
        val alertDialog = dialogBuilder.create()
        alertDialog.show()
    }
}
