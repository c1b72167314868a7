/*
 * Stores a row checkbox's state as the text "true" or "false" in tr_select of the adapter item at
 * the position captured when the listener was built.
 */
package com.zalmeto.hrsystem.Form.Ticketing

import android.widget.CompoundButton

internal class TicketReqCheckedChangeListener(
    private val adapter: TicketingPlaneTicketDetailActivity.RVAdminAdapterTicketReqR,
    private val position: Int
    ) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        adapter.arrayList2[position].tr_select = isChecked.toString()
    }
}
