/*
 * Handles the overtime date picker. It stores the chosen day in the activity's shared calendar,
 * shows that day in the date field, then asks the activity for that day's work time. The field
 * text is reformatted and handed to OtDateSetTask, which runs getWorkTime back on the UI thread.
 */
package com.zalmeto.hrsystem.Form.OvertimePlanning

import android.app.DatePickerDialog
import android.widget.DatePicker

import com.google.android.material.textfield.TextInputEditText
import com.zalmeto.hrsystem.R
import com.zalmeto.hrsystem.Utility.Function

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import org.jetbrains.anko.doAsync

class OtDateSetListener (val activity: OvertimePlanningManageActivity) : DatePickerDialog.OnDateSetListener
{
    override fun onDateSet(view: DatePicker, year: Int, monthOfYear: Int, dayOfMonth: Int)
    {
        activity.cal.set(Calendar.YEAR, year)
        // monthOfYear is zero-based like Calendar.MONTH, so 0 stays January with no adjustment.
        activity.cal.set(Calendar.MONTH, monthOfYear)
        activity.cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)

        // Date text view
        val myFormat = "yyyy-MM-dd"
        val sdf = SimpleDateFormat(myFormat, Locale.US)

        activity.findViewById<TextInputEditText>(R.id.etOTDate).setText(sdf.format(activity.cal.time))
        var funct = Function()
        // Get work schedule by date
        val startDateOT = activity.findViewById<TextInputEditText>(R.id.etOTDate)
        val startDateSelected = funct.changeFormatDateTime(startDateOT.text.toString(),"6")
        doAsync (task = OtDateSetTask(this, startDateSelected))
    }
}
