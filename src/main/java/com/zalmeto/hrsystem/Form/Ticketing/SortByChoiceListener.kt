package com.zalmeto.hrsystem.Form.Ticketing

import android.content.DialogInterface

import com.google.android.material.textfield.TextInputEditText
import com.zalmeto.hrsystem.R

/**
 * The `which` values 0 and 1 follow the item order in BusTicketSortByClickListener. Any other index leaves
 * etSortBy unchanged but still closes the dialog.
 */
class SortByChoiceListener constructor(private val parent: BusTicketSortByClickListener): DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (which) {
            0 -> {
                parent.dialogView.findViewById<TextInputEditText>(R.id.etSortBy).setText("Document Number")
            }
            1 -> {
                parent.dialogView.findViewById<TextInputEditText>(R.id.etSortBy).setText("Document Date")
            }
        }
        dialog.dismiss()
        // alertDialog1 is normally the dialog passed in above, so this second dismiss does nothing
        // more.
        parent.activity.alertDialog1?.dismiss()
    }
}
