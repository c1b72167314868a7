package com.zalmeto.hrsystem.Form.Ticketing

import android.content.DialogInterface
import com.google.android.material.textfield.TextInputEditText
import com.zalmeto.hrsystem.R

internal class SortByItemClickListener(
    private val owner: PlaneTicketSortByClickListener
) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, i: Int) {
        // Indexes 0 and 1 follow the order of selectSortBy in PlaneTicketSortByClickListener. Any other index
        // changes nothing, but the dialog still closes.
        when (i) {
            0 -> owner.dialogView.findViewById<TextInputEditText>(R.id.etSortBy)
                .setText("Document Number")
            1 -> owner.dialogView.findViewById<TextInputEditText>(R.id.etSortBy)
                .setText("Document Date")
        }

        di?.dismiss()
        // Also closes the chooser that PlaneTicketSortByClickListener stored in activity.alertDialog1.
        owner.activity.alertDialog1?.dismiss()
    }
}
