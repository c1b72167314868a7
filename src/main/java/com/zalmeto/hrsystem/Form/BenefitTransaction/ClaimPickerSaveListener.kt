/*
 * Saves the amount typed in the claim dialog into the activity's own etClaim field, then closes
 * the dialog and re-runs the activity's claim validation. An empty or whitespace-only amount is
 * refused with an error message, and the dialog stays open.
 */
package com.zalmeto.hrsystem.Form.BenefitTransaction

import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.appcompat.app.AlertDialog

import com.google.android.material.textfield.TextInputEditText
import com.zalmeto.hrsystem.R

import me.abhinay.input.CurrencyEditText

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class ClaimPickerSaveListener(val activity: BenefitTransactionAddDetailActivity, val dialogView: View, val imm : InputMethodManager, val alertDialog: AlertDialog) : View.OnClickListener {
    override fun onClick(v: View) {
        // Only blank text is rejected here, so whitespace-only input counts as empty.
        if(dialogView.findViewById<CurrencyEditText>(R.id.etClaim).text.isNullOrEmpty() || dialogView.findViewById<CurrencyEditText>(R.id.etClaim).text.isNullOrBlank()){
            activity.errorMessage("Can't save claim with 0 values")
        }else{
            activity.findViewById<TextInputEditText>(R.id.etClaim).setText(dialogView.findViewById<CurrencyEditText>(R.id.etClaim).text.toString())
            imm.hideSoftInputFromWindow(dialogView.findViewById<CurrencyEditText>(R.id.etClaim).windowToken,0)
            alertDialog.dismiss()

            // The validation is routed through a background task back to the UI thread, so it runs
            // after this click handler returns and the dialog has been dismissed.
            activity.doAsync {
                uiThread {
                    activity.checkClaimAndValidation()
                }
            }
        }
    }
}
