/*
 * Opens an ascending/descending picker; TravelRequestOrderChoiceListener writes the pick into
 * dialogView's order field. The dialog is stored in activity.alertDialog1 so that listener can
 * close it.
 */
package com.zalmeto.hrsystem.Form.TravelRequest

import android.view.View
import androidx.appcompat.app.AlertDialog

class TravelRequestOrderButtonListener(val activity: TravelRequestDataActivity, val dialogView: View): View.OnClickListener {
    override fun onClick(view: View) {
        val list = arrayOf("ASC", "DESC")

        val builder = AlertDialog.Builder(activity)
        builder.setTitle("Select Order By")
        builder.setSingleChoiceItems(list, -1, TravelRequestOrderChoiceListener(this))
        activity.alertDialog1 = builder.create()
        activity.alertDialog1?.show()
    }
}
