/*
 * Lets an employee add a new overtime planning entry or view and edit a stored one, chosen by the
 * fromMode extra that mode() reads during onCreate. In add mode the employee fields come from
 * shared preferences and a supporting-data GET. In detail mode every field is filled from intent
 * extras, and approved or rejected entries are locked read-only. The start date is set through a
 * date dialog followed by a time dialog, and the duration through an hour picker. getEndDate asks
 * the server for the end time and whether a meal may be claimed, and createOvertimePlanning and
 * updateOvertimePlanning send the form as one JSON body by POST and PUT. All requests share one
 * error path: httpCode and httpMessage are stored first, then errorMessage shows a dialog that can
 * end an expired session.
 */
package com.zalmeto.hrsystem.Form.OvertimePlanning

import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.NumberPicker
import android.widget.TextView
import android.widget.TimePicker
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatCheckBox

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.zalmeto.hrsystem.R
import com.zalmeto.hrsystem.SplashscreenActivity
import com.zalmeto.hrsystem.Utility.ApiEndPoint
import com.zalmeto.hrsystem.Utility.Function
import com.zalmeto.hrsystem.Utility.ProgressDialog

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.jvm.internal.Ref

import org.jetbrains.anko.doAsync
import org.json.JSONObject

class OvertimePlanningManageActivity : AppCompatActivity() {

    /**
     * Intent that launched the activity, assigned in onCreate before mode() runs, since mode()
     * reads every extra through it; as a lateinit field it throws if read before that assignment.
     */
    lateinit var i : Intent
    /**
     * Calendar shared by both date pickers: datePicker writes the picked year, month and day into
     * it, and otDatePicker opens on whatever date it then holds, so the overtime date dialog
     * starts from the last start date chosen.
     */
    var cal = Calendar.getInstance()
    /**
     * Last start date formatted by datePicker as yyyy-MM-dd, the same string that is passed on to
     * timePicker.
     */
    var date_time = ""
    /**
     * Set to HIDE_MENU by mode() for approved and rejected entries. onCreateOptionsMenu reads it,
     * so it only has effect when set before the menu is built; mode() runs from onCreate, which is
     * early enough.
     */
    var menuItem = ""
    /**
     * Status code and message of the latest failed request, written by each onError handler before
     * errorMessage is called. The CLOSE button reads them at click time to decide whether to end
     * the session; for example, error code 401 is stored as the text "401".
     */
    var httpCode  : String?= null
    var httpMessage : String? = null
    /**
     * Employee and organisation values, filled by loadSuppportingData in add mode or from intent
     * extras in detail mode. createOvertimePlanning and updateOvertimePlanning send them as
     * CMP_COMPANY, AREA, SUBAREA, UNIT and ORG_ID, so they stay empty strings if neither source
     * has run.
     */
    var user_EMP = ""
    var user_NAME = ""
    var user_CMP_COMPANY = ""
    var user_ORG_ID = ""
    var user_UNIT = ""
    var user_PAY_AREA = ""
    var user_AREA = ""
    var user_SUBAREA = ""
    var user_UNIT_NAME = ""
    /**
     * Work-time values from the supporting-data response; of these, only the end of the working
     * time is shown, as the default overtime start.
     */
    var user_StartDateWorkHour = ""
    var user_EndDateWorkHour = ""
    var user_FullDay = ""

    /**
     * mode() runs before the two checkbox listeners below are attached, so the isChecked values it
     * sets in detail mode do not fire them. mode() therefore sets the meal and transport field
     * visibility itself.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_overtime_planning_manage)
        i = intent
        val actionBar = getSupportActionBar()
        actionBar?.setTitle("Overtime Planning")

        actionBar?.setDisplayHomeAsUpEnabled(true)
        mode()

        // The view with id etStartDate opens the combined date-then-time flow, while the view with
        // id etOTDate opens the plain overtime date dialog.
        val etOTDate = findViewById<TextInputEditText>(R.id.etStartDate)
        etOTDate.setOnClickListener {
            datePicker()
        }

        val etOTDateD = findViewById<TextInputEditText>(R.id.etOTDate)
        etOTDateD.setOnClickListener {
            otDatePicker()
        }

        val etHours = findViewById<TextInputEditText>(R.id.etHours)
        // Not focusable, so a tap opens the hour picker instead of the soft keyboard; the hours
        // text is changed only through instancePicker.
        etHours.setFocusable(false)
        findViewById<TextInputEditText>(R.id.etHours).setOnClickListener {
            instancePicker()
        }

        val cbMealActive = findViewById<AppCompatCheckBox>(R.id.cbMealActive)
        // Checking the box shows the meal text field and its layout, and unchecking hides both
        // with GONE so they take no space. validation requires meal text only while the box is
        // checked.
        cbMealActive.setOnCheckedChangeListener { compoundButton, b ->
            if(b) {
                val etMeal = findViewById<TextInputEditText>(R.id.etMeal)
                etMeal.visibility = View.VISIBLE
                val etMealLayout = findViewById<TextInputLayout>(R.id.etMealLayout)
                etMealLayout.visibility = View.VISIBLE
            } else {
                val etMeal = findViewById<TextInputEditText>(R.id.etMeal)
                etMeal.visibility = View.GONE
                val etMealLayout = findViewById<TextInputLayout>(R.id.etMealLayout)
                etMealLayout.visibility = View.GONE
            }
        }

        // Same show and hide rule as the meal box, applied to the transport field and its layout.
        val cbTransportActive = findViewById<AppCompatCheckBox>(R.id.cbTransportActive)
        cbTransportActive.setOnCheckedChangeListener { compoundButton, b ->
            if(b) {
                val etTransport = findViewById<TextInputEditText>(R.id.etTransport)
                etTransport.visibility = View.VISIBLE
                val etTransportLayout = findViewById<TextInputLayout>(R.id.etTransportLayout)
                etTransportLayout.visibility = View.VISIBLE
            } else {
                val etTransport = findViewById<TextInputEditText>(R.id.etTransport)
                etTransport.visibility = View.GONE
                val etTransportLayout = findViewById<TextInputLayout>(R.id.etTransportLayout)
                etTransportLayout.visibility = View.GONE
            }
        }
    }

    /**
     * Inflates the save menu, then hides every item when mode() has flagged the entry as approved
     * or rejected, so a locked entry offers no save action.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        getMenuInflater().inflate(R.menu.menu_save, menu)
        if(menuItem == "HIDE_MENU") {
            val menuSize = menu!!.size()
            for (i in 0 until menuSize){
                val menuItem = menu!!.getItem(i)
                menuItem.isVisible = false
            }
        }
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Save proceeds only when getAnyDataInput finds start date, hours and reason all filled;
     * otherwise a toast asks the user to check the input. The YES button of the confirmation is
     * handed to OvertimeConfirmListener with this activity. Every item, save included, is still
     * passed on to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.save ->{
                if (getAnyDataInput()){
                    Toast.makeText(applicationContext, "Check your input field.", Toast.LENGTH_SHORT).show()
                }
                else{
                    val builder = AlertDialog.Builder(this)
                    builder.setTitle("Confirm")
                    builder.setMessage(R.string.confirmWhenSave)
                    builder.setPositiveButton("YES", OvertimeConfirmListener(this))
                    builder.setNegativeButton("NO",OptionsDismissListener)
                    val dialog: AlertDialog = builder.create()
                    dialog.show()
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Routes the action bar up arrow through onBackPressed, so it shows the same leave
     * confirmation as the back key.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Leaves at once when start date, hours or reason is empty, because getAnyDataInput then
     * reports true. With all three filled, the user must confirm leaving while the status reads
     * Requested or Hold, or is empty. Approved and rejected entries close without asking.
     */
    override fun onBackPressed()
    {
        if (getAnyDataInput()){
            super.onBackPressed()
        }
        else {
            val tvStatus = findViewById<TextView>(R.id.tvStatus)
            when (tvStatus.text.toString()) {
                "Requested", "Hold", "" -> {
                    val builder = AlertDialog.Builder(this)
                    builder.setTitle("Confirm")
                    builder.setIcon(R.drawable.ic_warning)
                    builder.setMessage(R.string.confirmOnBackPressed)
                    builder.setPositiveButton(
                        "YES",
                        DialogInterface.OnClickListener { dialog, which ->
                            dialog?.dismiss()
                            super.onBackPressed()
                        }
                    )
                    builder.setNegativeButton("NO", BackPressedDismissListener)
                    val dialog: AlertDialog = builder.create()
                    dialog.show()
                }
                else -> {
                    super.onBackPressed()
                }
            }
        }
    }

