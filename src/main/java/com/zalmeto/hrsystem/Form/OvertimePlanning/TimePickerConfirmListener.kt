/*
 * Reads the picker's time and joins it with the given date into one date-time string. It reformats
 * that string and passes it to the activity's getStartDate through a TimePickerTask on the UI
 * thread, then closes the dialog.
 */
package com.zalmeto.hrsystem.Form.OvertimePlanning

import android.os.Build
import android.view.View
import android.widget.TimePicker

import androidx.appcompat.app.AlertDialog

import com.zalmeto.hrsystem.R
import com.zalmeto.hrsystem.Utility.Function

import org.jetbrains.anko.doAsync

class TimePickerConfirmListener(val activity: OvertimePlanningManageActivity,private val dialogView: View, private val date: String, private val alertDialog: AlertDialog) : View.OnClickListener
{
    override fun onClick(p0: View?)
    {
        val hour: Int
        val minute: Int
        // TimePicker.hour and minute exist only from API 23, so older releases fall back to
        // currentHour and currentMinute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            hour = dialogView.findViewById<TimePicker>(R.id.timePicker).hour
            minute = dialogView.findViewById<TimePicker>(R.id.timePicker).minute
        }
        else
        {
            hour = dialogView.findViewById<TimePicker>(R.id.timePicker).currentHour
            minute = dialogView.findViewById<TimePicker>(R.id.timePicker).currentMinute
        }

        val selectedTime  = Function().changeFormatTimeFromTimePicker(hour, minute)

        // Seconds are fixed at :00 so the string carries a full time.
        val getSelectedDate = Function().changeFormatDateTime(this.date + " " + selectedTime + ":00", "7")

        activity.doAsync (task = TimePickerTask(this, getSelectedDate))
        alertDialog.dismiss()
    }
}
