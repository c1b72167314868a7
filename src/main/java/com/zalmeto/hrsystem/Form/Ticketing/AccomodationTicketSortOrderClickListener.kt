/*
 * Opens a single-choice dialog offering ASC or DESC and writes the pick into the etOrder field of
 * the dialog view it was given. The dialog is kept in the activity's alertDialog1, the same slot
 * the sort-by listener fills.
 */
package com.zalmeto.hrsystem.Form.Ticketing

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.google.android.material.textfield.TextInputEditText
import com.zalmeto.hrsystem.R

internal class AccomodationTicketSortOrderClickListener(
    private val activity: TicketingAccomodationTicketDataActivity,
    private val dialogView: View) : View.OnClickListener {

    override fun onClick(v: View?) {
        val items = arrayOf("ASC", "DESC")

        val builder = AlertDialog.Builder(activity)
        builder.setTitle("Select Order By")
        // The -1 preselects nothing, so etOrder changes only when the user taps an item.
        builder.setSingleChoiceItems(items, -1) { dialogInterface, i ->
            when (i) {
                0 -> dialogView.findViewById<TextInputEditText>(R.id.etOrder).setText("ASC")
                1 -> dialogView.findViewById<TextInputEditText>(R.id.etOrder).setText("DESC")
            }
            dialogInterface.dismiss()
            activity.alertDialog1?.dismiss()
        }

        // create the dialog
        activity.alertDialog1 = builder.create()
        // show alert dialog
        activity.alertDialog1?.show()
    }
}