    /**
     * Marks each missing required field with an error message and returns true when at least one
     * field is missing, false when all are present. Every check runs, so all errors show at once.
     * Meal and transport text are required only while their box is checked.
     */
    fun validation() : Boolean{
        var valid = false
        if (findViewById<TextInputEditText>(R.id.etOTDate).text.isNullOrBlank()) {
            val etOTDate = findViewById<TextInputEditText>(R.id.etOTDate)
            etOTDate.error = "Overtime Date is required."
            valid = true
        }
        if (findViewById<TextInputEditText>(R.id.etStartDate).text.isNullOrBlank()) {
            val etStartDate = findViewById<TextInputEditText>(R.id.etStartDate)
            etStartDate.error = "Start Date is required."
            valid = true
        }
        if (findViewById<TextInputEditText>(R.id.etHours).text.isNullOrBlank()) {
            val etHours = findViewById<TextInputEditText>(R.id.etHours)
            etHours.error = "Hour is required."
            valid = true
        }
        if (findViewById<TextInputEditText>(R.id.etReason).text.isNullOrBlank()) {
            val etReason = findViewById<TextInputEditText>(R.id.etReason)
            etReason.error = "Reason is required."
            valid = true
        }
        val cbMealActive = findViewById<AppCompatCheckBox>(R.id.cbMealActive)
        if(cbMealActive.isChecked){
            if (findViewById<TextInputEditText>(R.id.etMeal).text.isNullOrBlank()) {
                val etMeal = findViewById<TextInputEditText>(R.id.etMeal)
                etMeal.error = "Meal is required."
                valid = true
            }
        }
        val cbTransportActive = findViewById<AppCompatCheckBox>(R.id.cbTransportActive)
        if(cbTransportActive.isChecked){
            if (findViewById<TextInputEditText>(R.id.etTransport).text.isNullOrBlank()) {
                val etTransport = findViewById<TextInputEditText>(R.id.etTransport)
                etTransport.error = "Transport is required."
                valid = true
            }
        }
        return valid
    }

