/*
 * Confirms the amount-entry dialog. The claim text typed in the dialog's etClaim field is copied
 * into the activity's etAmount field, then the keyboard is hidden and the dialog closed. After
 * that, a rate check is scheduled on the activity, but only when both the date and currency fields
 * are filled in.
 */
package com.zalmeto.hrsystem.Form.TravelRequest.Child

import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.appcompat.app.AlertDialog

import com.google.android.material.textfield.TextInputEditText
import com.zalmeto.hrsystem.R

import me.abhinay.input.CurrencyEditText

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class AmountPickerOkListener(private val activity: TravelRequestExpenseAddActivity,
                             private val dialogView: View,
                             private val imm: InputMethodManager,
                             private val alertDialog: AlertDialog): View.OnClickListener{
    override fun onClick(v: View?) {
        // Claim text that is null, empty or only whitespace is rejected with an error message, and
        // the dialog stays open.
        if(dialogView.findViewById<CurrencyEditText>(R.id.etClaim).text.isNullOrEmpty() || dialogView.findViewById<CurrencyEditText>(R.id.etClaim).text!!.isBlank()){
            activity.errorMessage("Can't save claim with 0 values")

        }else{
            activity.findViewById<CurrencyEditText>(R.id.etAmount)
                .setText("${dialogView.findViewById<CurrencyEditText>(R.id.etClaim).text}")
            imm.hideSoftInputFromWindow(dialogView.findViewById<CurrencyEditText>(R.id.etClaim).windowToken,0)
            alertDialog.dismiss()
            // If date or currency is still empty this branch does nothing, so checkGetRateExpense
            // runs only once both are set.
            if (activity.findViewById<TextInputEditText>(R.id.etDate).text.isNullOrEmpty() ||
                activity.findViewById<TextInputEditText>(R.id.etCurrency).text.isNullOrEmpty()){
            }else{
                activity.doAsync {
                    uiThread {
                        activity.checkGetRateExpense()
                    }
                }
            }
        }
    }

}
