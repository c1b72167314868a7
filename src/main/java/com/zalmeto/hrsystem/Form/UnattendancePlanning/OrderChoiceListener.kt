/*
 * Writes ASC or DESC into the etOrder field of the owner's dialog view according to the picked
 * row, then dismisses the order chooser.
 */
package com.zalmeto.hrsystem.Form.UnattendancePlanning

import android.content.DialogInterface

import com.google.android.material.textfield.TextInputEditText
import com.zalmeto.hrsystem.R

class OrderChoiceListener(owner: OrderClickListener) : DialogInterface.OnClickListener {
    private val owner: OrderClickListener = owner

    override fun onClick(di: DialogInterface?, which: Int) {
        when (which) {
            0 -> {
                this.owner.dialogView.findViewById<TextInputEditText>(R.id.etOrder).setText("ASC")
            }
            1 -> {
                this.owner.dialogView.findViewById<TextInputEditText>(R.id.etOrder).setText("DESC")
            }
        }

        di?.dismiss()

        // Also closes the dialog through the activity's stored reference, which OrderClickListener
        // set when it showed the chooser.
        this.owner.activity.alertDialog1?.dismiss()
    }
}
