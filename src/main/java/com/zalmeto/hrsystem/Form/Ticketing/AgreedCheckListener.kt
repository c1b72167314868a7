/*
 * Stores a checkbox's state in the Agreed field of the adapter row at the fixed position, as the
 * text "true" or "false".
 */
package com.zalmeto.hrsystem.Form.Ticketing

import android.widget.CompoundButton

internal class AgreedCheckListener(private val adapter: TicketingAccomodationTicketDetailActivity.RVAdminAdapter, private val position: Int) :
    CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        adapter.arrayList[position].Agreed = isChecked.toString()
    }
}
