/*
 * Stores a checkbox's state as the text "true" or "false" on the adapter list item at a fixed
 * position.
 */
package com.zalmeto.hrsystem.Form.Ticketing

import android.widget.CompoundButton

class AdminAdapterCheckedChangeListener(private val adapter : TicketingBusTicketDetailActivity.RVAdminAdapter, private val position : Int)
    : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        adapter.arrayList[position].agreed = isChecked.toString()
    }
}
