package com.zalmeto.hrsystem.Form.Notification.Tool

import android.content.Context

// The divider line drawn between the rows of the notification list.
class DividerItemDecoration(context: Context, orientation: Int) :
    androidx.recyclerview.widget.DividerItemDecoration(context, orientation)
