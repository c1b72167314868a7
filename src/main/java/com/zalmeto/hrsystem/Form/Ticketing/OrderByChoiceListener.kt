/*
 * Writes ASC or DESC into etOrder of the parent's dialogView by tapped index, then closes this
 * dialog and the activity's alertDialog1.
 */
package com.zalmeto.hrsystem.Form.Ticketing

import android.content.DialogInterface

import com.google.android.material.textfield.TextInputEditText
import com.zalmeto.hrsystem.R

class OrderByChoiceListener constructor(private val parent: OrderByClickListener): DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // Indexes 0 and 1 follow the item order built in OrderByClickListener.
        when (which) {
            0 -> {
                parent.dialogView.findViewById<TextInputEditText>(R.id.etOrder).setText("ASC")
            }
            1 -> {
                parent.dialogView.findViewById<TextInputEditText>(R.id.etOrder).setText("DESC")
            }
        }
        dialog.dismiss()
        parent.activity.alertDialog1?.dismiss()
    }
}
