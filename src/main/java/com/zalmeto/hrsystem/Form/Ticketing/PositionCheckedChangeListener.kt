/*
 * Stores a checkbox's checked state, as the string "true" or "false", in the agreed field of the
 * adapter item at a fixed position.
 */
package com.zalmeto.hrsystem.Form.Ticketing

import android.widget.CompoundButton

class PositionCheckedChangeListener(private val adapter: TicketingTrainTicketDetailActivity.RVAdminAdapter,
                                    private val position: Int) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        adapter.arrayList[position].agreed = isChecked.toString()
    }
}
