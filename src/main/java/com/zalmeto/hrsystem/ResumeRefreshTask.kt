/*
 * Anko doAsync task body that switches back to the UI thread and reloads the leave stock data,
 * tagged "onResume".
 */
package com.zalmeto.hrsystem

import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

class ResumeRefreshTask(private val activity: MainActivity) : (AnkoAsyncContext<MainActivity>) -> Unit {
    override fun invoke(context: AnkoAsyncContext<MainActivity>) {
        context.uiThread {
            activity.getLeaveStockPlanning("onResume")
        }
    }
}
