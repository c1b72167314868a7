/*
 * Closes the password-change success dialog, calling the activity's clear method and refocusing
 * the old-password field so the form starts over.
 */
package com.zalmeto.hrsystem.Form.PayrollSlip

import android.content.DialogInterface
import com.google.android.material.textfield.TextInputEditText
import com.zalmeto.hrsystem.R

class ChangePasswordDialogOkListener(private val listener: ChangePasswordResponseListener) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        listener.activity.clear()
        listener.activity.findViewById<TextInputEditText>(R.id.etOldPassword).requestFocus()
        dialog.dismiss()
    }
}
