/*
 * Copies a row's remark text into its list entry through setSTATUS_DESC as the user types.
 */
package com.zalmeto.hrsystem.Form.Approval.All

import android.text.Editable
import android.text.TextWatcher
import org.jetbrains.anko.doAsync

class BenefitTransactionTextWatcher(private val adapter : ApprovalAllDocumentActivity.RVAdminAdapterApprovalBenefitTransaction, private val holder: ApprovalAllDocumentActivity.RVAdminAdapterApprovalBenefitTransaction.Holder) : TextWatcher {
    /**
     * Writes run on the calling thread and read adapterPosition when the text changed.
     */
    override fun afterTextChanged(s: Editable) {
        val pos = holder.adapterPosition
        // A negative position means the holder is not bound to a list row, so nothing is written.
        if (pos < 0) return
        // Empty text is stored as the four-letter string null, not as a null reference.
        if (s.toString() == "") {
            adapter.arrayList[pos]!!.setSTATUS_DESC("null")
        } else {
            adapter.arrayList[pos]!!.setSTATUS_DESC(s.toString())
        }
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
    }
}
