/*
 * Shows a Confirm dialog on click: YES dismisses it and finishes the given
 * TravelRequestAccomodationAddActivity, NO only dismisses it, and no validation runs before the
 * dialog appears.
 */
package com.zalmeto.hrsystem.Form.TravelRequest.Child

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.zalmeto.hrsystem.R

class AccomodationConfirmCloseListener(private val activity: TravelRequestAccomodationAddActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        val alertDialogBuilder = AlertDialog.Builder(activity)
        alertDialogBuilder.setTitle("Confirm")
        alertDialogBuilder.setMessage(R.string.confirmWhenClose)
        // Each button dismisses the dialog itself before anything else happens.
        alertDialogBuilder.setPositiveButton("YES") { dialog, which ->
            dialog.dismiss()
            activity.finish()
        }
        alertDialogBuilder.setNegativeButton("NO") { dialog, which ->
            dialog.dismiss()
        }
        val alertDialog = alertDialogBuilder.create()
        alertDialog.show()
    }
}
