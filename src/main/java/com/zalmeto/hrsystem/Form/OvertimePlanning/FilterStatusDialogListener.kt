/*
 * Writes the status picked in the dialog opened by FilterStatusClickListener into etStatus, then
 * closes that dialog through the activity's alertDialog1.
 */
package com.zalmeto.hrsystem.Form.OvertimePlanning

import android.content.DialogInterface

import com.google.android.material.textfield.TextInputEditText
import com.zalmeto.hrsystem.R

internal class FilterStatusDialogListener(
    private val clickListener: FilterStatusClickListener
) : DialogInterface.OnClickListener {
    override fun onClick(
        dialog: DialogInterface?,
        which: Int
    ) {
        // which is the index into the items array built in FilterStatusClickListener, so these
        // branches must keep the same order; tapping the third entry gives 2 and writes
        // "Approved".
        when (which) {
            0 -> {
                clickListener.dialogView.findViewById<TextInputEditText>(R.id.etStatus).setText("All Status")
            }
            1 -> {
                clickListener.dialogView.findViewById<TextInputEditText>(R.id.etStatus).setText("Requested")
            }
            2 -> {
                clickListener.dialogView.findViewById<TextInputEditText>(R.id.etStatus).setText("Approved")
            }
            3 -> {
                clickListener.dialogView.findViewById<TextInputEditText>(R.id.etStatus).setText("Rejected")
            }
        }
        clickListener.activity.alertDialog1?.dismiss()
    }
}
