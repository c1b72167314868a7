/*
 * Opens a picker of sortable columns; TravelRequestSortByChoiceListener copies the chosen label
 * into dialogView's sort-by field and closes the picker via activity.alertDialog1, where this
 * dialog is stored.
 */
package com.zalmeto.hrsystem.Form.TravelRequest

import android.view.View
import androidx.appcompat.app.AlertDialog

class TravelRequestSortButtonListener(val activity: TravelRequestDataActivity, val dialogView: View): View.OnClickListener {
    override fun onClick(view: View) {
        val list = arrayOf("Document Number", "Document Date", "Status")

        val builder = AlertDialog.Builder(activity)
        builder.setTitle("Select Sort By Column")
        builder.setSingleChoiceItems(list, -1, TravelRequestSortByChoiceListener(this))
        activity.alertDialog1 = builder.create()
        activity.alertDialog1?.show()
    }
}
