/*
 * Click handler for the unattendance detail: it opens LINK_ICS from the JSON with ACTION_VIEW
 * through the owner's activity.
 */
package com.zalmeto.hrsystem.Form.Notification

import android.content.Intent
import android.net.Uri
import android.view.View

import org.json.JSONObject

internal class UnattendanceCalendarLinkListener(private val owner: LoadDetailNotificationListener, private val data: JSONObject): View.OnClickListener {
    override fun onClick(view: View?) {
        // An absent or null LINK_ICS returns before any intent is built.
        var link = if(data.isNull("LINK_ICS")) return else data.getString("LINK_ICS").toString()
        val openLinkIntent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
        owner.activity.startActivity(openLinkIntent)
    }
}
