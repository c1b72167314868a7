/*
 * Shows a single-choice dialog offering ASC or DESC, whose pick OrderItemClickListener writes into
 * the etOrder field of dialogView.
 */
package com.zalmeto.hrsystem.Form.Ticketing

import android.view.View
import androidx.appcompat.app.AlertDialog

internal class OrderClickListener(
    val activity: TicketingPlaneTicketDataActivity,
    val dialogView: View
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val selectOrderBy = arrayOf("ASC", "DESC")

        val alert: AlertDialog.Builder =
            AlertDialog.Builder(activity)
        alert.setTitle("Select Order By")
        // Checked index -1 starts the dialog with no item selected.
        alert.setSingleChoiceItems(selectOrderBy, -1, OrderItemClickListener(this))

        activity.alertDialog1 = alert.create()
        activity.alertDialog1?.show()
    }
}
