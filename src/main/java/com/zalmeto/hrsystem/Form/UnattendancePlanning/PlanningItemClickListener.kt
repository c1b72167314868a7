/*
 * Opens UnattendancePlanningManageActivity for one row of the adapter's list when that row is
 * clicked, copying the row's UnattendancePlanning fields into the launching Intent as string-keyed
 * extras. The adapter supplies both the context used to start the activity and the arrayList the
 * record is read from, while the position fixed at construction chooses which record is sent.
 */
package com.zalmeto.hrsystem.Form.UnattendancePlanning

import android.content.Intent
import android.view.View

import com.zalmeto.hrsystem.Model.UnattendancePlanning

class PlanningItemClickListener(adapter: UnattendancePlanningDataActivity.RVAdminAdapterUnattendancePlanning,position: Int) :
    View.OnClickListener {

    private val adapter: UnattendancePlanningDataActivity.RVAdminAdapterUnattendancePlanning = adapter
    /**
     * Index into adapter.arrayList captured when the listener is made; it is not recomputed at
     * click time, so a listener built with position 3 always reads arrayList[3] as the list stands
     * when the click happens.
     */
    private val position: Int = position

    override fun onClick(view: View?) {
        val intent = Intent(this.adapter.context, UnattendancePlanningManageActivity::class.java)
        // Marks the launch with a fixed source label sent next to the record fields.
        intent.putExtra("fromMode", "cvListUnattendancePlanningData")
        // Each extra key repeats the record's property name, so a field is found under its own
        // name, for example the REASON value under the key "REASON".
        intent.putExtra("RN", this.adapter.arrayList[position].RN)
        intent.putExtra("PIB_CMP_COMPANY", this.adapter.arrayList[position].PIB_CMP_COMPANY)
        intent.putExtra("PIB_EMP", this.adapter.arrayList[position].PIB_EMP)
        intent.putExtra("PIB_EMP_NAME", this.adapter.arrayList[position].PIB_EMP_NAME)
        intent.putExtra("UNATTEND_TYPE", this.adapter.arrayList[position].UNATTEND_TYPE)
        intent.putExtra("UNATTEND_NAME", this.adapter.arrayList[position].UNATTEND_NAME)
        intent.putExtra("UNATTEND_DATE", this.adapter.arrayList[position].UNATTEND_DATE)
        intent.putExtra("TIME_START", this.adapter.arrayList[position].TIME_START)
        intent.putExtra("TIME_END", this.adapter.arrayList[position].TIME_END)
        intent.putExtra("DOC_NUM", this.adapter.arrayList[position].DOC_NUM)
        intent.putExtra("REASON", this.adapter.arrayList[position].REASON)
        intent.putExtra("APPROVE", this.adapter.arrayList[position].APPROVE)
        intent.putExtra("APPROVE_BY", this.adapter.arrayList[position].APPROVE_BY)
        intent.putExtra("APPROVE_DATE", this.adapter.arrayList[position].APPROVE_DATE)
        intent.putExtra("APPROVE_DESC", this.adapter.arrayList[position].APPROVE_DESC)
        intent.putExtra("LFAPP", this.adapter.arrayList[position].LFAPP)
        intent.putExtra("LFAPP_BY", this.adapter.arrayList[position].LFAPP_BY)
        intent.putExtra("LFAPP_DATE", this.adapter.arrayList[position].LFAPP_DATE)
        intent.putExtra("INSTANCE", this.adapter.arrayList[position].INSTANCE)
        intent.putExtra("CANCEL", this.adapter.arrayList[position].CANCEL)
        intent.putExtra("CANCEL_DATE", this.adapter.arrayList[position].CANCEL_DATE)
        intent.putExtra("CREATE_BY", this.adapter.arrayList[position].CREATE_BY)
        intent.putExtra("CREATE_DATE", this.adapter.arrayList[position].CREATE_DATE)
        intent.putExtra("MODIFY_BY", this.adapter.arrayList[position].MODIFY_BY)
        intent.putExtra("MODIFY_DATE", this.adapter.arrayList[position].MODIFY_DATE)
        intent.putExtra("FULL_DAY", this.adapter.arrayList[position].FULL_DAY)
        intent.putExtra("DTP_DOC_TYPE", this.adapter.arrayList[position].DTP_DOC_TYPE)
        intent.putExtra("DOC_DATE", this.adapter.arrayList[position].DOC_DATE)
        intent.putExtra("DOC_REF", this.adapter.arrayList[position].DOC_REF)
        intent.putExtra("CANCEL_BY", this.adapter.arrayList[position].CANCEL_BY)
        intent.putExtra("TIME_ENDP", this.adapter.arrayList[position].TIME_ENDP)
        intent.putExtra("CANCEL_DOC_NO", this.adapter.arrayList[position].CANCEL_DOC_NO)
        intent.putExtra("CANCEL_CREATE_BY", this.adapter.arrayList[position].CANCEL_CREATE_BY)
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK; the flag lets the launch work whatever kind of context the
        // adapter holds.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        this.adapter.context.startActivity(intent)
    }
}
