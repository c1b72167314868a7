/*
 * Asks the user to confirm a delete once the activity's validation() check lets the click through.
 * YES goes to DeleteConfirmYesListener, which calls delete() on this listener's activity. NO only
 * dismisses the dialog.
 */
package com.zalmeto.hrsystem.Form.TravelRequest.Child

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.zalmeto.hrsystem.R

class DeleteConfirmClickListener(val activity : TravelRequestDestinationAddActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        // A true result ends the click here, so no dialog is shown.
        if (activity.validation()) {
            return
        }

        val dialogBuilder = AlertDialog.Builder(activity)
        dialogBuilder.setTitle("Confirm")
        dialogBuilder.setMessage(R.string.confirmWhenDelete)
        dialogBuilder.setPositiveButton("YES", DeleteConfirmYesListener(this))
        dialogBuilder.setNegativeButton("NO", DeleteConfirmNoListener)
        val alertDialog = dialogBuilder.create()
        alertDialog.show()
    }
}
