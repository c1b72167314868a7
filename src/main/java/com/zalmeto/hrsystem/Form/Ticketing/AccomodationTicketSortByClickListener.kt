package com.zalmeto.hrsystem.Form.Ticketing

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.google.android.material.textfield.TextInputEditText
import com.zalmeto.hrsystem.R

internal class AccomodationTicketSortByClickListener(private val activity : TicketingAccomodationTicketDataActivity,
                                   private val dialogView : View) : View.OnClickListener{
    override fun onClick(view: View) {
        val items = arrayOf("Document Number",
            "Document Date")

        val builder = AlertDialog.Builder(activity)
        builder.setTitle("Select Sort By Column")
        // A checked index of -1 starts the list with nothing selected. The text written into
        // etSortBy is the same as the label picked.
        builder.setSingleChoiceItems(items, -1) { dialogInterface, i ->
            when (i) {
                0 -> {
                    dialogView.findViewById<TextInputEditText>(R.id.etSortBy).setText("Document Number")
                }
                1 -> {
                    dialogView.findViewById<TextInputEditText>(R.id.etSortBy).setText("Document Date")
                }
            }
            dialogInterface.dismiss()
            // The dialog closes on the first pick. The reference kept in activity.alertDialog1 is
            // shared with AccomodationTicketSortOrderClickListener and replaced each time either opens.
            activity.alertDialog1?.dismiss()
        }

        // create the dialog
        activity.alertDialog1 = builder.create()

        // show alert dialog
        activity.alertDialog1?.show()
    }
}
