/*
 * Closes the given time picker dialog without reading or saving any time.
 */
package com.zalmeto.hrsystem.Form.OvertimePlanning

import android.view.View

import androidx.appcompat.app.AlertDialog

class TimePickerDismissListener(private val alertDialog: AlertDialog) : View.OnClickListener
{
    override fun onClick(p0: View?)
    {
        alertDialog.dismiss()
    }
}
