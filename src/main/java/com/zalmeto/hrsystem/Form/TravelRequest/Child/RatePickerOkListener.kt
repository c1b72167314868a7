/*
 * Handles the OK button of the rate dialog. It refuses an empty claim, copies the claim text into
 * the activity's rate field, hides the keyboard and closes the dialog. If date, amount and
 * currency are also filled, it then runs the activity's addUpdateRate off the main thread.
 */
package com.zalmeto.hrsystem.Form.TravelRequest.Child

import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AlertDialog
import com.google.android.material.textfield.TextInputEditText
import com.zalmeto.hrsystem.R
import me.abhinay.input.CurrencyEditText
import org.jetbrains.anko.doAsync

class RatePickerOkListener(private val activity: TravelRequestExpenseAddActivity,val dialogView: View,private val imm: InputMethodManager,private val alertDialog: AlertDialog) : View.OnClickListener {
    override fun onClick(view: View) {
        // A claim that is empty or only whitespace shows an error and returns, so the dialog stays
        // open.
        if (
            dialogView.findViewById<CurrencyEditText>(R.id.etClaim).text.isNullOrEmpty() ||
             dialogView.findViewById<CurrencyEditText>(R.id.etClaim).text.isNullOrBlank()
        ) {
            activity.errorMessage("Can't save claim with 0 values")
            return
        }
        activity.findViewById<CurrencyEditText>(R.id.etRate).setText(dialogView.findViewById<CurrencyEditText>(R.id.etClaim).text.toString())
        imm.hideSoftInputFromWindow(dialogView.findViewById<CurrencyEditText>(R.id.etClaim).windowToken, 0)
        alertDialog.dismiss()

        // If any of these three fields is still empty, only the rate is kept and nothing is
        // recalculated.
        if (
            activity.findViewById<TextInputEditText>(R.id.etDate).text.isNullOrEmpty() ||
            activity.findViewById<CurrencyEditText>(R.id.etAmount).text.isNullOrEmpty() ||
            activity.findViewById<TextInputEditText>(R.id.etCurrency).text.isNullOrEmpty()
        ) {
            return
        }

        activity.doAsync {
            activity.addUpdateRate()
        }
    }
}
