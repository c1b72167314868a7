/*
 * Opens a date picker for the benefit transaction date. It starts on the date already in the
 * field, or on the activity's calendar if the field is empty, and it blocks future dates. When a
 * date is picked, it writes the date into the shared activity calendar and into the date field. It
 * then re-validates the claim if a claim exists. Once date and name are filled, it updates the
 * plafon label or hands off to the remaining-plafon check.
 */
package com.zalmeto.hrsystem.Form.BenefitTransaction

import android.app.DatePickerDialog
import android.view.View
import android.widget.TextView

import com.google.android.material.textfield.TextInputEditText
import com.zalmeto.hrsystem.R
import com.zalmeto.hrsystem.Utility.Function

import java.util.Calendar

class DatePickerClickListener(val activity: BenefitTransactionAddDetailActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        val y: Int
        val m: Int
        val d: Int
        // Runs only when the user confirms a date. activity.cal is set first, because
        // updateDateInView formats the text from that calendar.
        val datePicker = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
            activity.cal.set(Calendar.YEAR, year)
            activity.cal.set(Calendar.MONTH, monthOfYear)
            activity.cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            activity.findViewById<TextInputEditText>(R.id.etTransactionDate).setText(activity.updateDateInView())
            // Claim validation is repeated only when date, name and claim fields all contain text.
            // Because a non-empty check sits inside each OR, whitespace-only text also passes.
            if((!activity.findViewById<TextInputEditText>(R.id.etTransactionDate).text.isNullOrBlank() || !activity.findViewById<TextInputEditText>(R.id.etTransactionDate).text.isNullOrEmpty()) && (!activity.findViewById<TextInputEditText>(R.id.etTransactionName).text.isNullOrBlank() || !activity.findViewById<TextInputEditText>(R.id.etTransactionName).text.isNullOrEmpty())){
                if(!activity.findViewById<TextInputEditText>(R.id.etClaim).text.isNullOrBlank() || !activity.findViewById<TextInputEditText>(R.id.etClaim).text.isNullOrEmpty()){
                    activity.checkClaimAndValidation()
                }
            }
            // With an empty date or name, plafon handling is skipped and the label keeps its
            // previous text.
            if(activity.findViewById<TextInputEditText>(R.id.etTransactionDate).text.isNullOrBlank() && activity.findViewById<TextInputEditText>(R.id.etTransactionDate).text.isNullOrEmpty()){
                return@OnDateSetListener
            }
            if(activity.findViewById<TextInputEditText>(R.id.etTransactionName).text.isNullOrBlank() && activity.findViewById<TextInputEditText>(R.id.etTransactionName).text.isNullOrEmpty()){
                return@OnDateSetListener
            }
            // The amount is parsed as a double and truncated to an integer before formatting, so a
            // value of 1500000.5 becomes 1500000. A null value, or one whose string form is
            // "null", yields "0".
            var plafonAmount : String = if(activity.bttd_PLAFON_AMOUNT != null && activity.bttd_PLAFON_AMOUNT!!.toString() != "null"){
                Function().angkaKeRupiah(activity.bttd_PLAFON_AMOUNT!!.toString().toDouble().toInt().toString())
            }else{
                "0"
            }
            activity.findViewById<TextView>(R.id.tvTransactionName).text=""
            // Only MONEY-type plafons with a YEAR period go to checkRemainingPlafont, which
            // receives the formatted amount. For every other type, the label shows the full
            // plafon.
            if(activity.bttd_MAX_TYPE.toString()=="MONEY" && activity.bttd_PERIOD_TYPE.toString()=="YEAR") {
                activity.checkRemainingPlafont(plafonAmount)
            }else{
                activity.findViewById<TextView>(R.id.tvTransactionName).text="Plafon Amount : Rp" + plafonAmount
            }

        }
        // An empty field falls back to the activity calendar, which also holds the last picked
        // date.
        if(activity.findViewById<TextInputEditText>(R.id.etTransactionDate).text.isNullOrBlank() && activity.findViewById<TextInputEditText>(R.id.etTransactionDate).text.isNullOrEmpty()){
            y = activity.cal.get(Calendar.YEAR)
            m = activity.cal.get(Calendar.MONTH)
            d = activity.cal.get(Calendar.DAY_OF_MONTH)
        }else{
            // Assumes a year-month-day layout at fixed positions. Characters 5–6 are the month,
            // reduced by one because Calendar months start at zero, so "03" gives index 2.
            val dateReference =  activity.findViewById<TextInputEditText>(R.id.etTransactionDate).text.toString()
            y = dateReference.substring(0,4).toInt()
            m = dateReference.substring(5, 7).toInt()-1
            d = dateReference.substring(8, 10).toInt()
        }

        val datePickerDialog : DatePickerDialog = DatePickerDialog(activity, datePicker,y,m,d)
        // Caps selectable dates at the present moment, so no future transaction date can be
        // chosen.
        datePickerDialog.datePicker.maxDate = System.currentTimeMillis()
        datePickerDialog.show()
    }
}
