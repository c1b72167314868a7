/*
 * Closes the claim-entry dialog without saving, hiding the soft keyboard from the dialog's etClaim
 * field first.
 */
package com.zalmeto.hrsystem.Form.BenefitTransaction

import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.appcompat.app.AlertDialog

import com.zalmeto.hrsystem.R

import me.abhinay.input.CurrencyEditText

class ClaimPickerDismissListener(val imm: InputMethodManager, val dialogView: View, val alertDialog: AlertDialog) : View.OnClickListener {
    override fun onClick(v: View) {
        // Hiding the keyboard through the dialog field's window token must happen before
        // dismissal, while that window still exists.
        imm.hideSoftInputFromWindow(dialogView.findViewById<CurrencyEditText>(R.id.etClaim).windowToken,0)
        alertDialog.dismiss()
    }
}
