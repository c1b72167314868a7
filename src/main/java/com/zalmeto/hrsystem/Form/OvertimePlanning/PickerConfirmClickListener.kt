/*
 * Confirms the hour and minute pickers of an overtime-duration dialog. It rejects an all-zero
 * choice and turns the pickers into a decimal hour count. It writes that count into the hours
 * field and the shared reference boxes, closes the dialog, then asks the activity for the end
 * date. The boxes let the code that built this listener read the chosen values after the click.
 */
package com.zalmeto.hrsystem.Form.OvertimePlanning

import android.view.View
import android.widget.NumberPicker

import androidx.appcompat.app.AlertDialog

import com.google.android.material.textfield.TextInputEditText
import com.zalmeto.hrsystem.R
import com.zalmeto.hrsystem.Utility.Function

import kotlin.jvm.internal.Ref

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

internal class PickerConfirmClickListener : View.OnClickListener {
    private val activity: OvertimePlanningManageActivity
    private val dialogView: View
    /**
     * Mutable boxes shared with the creator; onClick overwrites them on each accepted
     * confirmation.
     */
    private val hourInt: Ref.IntRef
    private val minuteDouble: Ref.DoubleRef
    private val hourDouble: Ref.DoubleRef
    private val alertDialog: AlertDialog

    constructor(
        activity: OvertimePlanningManageActivity, dialogView: View,
        hourInt: Ref.IntRef, minuteDouble: Ref.DoubleRef,
        hourDouble: Ref.DoubleRef, alertDialog: AlertDialog
    ) {
        this.activity = activity
        this.dialogView = dialogView
        this.hourInt = hourInt
        this.hourDouble = hourDouble
        this.minuteDouble = minuteDouble
        this.alertDialog = alertDialog
    }

    override fun onClick(view: View?) {
        // Both pickers at zero means no duration was chosen, so an error is shown and the dialog
        // stays open.
        if (dialogView.findViewById<NumberPicker>(R.id.npHourPicker).value == 0) {
            if (dialogView.findViewById<NumberPicker>(R.id.npMinutePicker).value == 0) {
                activity.errorMessage("Check your field")
                return
            }
        }

        when (dialogView.findViewById<NumberPicker>(R.id.npHourPicker).value != 0 && dialogView.findViewById<NumberPicker>(R.id.npMinutePicker).value != 0) {
            false -> {
                if (dialogView.findViewById<NumberPicker>(R.id.npHourPicker).value == 0) {
                    dialogView.findViewById<NumberPicker>(R.id.npHourPicker).value = 0
                }
                if (dialogView.findViewById<NumberPicker>(R.id.npMinutePicker).value == 0) {
                    dialogView.findViewById<NumberPicker>(R.id.npMinutePicker).value = 0
                }
            }
            else -> {

            }
        }

        hourInt.element = dialogView.findViewById<NumberPicker>(R.id.npHourPicker).value
        minuteDouble.element = 0.0
        // Only minute values 1 and 30 add half an hour; any other minute value adds nothing.
        // Example: hour 2 and minute 30 give 2.5.
        if (dialogView.findViewById<NumberPicker>(R.id.npMinutePicker).value == 1) {
            minuteDouble.element = 0.5
        } else if (dialogView.findViewById<NumberPicker>(R.id.npMinutePicker).value == 30) {
            minuteDouble.element = 0.5
        }

        hourDouble.element = hourInt.element + minuteDouble.element

        // Whole counts drop the decimal part: 3.0 is shown as 3, while 2.5 stays 2.5.
        activity.findViewById<TextInputEditText>(R.id.etHours).setText(if (hourDouble.element % 1 == 0.0) {
            hourDouble.element.toInt().toString()
        } else {
            hourDouble.element.toString()
        })

        alertDialog.dismiss()

        // The start date text gets a seconds suffix before conversion with format code 7, and the
        // result is passed to getEndDate.
        val getStartDate =
            Function().changeFormatDateTime(activity.findViewById<TextInputEditText>(R.id.etStartDate).text.toString() + ":00", "7")
        // The end-date lookup is posted to the UI thread and reads hourDouble when it runs, in the
        // same text form as the hours field.
        activity.doAsync {
            uiThread {
                activity.getEndDate(
                    getStartDate,
                    if (hourDouble.element % 1 == 0.0) {
                        hourDouble.element.toInt().toString()
                    } else {
                        hourDouble.element.toString()
                    }
                )
            }
        }

    }
}
