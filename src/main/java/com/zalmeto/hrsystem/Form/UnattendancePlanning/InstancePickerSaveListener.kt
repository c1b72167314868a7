/*
 * Copies the picked count into the activity's instance field, closes the picker, then reruns
 * instance validation; a zero count is refused with an error and the picker stays open.
 */
package com.zalmeto.hrsystem.Form.UnattendancePlanning

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.google.android.material.textfield.TextInputEditText
import com.zalmeto.hrsystem.R
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class InstancePickerSaveListener(private val activity: UnattendancePlanningManageActivity, private val instance: Ref.IntRef, private val alertDialog: AlertDialog) : View.OnClickListener {

    override fun onClick(view: View?) {
        if (instance.element == 0) {
            activity.errorMessage("Cannot save null instance")
        } else {
            activity.findViewById<TextInputEditText>(R.id.etInstance).setText("${instance.element}")

            alertDialog.dismiss()

            // Validation is queued through doAsync and uiThread, so it runs on the main thread
            // after this click handler has returned.
            activity.doAsync {
                uiThread {
                    activity.validationInstance()
                }
            }
        }
    }

}
