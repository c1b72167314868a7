/*
 * Shows a single-choice dialog for sort direction when clicked, keeping it in the activity's
 * alertDialog1 for OrderChoiceListener to dismiss.
 */
package com.zalmeto.hrsystem.Form.UnattendancePlanning

import android.view.View

import androidx.appcompat.app.AlertDialog

class OrderClickListener(activity: UnattendancePlanningDataActivity, dialogView: View) :
    View.OnClickListener {
    val activity: UnattendancePlanningDataActivity = activity
    val dialogView: View = dialogView

    override fun onClick(view: View?) {
        val order: Array<CharSequence> = arrayOf("ASC", "DESC")
        val orderBuilder: AlertDialog.Builder = AlertDialog.Builder(this.activity)
        orderBuilder.setTitle("Select Order By")
        // Rows ASC then DESC get indexes 0 and 1, which OrderChoiceListener maps back to the same
        // text; -1 means no row starts checked.
        orderBuilder.setSingleChoiceItems(order, -1, OrderChoiceListener(this))
        this.activity.alertDialog1 = orderBuilder.create()
        this.activity.alertDialog1?.show()
    }
}
