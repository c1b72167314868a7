/*
 * Copies the sort direction chosen in the dialog from OrderClickListener into etOrder, then
 * dismisses that dialog.
 */
package com.zalmeto.hrsystem.Form.OvertimePlanning

import android.content.DialogInterface

import com.google.android.material.textfield.TextInputEditText
import com.zalmeto.hrsystem.R

internal class OrderDialogListener(
    private val clickListener: OrderClickListener
) : DialogInterface.OnClickListener {
    override fun onClick(
        dialog: DialogInterface?,
        which: Int
    ) {
        // Index 0 is "ASC" and 1 is "DESC", matching the order of the items array in
        // OrderClickListener.
        when (which) {
            0 -> {
                clickListener.dialogView.findViewById<TextInputEditText>(R.id.etOrder).setText("ASC")
            }
            1 -> {
                clickListener.dialogView.findViewById<TextInputEditText>(R.id.etOrder).setText("DESC")
            }
        }
        clickListener.activity.alertDialog1?.dismiss()
    }
}
