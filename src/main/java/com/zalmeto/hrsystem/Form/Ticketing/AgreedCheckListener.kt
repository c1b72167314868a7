package com.zalmeto.hrsystem.Form.Ticketing

import android.widget.CompoundButton

import com.zalmeto.hrsystem.Model.TravelRequestAccomodation

/**
 * Stores the checkbox state as the text "true" or "false" on the row at the captured position.
 */
internal class AgreedCheckListener(private val adapter: TicketingAccomodationTicketDetailActivity.RVAdminAdapter, private val position: Int) :
    CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        (adapter.arrayList[position] as TravelRequestAccomodation).Agreed = isChecked.toString()
    }
}
