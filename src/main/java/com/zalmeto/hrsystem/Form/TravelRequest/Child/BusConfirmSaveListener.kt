/*
 * Puts a save behind the bus activity's validation() and a Confirm dialog: a true result from
 * validation() ends the click silently, otherwise YES dismisses and calls create() on the
 * activity.
 */
package com.zalmeto.hrsystem.Form.TravelRequest.Child

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.zalmeto.hrsystem.R

class BusConfirmSaveListener(private val activity: TravelRequestBusAddActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The check runs at the click, before the dialog is built.
        if (activity.validation()) {
            return
        }
        val alertDialogBuilder = AlertDialog.Builder(activity)
        alertDialogBuilder.setTitle("Confirm")
        alertDialogBuilder.setMessage(R.string.confirmWhenSave)
        alertDialogBuilder.setPositiveButton("YES") { dialog, which ->
            dialog.dismiss()
            activity.create()
        }
        // NO only closes the dialog, so create() is not called.
        alertDialogBuilder.setNegativeButton("NO") { dialog, which ->
            dialog.dismiss()
        }
        val alertDialog = alertDialogBuilder.create()
        alertDialog.show()
    }
}
