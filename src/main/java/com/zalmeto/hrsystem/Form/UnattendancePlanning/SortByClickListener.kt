/*
 * Builds and shows a single-choice dialog of sortable columns when clicked, storing it in the
 * activity's alertDialog1 so SortByChoiceListener can dismiss it once a column is picked.
 */
package com.zalmeto.hrsystem.Form.UnattendancePlanning

import android.view.View

import androidx.appcompat.app.AlertDialog

class SortByClickListener(activity: UnattendancePlanningDataActivity, dialogView: View) :
    View.OnClickListener {
    val activity: UnattendancePlanningDataActivity = activity
    val dialogView: View = dialogView

    override fun onClick(view: View?) {
        val sortBy: Array<CharSequence> = arrayOf("Document Number", "Instance", "Status")
        val sortByBuilder: AlertDialog.Builder = AlertDialog.Builder(this.activity)
        sortByBuilder.setTitle("Select Sort By Column")
        // With -1 no column starts checked when the dialog opens.
        sortByBuilder.setSingleChoiceItems(sortBy, -1, SortByChoiceListener(this))
        this.activity.alertDialog1 = sortByBuilder.create()
        this.activity.alertDialog1?.show()
    }
}
