/*
 * Collects filters for HR approval documents and opens the matching list screen. onCreateView
 * looks up the views once, and every listener reads and writes through those fields. The document
 * type is picked from a single-choice dialog. The two dates come from date pickers that share one
 * calendar and store text as yyyy-MM-dd. The view button runs validation first. It then maps the
 * type text to an activity and passes the dates and the radio choice as extras.
 */
package com.zalmeto.hrsystem.Form.Approval

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment

import com.zalmeto.hrsystem.Form.Approval.All.ApprovalAllDocumentActivity
import com.zalmeto.hrsystem.Form.Approval.BenefitTransaction.ApprovalBenefitTransactionActivity
import com.zalmeto.hrsystem.Form.Approval.OvertimePlanning.ApprovalOvertimePlanningActivity
import com.zalmeto.hrsystem.Form.Approval.TravelRequest.ApprovalTravelRequestActivity
import com.zalmeto.hrsystem.Form.Approval.UnattendancePlanning.ApprovalUnattendancePlanningActivity
import com.zalmeto.hrsystem.R

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class ApprovalDataHRSystemFragment : Fragment() {

    var etDocumentType: EditText? = null
    var etStartDate: EditText? = null
    var etEndDate: EditText? = null
    var btnView: CardView? = null
    var rgViewDocument: RadioGroup? = null
    var rbRequested: RadioButton? = null
    var rbAllDocument: RadioButton? = null

    /**
     * Shared by both date pickers. An empty field opens its picker on this calendar, and each
     * picked date is written into it. After a start date is picked, an empty end field therefore
     * opens on that same day.
     */
    var cal = Calendar.getInstance()

    /**
     * Held so the item listener can close the dialog as soon as a choice is tapped. It is replaced
     * each time the type field is clicked.
     */
    var alertDialog1: AlertDialog? = null
    /**
     * These labels serve as the dialog items, the text shown in the type field, and the keys the
     * view button compares. Editing one changes all three uses together.
     */
    var all = "All Document"
    var bt = "Benefit Transaction"
    var op = "Overtime Planning"
    var up = "Unattendance Planning"
    var tr = "Travel Request"


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_approval_data_hrsystem, container, false)

        etDocumentType = view.findViewById(R.id.etDocumentType)
        etStartDate = view.findViewById(R.id.etStartDate)
        etEndDate = view.findViewById(R.id.etEndDate)
        btnView = view.findViewById(R.id.btnView)
        rgViewDocument = view.findViewById(R.id.rgViewDocument)
        rbRequested = view.findViewById(R.id.rbRequested)
        rbAllDocument = view.findViewById(R.id.rbAllDocument)

        // Starts on the all-documents label, so the view button finds a match even if the dialog
        // is never opened.
        etDocumentType?.setText(all)

        etDocumentType?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val items : Array<CharSequence> = arrayOf(all,bt,op,up,tr)

                val builder: AlertDialog.Builder? = AlertDialog.Builder(activity!!)

                builder?.setTitle("Select Document Type")
                // Passing -1 shows no item checked. The tapped index follows the order of the
                // items array, so 0 is all documents and 4 is travel request.
                builder?.setSingleChoiceItems(items,-1,DialogInterface.OnClickListener { dialog, which ->
                    when (which) {
                        0 -> etDocumentType?.setText(all)
                        1 -> etDocumentType?.setText(bt)
                        2 -> etDocumentType?.setText(op)
                        3 -> etDocumentType?.setText(up)
                        4 -> etDocumentType?.setText(tr)
                    }

                    // Closing right after a tap means the choice takes effect without a confirm
                    // button.
                    alertDialog1?.dismiss()
                })

                alertDialog1 = builder?.create()
                alertDialog1?.show()
            }
        })

        etStartDate?.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                val dateSetListener = object : DatePickerDialog.OnDateSetListener {
                    override fun onDateSet(view: DatePicker, year: Int, monthOfYear: Int,
                                           dayOfMonth: Int) {
                        cal.set(Calendar.YEAR, year)
                        cal.set(Calendar.MONTH, monthOfYear)
                        cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                        etStartDate?.setText(updateDateInView())
                    }
                }

                var startYear = cal.get(Calendar.YEAR)
                var startMonth = cal.get(Calendar.MONTH)
                var startDay = cal.get(Calendar.DAY_OF_MONTH)

                // The stored yyyy-MM-dd text is cut at fixed offsets: characters 0-3 are the year,
                // 5-6 the month and 8-9 the day. The month drops by one because Calendar and the
                // picker count months from zero, so month 03 opens on index 2.
                if (etStartDate?.text.isNullOrEmpty() == false){
                    var addDate = etStartDate?.text.toString()
                    startYear = addDate.substring(0,4).toInt()
                    startMonth = addDate.substring(5,7).toInt() - 1
                    startDay = addDate.substring(8,10).toInt()
                }


                DatePickerDialog(activity!!, dateSetListener,
                    startYear,
                    startMonth,
                    startDay).show()
            }
        })


        etEndDate?.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                val dateSetListener = object : DatePickerDialog.OnDateSetListener {
                    override fun onDateSet(view: DatePicker, year: Int, monthOfYear: Int,
                                           dayOfMonth: Int) {
                        cal.set(Calendar.YEAR, year)
                        cal.set(Calendar.MONTH, monthOfYear)
                        cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                        etEndDate?.setText(updateDateInView())
                    }
                }

                var endYear = cal.get(Calendar.YEAR)
                var endMonth = cal.get(Calendar.MONTH)
                var endDay = cal.get(Calendar.DAY_OF_MONTH)

                // Uses the same parsing as the start field. The end picker opens on its own text,
                // or on the shared calendar when the field is empty.
                if (etEndDate?.text.isNullOrEmpty() == false){
                    var addDate = etEndDate?.text.toString()
                    endYear = addDate.substring(0,4).toInt()
                    endMonth = addDate.substring(5,7).toInt() - 1
                    endDay = addDate.substring(8,10).toInt()
                }


                DatePickerDialog(activity!!, dateSetListener,
                    endYear,
                    endMonth,
                    endDay).show()
            }
        })

        btnView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // validation returns true after it has already shown an error, so true means stop
                // here.
                if (validation()){
                    return
                }

                var intent: Intent? = null

                // The text is compared against the same labels the dialog writes, so these five
                // branches cover every value the dialog can set.
                if (etDocumentType?.text.toString() == all){
                    intent = Intent(activity, ApprovalAllDocumentActivity::class.java)
                }
                else if (etDocumentType?.text.toString() == bt){
                    intent = Intent ( activity, ApprovalBenefitTransactionActivity::class.java)
                }
                else if (etDocumentType?.text.toString() == op){
                    intent = Intent(activity, ApprovalOvertimePlanningActivity::class.java)
                }
                else if (etDocumentType?.text.toString() == up){
                    intent = Intent(activity, ApprovalUnattendancePlanningActivity::class.java)
                }
                else if (etDocumentType?.text.toString() == tr){
                    intent = Intent(activity, ApprovalTravelRequestActivity::class.java)
                }

                // Empty date fields are sent as empty strings. Validation lets this through only
                // when both dates are empty.
                intent?.putExtra("startDate", etStartDate?.text.toString())
                intent?.putExtra("endDate", etEndDate?.text.toString())
                // Only rbRequested is read, and any other checked state is sent as All. Validation
                // has already ensured that some button is checked.
                intent?.putExtra("viewDocument", if (rbRequested!!.isChecked) "Requested" else "All")
                intent?.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
            }
        })

        return view
    }

    /**
     * Locale.US keeps the digits and layout fixed on any device locale. The fixed-offset parsing
     * in the date listeners relies on this.
     */
    private fun updateDateInView(): String {
        val myFormat = "yyyy-MM-dd" // mention the format you need
        val sdf = SimpleDateFormat(myFormat, Locale.US)
        return sdf.format(cal.time)
    }

    /**
     * Checks run in order and only the first failure is reported: a start date without an end
     * date, an end date without a start date, then no radio choice. Both dates empty passes. Any
     * pair of dates also passes, because start and end are never compared.
     */
    private fun validation(): Boolean {

        if (!etStartDate?.text!!.isBlank()){
            if (etEndDate?.text.isNullOrBlank()){
                errorMessage("End Date Is Required.")
                return true
            }
        }

        if (!etEndDate?.text!!.isBlank()){
            if(etStartDate?.text.isNullOrBlank()){
                errorMessage("Start Date Is Required.")
                return true
            }
        }



        // A RadioGroup reports -1 when nothing is checked, so any id at or below zero counts as no
        // selection.
        if (rgViewDocument?.checkedRadioButtonId!! <= 0) {
            errorMessage("Select One View Document.")
            return true
        }



        return false
    }

    /**
     * Shows a modal error with a single close button. validation calls it just before returning
     * true.
     */
    fun errorMessage(message: String){
        var builder: AlertDialog.Builder? = AlertDialog.Builder(activity!!)
        builder?.setTitle("Error")
        builder?.setIcon(R.drawable.ic_error)
        builder?.setMessage(message)
        builder?.setPositiveButton("CLOSE") { dialog,which ->
            dialog.dismiss()
        }

        val dialog = builder?.create()
        dialog?.show()
    }

}
