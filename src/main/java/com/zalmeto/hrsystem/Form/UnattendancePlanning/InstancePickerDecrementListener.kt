/*
 * Lowers the count held in an IntRef by one per click and shows it in the dialog's number field.
 */
package com.zalmeto.hrsystem.Form.UnattendancePlanning

import android.view.View
import com.google.android.material.textfield.TextInputEditText
import com.zalmeto.hrsystem.R
import kotlin.jvm.internal.Ref

class InstancePickerDecrementListener(private val instance: Ref.IntRef, private val dialogView: View) : View.OnClickListener {

    override fun onClick(view: View?) {
        // The holder is mutated in place.
        instance.element--

        dialogView.findViewById<TextInputEditText>(R.id.etNumber).setText("${instance.element}")
    }

}
