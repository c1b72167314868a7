/*
 * Opens ApprovalTravelRequestDetailActivity for the tapped approval row. It first saves a fromMode
 * marker and the row's APV_STATUS in the sessionFromModeTravelRequest preferences. It then copies
 * the row item's fields into the intent, each under a key equal to its getter's name, and starts
 * the activity from adapter.context.
 */
package com.zalmeto.hrsystem.Form.Approval.TravelRequest

import android.content.Context
import android.content.Intent
import android.view.View

class DetailOpenClickListener(private val adapter: ApprovalTravelRequestActivity.RVAdminAdapterApprovalTravelRequest, private val holder: ApprovalTravelRequestActivity.RVAdminAdapterApprovalTravelRequest.Holder) : View.OnClickListener {

    override fun onClick(view: View?) {
        // Each put uses its own edit and apply, so the two values are separate writes; apply
        // updates the in-memory preferences at once and writes to disk in the background.
        val sharedPreferences = adapter.activity.getSharedPreferences("sessionFromModeTravelRequest", Context.MODE_PRIVATE)
        sharedPreferences.edit().putString("fromMode", "cvListApprovalTravelRequest").apply()
        // The preference named status takes APV_STATUS, not STATUS; the STATUS extra below carries
        // the letter set by StatusRadioListener.
        sharedPreferences.edit().putString("status", adapter.arrayList[holder.adapterPosition].getAPV_STATUS()).apply()

        val intent = Intent(
                adapter.context,
                ApprovalTravelRequestDetailActivity::class.java
        )
        // The same fromMode value is passed both in the preferences above and as an extra.
        intent.putExtra("fromMode", "cvListApprovalTravelRequest")
        // holder.adapterPosition is read again for every extra, so all values come from the row
        // bound at the time of the click.
        intent.putExtra("RN", adapter.arrayList[holder.adapterPosition].getRN())
        intent.putExtra("DOC_TYPE", adapter.arrayList[holder.adapterPosition].getDOC_TYPE())

        intent.putExtra("DOC_DATE", adapter.arrayList[holder.adapterPosition].getDOC_DATE())
        intent.putExtra("DOC_NUM", adapter.arrayList[holder.adapterPosition].getDOC_NUM())
        intent.putExtra("USERID", adapter.arrayList[holder.adapterPosition].getUSERID())
        // STATUS holds R, H or A once a radio button was chosen in the row, and otherwise whatever
        // the item held before.
        intent.putExtra("STATUS", adapter.arrayList[holder.adapterPosition].getSTATUS())
        // STATUS_DESC is the literal string null when DescriptionTextWatcher last saw an empty
        // description.
        intent.putExtra("STATUS_DESC", adapter.arrayList[holder.adapterPosition].getSTATUS_DESC())
        intent.putExtra("CODE", adapter.arrayList[holder.adapterPosition].getCODE())
        intent.putExtra("REQ_TYPE", adapter.arrayList[holder.adapterPosition].getREQ_TYPE())
        intent.putExtra("REQ_DATE", adapter.arrayList[holder.adapterPosition].getREQ_DATE())
        intent.putExtra("EST_TRIP_ADV", adapter.arrayList[holder.adapterPosition].getEST_TRIP_ADV())
        intent.putExtra("EST_TRIP_EXP", adapter.arrayList[holder.adapterPosition].getEST_TRIP_EXP())
        // APV_STATUS repeats the value stored as status in the preferences.
        intent.putExtra("APV_STATUS", adapter.arrayList[holder.adapterPosition].getAPV_STATUS())
        intent.putExtra("MDT_STATUS", adapter.arrayList[holder.adapterPosition].getMDT_STATUS())
        intent.putExtra("GRADE", adapter.arrayList[holder.adapterPosition].getGRADE())
        intent.putExtra("GRADE_NAME", adapter.arrayList[holder.adapterPosition].getGRADE_NAME())
        intent.putExtra("REQ_STATUS", adapter.arrayList[holder.adapterPosition].getREQ_STATUS())
        intent.putExtra("REQ_DESC", adapter.arrayList[holder.adapterPosition].getREQ_DESC())
        intent.putExtra("CMP_COMPANY", adapter.arrayList[holder.adapterPosition].getCMP_COMPANY())
        intent.putExtra("PIB_CMP_COMPANY", adapter.arrayList[holder.adapterPosition].getPIB_CMP_COMPANY())
        intent.putExtra("EMPLOYEE_ID", adapter.arrayList[holder.adapterPosition].getEMPLOYEE_ID())
        intent.putExtra("EMPLOYEE_NAME", adapter.arrayList[holder.adapterPosition].getEMPLOYEE_NAME())
        intent.putExtra("RSN_RSN_CODE", adapter.arrayList[holder.adapterPosition].getRSN_RSN_CODE())
        intent.putExtra("RSN_RSN_CODE_NAME", adapter.arrayList[holder.adapterPosition].getRSN_RSN_CODE_NAME())
        intent.putExtra("ORU_ORC_ORG_ID", adapter.arrayList[holder.adapterPosition].getORU_ORC_ORG_ID())
        intent.putExtra("ORU_ORC_CMP_COMPANY", adapter.arrayList[holder.adapterPosition].getORU_ORC_CMP_COMPANY())
        intent.putExtra("ORU_UNIT", adapter.arrayList[holder.adapterPosition].getORU_UNIT())
        intent.putExtra("ORU_UNIT_NAME", adapter.arrayList[holder.adapterPosition].getORU_UNIT_NAME())
        intent.putExtra("HCL_HTLCLASS", adapter.arrayList[holder.adapterPosition].getHCL_HTLCLASS())
        intent.putExtra("REQ_LEVEL", adapter.arrayList[holder.adapterPosition].getREQ_LEVEL())
        intent.putExtra("REQ_LEVEL_NAME", adapter.arrayList[holder.adapterPosition].getREQ_LEVEL_NAME())
        intent.putExtra("STATUS_DATE", adapter.arrayList[holder.adapterPosition].getSTATUS_DATE())
        // Each trip advance or estimate has a CUR_ companion key passed alongside it.
        intent.putExtra("TRIP_ADV", adapter.arrayList[holder.adapterPosition].getTRIP_ADV())
        intent.putExtra("CUR_TRIP_ADV", adapter.arrayList[holder.adapterPosition].getCUR_TRIP_ADV())
        intent.putExtra("CUR_EST_TRIP_ADV", adapter.arrayList[holder.adapterPosition].getCUR_EST_TRIP_ADV())
        intent.putExtra("CUR_EST_TRIP_EXP", adapter.arrayList[holder.adapterPosition].getCUR_EST_TRIP_EXP())
        intent.putExtra("LOC_TRIP_ADV", adapter.arrayList[holder.adapterPosition].getLOC_TRIP_ADV())
        intent.putExtra("CUR_LOC_TRIP_ADV", adapter.arrayList[holder.adapterPosition].getCUR_LOC_TRIP_ADV())
        // The creator, modifier, approver and canceller fields follow, each with its date.
        intent.putExtra("CREATE_BY", adapter.arrayList[holder.adapterPosition].getCREATE_BY())
        intent.putExtra("CREATE_DATE", adapter.arrayList[holder.adapterPosition].getCREATE_DATE())
        intent.putExtra("MODIFY_DATE", adapter.arrayList[holder.adapterPosition].getMODIFY_DATE())
        intent.putExtra("MODIFY_BY", adapter.arrayList[holder.adapterPosition].getMODIFY_BY())
        intent.putExtra("APR_DATE", adapter.arrayList[holder.adapterPosition].getAPR_DATE())
        intent.putExtra("APR_BY", adapter.arrayList[holder.adapterPosition].getAPR_BY())
        intent.putExtra("AREA", adapter.arrayList[holder.adapterPosition].getAREA())
        intent.putExtra("SUB_AREA", adapter.arrayList[holder.adapterPosition].getSUB_AREA())
        intent.putExtra("SUB_AREA_NAME", adapter.arrayList[holder.adapterPosition].getSUB_AREA_NAME())
        intent.putExtra("CANCEL", adapter.arrayList[holder.adapterPosition].getCANCEL())
        intent.putExtra("CANCEL_DATE", adapter.arrayList[holder.adapterPosition].getCANCEL_DATE())
        intent.putExtra("CANCEL_BY", adapter.arrayList[holder.adapterPosition].getCANCEL_BY())
        intent.putExtra("HOMEBASE", adapter.arrayList[holder.adapterPosition].getHOMEBASE())
        intent.putExtra("LOKER", adapter.arrayList[holder.adapterPosition].getLOKER())
        intent.putExtra("USER_SUB_AREA", adapter.arrayList[holder.adapterPosition].getUSER_SUB_AREA())
        intent.putExtra("USER_SUB_AREA_NAME", adapter.arrayList[holder.adapterPosition].getUSER_SUB_AREA_NAME())
        // TRAVEL_DATE is the last extra; a new field on the item needs its own putExtra here to
        // reach the detail screen.
        intent.putExtra("TRAVEL_DATE", adapter.arrayList[holder.adapterPosition].getTRAVEL_DATE())

        // adapter.context need not be an Activity, and starting an activity from a non-Activity
        // context requires FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        adapter.context.startActivity(intent)
    }

}
