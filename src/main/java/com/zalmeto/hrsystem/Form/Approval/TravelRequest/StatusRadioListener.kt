/*
 * Records the decision chosen in a row's radio group as a one-letter STATUS on that row's item.
 */
package com.zalmeto.hrsystem.Form.Approval.TravelRequest

import android.widget.RadioButton
import android.widget.RadioGroup

class StatusRadioListener(private val adapter: ApprovalTravelRequestActivity.RVAdminAdapterApprovalTravelRequest, private val holder: ApprovalTravelRequestActivity.RVAdminAdapterApprovalTravelRequest.Holder) : RadioGroup.OnCheckedChangeListener {

    override fun onCheckedChanged(
            group: RadioGroup,
            checkedId: Int
    ) {

        // The button is looked up by checkedId in the whole activity layout, not in group.
        val rb: RadioButton = adapter.activity.findViewById(checkedId)
        val selectedtext: String = rb.text.toString()
        // Labels other than these three leave STATUS unchanged; for example, Hold gives H.
        when (selectedtext) {
            "Rejected" -> {
                adapter.arrayList[holder.adapterPosition].setSTATUS("R")
            }
            "Hold" -> {
                adapter.arrayList[holder.adapterPosition].setSTATUS("H")
            }
            "Approved" -> {
                adapter.arrayList[holder.adapterPosition].setSTATUS("A")
            }
        }
    }
}
