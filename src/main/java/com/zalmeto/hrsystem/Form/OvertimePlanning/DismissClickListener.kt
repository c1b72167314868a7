/*
 * Closes the dialog it was built with on any click, whichever view was clicked.
 */
package com.zalmeto.hrsystem.Form.OvertimePlanning

import android.view.View

import androidx.appcompat.app.AlertDialog

internal class DismissClickListener : View.OnClickListener {
    private val alertDialog: AlertDialog

    constructor(alertDialog: AlertDialog) {
        this.alertDialog = alertDialog
    }

    override fun onClick(view: View?) {
        alertDialog.dismiss()
    }
}
