/*
 * Opens BenefitTransactionManageActivity for one tapped row of the benefit transaction list. It
 * copies each of that row's fields from adapter.arrayList into intent extras keyed by column name,
 * and adds fromMode as a marker of where the launch came from.
 */
package com.zalmeto.hrsystem.Form.BenefitTransaction

import android.content.Intent
import android.view.View

import com.zalmeto.hrsystem.Model.BenefitTransaction

/**
 * position is fixed when the listener is built, so it must still point at the same row in
 * adapter.arrayList when the click happens.
 */
class BenefitTransactionItemClickListener(private val adapter: BenefitTransactionDataActivity.RVAdminAdapterBenefitTransaction, private val position: Int) : View.OnClickListener
{
    override fun onClick(v: View)
    {
        val i = Intent(adapter.context, BenefitTransactionManageActivity::class.java)
        i.putExtra("fromMode", "cvListBenefitTransactionData")
        i.putExtra("RN", adapter.arrayList[position].RN)
        i.putExtra("DOC_NUM", adapter.arrayList[position].DOC_NUM)
        i.putExtra("DOC_DATE", adapter.arrayList[position].DOC_DATE)
        i.putExtra("APR", adapter.arrayList[position].APR)
        i.putExtra("APR_DATE", adapter.arrayList[position].APR_DATE)
        i.putExtra("APR_BY", adapter.arrayList[position].APR_BY)
        i.putExtra("EMPLOYEE_ID", adapter.arrayList[position].EMPLOYEE_ID)
        i.putExtra("EMPLOYEE_NAME", adapter.arrayList[position].EMPLOYEE_NAME)
        i.putExtra("PIB_CMP_COMPANY", adapter.arrayList[position].PIB_CMP_COMPANY)
        i.putExtra("CREATE_BY", adapter.arrayList[position].CREATE_BY)
        i.putExtra("CREATE_DATE", adapter.arrayList[position].CREATE_DATE)
        i.putExtra("MODIFY_BY", adapter.arrayList[position].MODIFY_BY)
        i.putExtra("MODIFY_DATE", adapter.arrayList[position].MODIFY_DATE)
        i.putExtra("ITEM_DETAIL", adapter.arrayList[position].ITEM_DETAIL)
        i.putExtra("TOTAL_CLAIM", adapter.arrayList[position].TOTAL_CLAIM)
        // Without this flag, startActivity throws if adapter.context is not an Activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        adapter.context.startActivity(i)
    }
}
