/*
 * Copies the chosen order, index 0 as ASC or 1 as DESC, into etOrder and then closes the chooser.
 */
package com.zalmeto.hrsystem.Form.Ticketing

import android.content.DialogInterface
import com.google.android.material.textfield.TextInputEditText
import com.zalmeto.hrsystem.R

internal class OrderItemClickListener(
    private val owner: OrderClickListener
) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, i: Int) {
        when (i) {
            0 -> owner.dialogView.findViewById<TextInputEditText>(R.id.etOrder)
                .setText("ASC")
            1 -> owner.dialogView.findViewById<TextInputEditText>(R.id.etOrder)
                .setText("DESC")
        }

        // Other indexes change nothing; the dialog stored in alertDialog1 is dismissed too.
        di?.dismiss()
        owner.activity.alertDialog1?.dismiss()
    }
}
