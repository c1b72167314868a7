/*
 * Lets the user pick an approval document type, an optional start and end date and a view filter,
 * then opens the matching approval list screen with those choices as extras. The type field opens
 * a single-choice dialog built from the five label fields, and the view button matches the field
 * text against those same labels to pick the target activity. Both date fields share one Calendar,
 * which each picker writes into and updateDateInView formats. Validation runs before any
 * navigation, so an incomplete date range or a missing view option stops the button with an error
 * dialog.
 */
package com.zalmeto.hrsystem.Form.Approval

import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import com.google.android.material.textfield.TextInputEditText
import com.zalmeto.hrsystem.Form.Approval.All.ApprovalAllDocumentActivity
import com.zalmeto.hrsystem.Form.Approval.BenefitTransaction.ApprovalBenefitTransactionActivity
import com.zalmeto.hrsystem.Form.Approval.OvertimePlanning.ApprovalOvertimePlanningActivity
import com.zalmeto.hrsystem.Form.Approval.TravelRequest.ApprovalTravelRequestActivity
import com.zalmeto.hrsystem.Form.Approval.UnattendancePlanning.ApprovalUnattendancePlanningActivity
import com.zalmeto.hrsystem.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class ApprovalActivity : AppCompatActivity() {

    /**
     * Held here so the item click handler can close the dialog; it is replaced each time the field
     * is tapped.
     */
    var alertDialog1: AlertDialog? = null
    /**
     * Shared by both date pickers, so it keeps whichever date was picked last, and a blank field
     * opens its picker at that date.
     */
    var cal = Calendar.getInstance()
    /**
     * These labels are both the dialog items and the values the view button routes on, so changing
     * one text changes both.
     */
    var all = "All Document"
    var bt = "Benefit Transaction"
    var op = "Overtime Planning"
    var up = "Unattendance Planning"
    var tr = "Travel Request"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_approval)
        supportActionBar?.let {
            it.title = "Document Approval"
        }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Preset to the all-documents label so the view button finds a match even if the dialog is
        // never opened.
        findViewById<TextInputEditText>(R.id.etDocumentType).setText(all)

        findViewById<TextInputEditText>(R.id.etDocumentType).setOnClickListener {
            val items = arrayOf<CharSequence>(all, bt, op, up, tr)
            val builder = AlertDialog.Builder(this@ApprovalActivity)
            builder.setTitle("Select Document Type")
            // A checked index of -1 preselects nothing; the item index follows the array order, so
            // index 2 writes the overtime planning label.
            builder.setSingleChoiceItems(items, -1) { dialogInterface, item ->
                when (item) {
                    0 -> findViewById<TextInputEditText>(R.id.etDocumentType).setText(all)
                    1 -> findViewById<TextInputEditText>(R.id.etDocumentType).setText(bt)
                    2 -> findViewById<TextInputEditText>(R.id.etDocumentType).setText(op)
                    3 -> findViewById<TextInputEditText>(R.id.etDocumentType).setText(up)
                    4 -> findViewById<TextInputEditText>(R.id.etDocumentType).setText(tr)
                }
                alertDialog1?.dismiss()
            }
            alertDialog1 = builder.create()
            alertDialog1?.show()
        }

        findViewById<TextInputEditText>(R.id.etStartDate).setOnClickListener {
            // Runs only when a date is confirmed: it stores the day in the shared calendar and
            // writes it back to the field as yyyy-MM-dd.
            val date = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                cal[Calendar.YEAR] = year
                cal[Calendar.MONTH] = monthOfYear
                cal[Calendar.DAY_OF_MONTH] = dayOfMonth
                findViewById<TextInputEditText>(R.id.etStartDate).setText(updateDateInView())
            }

            // Used when the field is empty: the shared calendar's date, which is the current date
            // until a picker changes it.
            var year = cal[Calendar.YEAR]
            var month = cal[Calendar.MONTH]
            var day = cal[Calendar.DAY_OF_MONTH]

            // Open the picker at the date already in the field (yyyy-MM-dd)
            when {
                findViewById<TextInputEditText>(R.id.etStartDate).text.isNullOrBlank() && findViewById<TextInputEditText>(R.id.etStartDate).text.isNullOrEmpty() -> {}
                else -> {
                    // Expects the yyyy-MM-dd text that updateDateInView writes; the month is
                    // lowered by one because the picker counts months from zero, so "03" becomes
                    // 2.
                    val timeStampValue = findViewById<TextInputEditText>(R.id.etStartDate).text.toString()
                    year = timeStampValue.substring(0, 4).toInt()
                    month = timeStampValue.substring(5, 7).toInt() - 1
                    day = timeStampValue.substring(8, 10).toInt()
                }
            }

            DatePickerDialog(
                this@ApprovalActivity, date,
                year,
                month,
                day
            ).show()
        }

        findViewById<TextInputEditText>(R.id.etEndDate).setOnClickListener {
            // Same flow as the start date and the same calendar, so picking an end date also moves
            // where a blank start field's picker opens.
            val date = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                cal[Calendar.YEAR] = year
                cal[Calendar.MONTH] = monthOfYear
                cal[Calendar.DAY_OF_MONTH] = dayOfMonth
                findViewById<TextInputEditText>(R.id.etEndDate).setText(updateDateInView())
            }

            var year = cal[Calendar.YEAR]
            var month = cal[Calendar.MONTH]
            var day = cal[Calendar.DAY_OF_MONTH]

            when {
                findViewById<TextInputEditText>(R.id.etEndDate).text.isNullOrBlank() && findViewById<TextInputEditText>(R.id.etEndDate).text.isNullOrEmpty() -> {}
                else -> {
                    val timeStampValue = findViewById<TextInputEditText>(R.id.etEndDate).text.toString()
                    year = timeStampValue.substring(0, 4).toInt()
                    month = timeStampValue.substring(5, 7).toInt() - 1
                    day = timeStampValue.substring(8, 10).toInt()
                }
            }

            DatePickerDialog(
                this@ApprovalActivity, date,
                year,
                month,
                day
            ).show()
        }

        findViewById<CardView>(R.id.btnView).setOnClickListener {
            // validation returns true when a rule fails, and its error dialog is already showing,
            // so the click stops here.
            if (validation()) {
                return@setOnClickListener
            }

            var newIntent: Intent? = null
            val documentType = findViewById<TextInputEditText>(R.id.etDocumentType)

            // Routing compares exact text, so the field must hold one of the five labels verbatim.
            if (documentType.text.toString() == all) {
                newIntent =
                    Intent(this@ApprovalActivity, ApprovalAllDocumentActivity::class.java)
            } else if (documentType.text.toString() == bt) {
                newIntent =
                    Intent(
                        this@ApprovalActivity,
                        ApprovalBenefitTransactionActivity::class.java
                    )
            } else if (documentType.text.toString() == op) {
                newIntent = Intent(
                    this@ApprovalActivity,
                    ApprovalOvertimePlanningActivity::class.java
                )
            } else if (documentType.text.toString() == up) {
                newIntent = Intent(
                    this@ApprovalActivity,
                    ApprovalUnattendancePlanningActivity::class.java
                )
            } else if (documentType.text.toString() == tr) {
                newIntent = Intent(
                    this@ApprovalActivity,
                    ApprovalTravelRequestActivity::class.java
                )
            }
            // Blank dates go out as empty strings; validation ensures both dates are set or both
            // are blank.
            newIntent?.putExtra("startDate", findViewById<TextInputEditText>(R.id.etStartDate).text.toString())
            newIntent?.putExtra("endDate", findViewById<TextInputEditText>(R.id.etEndDate).text.toString())
            // Any checked option other than the requested button sends "All".
            newIntent?.putExtra(
                "viewDocument",
                if (findViewById<RadioButton>(R.id.rbRequested).isChecked) "Requested" else "All"
            )
            newIntent?.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(newIntent)
        }
    }

    /**
     * The toolbar up arrow behaves like the back button and reports the event as handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Locale.US keeps the digits and separators in the yyyy-MM-dd shape that the pickers parse
     * back.
     */
    private fun updateDateInView(): String {
        val myFormat = "yyyy-MM-dd"
        val sdf = SimpleDateFormat(myFormat, Locale.US)
        return sdf.format(cal.time)
    }

    /**
     * Checks the end date, then the start date, then the view option, and returns true at the
     * first failure after showing its message, so only one error appears at a time; returns false
     * when all pass.
     */
    private fun validation(): Boolean {
        var isError = false

        if(findViewById<TextInputEditText>(R.id.etStartDate).text!!.isNotBlank() && findViewById<TextInputEditText>(R.id.etEndDate).text.isNullOrBlank()) {
            isError = true
            errorMessage("End Date Is Required.")
            return isError
        }
        if(findViewById<TextInputEditText>(R.id.etEndDate).text!!.isNotBlank() && findViewById<TextInputEditText>(R.id.etStartDate).text.isNullOrBlank()) {
            isError = true
            errorMessage("Start Date Is Required.")
            return isError
        }
        // RadioGroup reports -1 when no button is checked, which this test catches.
        if(findViewById<RadioGroup>(R.id.rgViewDocument).checkedRadioButtonId <= 0) {
            isError = true
            errorMessage("Select One View Document.")
            return isError
        }
        return isError
    }

    /**
     * Shows a modal error with a single close button; it does not block, so callers must return on
     * their own.
     */
    fun errorMessage(message: String){
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Error")
        builder.setIcon(R.drawable.ic_error)
        builder.setMessage(message)
        builder.setPositiveButton("CLOSE") { dialog, _ ->
            dialog.dismiss()
        }
        val dialog = builder.create()
        dialog.show()
    }

}
