/*
 * Opens an ASC/DESC single-choice dialog on click, and OrderByChoiceListener reads activity and
 * dialogView back from this object.
 */
package com.zalmeto.hrsystem.Form.Ticketing

import android.view.View

import androidx.appcompat.app.AlertDialog

/**
 * This mirrors BusTicketSortByClickListener but writes into etOrder, and shares the activity's alertDialog1
 * slot.
 */
class OrderByClickListener : View.OnClickListener {

    val activity: TicketingBusTicketDataActivity
    val dialogView: View

    constructor(activity: TicketingBusTicketDataActivity, dialogView: View) {
        this.activity = activity
        this.dialogView = dialogView
    }

    override fun onClick(view: View) {
        val items = arrayOf<CharSequence>("ASC", "DESC")

        val alertBuild = AlertDialog.Builder(activity)
        alertBuild.setTitle("Select Order By")
        // Passing -1 preselects no item, so etOrder keeps its text until a choice is tapped.
        alertBuild.setSingleChoiceItems(
            items,
            -1,
            OrderByChoiceListener(this)
        )

        // Replaces whatever dialog the shared slot holds, and the choice listener dismisses the
        // one stored there when it fires.
        activity.alertDialog1 = alertBuild.create()
        activity.alertDialog1?.show()
    }
}
