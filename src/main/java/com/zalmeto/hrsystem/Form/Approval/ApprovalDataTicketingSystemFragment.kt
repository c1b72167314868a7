/*
 * Offers the same filter form for ticketing documents, with its own five type labels. The view
 * lookups, type dialog, yyyy-MM-dd date pickers sharing one calendar, and validation follow the HR
 * fragment's pattern. After validation passes, the view button only shows a short toast and opens
 * no screen.
 */
package com.zalmeto.hrsystem.Form.Approval

import android.app.DatePickerDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import com.zalmeto.hrsystem.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class ApprovalDataTicketingSystemFragment : Fragment() {

    var etDocumentType: EditText? = null
    var etStartDate: EditText? = null
    var etEndDate: EditText? = null
    var btnView: CardView? = null
    var rbRequested: RadioButton? = null
    var rbAllDocument: RadioButton? = null
    var rgViewDocument: RadioGroup? = null

    /**
     * Both date pickers read and write this one calendar. A date picked in one field becomes the
     * starting point of the other picker while that field is empty.
     */
    var cal = Calendar.getInstance()
    var alertDialog1: AlertDialog? = null
    /**
     * These labels serve as the dialog items, the type field text, and the strings the view button
     * compares.
     */
    var all = "All Document"
    var pt = "Plane Ticket"
    var tt = "Train Ticket"
    var bt = "Bus Ticket"
    var ac = "Accomodation"

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.fragment_approval_data_ticketing_system, container, false)

        etDocumentType = v?.findViewById(R.id.etDocumentType)
        etStartDate = v?.findViewById(R.id.etStartDate)
        etEndDate = v?.findViewById(R.id.etEndDate)
        btnView = v?.findViewById(R.id.cvbtnView)
        rgViewDocument = v?.findViewById(R.id.rgViewDocument)
        rbRequested = v?.findViewById(R.id.rbRequested)
        rbAllDocument = v?.findViewById(R.id.rbAllDocument)

        // Starts on the all-documents label before any dialog choice.
        etDocumentType?.setText(all)
        etDocumentType?.setOnClickListener {
            val items = arrayOf<CharSequence>(
                all,
                pt,
                tt,
                bt,
                ac
            )

            var mBuilder = AlertDialog.Builder(activity!!)
            mBuilder.setTitle("Select Document Type")
            // Passing -1 leaves nothing checked. The index i follows the items array order, from 0
            // for all documents to 4 for accommodation.
            mBuilder.setSingleChoiceItems(items, -1) { dialogInterface, i ->
                when (i) {
                    0 -> {
                        etDocumentType?.setText(all)
                    }
                    1 -> {
                        etDocumentType?.setText(pt)
                    }
                    2 -> {
                        etDocumentType?.setText(tt)
                    }
                    3 -> {
                        etDocumentType?.setText(bt)
                    }
                    4 -> {
                        etDocumentType?.setText(ac)
                    }
                }
                // Closes on the first tap, so a choice needs no confirm button.
                alertDialog1?.dismiss()
            }
            alertDialog1 = mBuilder.create()
            alertDialog1?.show()
        }

        etStartDate?.setOnClickListener {
            val dateSetListener = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->

                cal.set(Calendar.YEAR, year)
                // Stores the picked date in the shared calendar before formatting, because
                // updateDateInView reads from that calendar.
                cal.set(Calendar.MONTH, monthOfYear)
                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                etStartDate?.setText(updateDateInView())
            }

            var pickYear: Int = cal.get(Calendar.YEAR)
            var pickMonth: Int = cal.get(Calendar.MONTH)
            var pickDay: Int = cal.get(Calendar.DAY_OF_MONTH)

            // Open the picker on the already entered yyyy-MM-dd date, if any
            if (etStartDate?.text.isNullOrBlank() && etStartDate?.text.isNullOrEmpty()){

            } else {
                // Reached whenever the field holds text. Characters 0-3, 5-6 and 8-9 give year,
                // month and day. The month drops by one for the zero-based picker, so month 12
                // becomes index 11.
                var startDate = etStartDate?.text.toString()
                pickYear = startDate.substring(0, 4).toInt()
                pickMonth = startDate.substring(5, 7).toInt()-1
                pickDay = startDate.substring(8, 10).toInt()
            }

            DatePickerDialog(
                activity!!,
                dateSetListener,

                pickYear,
                pickMonth,
                pickDay
            ).show()
        }

        etEndDate?.setOnClickListener {
            val dateSetListener = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->

                cal.set(Calendar.YEAR, year)
                cal.set(Calendar.MONTH, monthOfYear)
                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                etEndDate?.setText(updateDateInView())
            }

            var pickYear: Int = cal.get(Calendar.YEAR)
            var pickMonth: Int = cal.get(Calendar.MONTH)
            var pickDay: Int = cal.get(Calendar.DAY_OF_MONTH)

            // Open the picker on the already entered yyyy-MM-dd date, if any
            if (etEndDate?.text.isNullOrBlank() && etEndDate?.text.isNullOrEmpty()){

            } else {
                // Same fixed-offset parsing as the start field, applied to the end field's own
                // text.
                var endDate = etEndDate?.text.toString()
                pickYear = endDate.substring(0, 4).toInt()
                pickMonth = endDate.substring(5, 7).toInt()-1
                pickDay = endDate.substring(8, 10).toInt()
            }

            DatePickerDialog(
                activity!!,
                dateSetListener,

                pickYear,
                pickMonth,
                pickDay
            ).show()
        }

        btnView?.setOnClickListener {
            // validation returns true once it has shown an error, which ends this click.
            if (validation()){
                return@setOnClickListener
            }
            // Every branch, including text that matches no label, shows the same short toast, so
            // the chosen type does not change the outcome.
            if (etDocumentType?.text.toString() == all){
                Toast.makeText(activity!!, "Belum tersedia", Toast.LENGTH_SHORT).show()
            }else if (etDocumentType?.text.toString() == pt){
                Toast.makeText(activity!!, "Belum tersedia", Toast.LENGTH_SHORT).show()
            }else if (etDocumentType?.text.toString() == tt){
                Toast.makeText(activity!!, "Belum tersedia", Toast.LENGTH_SHORT).show()
            }else if (etDocumentType?.text.toString() == bt){
                Toast.makeText(activity!!, "Belum tersedia", Toast.LENGTH_SHORT).show()
            }else if (etDocumentType?.text.toString() == ac){
                Toast.makeText(activity!!, "Belum tersedia", Toast.LENGTH_SHORT).show()
            }else{
                Toast.makeText(activity!!, "Belum tersedia", Toast.LENGTH_SHORT).show()
            }
        }

        return v
    }

    /**
     * Locale.US keeps the yyyy-MM-dd output in ASCII digits at fixed positions, which the
     * substring parsing above depends on.
     */
    internal fun updateDateInView(): String {
        val myFormat = "yyyy-MM-dd"
        val sdf = SimpleDateFormat(myFormat, Locale.US)
        return sdf.format(cal.time)
    }

    /**
     * Same three checks in the same order as the HR fragment, written as combined conditions. The
     * first failing check shows its message and returns true, and an empty pair of dates passes.
     */
    private fun validation(): Boolean {
        if (!etStartDate?.text!!.isBlank() && (etEndDate?.text.isNullOrBlank())){
            errorMessage("End Date Is Required.")
            return true
        }
        if (!etEndDate?.text!!.isBlank() && (etStartDate?.text.isNullOrBlank())){
            errorMessage("Start Date Is Required.")
            return true
        }
        // A RadioGroup reports -1 when no button is checked, so any id at or below zero fails.
        if (rgViewDocument?.checkedRadioButtonId!! <= 0){
            errorMessage("Select One View Document.")
            return true
        }
        return false
    }

    /**
     * Builds and shows a modal error with one close button. validation calls it before returning
     * true.
     */
    fun errorMessage(message : String){
        val alertDialog = AlertDialog.Builder(activity!!)
        alertDialog.setTitle("Error")
        alertDialog.setIcon(R.drawable.ic_error)
        alertDialog.setMessage(message)
        alertDialog.setPositiveButton(
            "CLOSE") { dialog, which -> dialog.dismiss() }
        val alert = alertDialog.create()
        alert.show()
    }
}
