/*
 * When a row is clicked, passes that row's File_Name and File_Path, as text, to
 * downloadAccomodationTicket on the detail activity. The row index is fixed when the listener is
 * built.
 */
package com.zalmeto.hrsystem.Form.Ticketing

import android.view.View

internal class DownloadClickListener(
    private val activity: TicketingAccomodationTicketDetailActivity,
    private val adapter: TicketingAccomodationTicketDetailActivity.RVAdminAdapter,
    private val position: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        activity.downloadAccomodationTicket(
            adapter.arrayList[position].File_Name.toString(),
            adapter.arrayList[position].File_Path.toString())
    }
}
