/*
 * Started by OtDateSetListener's background call, it switches straight back to the UI thread to
 * load work time for the date.
 */
package com.zalmeto.hrsystem.Form.OvertimePlanning

import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

class OtDateSetTask(private val listener: OtDateSetListener, private val date: String) : (AnkoAsyncContext<OtDateSetListener>) -> Unit
{
    override fun invoke(p1: AnkoAsyncContext<OtDateSetListener>) {
        p1.uiThread {
            listener.activity.getWorkTime(date)
        }
    }
}
