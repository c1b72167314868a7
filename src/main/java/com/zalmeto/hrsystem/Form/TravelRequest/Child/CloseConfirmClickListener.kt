/*
 * Shows a YES/NO dialog when its view is clicked. YES goes to CloseConfirmYesListener, which reads
 * this listener's activity field and finishes that activity. NO only dismisses the dialog.
 */
package com.zalmeto.hrsystem.Form.TravelRequest.Child

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.zalmeto.hrsystem.R

class CloseConfirmClickListener(val activity : TravelRequestDestinationAddActivity) : View.OnClickListener{
    override fun onClick(v: View?) {
        val dialogBuilder = AlertDialog.Builder(activity)
        dialogBuilder.setTitle("Confirm")
        dialogBuilder.setMessage(R.string.confirmWhenClose)
        dialogBuilder.setPositiveButton("YES", CloseConfirmYesListener(this))
        dialogBuilder.setNegativeButton("NO", CloseConfirmNoListener)
        val alertDialog = dialogBuilder.create()
        alertDialog.show()

    }
}
