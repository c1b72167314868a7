/*
 * Maps the picked row of the sort column chooser to its label and writes it into etSortBy on the
 * owner's dialog view, then closes the chooser.
 */
package com.zalmeto.hrsystem.Form.UnattendancePlanning

import android.content.DialogInterface

import com.google.android.material.textfield.TextInputEditText
import com.zalmeto.hrsystem.R

class SortByChoiceListener(owner: SortByClickListener) : DialogInterface.OnClickListener {
    private val owner: SortByClickListener = owner

    override fun onClick(di: DialogInterface?, which: Int) {
        // Indexes follow the array built in SortByClickListener, so 1 writes "Instance"; any other
        // value changes nothing.
        when (which) {
            0 -> {
                this.owner.dialogView.findViewById<TextInputEditText>(R.id.etSortBy).setText("Document Number")
            }
            1 -> {
                this.owner.dialogView.findViewById<TextInputEditText>(R.id.etSortBy).setText("Instance")
            }
            2 -> {
                this.owner.dialogView.findViewById<TextInputEditText>(R.id.etSortBy).setText("Status")
            }
        }

        di?.dismiss()

        this.owner.activity.alertDialog1?.dismiss()
    }
}
