/*
 * Opens OvertimePlanningManageActivity for one row of the overtime planning list. Each listener is
 * bound to a fixed position in the adapter's arrayList. On click it copies that record's fields
 * into intent extras keyed by the field names, adds a fromMode marker, and starts the activity
 * from the adapter's context.
 */
package com.zalmeto.hrsystem.Form.OvertimePlanning

import android.content.Intent
import android.view.View

internal class OvertimePlanningItemClickListener(
    private val adapter: OvertimePlanningDataActivity.RVAdminAdapterOvertimePlanning,
    private val position: Int
) : View.OnClickListener {
    override fun onClick(view: View?) {
        val intent = Intent(adapter.context, OvertimePlanningManageActivity::class.java)
        // fromMode carries a fixed marker naming where the launch came from, alongside the record
        // fields below.
        intent.putExtra("fromMode", "cvListOvertimePlanningData")
        // Each extra key repeats the field name, so whatever reads the intent must use these same
        // strings. The record is read from arrayList at click time, so the list must still hold an
        // item at this position.
        intent.putExtra("RN", adapter.arrayList[position].RN)
        intent.putExtra("DOC_NUM", adapter.arrayList[position].DOC_NUM)
        intent.putExtra("DOC_DATE", adapter.arrayList[position].DOC_DATE)
        intent.putExtra("EMPLOYEE_ID", adapter.arrayList[position].EMPLOYEE_ID)
        intent.putExtra("EMPLOYEE_NAME", adapter.arrayList[position].EMPLOYEE_NAME)
        intent.putExtra("CMP_COMPANY", adapter.arrayList[position].CMP_COMPANY)
        intent.putExtra("UNIT", adapter.arrayList[position].UNIT)
        intent.putExtra("UNIT_NAME", adapter.arrayList[position].UNIT_NAME)
        intent.putExtra("ORG_ID", adapter.arrayList[position].ORG_ID)
        intent.putExtra("AREA", adapter.arrayList[position].AREA)
        intent.putExtra("SUB_AREA", adapter.arrayList[position].SUB_AREA)
        intent.putExtra("OT_DATE", adapter.arrayList[position].OT_DATE)
        intent.putExtra("TIME_START", adapter.arrayList[position].TIME_START)
        intent.putExtra("TIME_END", adapter.arrayList[position].TIME_END)
        intent.putExtra("HOUR", adapter.arrayList[position].HOUR)
        intent.putExtra("REASON", adapter.arrayList[position].REASON)
        intent.putExtra("FULL_DAY", adapter.arrayList[position].FULL_DAY)
        intent.putExtra("MEAL", adapter.arrayList[position].MEAL)
        intent.putExtra("MEAL_DESCRIPTION", adapter.arrayList[position].MEAL_DESCRIPTION)
        intent.putExtra("TRANSPORT", adapter.arrayList[position].TRANSPORT)
        intent.putExtra("TRANSPORT_DESCRIPTION", adapter.arrayList[position].TRANSPORT_DESCRIPTION)
        intent.putExtra("CREATE_BY", adapter.arrayList[position].CREATE_BY)
        intent.putExtra("CREATE_DATE", adapter.arrayList[position].CREATE_DATE)
        intent.putExtra("APPROVED", adapter.arrayList[position].APPROVED)
        intent.putExtra("APPROVED_BY", adapter.arrayList[position].APPROVED_BY)
        intent.putExtra("APPROVED_DATE", adapter.arrayList[position].APPROVED_DATE)
        intent.putExtra("APPROVED_DESC", adapter.arrayList[position].APPROVED_DESC)
        // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed even when adapter.context is not an
        // Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        adapter.context.startActivity(intent)
    }
}
