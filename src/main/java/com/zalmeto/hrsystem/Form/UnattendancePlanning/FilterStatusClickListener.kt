/*
 * Opens a single-choice dialog of status labels when clicked and stores it in the activity's
 * alertDialog1, so FilterStatusChoiceListener can close it after a pick.
 */
package com.zalmeto.hrsystem.Form.UnattendancePlanning

import android.view.View

import androidx.appcompat.app.AlertDialog

class FilterStatusClickListener(activity: UnattendancePlanningDataActivity, dialogView: View) :
    View.OnClickListener {

    val activity: UnattendancePlanningDataActivity = activity
    val dialogView: View = dialogView

    override fun onClick(view: View?) {
        val status: Array<CharSequence> = arrayOf("All Status", "Requested", "Approved", "Rejected")
        val filterStatusBuilder: AlertDialog.Builder = AlertDialog.Builder(this.activity)
        filterStatusBuilder.setTitle("Select Status")
        // -1 leaves no row pre-checked; the order of these labels must match the indexes handled
        // in FilterStatusChoiceListener.
        filterStatusBuilder.setSingleChoiceItems(status, -1, FilterStatusChoiceListener(this))
        this.activity.alertDialog1 = filterStatusBuilder.create()
        this.activity.alertDialog1?.show()
    }
}
