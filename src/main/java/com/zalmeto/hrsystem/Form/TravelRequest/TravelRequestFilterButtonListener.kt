/*
 * Opens a status picker on click; TravelRequestStatusChoiceListener writes the chosen status back
 * into dialogView and closes the picker through activity.alertDialog1.
 */
package com.zalmeto.hrsystem.Form.TravelRequest

import android.view.View
import androidx.appcompat.app.AlertDialog

class TravelRequestFilterButtonListener(val activity: TravelRequestDataActivity, val dialogView: View): View.OnClickListener {
    override fun onClick(view: View) {
        val list = arrayOf("All Status", "Requested", "Approved", "Rejected")

        val builder = AlertDialog.Builder(activity)
        builder.setTitle("Select Status")
        // Passing -1 means no item starts checked.
        builder.setSingleChoiceItems(list, -1, TravelRequestStatusChoiceListener(this))
        activity.alertDialog1 = builder.create()
        activity.alertDialog1?.show()
    }
}
