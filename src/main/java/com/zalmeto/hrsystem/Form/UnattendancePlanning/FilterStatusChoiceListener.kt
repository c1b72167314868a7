/*
 * Handles a pick in the status chooser by writing the matching label into the etStatus field of
 * the owning listener's dialog view, then closes the chooser.
 */
package com.zalmeto.hrsystem.Form.UnattendancePlanning

import android.content.DialogInterface

import com.google.android.material.textfield.TextInputEditText
import com.zalmeto.hrsystem.R

class FilterStatusChoiceListener(owner: FilterStatusClickListener) :
    DialogInterface.OnClickListener {
    private val owner: FilterStatusClickListener = owner

    override fun onClick(di: DialogInterface?, which: Int) {
        // which is the row index in the list built by FilterStatusClickListener, so 2 writes
        // "Approved"; an index outside 0 to 3 leaves the field as it was but still dismisses.
        when (which) {
            0 -> {
                this.owner.dialogView.findViewById<TextInputEditText>(R.id.etStatus).setText("All Status")
            }
            1 -> {
                this.owner.dialogView.findViewById<TextInputEditText>(R.id.etStatus).setText("Requested")
            }
            2 -> {
                this.owner.dialogView.findViewById<TextInputEditText>(R.id.etStatus).setText("Approved")
            }
            3 -> {
                this.owner.dialogView.findViewById<TextInputEditText>(R.id.etStatus).setText("Rejected")
            }
        }

        di?.dismiss()

        this.owner.activity.alertDialog1?.dismiss()
    }
}
