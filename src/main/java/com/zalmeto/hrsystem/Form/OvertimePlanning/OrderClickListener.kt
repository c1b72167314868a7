/*
 * Opens an ASC/DESC choice dialog and stores it in the activity's alertDialog1 so
 * OrderDialogListener can fill etOrder and dismiss it afterwards.
 */
package com.zalmeto.hrsystem.Form.OvertimePlanning

import android.view.View

import androidx.appcompat.app.AlertDialog

internal class OrderClickListener(
    val activity: OvertimePlanningDataActivity,
    val dialogView: View
) : View.OnClickListener{
	override fun onClick(v: View?) {
        val items = arrayOf("ASC", "DESC")

        val dialogBuilder = AlertDialog.Builder(activity)
        dialogBuilder.setTitle("Select Order By")
        // -1 leaves no item preselected.
        dialogBuilder.setSingleChoiceItems(items, -1, OrderDialogListener(this))

        activity.alertDialog1 = dialogBuilder.create()
        activity.alertDialog1?.show()
	}
}
