/*
 * Closes the AlertDialog passed in at construction when the attached view is clicked.
 */
package com.zalmeto.hrsystem.Form.TravelRequest.Child

import android.view.View

import androidx.appcompat.app.AlertDialog

class TimePickerCancelListener(private val alertDialog: AlertDialog) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        alertDialog.dismiss()
    }
}
