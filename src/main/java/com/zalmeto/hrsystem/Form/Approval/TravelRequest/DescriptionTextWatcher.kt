/*
 * Copies the edited description of one approval row into that row's item in adapter.arrayList,
 * writing on the background thread of Anko's doAsync.
 */
package com.zalmeto.hrsystem.Form.Approval.TravelRequest

import android.text.Editable
import android.text.TextWatcher

import org.jetbrains.anko.doAsync

class DescriptionTextWatcher(private val adapter: ApprovalTravelRequestActivity.RVAdminAdapterApprovalTravelRequest, private val holder: ApprovalTravelRequestActivity.RVAdminAdapterApprovalTravelRequest.Holder) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable) {
        val position = holder.adapterPosition
        // adapterPosition is negative when the holder is not bound to a row, so the edit is
        // dropped.
        if (position < 0) return
        val text = s.toString()
        // Empty text is stored as the string null.
        if (text == "") {
            doAsync {
                adapter.arrayList[position].setSTATUS_DESC("null")
            }
        } else {
            doAsync {
                adapter.arrayList[position].setSTATUS_DESC(text)
            }
        }
    }

}
