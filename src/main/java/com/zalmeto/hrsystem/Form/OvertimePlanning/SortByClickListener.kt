/*
 * Opens a single-choice dialog of sort columns and keeps it in the activity's alertDialog1 so
 * SortByDialogListener can write the choice into etSortBy and dismiss it.
 */
package com.zalmeto.hrsystem.Form.OvertimePlanning

import android.view.View

import androidx.appcompat.app.AlertDialog

internal class SortByClickListener(
    val activity: OvertimePlanningDataActivity,
    val dialogView: View
) : View.OnClickListener{
	override fun onClick(v: View?) {
        val items = arrayOf("Document Number", "Overtime Date", "Instance Hours", "Status")

        val dialogBuilder = AlertDialog.Builder(activity)
        dialogBuilder.setTitle("Select Sort By Column")
        // -1 means no column starts selected.
        dialogBuilder.setSingleChoiceItems(items, -1, SortByDialogListener(this))

        activity.alertDialog1 = dialogBuilder.create()
        activity.alertDialog1?.show()
	}
}
