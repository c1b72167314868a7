/*
 * Queued by OvertimeConfirmListener in cvListOvertimePlanningData mode once validation passes; it
 * posts updateOvertimePlanning to the UI thread.
 */
package com.zalmeto.hrsystem.Form.OvertimePlanning

import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

class OvertimeUpdateTask(private val listener: OvertimeConfirmListener) : (AnkoAsyncContext<OvertimePlanningManageActivity>) -> Unit
{
    override fun invoke(p1: AnkoAsyncContext<OvertimePlanningManageActivity>)
    {
        p1.uiThread {
            listener.activity.updateOvertimePlanning()
        }
    }
}
