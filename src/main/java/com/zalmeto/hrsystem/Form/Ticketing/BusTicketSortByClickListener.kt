/*
 * Shows a single-choice dialog of sort columns on click, and SortByChoiceListener writes the
 * picked column into the etSortBy field of dialogView.
 */
package com.zalmeto.hrsystem.Form.Ticketing

import android.view.View

import androidx.appcompat.app.AlertDialog

class BusTicketSortByClickListener : View.OnClickListener {

    val activity: TicketingBusTicketDataActivity
    val dialogView: View

    constructor(activity: TicketingBusTicketDataActivity, dialogView: View) {
        this.activity = activity
        this.dialogView = dialogView
    }

    override fun onClick(view: View) {
        val items = arrayOf<CharSequence>("Document Number", "Document Date")

        val alertBuild = AlertDialog.Builder(activity)
        alertBuild.setTitle("Select Sort By Column")
        // Passing -1 preselects no item, so nothing is written until one is tapped.
        alertBuild.setSingleChoiceItems(
            items,
            -1,
            SortByChoiceListener(this)
        )

        // Overwrites any dialog already held in alertDialog1, and the choice listener later
        // dismisses it.
        activity.alertDialog1 = alertBuild.create()
        activity.alertDialog1?.show()
    }
}
