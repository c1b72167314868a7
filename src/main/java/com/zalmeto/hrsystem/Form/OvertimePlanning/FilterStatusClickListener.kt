/*
 * Opens a single-choice dialog of status filter values and stores it in the activity's
 * alertDialog1, where FilterStatusDialogListener later finds it to write the chosen status and
 * dismiss it.
 */
package com.zalmeto.hrsystem.Form.OvertimePlanning

import android.view.View

import androidx.appcompat.app.AlertDialog

internal class FilterStatusClickListener(
    val activity: OvertimePlanningDataActivity,
    val dialogView: View
) : View.OnClickListener {

	override fun onClick(v: View?) {
        val items = arrayOf("All Status", "Requested", "Approved", "Rejected")

        val dialogBuilder = AlertDialog.Builder(activity)
        dialogBuilder.setTitle("Select Status")
        dialogBuilder.setSingleChoiceItems(items, -1, FilterStatusDialogListener(this))

        activity.alertDialog1 = dialogBuilder.create()
        activity.alertDialog1?.show()
	}
}
