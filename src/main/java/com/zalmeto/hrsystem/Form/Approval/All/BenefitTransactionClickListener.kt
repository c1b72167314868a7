/*
 * Opens the detail view for a tapped row of the all-documents approval list, chosen by the row's
 * DOC_TYPE. BEN, OVP, UPL and TRQ start a detail activity with fromMode, fromType All and the
 * row's RN, DOC_NUM, DOC_DATE, DOC_TYPE, EMPLOYEE_ID and EMPLOYEE_NAME as extras. OST and CCP pass
 * the DOC_NUM to the activity's own detail methods, and any other type does nothing. Each access
 * reads the row from adapter.arrayList at the holder's current adapterPosition.
 */
package com.zalmeto.hrsystem.Form.Approval.All

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.view.View
import com.zalmeto.hrsystem.Form.Approval.BenefitTransaction.ApprovalBenefitTransactionDetailActivity
import com.zalmeto.hrsystem.Form.Approval.OvertimePlanning.ApprovalOvertimePlanningDetailActivity
import com.zalmeto.hrsystem.Form.Approval.TravelRequest.ApprovalTravelRequestDetailActivity
import com.zalmeto.hrsystem.Form.Approval.UnattendancePlanning.ApprovalUnattendancePlanningDetailActivity

class BenefitTransactionClickListener(private val adapter : ApprovalAllDocumentActivity.RVAdminAdapterApprovalBenefitTransaction, private val holder: ApprovalAllDocumentActivity.RVAdminAdapterApprovalBenefitTransaction.Holder) : View.OnClickListener {
    override fun onClick(v: View) {
        // toString on a null DOC_TYPE gives the text null, which matches no branch, so the tap is
        // ignored.
        when (adapter.arrayList[holder.adapterPosition]!!.getDOC_TYPE().toString()) {
            "BEN" -> {
                val inten = Intent(adapter.context, ApprovalBenefitTransactionDetailActivity::class.java)
                inten.putExtra("fromMode", "cvListApprovalBenefitTransaction")
                inten.putExtra("fromType", "All")
                // RN is passed as getRN returns it, so the extra's type follows that getter's
                // return type.
                inten.putExtra("RN", adapter.arrayList[holder.adapterPosition]!!.getRN())
                inten.putExtra("DOC_NUM", adapter.arrayList[holder.adapterPosition]!!.getDOC_NUM())
                inten.putExtra("DOC_DATE", adapter.arrayList[holder.adapterPosition]!!.getDOC_DATE())
                inten.putExtra("DOC_TYPE", adapter.arrayList[holder.adapterPosition]!!.getDOC_TYPE())
                inten.putExtra("EMPLOYEE_ID", adapter.arrayList[holder.adapterPosition]!!.getEMPLOYEE_ID())
                inten.putExtra("EMPLOYEE_NAME", adapter.arrayList[holder.adapterPosition]!!.getEMPLOYEE_NAME())
                // The flag lets startActivity run even when adapter.context is not an Activity
                // context, which Android otherwise rejects.
                inten.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                adapter.context.startActivity(inten)
            }
            "OST" -> {
                // OST and CCP start no activity here; detailDocumentOST and detailDocumentCCP
                // receive only the document number as text.
                adapter.activity.detailDocumentOST(adapter.arrayList[holder.adapterPosition]!!.getDOC_NUM().toString())
            }
            "CCP" -> {
                adapter.activity.detailDocumentCCP(adapter.arrayList[holder.adapterPosition]!!.getDOC_NUM().toString())
            }
            "OVP" -> {
                // OVP sends the same extras as BEN, with its own fromMode value and target screen.
                val inten = Intent(adapter.context, ApprovalOvertimePlanningDetailActivity::class.java)
                inten.putExtra("fromMode", "cvListApprovalOvertimePlanning")
                inten.putExtra("fromType", "All")
                inten.putExtra("RN", adapter.arrayList[holder.adapterPosition]!!.getRN())
                inten.putExtra("DOC_NUM", adapter.arrayList[holder.adapterPosition]!!.getDOC_NUM())
                inten.putExtra("DOC_DATE", adapter.arrayList[holder.adapterPosition]!!.getDOC_DATE())
                inten.putExtra("DOC_TYPE", adapter.arrayList[holder.adapterPosition]!!.getDOC_TYPE())
                inten.putExtra("EMPLOYEE_ID", adapter.arrayList[holder.adapterPosition]!!.getEMPLOYEE_ID())
                inten.putExtra("EMPLOYEE_NAME", adapter.arrayList[holder.adapterPosition]!!.getEMPLOYEE_NAME())
                inten.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                adapter.context.startActivity(inten)
            }
            "UPL" -> {
                // This branch sets the same extras as the other launch branches and only changes
                // the target activity.
                val inten = Intent(adapter.context, ApprovalUnattendancePlanningDetailActivity::class.java)
                inten.putExtra("fromMode", "cvListApprovalOvertimePlanning")
                inten.putExtra("fromType", "All")
                inten.putExtra("RN", adapter.arrayList[holder.adapterPosition]!!.getRN())
                inten.putExtra("DOC_NUM", adapter.arrayList[holder.adapterPosition]!!.getDOC_NUM())
                inten.putExtra("DOC_DATE", adapter.arrayList[holder.adapterPosition]!!.getDOC_DATE())
                inten.putExtra("DOC_TYPE", adapter.arrayList[holder.adapterPosition]!!.getDOC_TYPE())
                inten.putExtra("EMPLOYEE_ID", adapter.arrayList[holder.adapterPosition]!!.getEMPLOYEE_ID())
                inten.putExtra("EMPLOYEE_NAME", adapter.arrayList[holder.adapterPosition]!!.getEMPLOYEE_NAME())
                inten.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                adapter.context.startActivity(inten)
            }
            "TRQ" -> {
                // TRQ alone also writes fromMode and the row's status into the
                // sessionFromModeTravelRequest preferences before launching, so these values
                // persist in that store besides the extras.
                val fromModeTravelRequest: SharedPreferences = adapter.activity.getSharedPreferences("sessionFromModeTravelRequest", Context.MODE_PRIVATE)
                fromModeTravelRequest.edit().putString("fromMode", "cvListApprovalTravelRequest").apply()
                // Each put uses its own edit() and apply(), so the two values are two separate
                // asynchronous writes; a null status removes the key.
                fromModeTravelRequest.edit().putString("status", adapter.arrayList[holder.adapterPosition]!!.getSTATUS()).apply()

                // The intent carries the same extras as the other launch branches.
                val inten = Intent(adapter.context, ApprovalTravelRequestDetailActivity::class.java)
                inten.putExtra("fromMode", "cvListApprovalTravelRequest")
                inten.putExtra("fromType", "All")
                inten.putExtra("RN", adapter.arrayList[holder.adapterPosition]!!.getRN())
                inten.putExtra("DOC_NUM", adapter.arrayList[holder.adapterPosition]!!.getDOC_NUM())
                inten.putExtra("DOC_DATE", adapter.arrayList[holder.adapterPosition]!!.getDOC_DATE())
                inten.putExtra("DOC_TYPE", adapter.arrayList[holder.adapterPosition]!!.getDOC_TYPE())
                inten.putExtra("EMPLOYEE_ID", adapter.arrayList[holder.adapterPosition]!!.getEMPLOYEE_ID())
                inten.putExtra("EMPLOYEE_NAME", adapter.arrayList[holder.adapterPosition]!!.getEMPLOYEE_NAME())
                inten.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                adapter.context.startActivity(inten)
            }
        }
    }
}
