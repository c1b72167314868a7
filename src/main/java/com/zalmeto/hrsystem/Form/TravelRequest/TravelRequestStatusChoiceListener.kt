/*
 * Writes the tapped status label into the status field of the filter button listener's dialog
 * view, then closes the picker.
 */
package com.zalmeto.hrsystem.Form.TravelRequest

import android.content.DialogInterface
import com.google.android.material.textfield.TextInputEditText
import com.zalmeto.hrsystem.R

class TravelRequestStatusChoiceListener(val filter: TravelRequestFilterButtonListener): DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        // Index 0 stores the literal text All Status rather than clearing the field; index 3
        // writes Rejected, and other indexes change nothing.
        when (i) {
            0 -> { filter.dialogView.findViewById<TextInputEditText>(R.id.etStatus).setText("All Status") }
            1 -> { filter.dialogView.findViewById<TextInputEditText>(R.id.etStatus).setText("Requested") }
            2 -> { filter.dialogView.findViewById<TextInputEditText>(R.id.etStatus).setText("Approved") }
            3 -> { filter.dialogView.findViewById<TextInputEditText>(R.id.etStatus).setText("Rejected") }
        }

        di.dismiss()
        filter.activity.alertDialog1?.dismiss()
    }
}
