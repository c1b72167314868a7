/*
 * Puts a delete behind the bus activity's validation() and a Confirm dialog: a true result from
 * validation() ends the click with no dialog, otherwise YES dismisses and calls delete() on the
 * activity.
 */
package com.zalmeto.hrsystem.Form.TravelRequest.Child

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.zalmeto.hrsystem.R

class BusConfirmDeleteListener(private val activity: TravelRequestBusAddActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The check runs once, at the click, before the dialog is built.
        if (activity.validation()) {
            return
        }
        val alertDialogBuilder = AlertDialog.Builder(activity)
        alertDialogBuilder.setTitle("Confirm")
        alertDialogBuilder.setMessage(R.string.confirmWhenDelete)
        alertDialogBuilder.setPositiveButton("YES") { dialog, which ->
            dialog.dismiss()
            activity.delete()
        }
        // NO only closes the dialog, so delete() is never called.
        alertDialogBuilder.setNegativeButton("NO") { dialog, which ->
            dialog.dismiss()
        }
        val alertDialog = alertDialogBuilder.create()
        alertDialog.show()
    }
}
