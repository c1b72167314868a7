/*
 * Shows a single-choice dialog of two sort columns; SortByItemClickListener writes the pick into
 * etSortBy.
 */
package com.zalmeto.hrsystem.Form.Ticketing

import android.view.View
import androidx.appcompat.app.AlertDialog

internal class PlaneTicketSortByClickListener(
    val activity: TicketingPlaneTicketDataActivity,
    val dialogView: View
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val selectSortBy = arrayOf("Document Number", "Document Date")

        val alert: AlertDialog.Builder = AlertDialog.Builder(activity)
        alert.setTitle("Select Sort By Column")
        alert.setSingleChoiceItems(selectSortBy, -1, SortByItemClickListener(this))

        // Kept in activity.alertDialog1, the same slot the order chooser uses, so the item
        // listener can close it.
        activity.alertDialog1 = alert.create()
        activity.alertDialog1?.show()
    }
}