    /**
     * Sets up the screen from the fromMode extra. A value containing btnAddOvertimePlanningData
     * starts a new entry, and one containing cvListOvertimePlanningData shows a stored entry. With
     * no fromMode extra, or a value that matches neither, the layout keeps its inflated state.
     */
    fun mode(){

        val actionBar = getSupportActionBar()

        // Username and Fullname from the Users preferences fill the employee fields in add mode;
        // either may be null when the key is missing.
        val sh = getSharedPreferences("Users", Context.MODE_PRIVATE)
        val username = sh?.getString("Username",null)
        val fullname = sh?.getString("Fullname",null)

        when {
            i.hasExtra("fromMode") ->{
                when {
                    i.getStringExtra("fromMode").contains("btnAddOvertimePlanningData")->{
                        actionBar?.setTitle("Add Overtime Planning")

                        // A new entry has no document number, status or approval note to show, and
                        // meal and transport start unchecked, so all of these fields are hidden.
                        val etDocumentNo = findViewById<TextInputEditText>(R.id.etDocumentNo)
                        etDocumentNo.visibility = View.GONE

                        val etDocumentNoLayout = findViewById<TextInputLayout>(R.id.etDocumentNoLayout)
                        etDocumentNoLayout.visibility = View.GONE
                        val tvStatus = findViewById<TextView>(R.id.tvStatus)
                        tvStatus.visibility = View.GONE
                        val etMeal = findViewById<TextInputEditText>(R.id.etMeal)
                        etMeal.visibility = View.GONE
                        val etMealLayout = findViewById<TextInputLayout>(R.id.etMealLayout)
                        etMealLayout.visibility = View.GONE
                        val etTransport = findViewById<TextInputEditText>(R.id.etTransport)
                        etTransport.visibility = View.GONE
                        val etTransportLayout = findViewById<TextInputLayout>(R.id.etTransportLayout)
                        etTransportLayout.visibility = View.GONE
                        val etDescriptionApproval = findViewById<TextInputEditText>(R.id.etDescriptionApproval)
                        etDescriptionApproval.visibility = View.GONE
                        val etDescriptionApprovalLayout = findViewById<TextInputLayout>(R.id.etDescriptionApprovalLayout)
                        etDescriptionApprovalLayout.visibility = View.GONE

                        findViewById<TextInputEditText>(R.id.etEmployeeID).setText(username)
                        findViewById<TextInputEditText>(R.id.etEmployeeName).setText(fullname)
                        // The overtime date defaults to the value of Function().getTimeNow with
                        // format code 1.
                        findViewById<TextInputEditText>(R.id.etOTDate).setText(Function().getTimeNow("1"))

                        val cbMealActive = findViewById<AppCompatCheckBox>(R.id.cbMealActive)
                        // The meal box stays disabled until getEndDate reports CheckMeal true for
                        // the chosen start and hours.
                        cbMealActive.isEnabled = false

                        // Fetches the user_ fields, the default start date and the day status from
                        // the server.
                        loadSuppportingData()

                    }

                    i.getStringExtra("fromMode").contains("cvListOvertimePlanningData")->{
                        actionBar?.setTitle("Detail Overtime Planning")

                        val etDescriptionApprovalLayout = findViewById<TextInputLayout>(R.id.etDescriptionApprovalLayout)
                        etDescriptionApprovalLayout.visibility = View.GONE

                        val etDescriptionApproval = findViewById<TextInputEditText>(R.id.etDescriptionApproval)
                        etDescriptionApproval.visibility = View.GONE

                        // In detail mode the organisation values come from the extras, because
                        // loadSuppportingData is not called on this path.
                        user_EMP = i.getStringExtra("EMPLOYEE_ID")
                        user_NAME = i.getStringExtra("EMPLOYEE_NAME")
                        user_CMP_COMPANY = i.getStringExtra("CMP_COMPANY")
                        user_ORG_ID = i.getStringExtra("ORG_ID")
                        user_UNIT = i.getStringExtra("UNIT")
                        user_AREA = i.getStringExtra("AREA")
                        user_SUBAREA = i.getStringExtra("SUB_AREA")
                        user_UNIT_NAME = i.getStringExtra("UNIT_NAME")

                        val cbMealActive = findViewById<AppCompatCheckBox>(R.id.cbMealActive)
                        cbMealActive.isEnabled = false

                        // Each extra is checked both for null and for the literal text null, and
                        // either case writes an empty string into the field.
                        findViewById<TextInputEditText>(R.id.etDocumentNo).setText(if (i.getStringExtra("DOC_NUM") != null) { if (i.getStringExtra("DOC_NUM").toString() != "null") { i.getStringExtra("DOC_NUM") } else { "" } } else { "" })
                        // OT_DATE keeps only its first ten characters, the date part. TIME_START
                        // and TIME_END have their T separator replaced by a space, which gives the
                        // same shape that the start-date dialogs write.
                        findViewById<TextInputEditText>(R.id.etOTDate).setText(if (i.getStringExtra("OT_DATE") != null) { if (i.getStringExtra("OT_DATE").toString() != "null") { val ot_date = i.getStringExtra("OT_DATE"); ot_date.substring(0,10) } else { "" } } else { "" })
                        findViewById<TextInputEditText>(R.id.etStartDate).setText(if (i.getStringExtra("TIME_START") != null) { if (i.getStringExtra("TIME_START").toString() != "null") { val start_date = i.getStringExtra("TIME_START"); start_date.replace("T"," ") } else { "" } } else { "" })
                        findViewById<TextInputEditText>(R.id.etEndDate).setText(if (i.getStringExtra("TIME_END") != null) { if (i.getStringExtra("TIME_END").toString() != "null") { val end_date = i.getStringExtra("TIME_END"); end_date.replace("T"," ") } else { "" } } else { "" })
                        // Whole hours drop the decimal part: HOUR 2.0 shows as 2, while 1.5 stays
                        // 1.5 because 1.5 % 1 is 0.5 and not 0.0.
                        if (i.getStringExtra("HOUR") != null) {
                            if (i.getStringExtra("HOUR").toString() != "null") {
                                val hour = if((i.getStringExtra("HOUR").toDouble() % 1) == 0.0){ i.getStringExtra("HOUR").toDouble().toInt().toString() } else { i.getStringExtra("HOUR").toDouble().toString() }
                                findViewById<TextInputEditText>(R.id.etHours).setText(hour)
                            }
                            else {
                                findViewById<TextInputEditText>(R.id.etHours).setText("")
                            }
                        }
                        else {
                            findViewById<TextInputEditText>(R.id.etHours).setText("")
                        }
                        findViewById<TextInputEditText>(R.id.etReason).setText(if (i.getStringExtra("REASON") != null) { if (i.getStringExtra("REASON").toString() != "null") { i.getStringExtra("REASON") } else { "" } } else { "" })
                        // FULL_DAY T is shown as Work Day and any other value as Off Day;
                        // createOvertimePlanning maps Work Day back to T and anything else to F.
                        if(i.getStringExtra("FULL_DAY") != null)  {
                            if (i.getStringExtra("FULL_DAY").toString() != "null") {
                                findViewById<TextInputEditText>(R.id.etDayStatus).setText(if(i.getStringExtra("FULL_DAY").toString() == "T"){ "Work Day" } else { "Off Day" })
                            }
                            else{
                                findViewById<TextInputEditText>(R.id.etDayStatus).setText("")
                            }
                        }
                        else{
                            findViewById<TextInputEditText>(R.id.etDayStatus).setText("")
                        }
                        findViewById<TextInputEditText>(R.id.etEmployeeID).setText(if (i.getStringExtra("EMPLOYEE_ID") != null) { if (i.getStringExtra("EMPLOYEE_ID").toString() != "null") { i.getStringExtra("EMPLOYEE_ID") } else { "" } } else { "" })
                        findViewById<TextInputEditText>(R.id.etEmployeeName).setText(if (i.getStringExtra("EMPLOYEE_NAME") != null) { if (i.getStringExtra("EMPLOYEE_NAME").toString() != "null") { i.getStringExtra("EMPLOYEE_NAME") } else { "" } } else { "" })

                        // Approval note, shown further down only for approved or rejected entries.
                        val approval_desc = i.getStringExtra("APPROVED_DESC")

                        // Only MEAL equal to T checks the box and shows its description. Any other
                        // value, or a missing extra, unchecks the box and hides the field.
                        if (i.getStringExtra("MEAL") != null && i.getStringExtra("MEAL").toString() != "null" && i.getStringExtra("MEAL") == "T") {
                            val cbMeal = findViewById<AppCompatCheckBox>(R.id.cbMealActive)
                            cbMeal.isChecked = true
                            val etMeal = findViewById<TextInputEditText>(R.id.etMeal)
                            etMeal.visibility = View.VISIBLE
                            val etMealLayout = findViewById<TextInputLayout>(R.id.etMealLayout)
                            etMealLayout.visibility = View.VISIBLE
                            etMeal.setText(if (i.getStringExtra("MEAL_DESCRIPTION") != null) { if (i.getStringExtra("MEAL_DESCRIPTION").toString() != "null") { i.getStringExtra("MEAL_DESCRIPTION") } else { "" } } else { "" })
                        } else {
                            val cbMeal = findViewById<AppCompatCheckBox>(R.id.cbMealActive)
                            cbMeal.isChecked = false
                            val etMeal = findViewById<TextInputEditText>(R.id.etMeal)
                            etMeal.visibility = View.GONE
                            val etMealLayout = findViewById<TextInputLayout>(R.id.etMealLayout)
                            etMealLayout.visibility = View.GONE
                        }

                        // Same rule for TRANSPORT and TRANSPORT_DESCRIPTION.
                        if (i.getStringExtra("TRANSPORT") != null && i.getStringExtra("TRANSPORT").toString() != "null" && i.getStringExtra("TRANSPORT") == "T") {
                            val cbTransport = findViewById<AppCompatCheckBox>(R.id.cbTransportActive)
                            cbTransport.isChecked = true
                            val etTransport = findViewById<TextInputEditText>(R.id.etTransport)
                            etTransport.visibility = View.VISIBLE
                            val etTransportLayout = findViewById<TextInputLayout>(R.id.etTransportLayout)
                            etTransportLayout.visibility = View.VISIBLE
                            etTransport.setText(if (i.getStringExtra("TRANSPORT_DESCRIPTION") != null) { if (i.getStringExtra("TRANSPORT_DESCRIPTION").toString() != "null") { i.getStringExtra("TRANSPORT_DESCRIPTION") } else { "" } } else { "" })
                        } else {
                            val cbTransport = findViewById<AppCompatCheckBox>(R.id.cbTransportActive)
                            cbTransport.isChecked = false
                            val etTransport = findViewById<TextInputEditText>(R.id.etTransport)
                            etTransport.visibility = View.GONE
                            val etTransportLayout = findViewById<TextInputLayout>(R.id.etTransportLayout)
                            etTransportLayout.visibility = View.GONE
                        }

                        // APPROVED decides the status. The text null, a blank, an empty value or H
                        // show Requested and leave the form editable. A and R show Approved or
                        // Rejected, lock every input and hide the save menu. Any other value
                        // leaves the status text and inputs as the layout had them.
                        when(i.getStringExtra("APPROVED").toString()){
                            "null" , " " , "", "H" ->{
                                val tvStatus = findViewById<TextView>(R.id.tvStatus)
                                tvStatus.text = "Requested"
                                findViewById<TextView>(R.id.tvStatus).setTextColor(Color.parseColor("#ff7b00"))

                                // The start text with :00 appended is converted with format code 7
                                // and passed, with this activity, to EndDateTask.
                                val startDate = Function().changeFormatDateTime(findViewById<TextInputEditText>(R.id.etStartDate).text.toString() + ":00", "7")
                                // EndDateTask recomputes the end date and the meal box on the
                                // UI thread from the stored start and hours; the start is kept.
                                doAsync(task = EndDateTask(this, startDate.toString()))
                            }
                            "A"->{
                                // Set here, before the menu is built, so that onCreateOptionsMenu
                                // hides the save item.
                                menuItem = "HIDE_MENU"
                                val tvStatus = findViewById<TextView>(R.id.tvStatus)
                                tvStatus.text = "Approved"
                                findViewById<TextView>(R.id.tvStatus).setTextColor(Color.parseColor("#009e00"))

                                // The approval note appears only when APPROVED_DESC is present and
                                // is not the text null, and it is then read-only.
                                if(approval_desc == null || approval_desc.toString() == "null" ){
                                    val etDescriptionApprovalLayout = findViewById<TextInputLayout>(R.id.etDescriptionApprovalLayout)
                                    etDescriptionApprovalLayout.visibility = View.GONE

                                    val etDescriptionApproval = findViewById<TextInputEditText>(R.id.etDescriptionApproval)
                                    etDescriptionApproval.visibility = View.GONE
                                } else {
                                    val etDescriptionApprovalLayout = findViewById<TextInputLayout>(R.id.etDescriptionApprovalLayout)
                                    etDescriptionApprovalLayout.visibility = View.VISIBLE

                                    val etDescriptionApproval = findViewById<TextInputEditText>(R.id.etDescriptionApproval)
                                    etDescriptionApproval.visibility = View.VISIBLE
                                    etDescriptionApproval.isEnabled = false
                                    etDescriptionApproval.setText(approval_desc)
                                    etDescriptionApproval.setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                                }

                                // Every input and both boxes are disabled and given the disabled
                                // background, so the entry cannot be edited.
                                findViewById<TextInputEditText>(R.id.etOTDate).setEnabled(false)
                                findViewById<TextInputEditText>(R.id.etStartDate).setEnabled(false)
                                findViewById<TextInputEditText>(R.id.etHours).setEnabled(false)
                                findViewById<TextInputEditText>(R.id.etReason).setEnabled(false)
                                val cbMeal = findViewById<AppCompatCheckBox>(R.id.cbMealActive)
                                cbMeal.isEnabled = false
                                val cbTransport = findViewById<AppCompatCheckBox>(R.id.cbTransportActive)
                                cbTransport.isEnabled = false
                                findViewById<TextInputEditText>(R.id.etMeal).setEnabled(false)
                                findViewById<TextInputEditText>(R.id.etTransport).setEnabled(false)
                                findViewById<TextInputEditText>(R.id.etDescriptionApproval).setEnabled(false)

                                findViewById<TextInputEditText>(R.id.etOTDate).setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                                findViewById<TextInputEditText>(R.id.etStartDate).setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                                findViewById<TextInputEditText>(R.id.etHours).setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                                findViewById<TextInputEditText>(R.id.etReason).setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                                findViewById<TextInputEditText>(R.id.etMeal).setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                                findViewById<TextInputEditText>(R.id.etTransport).setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                                findViewById<TextInputEditText>(R.id.etDescriptionApproval).setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                            }
                            "R"->{
                                // Rejected entries are locked exactly like approved ones; only the
                                // status text and its colour differ.
                                menuItem = "HIDE_MENU"
                                val tvStatus = findViewById<TextView>(R.id.tvStatus)
                                tvStatus.text = "Rejected"
                                findViewById<TextView>(R.id.tvStatus).setTextColor(Color.parseColor("#ff001d"))

                                if(approval_desc == null || approval_desc.toString() == "null" ){
                                    val etDescriptionApprovalLayout = findViewById<TextInputLayout>(R.id.etDescriptionApprovalLayout)
                                    etDescriptionApprovalLayout.visibility = View.GONE

                                    val etDescriptionApproval = findViewById<TextInputEditText>(R.id.etDescriptionApproval)
                                    etDescriptionApproval.visibility = View.GONE
                                } else {
                                    val etDescriptionApprovalLayout = findViewById<TextInputLayout>(R.id.etDescriptionApprovalLayout)
                                    etDescriptionApprovalLayout.visibility = View.VISIBLE

                                    val etDescriptionApproval = findViewById<TextInputEditText>(R.id.etDescriptionApproval)
                                    etDescriptionApproval.visibility = View.VISIBLE
                                    etDescriptionApproval.isEnabled = false
                                    etDescriptionApproval.setText(approval_desc)
                                    etDescriptionApproval.setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                                }

                                findViewById<TextInputEditText>(R.id.etOTDate).setEnabled(false)
                                findViewById<TextInputEditText>(R.id.etStartDate).setEnabled(false)
                                findViewById<TextInputEditText>(R.id.etHours).setEnabled(false)
                                findViewById<TextInputEditText>(R.id.etReason).setEnabled(false)
                                val cbMeal = findViewById<AppCompatCheckBox>(R.id.cbMealActive)
                                cbMeal.isEnabled = false
                                val cbTransport = findViewById<AppCompatCheckBox>(R.id.cbTransportActive)
                                cbTransport.isEnabled = false
                                findViewById<TextInputEditText>(R.id.etMeal).setEnabled(false)
                                findViewById<TextInputEditText>(R.id.etTransport).setEnabled(false)
                                findViewById<TextInputEditText>(R.id.etDescriptionApproval).setEnabled(false)

                                findViewById<TextInputEditText>(R.id.etOTDate).setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                                findViewById<TextInputEditText>(R.id.etStartDate).setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                                findViewById<TextInputEditText>(R.id.etHours).setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                                findViewById<TextInputEditText>(R.id.etReason).setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                                findViewById<TextInputEditText>(R.id.etMeal).setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                                findViewById<TextInputEditText>(R.id.etTransport).setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                                findViewById<TextInputEditText>(R.id.etDescriptionApproval).setBackgroundResource(R.drawable.rounded_edit_text_disabled)

                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * First step of choosing the start. The date dialog's listener stores the date in cal, formats
     * it as yyyy-MM-dd and opens timePicker with it, so the start field is only written after both
     * dialogs.
     */
    private fun datePicker(){
        val dateSetListener = DatePickerDialog.OnDateSetListener {view, year, monthOfYear, dayOfMonth ->
            cal.set(Calendar.YEAR,year)
            cal.set(Calendar.MONTH, monthOfYear)
            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            val myFormat = "yyyy-MM-dd"
            val sdf = SimpleDateFormat(myFormat, Locale.US)
            date_time = sdf.format(cal.getTime())
            timePicker(date_time.toString())
        }

        var yyyy = cal.get(Calendar.YEAR)
        var mm = cal.get(Calendar.MONTH)
        var dd = cal.get(Calendar.DAY_OF_MONTH)
        // When the start field has text, the dialog opens on its date instead of the date in cal.
        // The month is lowered by one because Calendar months count from zero, so the characters
        // 03 at indices five and six give 2.
        if (!findViewById<TextInputEditText>(R.id.etStartDate).text.isNullOrBlank() || findViewById<TextInputEditText>(R.id.etStartDate).text?.length != 0){
            val selectedDate = findViewById<TextInputEditText>(R.id.etStartDate).text.toString()
            yyyy = selectedDate.substring(0,4).toInt()
            mm = selectedDate.substring(5,7).toInt() - 1
            dd = selectedDate.substring(8,10).toInt()
        }

        // Display dialog
        DatePickerDialog(this,R.style.DialogTheme, dateSetListener,yyyy, mm,dd).show()
    }

    /**
     * Second step of choosing the start. It shows a 24-hour time dialog preloaded from the current
     * start value, then hands the chosen date string, the dialog view and the dialog to
     * TimePickerConfirmListener.
     */
    fun timePicker(date: String){
        val mDialogView = LayoutInflater.from(this).inflate(R.layout.alert_dialog_time_picker, null)
        val mAlertDialog = AlertDialog.Builder(this).setView(mDialogView).show()

        mDialogView.findViewById<TimePicker>(R.id.timePicker).setIs24HourView(true)

        if (!findViewById<TextInputEditText>(R.id.etStartDate).text.isNullOrBlank() && findViewById<TextInputEditText>(R.id.etStartDate).text?.length != 0){
            // Hour and minute are read from the characters at indices 11 to 12 and 14 to 15, which
            // matches a start value shaped yyyy-MM-dd HH:mm.
            val selectedHour = findViewById<TextInputEditText>(R.id.etStartDate).text.toString().substring(11,13)
            val selectedMinute = findViewById<TextInputEditText>(R.id.etStartDate).text.toString().substring(14,16)
            // setHour and setMinute exist from API 23; older releases need setCurrentHour and
            // setCurrentMinute instead.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mDialogView.findViewById<TimePicker>(R.id.timePicker).setHour(selectedHour.toInt())
                mDialogView.findViewById<TimePicker>(R.id.timePicker).setMinute(selectedMinute.toInt())
            } else {
                mDialogView.findViewById<TimePicker>(R.id.timePicker).setCurrentHour(selectedHour.toInt())
                mDialogView.findViewById<TimePicker>(R.id.timePicker).setCurrentMinute(selectedMinute.toInt())
            }
        }

        mDialogView.findViewById<Button>(R.id.btnCancel).setOnClickListener( TimePickerDismissListener(mAlertDialog))
        mDialogView.findViewById<Button>(R.id.btnOk).setOnClickListener(TimePickerConfirmListener(this, mDialogView, date, mAlertDialog))
    }

    /**
     * Opens the overtime date dialog on the date held in cal; the picked date goes to
     * OtDateSetListener with this activity.
     */
    private fun otDatePicker(){
        val dateSetListener = OtDateSetListener(this)

        // Display dialog
        DatePickerDialog(this,R.style.DialogTheme, dateSetListener,cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),cal.get(Calendar.DAY_OF_MONTH)).show()
    }

    /**
     * Shows a dialog with two number pickers for the duration: whole hours from 0 to 24, and a
     * minute picker whose two positions display 0 and 30.
     */
    private fun instancePicker() {
        val mDialogView = LayoutInflater.from(this).inflate(R.layout.alert_dialog_instance_hour_picker, null)
        val mAlertDialog = AlertDialog.Builder(this).setView(mDialogView).show()

        mDialogView.findViewById<TextView>(R.id.tvTitle).text = "Set Instance Hour"
        mDialogView.findViewById<NumberPicker>(R.id.npHourPicker).minValue=0
        mDialogView.findViewById<NumberPicker>(R.id.npHourPicker).maxValue=24

        // Labels for the minute picker: index 0 shows 0 and index 1 shows 30, so the picker's
        // value is an index and not a minute count.
        val nums0 = arrayOfNulls<String>(2)
        for (i in nums0.indices){
            nums0[i] = (i * 30).toString()
        }

        mDialogView.findViewById<NumberPicker>(R.id.npMinutePicker).minValue=0
        mDialogView.findViewById<NumberPicker>(R.id.npMinutePicker).maxValue= nums0.size-1
        mDialogView.findViewById<NumberPicker>(R.id.npMinutePicker).displayedValues=nums0

        // The current hours text, or 0.0 when it is empty, is split into whole hours and minutes;
        // for example, 1.5 gives hh 1 and m 30.0.
        val dHours = if(findViewById<TextInputEditText>(R.id.etHours).text.isNullOrEmpty() || findViewById<TextInputEditText>(R.id.etHours).text?.length == 0) { 0.0 }else{ findViewById<TextInputEditText>(R.id.etHours).text.toString().toDouble() }
        val decimalHours = dHours / 1
        val hh = decimalHours.toInt()
        // fractional part of the hour, in minutes
        val m = (decimalHours - hh) * 60
        val mm = m.toInt()

        mDialogView.findViewById<NumberPicker>(R.id.npHourPicker).value = hh
        mDialogView.findViewById<NumberPicker>(R.id.npMinutePicker).value = mm

        mDialogView.findViewById<Button>(R.id.btnCancel).setOnClickListener( DismissClickListener(mAlertDialog))
        // The OK button receives the whole hours, the minutes as a double and the full decimal
        // hours, each wrapped in a Kotlin Ref holder, along with this activity, the dialog view
        // and the dialog.
        mDialogView.findViewById<Button>(R.id.btnOk).setOnClickListener( PickerConfirmClickListener(this, mDialogView, Ref.IntRef().apply { element = hh }, Ref.DoubleRef().apply { element = m }, Ref.DoubleRef().apply { element = decimalHours }, mAlertDialog))
    }

    /**
     * Returns true when start date, hours or reason is empty. In that case save is refused and
     * back leaves without asking. The overtime date, meal and transport fields are not checked
     * here.
     */
    private fun getAnyDataInput(): Boolean {
        return findViewById<TextInputEditText>(R.id.etStartDate).text?.isEmpty() == true || findViewById<TextInputEditText>(R.id.etStartDate).text?.length == 0 ||
                findViewById<TextInputEditText>(R.id.etHours).text?.isEmpty() == true || findViewById<TextInputEditText>(R.id.etHours).text?.length == 0 ||
                findViewById<TextInputEditText>(R.id.etReason).text?.isEmpty() == true || findViewById<TextInputEditText>(R.id.etReason).text?.length == 0
    }

    /**
     * Shows the message in a dialog that a tap outside does not close. When CLOSE is pressed while
     * httpMessage is Unauthorized and httpCode is 401, the Users preferences, token included, are
     * cleared. The splash screen then starts in a new task that clears the back stack, and this
     * activity finishes. Any other pair only closes the dialog.
     */
    fun errorMessage (message : String){
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Error")
        builder.setIcon(R.drawable.ic_error)
        builder.setMessage(message)
        builder.setPositiveButton("CLOSE",
            DialogInterface.OnClickListener { dialog, which ->
                if (httpMessage == "Unauthorized" && httpCode == "401") {
                    dialog!!.dismiss()
                    val sh = getSharedPreferences("Users", Context.MODE_PRIVATE)
                    sh?.edit()?.clear()?.apply()
                    val intent = Intent(this, SplashscreenActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    this!!.startActivity(intent)
                    this!!.finish()
                }
                else{
                    dialog?.dismiss()
                }
            })
        val dialog: AlertDialog = builder.create()
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    /**
     * Returns the parsed error JSON from Function().errorJson and adds ErrorMessage from
     * errorDetail when that key is missing, so the handlers' getString("ErrorMessage") finds the
     * key; a null error gives the text null.
     */
    private fun errorJsonOf(error: ANError?): JSONObject {
        val json = Function().errorJson(error)
        if (!json.has("ErrorMessage")) json.put("ErrorMessage", error?.errorDetail.toString())
        return json
    }

    /**
     * Used in add mode only. It sends a GET with the shared header set: Token from the Users
     * preferences, the request Type constant and the device name. A progress dialog is shown while
     * the request runs, and both the response and the error handler dismiss it.
     */
    private fun loadSuppportingData(){
        val sh = getSharedPreferences("Users", Context.MODE_PRIVATE)
        val TOKEN_NO = sh?.getString("Token",null)
        val pd = ProgressDialog.progressDialog(this)
        pd.show()
        AndroidNetworking.get(ApiEndPoint.HR_OVERTIME_PLANNING)
            .addHeaders("Token", TOKEN_NO)
            .addHeaders("Type", ApiEndPoint.HR_OVERTIME_PLANNING_LoadSupportingData)
            .addHeaders("Device", ApiEndPoint.DEVICE_NAME)
            .setPriority(Priority.HIGH)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject) {
                    // The Employee values are stored in the user_ fields and are later sent in the
                    // create body.
                    val EmployeeObject = response.getJSONObject("Employee")
                    user_EMP = EmployeeObject.getString("EMP")
                    user_NAME = EmployeeObject.getString("NAME")
                    user_CMP_COMPANY = EmployeeObject.getString("CMP_COMPANY")
                    user_ORG_ID = EmployeeObject.getString("ORG_ID")
                    user_UNIT = EmployeeObject.getString("UNIT")
                    user_PAY_AREA = EmployeeObject.getString("PAY_AREA")
                    user_AREA = EmployeeObject.getString("AREA")
                    user_SUBAREA = EmployeeObject.getString("SUBAREA")
                    user_UNIT_NAME = EmployeeObject.getString("UNIT_NAME")
                    val WorkTimeObject = response.getJSONObject("WorkTime")
                    user_StartDateWorkHour = WorkTimeObject.getString("StartDateWorkHour")
                    user_EndDateWorkHour = WorkTimeObject.getString("EndDateWorkHour")
                    user_FullDay = WorkTimeObject.getString("FullDay")

                    val function = Function()
                    // The end of the normal working time, converted with format code 3, becomes
                    // the default overtime start.
                    val EndDateWorkHour = function.changeFormatDateTimeFromOracle(user_EndDateWorkHour,"3")

                    findViewById<TextInputEditText>(R.id.etStartDate).setText(EndDateWorkHour)
                    findViewById<TextInputEditText>(R.id.etDayStatus).setText(if(user_FullDay == "T"){ "Work Day" } else{ "Off Day" })

                    pd.dismiss()
                }

                override fun onError(error: ANError?) {
                    pd.dismiss()
                    val errorBody = error?.getErrorBody()
                    val errorJson = errorJsonOf(error)
                    // The boxed error code is turned into text, so 401 becomes "401"; a null error
                    // or code gives "null".
                    httpCode = error?.errorCode?.let { Integer.valueOf(it) }.toString()
                    httpMessage = errorJson.getString("ErrorMessage").toString()
                    // The session-expired text is shown only when both values match, and
                    // errorMessage checks the same pair again when CLOSE is pressed before logging
                    // the user out.
                    if (httpMessage == "Unauthorized" && httpCode == "401") {
                        errorMessage("Your session has expired.")
                    } else if (errorJson.getString("ErrorMessage") != null) {
                        errorMessage(httpMessage.toString())
                    }
                }
            })
    }

    /**
     * The date is sent as the "date" query parameter. WorkTimeResponseListener receives the
     * activity and the progress dialog, so it can write the result back and dismiss the spinner.
     */
    internal fun getWorkTime(date: String){
        val sh = getSharedPreferences("Users", Context.MODE_PRIVATE)
        val TOKEN_NO = sh?.getString("Token",null)
        val pd = ProgressDialog.progressDialog(this)
        pd.show()
        AndroidNetworking.get(ApiEndPoint.HR_OVERTIME_PLANNING)
            .addQueryParameter("date", date)
            .addHeaders("Token", TOKEN_NO)
            .addHeaders("Type", ApiEndPoint.HR_OVERTIME_PLANNING_GetWorkTime)
            .addHeaders("Device", ApiEndPoint.DEVICE_NAME)
            .setPriority(Priority.HIGH)
            .build()
            .getAsJSONObject(WorkTimeResponseListener(this, pd))
    }

    /**
     * The start date is sent as "start_date". StartDateResponseListener gets the same activity and
     * spinner pair.
     */
    internal fun getStartDate(startDate : String){
        val sh = getSharedPreferences("Users", Context.MODE_PRIVATE)
        val TOKEN_NO = sh?.getString("Token",null)
        val pd = ProgressDialog.progressDialog(this)
        pd.show()
        AndroidNetworking.get(ApiEndPoint.HR_OVERTIME_PLANNING)
            .addQueryParameter("start_date", startDate)
            .addHeaders("Token", TOKEN_NO)
            .addHeaders("Type", ApiEndPoint.HR_OVERTIME_PLANNING_GetStartDate)
            .addHeaders("Device", ApiEndPoint.DEVICE_NAME)
            .setPriority(Priority.HIGH)
            .build()
            .getAsJSONObject(StartDateResponseListener(this, pd))
    }

    /**
     * Sends the start and the hours, and writes back the computed end, stored as the text from
     * format code 2 with :00 appended. The CheckMeal flag in the response decides whether a meal
     * may be claimed for this span.
     */
    internal fun getEndDate(startDate: String, hours: String){
        val sh = getSharedPreferences("Users", Context.MODE_PRIVATE)
        val TOKEN_NO = sh?.getString("Token",null)
        val pd = ProgressDialog.progressDialog(this)
        pd.show()
        AndroidNetworking.get(ApiEndPoint.HR_OVERTIME_PLANNING)
            .addQueryParameter("start_date", startDate)
            .addQueryParameter("hours", hours)
            .addHeaders("Token", TOKEN_NO)
            .addHeaders("Type", ApiEndPoint.HR_OVERTIME_PLANNING_GetEndDate)
            .addHeaders("Device", ApiEndPoint.DEVICE_NAME)
            .setPriority(Priority.HIGH)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject) {
                    val result = response.getJSONObject("Data")
                    val endDate = result.getString("EndDate")
                    val checkMeal = result.getBoolean("CheckMeal")
                    val function = Function()
                    val endDateResult = function.changeFormatDateTimeFromOracle(endDate, "2") + ":00"
                    findViewById<TextInputEditText>(R.id.etEndDate).setText(endDateResult)
                    // When no meal may be claimed, the box is disabled and unchecked. Unchecking
                    // fires the listener from onCreate, which hides the meal fields, and the lines
                    // here hide them directly as well.
                    if (checkMeal){
                        val cbMealActive = findViewById<AppCompatCheckBox>(R.id.cbMealActive)
                        cbMealActive.isEnabled = true
                    } else {
                        val cbMealActive = findViewById<AppCompatCheckBox>(R.id.cbMealActive)
                        cbMealActive.isEnabled = false
                        findViewById<AppCompatCheckBox>(R.id.cbMealActive).isChecked = false
                        val etMeal = findViewById<TextInputEditText>(R.id.etMeal)
                        etMeal.visibility = View.GONE
                        val etMealLayout = findViewById<TextInputLayout>(R.id.etMealLayout)
                        etMealLayout.visibility = View.GONE
                    }
                    pd.dismiss()
                }

                override fun onError(error: ANError?) {
                    pd.dismiss()
                    val errorBody = error?.getErrorBody()
                    val errorJson = errorJsonOf(error)
                    httpCode = error?.errorCode?.let { Integer.valueOf(it) }.toString()
                    httpMessage = errorJson.getString("ErrorMessage").toString()
                    if (httpMessage == "Unauthorized" && httpCode == "401") {
                        errorMessage("Your session has expired.")
                    } else if (errorJson.getString("ErrorMessage") != null) {
                        errorMessage(httpMessage.toString())
                    }
                    // On failure the hours and the end are cleared, so getAnyDataInput reports
                    // missing data and save is refused until new hours produce an end.
                    findViewById<TextInputEditText>(R.id.etHours).setText("")
                    findViewById<TextInputEditText>(R.id.etEndDate).setText("")
                }
            })
    }

    /**
     * Builds the create body from the form and the user_ fields and sends it by POST; the Type
     * header names the create action.
     */
    internal fun createOvertimePlanning(){
        val sh = getSharedPreferences("Users", Context.MODE_PRIVATE)
        val TOKEN_NO = sh?.getString("Token",null)
        val pd = ProgressDialog.progressDialog(this)
        pd.show()

        // Box states are sent as T or F. Descriptions stay null while a box is unchecked, and
        // JSONObject.put with a null value removes the key, so MEAL_DESCRIPTION or
        // TRANSPORT_DESCRIPTION is then left out of the body.
        var isChecked = "F"
        var mealDesc: String? = null
        val cbMeal = findViewById<AppCompatCheckBox>(R.id.cbMealActive)
        if (cbMeal.isChecked){
            isChecked = "T"
            mealDesc = findViewById<TextInputEditText>(R.id.etMeal).text.toString()
        }

        var transportIsChecked = "F"
        var transportDesc : String? = null
        val cbTransport = findViewById<AppCompatCheckBox>(R.id.cbTransportActive)
        if(cbTransport.isChecked){
            transportIsChecked = "T"
            transportDesc = findViewById<TextInputEditText>(R.id.etTransport).text.toString()
        }

        val parameterObject = JSONObject()
        parameterObject.put("CMP_COMPANY",user_CMP_COMPANY)
        parameterObject.put("AREA",user_AREA)
        parameterObject.put("SUBAREA",user_SUBAREA)
        parameterObject.put("UNIT",user_UNIT)
        parameterObject.put("ORG_ID",user_ORG_ID)
        // Dates go through Function().changeFormatDateTime: the overtime date with code 6, and the
        // start and end with code 7.
        parameterObject.put("OT_DATE",Function().changeFormatDateTime(findViewById<TextInputEditText>(R.id.etOTDate).text.toString(),"6"))
        parameterObject.put("START_DATE",Function().changeFormatDateTime(findViewById<TextInputEditText>(R.id.etStartDate).text.toString(),"7"))
        parameterObject.put("END_DATE",Function().changeFormatDateTime(findViewById<TextInputEditText>(R.id.etEndDate).text.toString(),"7"))
        parameterObject.put("HOURS",findViewById<TextInputEditText>(R.id.etHours).text.toString())
        parameterObject.put("REASON",findViewById<TextInputEditText>(R.id.etReason).text.toString())
        // Maps the displayed day status back: Work Day gives T, while Off Day or an empty field
        // gives F.
        parameterObject.put("FULL_DAY",if (findViewById<TextInputEditText>(R.id.etDayStatus).text.toString() == "Work Day"){"T"} else {"F"})
        parameterObject.put("CHECK_MEAL",isChecked)
        parameterObject.put("MEAL_DESCRIPTION",mealDesc)
        parameterObject.put("CHECK_TRANSPORT",transportIsChecked)
        parameterObject.put("TRANSPORT_DESCRIPTION",transportDesc)
        AndroidNetworking.post(ApiEndPoint.HR_OVERTIME_PLANNING)
            .addJSONObjectBody(parameterObject)
            .addHeaders("Token", TOKEN_NO)
            .addHeaders("Type", ApiEndPoint.HR_OVERTIME_PLANNING_CreateOvertimePlanning)
            .addHeaders("Device", ApiEndPoint.DEVICE_NAME)
            .setPriority(Priority.HIGH)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject) {
                    pd.dismiss()
                    var successMessage = "Success adding unattendance planning."
                    // A SuccessMessage from the server replaces the default text.
                    if(response.getString("SuccessMessage") != null){
                        successMessage = response.getString("SuccessMessage")
                    }
                    // Sets the result flag on OvertimePlanningDataActivity, then closes this
                    // screen.
                    OvertimePlanningDataActivity.result = true
                    Toast.makeText(applicationContext, successMessage, Toast.LENGTH_SHORT).show()
                    finish()
                }

                // Errors leave the screen open with the user's input unchanged.
                override fun onError(error: ANError?) {
                    pd.dismiss()
                    val errorBody = error?.getErrorBody()
                    val errorJson = errorJsonOf(error)
                    httpCode = error?.errorCode?.let { Integer.valueOf(it) }.toString()
                    httpMessage = errorJson.getString("ErrorMessage").toString()
                    if (httpMessage == "Unauthorized" && httpCode == "401") {
                        errorMessage("Your session has expired.")
                    } else if (errorJson.getString("ErrorMessage") != null) {
                        errorMessage(httpMessage.toString())
                    }
                }
            })
    }

    /**
     * Builds the same body as createOvertimePlanning plus DOC_NUM from the document number field,
     * and sends it by PUT with the update Type header.
     */
    internal fun updateOvertimePlanning(){
        val sh = getSharedPreferences("Users", Context.MODE_PRIVATE)
        val TOKEN_NO = sh?.getString("Token",null)
        val pd = ProgressDialog.progressDialog(this)
        pd.show()

        var isChecked = "F"
        var mealDesc: String? = null
        val cbMeal = findViewById<AppCompatCheckBox>(R.id.cbMealActive)
        if (cbMeal.isChecked){
            isChecked = "T"
            mealDesc = findViewById<TextInputEditText>(R.id.etMeal).text.toString()
        }

        var transportIsChecked = "F"
        var transportDesc : String? = null
        val cbTransport = findViewById<AppCompatCheckBox>(R.id.cbTransportActive)
        if(cbTransport.isChecked){
            transportIsChecked = "T"
            transportDesc = findViewById<TextInputEditText>(R.id.etTransport).text.toString()
        }

        val parameterObject = JSONObject()
        parameterObject.put("CMP_COMPANY",user_CMP_COMPANY)
        parameterObject.put("AREA",user_AREA)
        parameterObject.put("SUBAREA",user_SUBAREA)
        parameterObject.put("UNIT",user_UNIT)
        parameterObject.put("ORG_ID",user_ORG_ID)
        parameterObject.put("DOC_NUM",findViewById<TextInputEditText>(R.id.etDocumentNo).text.toString())
        parameterObject.put("OT_DATE",Function().changeFormatDateTime(findViewById<TextInputEditText>(R.id.etOTDate).text.toString(),"6"))
        parameterObject.put("START_DATE",Function().changeFormatDateTime(findViewById<TextInputEditText>(R.id.etStartDate).text.toString(),"7"))
        parameterObject.put("END_DATE",Function().changeFormatDateTime(findViewById<TextInputEditText>(R.id.etEndDate).text.toString(),"7"))
        parameterObject.put("HOURS",findViewById<TextInputEditText>(R.id.etHours).text.toString())
        parameterObject.put("REASON",findViewById<TextInputEditText>(R.id.etReason).text.toString())
        parameterObject.put("FULL_DAY",if (findViewById<TextInputEditText>(R.id.etDayStatus).text.toString() == "Work Day"){"T"} else {"F"})
        parameterObject.put("CHECK_MEAL",isChecked)
        parameterObject.put("MEAL_DESCRIPTION",mealDesc)
        parameterObject.put("CHECK_TRANSPORT",transportIsChecked)
        parameterObject.put("TRANSPORT_DESCRIPTION",transportDesc)
        AndroidNetworking.put(ApiEndPoint.HR_OVERTIME_PLANNING)
            .addJSONObjectBody(parameterObject)
            .addHeaders("Token", TOKEN_NO)
            .addHeaders("Type", ApiEndPoint.HR_OVERTIME_PLANNING_UpdateOvertimePlanning)
            .addHeaders("Device", ApiEndPoint.DEVICE_NAME)
            .setPriority(Priority.HIGH)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject) {
                    pd.dismiss()
                    var successMessage = "Success updating unattendance planning."
                    if(response.getString("SuccessMessage") != null){
                        successMessage = response.getString("SuccessMessage")
                    }
                    // Same success handling as create: set the flag on
                    // OvertimePlanningDataActivity, show the message and close.
                    OvertimePlanningDataActivity.result = true
                    Toast.makeText(applicationContext, successMessage, Toast.LENGTH_SHORT).show()
                    finish()
                }

                override fun onError(error: ANError?) {
                    pd.dismiss()
                    val errorBody = error?.getErrorBody()
                    val errorJson = errorJsonOf(error)
                    httpCode = error?.errorCode?.let { Integer.valueOf(it) }.toString()
                    httpMessage = errorJson.getString("ErrorMessage").toString()
                    if (httpMessage == "Unauthorized" && httpCode == "401") {
                        errorMessage("Your session has expired.")
                    } else if (errorJson.getString("ErrorMessage") != null) {
                        errorMessage(httpMessage.toString())
                    }
                }
            })
    }
}
