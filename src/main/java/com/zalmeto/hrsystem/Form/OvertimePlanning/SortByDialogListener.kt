/*
 * Writes the sort column picked in the dialog from SortByClickListener into etSortBy, then
 * dismisses that dialog through the activity's alertDialog1.
 */
package com.zalmeto.hrsystem.Form.OvertimePlanning

import android.content.DialogInterface

import com.google.android.material.textfield.TextInputEditText
import com.zalmeto.hrsystem.R

internal class SortByDialogListener(
    private val clickListener: SortByClickListener
) : DialogInterface.OnClickListener {
    override fun onClick(
        dialog: DialogInterface?,
        which: Int
    ) {
        // which indexes the items array in SortByClickListener, so both lists must keep the same
        // order; tapping the fourth entry gives 3 and writes "Status".
        when (which) {
            0 -> {
                clickListener.dialogView.findViewById<TextInputEditText>(R.id.etSortBy).setText("Document Number")
            }
            1 -> {
                clickListener.dialogView.findViewById<TextInputEditText>(R.id.etSortBy).setText("Overtime Date")
            }
            2 -> {
                clickListener.dialogView.findViewById<TextInputEditText>(R.id.etSortBy).setText("Instance Hours")
            }
            3 -> {
                clickListener.dialogView.findViewById<TextInputEditText>(R.id.etSortBy).setText("Status")
            }
        }
        clickListener.activity.alertDialog1?.dismiss()
    }
}
