/*
 * Keeps a row's approval choice in the adapter's list. setSTATUS maps the checked button's label
 * as Rejected to R, Hold to H and Approved to A; any other label leaves the status unchanged.
 */
package com.zalmeto.hrsystem.Form.Approval.All

import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup

class BenefitTransactionCheckedChangeListener(private val adapter : ApprovalAllDocumentActivity.RVAdminAdapterApprovalBenefitTransaction, private val holder: ApprovalAllDocumentActivity.RVAdminAdapterApprovalBenefitTransaction.Holder) : RadioGroup.OnCheckedChangeListener{
    override fun onCheckedChanged(rg: RadioGroup, id: Int) {
        // The button is looked up through the activity, not through the group rg.
        val radioButton: RadioButton = adapter.activity.findViewById<View>(id) as RadioButton
        when (radioButton.text.toString()) {
            "Rejected" -> adapter.arrayList[holder.adapterPosition]!!.setSTATUS("R")
            "Hold" -> adapter.arrayList[holder.adapterPosition]!!.setSTATUS("H")
            "Approved" -> adapter.arrayList[holder.adapterPosition]!!.setSTATUS("A")
        }
    }
}
