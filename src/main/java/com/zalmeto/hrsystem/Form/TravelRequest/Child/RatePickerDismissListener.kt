/*
 * Closes the rate dialog without applying anything. It hides the soft keyboard via the window
 * token of the dialog's etClaim field, then dismisses the dialog.
 */
package com.zalmeto.hrsystem.Form.TravelRequest.Child

import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.appcompat.app.AlertDialog

import com.zalmeto.hrsystem.R

import me.abhinay.input.CurrencyEditText

class RatePickerDismissListener(private val imm: InputMethodManager,
                                private val dialogView: View,
                                private val alertDialog: AlertDialog): View.OnClickListener{
    override fun onClick(v: View?) {
        imm.hideSoftInputFromWindow(dialogView.findViewById<CurrencyEditText>(R.id.etClaim).windowToken,0)
        alertDialog.dismiss()
    }

}
