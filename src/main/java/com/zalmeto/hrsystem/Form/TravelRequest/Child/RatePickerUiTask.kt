/*
 * Task to be run by Anko's doAsync. When invoked, it posts the activity's totalAmountVsRate call
 * to the UI thread through the async context's uiThread.
 */
package com.zalmeto.hrsystem.Form.TravelRequest.Child

import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

class RatePickerUiTask(private val activity: TravelRequestExpenseAddActivity): (AnkoAsyncContext<TravelRequestExpenseAddActivity>) -> Unit{
    override fun invoke(p1: AnkoAsyncContext<TravelRequestExpenseAddActivity>) {
        p1.uiThread {
            activity.totalAmountVsRate()
        }
    }
}
