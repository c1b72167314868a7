/*
 * Opens a single-choice dialog offering ASC or DESC and writes the pick into etOrder of the given
 * dialog view, sharing the activity's alertDialog1 slot with the sort-column picker.
 */
package com.zalmeto.hrsystem.Form.Ticketing

import android.view.View

import androidx.appcompat.app.AlertDialog

import com.google.android.material.textfield.TextInputEditText
import com.zalmeto.hrsystem.R

class TrainTicketSortOrderClickListener(private val activity: TicketingTrainTicketDataActivity, private val dialogView: View) : View.OnClickListener {
    override fun onClick(v: View) {
        val sort = arrayOf("ASC", "DESC")
        val mBuilder = AlertDialog.Builder(activity)
        mBuilder.setTitle("Select Order By")
        mBuilder.setSingleChoiceItems(sort, -1) { dialogInterface, i ->
            when (i) {
                0 -> {
                    dialogView.findViewById<TextInputEditText>(R.id.etOrder).setText("ASC")
                }
                1 -> {
                    dialogView.findViewById<TextInputEditText>(R.id.etOrder).setText("DESC")
                }
            }
            dialogInterface.dismiss()
            activity.alertDialog1?.dismiss()
        }
        // Stored before show() so the selection callback, which runs after a tap, finds this
        // dialog in alertDialog1 to dismiss.
        activity.alertDialog1  = mBuilder.create()
        activity.alertDialog1?.show()
    }
}
