/*
 * Opens a single-choice dialog of two sort columns and writes the picked label into etSortBy of
 * the given dialog view. The dialog is kept in the activity's alertDialog1, replacing whatever
 * that held.
 */
package com.zalmeto.hrsystem.Form.Ticketing

import android.view.View

import androidx.appcompat.app.AlertDialog

import com.google.android.material.textfield.TextInputEditText
import com.zalmeto.hrsystem.R

class TrainTicketSortByClickListener(private val activity: TicketingTrainTicketDataActivity, private val dialogView: View) : View.OnClickListener {
    override fun onClick(v: View) {
        val sort = arrayOf("Document Number", "Document Date")
        val mBuilder = AlertDialog.Builder(activity)
        mBuilder.setTitle("Select Sort By Column")
        // Checked index -1 preselects nothing; the callback fires on the first tap, and the stored
        // text equals the displayed label.
        mBuilder.setSingleChoiceItems(sort, -1) { dialogInterface, i ->
            when (i) {
                0 -> {
                    dialogView.findViewById<TextInputEditText>(R.id.etSortBy).setText("Document Number")
                }
                1 -> {
                    dialogView.findViewById<TextInputEditText>(R.id.etSortBy).setText("Document Date")
                }
            }
            dialogInterface.dismiss()
            activity.alertDialog1?.dismiss()
        }
        activity.alertDialog1  = mBuilder.create()
        activity.alertDialog1?.show()
    }
}
