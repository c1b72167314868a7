/*
 * Opens TravelRequestManageActivity for the tapped list row. On click it reads the TravelRequest
 * at the stored position from the adapter's arrayList. It then records in a private
 * shared-preferences file that the screen was entered from the list, together with that row's
 * APV_STATUS. Finally it copies every field of the row into intent extras keyed by the field
 * names. The preferences and the intent both carry the fromMode value cvListTravelRequestData.
 */
package com.zalmeto.hrsystem.Form.TravelRequest

import android.content.Context
import android.content.Intent
import android.view.View
import com.zalmeto.hrsystem.Model.TravelRequest

/**
 * The position is fixed when the listener is built, so it must still be a valid index into
 * adapter.arrayList at click time, or the lookup throws.
 */
class TravelRequestItemClickListener(val adapter: TravelRequestDataActivity.RVAdminAdapterTravelRequest, val position: Int): View.OnClickListener  {
    override fun onClick(view: View) {
        // The preferences file is private to the app and found by name, so any component opening
        // the same name sees these values.
        val sp = adapter.context.getSharedPreferences("sessionFromModeTravelRequest", Context.MODE_PRIVATE)
        // Each edit() opens its own editor and apply() writes asynchronously, so fromMode and
        // status are stored as two separate writes; status holds APV_STATUS, the same value sent
        // below as the APV_STATUS extra.
        sp.edit().putString("fromMode", "cvListTravelRequestData").apply()
        sp.edit().putString("status", adapter.arrayList[position].APV_STATUS).apply()

        val intent = Intent(adapter.context, TravelRequestManageActivity::class.java)
        // Extra keys repeat the TravelRequest property names exactly, so the receiving screen must
        // read the same strings; a key it asks for that was never put comes back as null or a
        // default.
        intent.putExtra("fromMode","cvListTravelRequestData")
        intent.putExtra("RN", adapter.arrayList[position].RN)
        intent.putExtra("CODE", adapter.arrayList[position].CODE)
        intent.putExtra("REQ_TYPE", adapter.arrayList[position].REQ_TYPE)
        intent.putExtra("REQ_DATE", adapter.arrayList[position].REQ_DATE)
        intent.putExtra("EST_TRIP_ADV", adapter.arrayList[position].EST_TRIP_ADV)
        intent.putExtra("EST_TRIP_EXP", adapter.arrayList[position].EST_TRIP_EXP)
        intent.putExtra("APV_STATUS", adapter.arrayList[position].APV_STATUS)
        intent.putExtra("MDT_STATUS", adapter.arrayList[position].MDT_STATUS)
        intent.putExtra("GRADE", adapter.arrayList[position].GRADE)
        intent.putExtra("GRADE_NAME", adapter.arrayList[position].GRADE_NAME)
        intent.putExtra("REQ_STATUS", adapter.arrayList[position].REQ_STATUS)
        intent.putExtra("REQ_DESC", adapter.arrayList[position].REQ_DESC)
        intent.putExtra("CMP_COMPANY", adapter.arrayList[position].CMP_COMPANY)
        intent.putExtra("PIB_CMP_COMPANY", adapter.arrayList[position].PIB_CMP_COMPANY)
        intent.putExtra("EMPLOYEE_ID", adapter.arrayList[position].EMPLOYEE_ID)
        intent.putExtra("EMPLOYEE_NAME", adapter.arrayList[position].EMPLOYEE_NAME)
        intent.putExtra("RSN_RSN_CODE", adapter.arrayList[position].RSN_RSN_CODE)
        intent.putExtra("RSN_RSN_CODE_NAME", adapter.arrayList[position].RSN_RSN_CODE_NAME)
        intent.putExtra("ORU_ORC_ORG_ID", adapter.arrayList[position].ORU_ORC_ORG_ID)
        intent.putExtra("ORU_ORC_CMP_COMPANY", adapter.arrayList[position].ORU_ORC_CMP_COMPANY)
        intent.putExtra("ORU_UNIT", adapter.arrayList[position].ORU_UNIT)
        intent.putExtra("ORU_UNIT_NAME", adapter.arrayList[position].ORU_UNIT_NAME)
        intent.putExtra("HCL_HTLCLASS", adapter.arrayList[position].HCL_HTLCLASS)
        intent.putExtra("REQ_LEVEL", adapter.arrayList[position].REQ_LEVEL)
        intent.putExtra("REQ_LEVEL_NAME", adapter.arrayList[position].REQ_LEVEL_NAME)
        intent.putExtra("STATUS_DATE", adapter.arrayList[position].STATUS_DATE)
        intent.putExtra("TRIP_ADV", adapter.arrayList[position].TRIP_ADV)
        intent.putExtra("CUR_TRIP_ADV", adapter.arrayList[position].CUR_TRIP_ADV)
        intent.putExtra("CUR_EST_TRIP_ADV", adapter.arrayList[position].CUR_EST_TRIP_ADV)
        intent.putExtra("CUR_EST_TRIP_EXP", adapter.arrayList[position].CUR_EST_TRIP_EXP)
        intent.putExtra("LOC_TRIP_ADV", adapter.arrayList[position].LOC_TRIP_ADV)
        intent.putExtra("CUR_LOC_TRIP_ADV", adapter.arrayList[position].CUR_LOC_TRIP_ADV)
        intent.putExtra("CREATE_BY", adapter.arrayList[position].CREATE_BY)
        intent.putExtra("CREATE_DATE", adapter.arrayList[position].CREATE_DATE)
        intent.putExtra("MODIFY_DATE", adapter.arrayList[position].MODIFY_DATE)
        intent.putExtra("MODIFY_BY", adapter.arrayList[position].MODIFY_BY)
        intent.putExtra("APR_DATE", adapter.arrayList[position].APR_DATE)
        intent.putExtra("APR_BY", adapter.arrayList[position].APR_BY)
        intent.putExtra("AREA", adapter.arrayList[position].AREA)
        intent.putExtra("SUB_AREA", adapter.arrayList[position].SUB_AREA)
        intent.putExtra("SUB_AREA_NAME", adapter.arrayList[position].SUB_AREA_NAME)
        intent.putExtra("CANCEL", adapter.arrayList[position].CANCEL)
        intent.putExtra("CANCEL_DATE", adapter.arrayList[position].CANCEL_DATE)
        intent.putExtra("CANCEL_BY", adapter.arrayList[position].CANCEL_BY)
        intent.putExtra("HOMEBASE", adapter.arrayList[position].HOMEBASE)
        intent.putExtra("LOKER", adapter.arrayList[position].LOKER)
        intent.putExtra("USER_SUB_AREA", adapter.arrayList[position].USER_SUB_AREA)
        intent.putExtra("USER_SUB_AREA_NAME", adapter.arrayList[position].USER_SUB_AREA_NAME)
        intent.putExtra("TRAVEL_DATE", adapter.arrayList[position].TRAVEL_DATE)
        // The adapter's context need not be an Activity, and starting an activity from a
        // non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        adapter.context.startActivity(intent)
    }
}
