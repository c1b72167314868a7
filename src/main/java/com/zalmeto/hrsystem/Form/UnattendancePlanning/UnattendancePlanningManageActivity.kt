/*
 * Shows a form for adding a new unattendance planning request, or for viewing and editing an
 * existing one, chosen by the "fromMode" extra of the launching intent. In onCreate, mode() fills
 * the form either from the logged-in user's "Users" preferences or from the intent extras. The
 * unattendance type is chosen in UnattendanceTypeDataActivity and comes back through the
 * "SelectUnattendanceType" preferences and the static resultSelectUnattendanceType flag, which
 * onResume reads through checkUT. Each start date goes to the server for a work-day check.
 * validationInstance then checks the instance against leave stock and type limits, and
 * validationEndDate asks the server for the end date. Saving POSTs a new record, with a
 * previous-approval check first for LV00, or PUTs an update; a 401 on any request routes
 * errorMessage to a logout.
 */
package com.zalmeto.hrsystem.Form.UnattendancePlanning

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.TimePicker
import android.widget.Toast

import androidx.annotation.RequiresApi
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.zalmeto.hrsystem.Form.UnattendancePlanning.Data.UnattendanceTypeDataActivity
import com.zalmeto.hrsystem.R
import com.zalmeto.hrsystem.SplashscreenActivity
import com.zalmeto.hrsystem.Utility.ApiEndPoint
import com.zalmeto.hrsystem.Utility.Function
import com.zalmeto.hrsystem.Utility.ProgressDialog

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds the whole form state in mutable fields shared by the lifecycle methods, the picker dialogs
 * and the network callbacks. All of these run on the main thread, so the fields are read and
 * written in the order the user and the responses drive them, not in any fixed sequence.
 */
class UnattendancePlanningManageActivity : AppCompatActivity() {
    /**
     * The launching intent, assigned in onCreate before mode() runs. mode, checkUT and the save
     * handler all read "fromMode" from it, so it must be set before any of them is called or the
     * lateinit access throws.
     */
    lateinit var i : Intent
    /**
     * One Calendar shared by both date pickers. A picked date is written into it, so with an empty
     * start field the next picker opens on the last picked date rather than today.
     */
    var cal = Calendar.getInstance()
    /**
     * Set to "HIDE_MENU" by mode() for approved or rejected records; onCreateOptionsMenu reads it
     * to hide the save action.
     */
    var menuItem = ""
    /**
     * Holds the yyyy-MM-dd part chosen in datePicker while timePicker collects the hour and
     * minute.
     */
    var date_time = ""
    /**
     * The fields from here to CANCEL_CREATE_BY are copied from intent extras only in detail mode
     * and stay null in add mode. The display code treats null and the literal string "null" alike
     * as empty. updateUnattendancePlanning sends PIB_CMP_COMPANY, PIB_EMP, UNATTEND_TYPE,
     * UNATTEND_DATE, DOC_NUM and FULL_DAY back as loaded.
     */
    var RN : String? = null
    var PIB_CMP_COMPANY : String? = null
    var PIB_EMP : String? = null
    var PIB_EMP_NAME : String? = null
    var UNATTEND_TYPE : String? = null
    var UNATTEND_NAME : String? = null
    var UNATTEND_DATE : String? = null
    var TIME_START : String? = null
    var TIME_END : String? = null
    var DOC_NUM : String? = null
    var REASON : String? = null
    var APPROVE : String? = null
    var APPROVE_BY : String? = null
    var APPROVE_DATE : String? = null
    var APPROVE_DESC : String? = null
    var LFAPP : String? = null
    var LFAPP_BY : String? = null
    var LFAPP_DATE : String? = null
    var INSTANCE : String? = null
    var CANCEL : String? = null
    var CANCEL_DATE : String? = null
    var CREATE_BY : String? = null
    var CREATE_DATE : String? = null
    var MODIFY_BY : String? = null
    var MODIFY_DATE : String? = null
    var FULL_DAY : String? = null
    var DTP_DOC_TYPE : String? = null
    var DOC_DATE : String? = null
    var DOC_REF : String? = null
    var CANCEL_BY : String? = null
    var TIME_ENDP : String? = null
    var CANCEL_DOC_NO : String? = null
    var CANCEL_CREATE_BY : String? = null
    /**
     * The selected unattendance type as checkUT reads it from "SelectUnattendanceType".
     * UT_TIME_VAR1 "T" makes the form day-based (date-only picker, "day(s)" label, limit in
     * UT_TIME_NUM1). "F" makes it hour-based (date and time picker, "hour(s)" label, limit in
     * UT_TIME_NUM2). While it is null, neither start-date picker opens.
     */
    var UT_TIME_NAME : String? = null
    var UT_TIME_CODE : String? = null
    var UT_TIME_VAR1 : String? = null
    var UT_TIME_NUM1 : String? = null
    var UT_TIME_NUM2 : String? = null
    /**
     * The code and message of the last failed request. errorMessage's CLOSE button compares them
     * against 401/"Unauthorized" to decide on logout, so every onError sets them before it shows
     * the dialog.
     */
    var httpCode : String? = null
    var httpMessage : String? = null
    /**
     * Leave-stock figures filled by getLeaveStockPlanning, each defaulting to 0.0.
     * validationInstance compares the instance against totalLeaveAvailable, so a check made before
     * the stock response arrives sees a stock of 0.0.
     */
    var definitive = 0.0
    var appreciation = 0.0
    var remainingAppreciation = 0.0
    var leavePlanned = 0.0
    var totalLeaveAvailable = 0.0

    /**
     * Lives in the companion object so another activity can set the flag while this one is paused,
     * without a reference to the instance.
     */
    companion object {
        /**
         * Set outside this class. When true, onResume applies the stored type through checkUT and
         * then resets the flag, so each selection is applied once.
         */
        var resultSelectUnattendanceType = false
    }

    /**
     * The steps run in order: content view, intent, action bar, then mode(), which needs both the
     * views and i. Only after that are the click listeners attached. The start-date and instance
     * fields open dialogs instead of taking typed input.
     */
    @RequiresApi(Build.VERSION_CODES.N)
    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_unattendance_planning_manage)

        i = intent

        val actionBar: ActionBar? = supportActionBar
        actionBar?.title = "Unattendance Planning"
        actionBar?.setDisplayHomeAsUpEnabled(true)

        // Fills or clears every field for the current mode. It must run after i is assigned,
        // because it reads "fromMode" from it.
        mode()

        // Opens the type list. The choice is not returned through an activity result; it comes
        // back through the shared preferences and resultSelectUnattendanceType, and onResume picks
        // it up.
        findViewById<TextInputEditText>(R.id.etUnattendanceType).setOnClickListener {
            val intent = Intent(this@UnattendancePlanningManageActivity, UnattendanceTypeDataActivity::class.java)
            intent.putExtra("fromMode", "UnattendancePlanningManage")
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
        }

        findViewById<TextInputEditText>(R.id.etStartDate).setOnClickListener {
            // With no type chosen, UT_TIME_VAR1.toString() is "null", so neither branch runs and
            // tapping the start date does nothing.
            if (UT_TIME_VAR1.toString() == "T") {
                // Day-based types pick only a date.
                onlyDatePicker()
            }
            else if (UT_TIME_VAR1.toString() == "F") {
                // Hour-based types pick a date and then a time.
                datePicker()
            }
        }

        // The number dialog for the instance. validationInstance decides whether this field is
        // enabled at all.
        findViewById<TextInputEditText>(R.id.etInstance).setOnClickListener {
            instancePicker()
        }
    }

    /**
     * Checks all four required fields without stopping at the first blank one, so every empty
     * field gets its own error marker. Returns true when at least one is blank, meaning true is
     * the failing case.
     */
    private fun validation() : Boolean {
        var blank = false

        if (findViewById<TextInputEditText>(R.id.etUnattendanceType).text.isNullOrBlank()) {
            findViewById<TextInputEditText>(R.id.etUnattendanceType).error = "Unattendance type is required."
            blank = true
        }
        if (findViewById<TextInputEditText>(R.id.etStartDate).text.isNullOrBlank()) {
            findViewById<TextInputEditText>(R.id.etStartDate).error = "Start Date is required."
            blank = true
        }
        if (findViewById<TextInputEditText>(R.id.etInstance).text.isNullOrBlank()) {
            findViewById<TextInputEditText>(R.id.etInstance).error = "Instance is required."
            blank = true
        }
        if (findViewById<TextInputEditText>(R.id.etReason).text.isNullOrBlank()) {
            findViewById<TextInputEditText>(R.id.etReason).error = "Reason is required."
            blank = true
        }

        return blank
    }

    /**
     * Inflates the save menu. For records that are already decided it hides every item, so no save
     * is possible.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_save, menu)
        // menuItem was set by mode() during onCreate; the menu!! assumes the framework passes a
        // non-null menu.
        if (this.menuItem == "HIDE_MENU") {
            //MENGHILANGKAN ICON MENU
            for (i in 0 until menu!!.size()) {
                menu.getItem(i).isVisible = false
            }
        }
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Saving runs in stages. getAnyDataInput gives a quick toast if a field is empty, and a
     * confirmation dialog follows. On YES, validation() marks the empty fields, and the "fromMode"
     * extra chooses between create (add mode) and update (detail mode). If the intent has no
     * "fromMode", YES only closes the dialog.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item != null) {
            if (item.itemId == R.id.save) {
                if (getAnyDataInput()) {
                    Toast.makeText(applicationContext, "Check your input field.", Toast.LENGTH_SHORT).show()
                }
                else {
                    val builder = AlertDialog.Builder(this)
                    builder.setTitle("Confirm")
                    builder.setMessage(R.string.confirmWhenSave)

                    builder.setPositiveButton("YES") { di: DialogInterface, _: Int ->
                        if (i.hasExtra("fromMode")) {
                            // Add mode. An LV00 type must first pass the server's
                            // previous-approval check; other types go straight to creation.
                            if (i.getStringExtra("fromMode").contains("btnAddUnattendancePlanningData")) {
                                validation()

                                // validation() returns true when something is blank, so the toast
                                // branch is the failing case.
                                if (validation()) {
                                    Toast.makeText(applicationContext, "Check your input field.", Toast.LENGTH_SHORT).show()
                                }
                                else {
                                    // The type can come from a fresh selection (UT_TIME_CODE) or
                                    // from the loaded record (UNATTEND_TYPE); either one equal to
                                    // LV00 triggers the extra check.
                                    if (UT_TIME_CODE == "LV00" || UNATTEND_TYPE == "LV00") {
                                        getPreviousDocumentApprovalLeave()
                                    }
                                    else {
                                        createUnattendancePlanning()
                                    }
                                }
                            }
                            else if (i.getStringExtra("fromMode").contains("cvListUnattendancePlanningData")) {
                                validation()

                                if (validation()) {
                                    Toast.makeText(applicationContext, "Check your input field.", Toast.LENGTH_SHORT).show()
                                }
                                else {
                                    // Sends the edited start, end, instance and reason, keeping
                                    // the record's original identifying fields.
                                    updateUnattendancePlanning()
                                }
                            }
                        }
                        // The dialog is dismissed right after the request starts; the network
                        // callbacks show their own progress dialog and results.
                        di.dismiss()
                    }

                    builder.setNegativeButton("NO") { di: DialogInterface, _: Int ->
                        di.dismiss()
                    }

                    val dialog: AlertDialog = builder.create()
                    dialog.show()

                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The up arrow goes through the same exit logic as the back button, including the
     * confirmation.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Leaves at once when the form is incomplete or the record's status is final. Otherwise it
     * asks first. Every exit path clears "SelectUnattendanceType", so the next time this screen
     * opens it does not inherit a stale type. For example, a filled form with status "Hold" asks
     * for confirmation, while an "Approved" record closes directly.
     */
    override fun onBackPressed() {
        // getAnyDataInput() is true when a required field is empty, so there is no input worth
        // protecting.
        if (getAnyDataInput()) {
            super.onBackPressed()
            //delete shared preferences
            val sp = getSharedPreferences("SelectUnattendanceType", Context.MODE_PRIVATE)
            val ed: SharedPreferences.Editor = sp.edit()
            ed.clear()
            ed.apply()
        }
        else {
            // A non-empty status other than "Requested" or "Hold" means the record can no longer
            // be edited, so nothing can be lost by leaving.
            if (findViewById<TextView>(R.id.tvStatus).text.toString() != "" && findViewById<TextView>(R.id.tvStatus).text.toString() != "Requested" && findViewById<TextView>(R.id.tvStatus).text.toString() != "Hold") {
                super.onBackPressed()
                //delete shared preferences
                val sp = getSharedPreferences("SelectUnattendanceType", Context.MODE_PRIVATE)
                val ed: SharedPreferences.Editor = sp.edit()
                ed.clear()
                ed.apply()
            }
            else {
                val builder = AlertDialog.Builder(this)
                builder.setTitle("Confirm")
                builder.setIcon(R.drawable.ic_warning)
                builder.setMessage(R.string.confirmOnBackPressed)

                // The confirmed exit performs the same preference cleanup as the direct exits.
                builder.setPositiveButton("YES") { di: DialogInterface, _: Int ->
                    di.dismiss()
                    super.onBackPressed()
                    //delete shared preferences
                    val sp = getSharedPreferences("SelectUnattendanceType", Context.MODE_PRIVATE)
                    val ed: SharedPreferences.Editor = sp.edit()
                    ed.clear()
                    ed.apply()
                }

                builder.setNegativeButton("NO") { di: DialogInterface, _: Int ->
                    di.dismiss()
                }

                val dialog: AlertDialog = builder.create()
                dialog.show()
            }
        }
    }

    /**
     * Runs after returning from the type list. The flag check makes sure checkUT only reapplies
     * the type when a new selection was made, not on every resume.
     */
    @SuppressLint("SetTextI18n")
    override fun onResume() {
        super.onResume()
        if (resultSelectUnattendanceType) {
            checkUT()
            resultSelectUnattendanceType = false
        }
    }

    /**
     * Loads the type stored in "SelectUnattendanceType" into the UT_* fields, updates the limit
     * label and the unit label, and in add mode resets the date-related fields. Nothing happens
     * when TIME_NAME is absent, for example right after mode() cleared the preferences in add
     * mode.
     */
    @SuppressLint("SetTextI18n")
    private fun checkUT() {
        val sp = getSharedPreferences("SelectUnattendanceType", Context.MODE_PRIVATE)
        this.UT_TIME_NAME = sp?.getString("TIME_NAME", null)
        if (UT_TIME_NAME != null) {
            this.UT_TIME_CODE = sp.getString("TIME_CODE", null)
            UT_TIME_VAR1 = sp.getString("TIME_VAR1", null)
            UT_TIME_NUM1 = sp.getString("TIME_NUM1", null)
            UT_TIME_NUM2 = sp.getString("TIME_NUM2", null)

            findViewById<TextInputEditText>(R.id.etUnattendanceType).setText(UT_TIME_NAME)

            // For example, TIME_NUM1 "3" gives "Maximum day(s) allowed : 3 day(s)"; a missing
            // limit prints as "null".
            if (UT_TIME_VAR1 == "T") {
                findViewById<TextView>(R.id.tvUnattendanceType).text = "Maximum day(s) allowed : $UT_TIME_NUM1" + " day(s)"
                findViewById<TextView>(R.id.tvInstance).text = "day(s)"
            }
            else if (UT_TIME_VAR1 == "F") {
                findViewById<TextView>(R.id.tvUnattendanceType).text = "Maximum hour(s) allowed : $UT_TIME_NUM2" + " hour(s)"
                findViewById<TextView>(R.id.tvInstance).text = "hour(s)"
            }

            // In add mode a newly chosen type invalidates the start date, instance and end date,
            // so they are cleared and the start date is unlocked. validationInstance then sets the
            // instance field's state for the new type. In detail mode the loaded values are kept.
            if (i.hasExtra("fromMode")) {
                if (i.getStringExtra("fromMode").contains("btnAddUnattendancePlanningData")) {
                    findViewById<TextInputEditText>(R.id.etStartDate).isEnabled = true
                    findViewById<TextInputEditText>(R.id.etStartDate).setBackgroundResource(R.drawable.rounded_edit_text)
                    findViewById<TextInputEditText>(R.id.etStartDate).setText("")
                    findViewById<TextInputEditText>(R.id.etInstance).setText("")
                    findViewById<TextInputEditText>(R.id.etEndDate).setText("")
                    validationInstance()
                }
            }
        }
    }

    // true when any of the required fields is still empty
    private fun getAnyDataInput() : Boolean {
        return findViewById<TextInputEditText>(R.id.etUnattendanceType).text.isNullOrEmpty() || findViewById<TextInputEditText>(R.id.etStartDate).text.isNullOrEmpty() || findViewById<TextInputEditText>(R.id.etInstance).text.isNullOrEmpty() || findViewById<TextInputEditText>(R.id.etReason).text.isNullOrEmpty()
    }

    /**
     * Sets up the form for one of two modes. Add mode fetches leave stock, hides the document,
     * approval, rejection and cancellation fields and the status, fills the employee from "Users",
     * clears any stored type and locks the inputs until a type is chosen. Detail mode loads the
     * record from intent extras, shows its status, and stores its type as if it had been picked,
     * so checkUT and the instance rules work the same way in both modes.
     */
    @SuppressLint("SetTextI18n")
    fun mode() {
        val sp: SharedPreferences? = getSharedPreferences("Users", Context.MODE_PRIVATE)
        val userFullname = sp?.getString("Fullname", null)
        val userUsername = sp?.getString("Username", null)
        val actionBar = supportActionBar

        if (i.hasExtra("fromMode")) {
            if (i.getStringExtra("fromMode").contains("btnAddUnattendancePlanningData")) {
                // The stock is needed by validationInstance for LV00 and UN28; the request runs
                // asynchronously, so the totals stay 0.0 until it answers.
                getLeaveStockPlanning()
                actionBar?.title = "Add Unattendance Planning"
                findViewById<TextInputEditText>(R.id.etDocumentNo).visibility = View.GONE
                findViewById<TextInputLayout>(R.id.etDocumentNoLayout).visibility = View.GONE
                findViewById<TextInputEditText>(R.id.etDocumentDate).visibility = View.GONE
                findViewById<TextInputLayout>(R.id.etDocumentDateLayout).visibility = View.GONE
                findViewById<TextInputEditText>(R.id.etCreatedBy).visibility = View.GONE
                findViewById<TextInputLayout>(R.id.etCreatedByLayout).visibility = View.GONE
                findViewById<TextInputEditText>(R.id.etApprovedBy).visibility = View.GONE
                findViewById<TextInputLayout>(R.id.etApprovedByLayout).visibility = View.GONE
                findViewById<TextInputEditText>(R.id.etApprovedDate).visibility = View.GONE
                findViewById<TextInputLayout>(R.id.etApprovedDateLayout).visibility = View.GONE
                findViewById<TextInputEditText>(R.id.etRejectedBy).visibility = View.GONE
                findViewById<TextInputLayout>(R.id.etRejectedByLayout).visibility = View.GONE
                findViewById<TextInputEditText>(R.id.etRejectedDate).visibility = View.GONE
                findViewById<TextInputLayout>(R.id.etRejectedDateLayout).visibility = View.GONE
                findViewById<TextInputEditText>(R.id.etCancelledBy).visibility = View.GONE
                findViewById<TextInputLayout>(R.id.etCancelledByLayout).visibility = View.GONE
                findViewById<TextInputEditText>(R.id.etCancelledDate).visibility = View.GONE
                findViewById<TextInputLayout>(R.id.etCancelledDateLayout).visibility = View.GONE
                findViewById<TextView>(R.id.tvStatus).visibility = View.GONE
                findViewById<TextInputEditText>(R.id.etDescriptionApproval).visibility = View.GONE
                findViewById<TextInputLayout>(R.id.etDescriptionApprovalLayout).visibility = View.GONE
                findViewById<TextInputEditText>(R.id.etEmployeeID).setText(userUsername)
                findViewById<TextInputEditText>(R.id.etEmployeeName).setText(userFullname)

                //delete shared preferences
                getSharedPreferences(
                    "SelectUnattendanceType",
                    Context.MODE_PRIVATE
                )?.edit()?.clear()?.apply()

                // Start date, instance and reason stay disabled until a type is chosen. checkUT
                // re-enables the start date, and validationInstance enables the reason and, where
                // allowed, the instance.
                findViewById<TextInputEditText>(R.id.etStartDate).isEnabled = false
                findViewById<TextInputEditText>(R.id.etStartDate).setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                findViewById<TextInputEditText>(R.id.etInstance).isEnabled = false
                findViewById<TextInputEditText>(R.id.etInstance).setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                findViewById<TextInputEditText>(R.id.etReason).isEnabled = false
                findViewById<TextInputEditText>(R.id.etReason).setBackgroundResource(R.drawable.rounded_edit_text_disabled)
            }
            else if (i.getStringExtra("fromMode").contains("cvListUnattendancePlanningData")) {
                actionBar?.title ="Detail Unattendance Planning"
                // A missing extra leaves its field null, which the display code below shows as an
                // empty field.
                RN = i.getStringExtra("RN")
                PIB_CMP_COMPANY = i.getStringExtra("PIB_CMP_COMPANY")
                PIB_EMP = i.getStringExtra("PIB_EMP")
                PIB_EMP_NAME = i.getStringExtra("PIB_EMP_NAME")
                UNATTEND_TYPE = i.getStringExtra("UNATTEND_TYPE")
                UNATTEND_NAME = i.getStringExtra("UNATTEND_NAME")
                UNATTEND_DATE = i.getStringExtra("UNATTEND_DATE")
                TIME_START = i.getStringExtra("TIME_START")
                TIME_END = i.getStringExtra("TIME_END")
                DOC_NUM = i.getStringExtra("DOC_NUM")
                REASON = i.getStringExtra("REASON")
                APPROVE = i.getStringExtra("APPROVE")
                APPROVE_BY = i.getStringExtra("APPROVE_BY")
                APPROVE_DATE = i.getStringExtra("APPROVE_DATE")
                APPROVE_DESC = i.getStringExtra("APPROVE_DESC")
                LFAPP = i.getStringExtra("LFAPP")
                LFAPP_BY = i.getStringExtra("LFAPP_BY")
                LFAPP_DATE = i.getStringExtra("LFAPP_DATE")
                INSTANCE = i.getStringExtra("INSTANCE")
                CANCEL = i.getStringExtra("CANCEL")
                CANCEL_DATE = i.getStringExtra("CANCEL_DATE")
                CREATE_BY = i.getStringExtra("CREATE_BY")
                CREATE_DATE = i.getStringExtra("CREATE_DATE")
                MODIFY_BY = i.getStringExtra("MODIFY_BY")
                MODIFY_DATE = i.getStringExtra("MODIFY_DATE")
                FULL_DAY = i.getStringExtra("FULL_DAY")
                DTP_DOC_TYPE = i.getStringExtra("DTP_DOC_TYPE")
                DOC_DATE = i.getStringExtra("DOC_DATE")
                DOC_REF = i.getStringExtra("DOC_REF")
                CANCEL_BY = i.getStringExtra("CANCEL_BY")
                TIME_ENDP = i.getStringExtra("TIME_ENDP")
                CANCEL_DOC_NO = i.getStringExtra("CANCEL_DOC_NO")
                CANCEL_CREATE_BY = i.getStringExtra("CANCEL_CREATE_BY")

                findViewById<TextInputEditText>(R.id.etDocumentNo).setText(if (DOC_NUM != null && DOC_NUM != "null") DOC_NUM else "")
                // Keeps the first 19 characters, the yyyy-MM-ddTHH:mm:ss part, and replaces the T
                // with a space, so DOC_DATE must be at least that long.
                findViewById<TextInputEditText>(R.id.etDocumentDate).setText(if (DOC_DATE != null && DOC_DATE != "null") "${DOC_DATE.toString().substring(0, 19).replace("T", " ")}" else "")
                findViewById<TextInputEditText>(R.id.etCreatedBy).setText(if (CREATE_BY != null && CREATE_BY != "null") CREATE_BY else "")
                // Hides all decision fields first; the status branch below shows only the ones
                // that belong to the record's state.
                findViewById<TextInputEditText>(R.id.etApprovedDate).visibility = View.GONE
                findViewById<TextInputLayout>(R.id.etApprovedDateLayout).visibility = View.GONE
                findViewById<TextInputEditText>(R.id.etApprovedBy).visibility = View.GONE
                findViewById<TextInputLayout>(R.id.etApprovedByLayout).visibility = View.GONE
                findViewById<TextInputEditText>(R.id.etRejectedDate).visibility = View.GONE
                findViewById<TextInputLayout>(R.id.etRejectedDateLayout).visibility = View.GONE
                findViewById<TextInputEditText>(R.id.etRejectedBy).visibility = View.GONE
                findViewById<TextInputLayout>(R.id.etRejectedByLayout).visibility = View.GONE
                findViewById<TextInputEditText>(R.id.etCancelledDate).visibility = View.GONE
                findViewById<TextInputLayout>(R.id.etCancelledDateLayout).visibility = View.GONE
                findViewById<TextInputEditText>(R.id.etCancelledBy).visibility = View.GONE
                findViewById<TextInputLayout>(R.id.etCancelledByLayout).visibility = View.GONE
                findViewById<TextInputEditText>(R.id.etDescriptionApproval).visibility = View.GONE
                findViewById<TextInputLayout>(R.id.etDescriptionApprovalLayout).visibility = View.GONE



                // The type of an existing record is shown but locked, so an update always keeps
                // the stored type.
                findViewById<TextInputEditText>(R.id.etUnattendanceType).setText(if (UNATTEND_NAME != null && UNATTEND_NAME != "null") UNATTEND_NAME else "")
                findViewById<TextInputEditText>(R.id.etUnattendanceType).isEnabled = false
                findViewById<TextInputEditText>(R.id.etUnattendanceType).setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                findViewById<TextInputEditText>(R.id.etEmployeeID).setText(if (PIB_EMP != null && PIB_EMP != "null") PIB_EMP else "")
                findViewById<TextInputEditText>(R.id.etEmployeeName).setText(if (PIB_EMP_NAME != null && PIB_EMP_NAME != "null") PIB_EMP_NAME else "")
                // Day-based records show only the first 10 characters (the date) of the start and
                // end. Hour-based records show the whole timestamp with T replaced by a space. The
                // limit label is blanked here and rewritten by checkUT further down.
                if (FULL_DAY == "T") {
                    findViewById<TextView>(R.id.tvUnattendanceType).text = ""
                    findViewById<TextInputEditText>(R.id.etStartDate).setText(if (TIME_START != null && TIME_START != "null") "${TIME_START.toString().substring(0, 10)}" else "")
                    findViewById<TextInputEditText>(R.id.etEndDate).setText(if (TIME_END != null && TIME_END != "null") "${TIME_END.toString().substring(0, 10)}" else "")
                    findViewById<TextView>(R.id.tvInstance).text = "day(s)"
                }
                else if (FULL_DAY == "F") {
                    findViewById<TextView>(R.id.tvUnattendanceType).text = ""
                    findViewById<TextInputEditText>(R.id.etStartDate).setText(if (TIME_START != null && TIME_START != "null") "${TIME_START.toString().replace("T", " ")}" else "")
                    findViewById<TextInputEditText>(R.id.etEndDate).setText(if (TIME_END != null && TIME_END != "null") "${TIME_END.toString().replace("T", " ")}" else "")
                    findViewById<TextView>(R.id.tvInstance).text = "hour(s)"
                }
                // The instance goes through Double to allow decimal text: "2.0" becomes 2.0, then
                // 2, then "2". A fractional value such as "1.5" is cut to "1".
                findViewById<TextInputEditText>(R.id.etInstance).setText(if (INSTANCE != null && INSTANCE != "null") INSTANCE.toString().toDouble().toInt().toString() else "")
                findViewById<TextInputEditText>(R.id.etReason).setText(if (REASON != null && REASON != "null") REASON else "")

                // APPROVE sets the status: null, "null", blank or empty means Requested, "H" means
                // Hold, "A" means Approved and "R" means Rejected. Requested and Hold records stay
                // editable and fetch leave stock for validation. Approved and Rejected hide the
                // save menu and lock every input. Any other value leaves the status text as the
                // layout sets it.
                if (APPROVE == null || APPROVE == "null" || APPROVE == " " || APPROVE == "") {
                    getLeaveStockPlanning()
                    findViewById<TextView>(R.id.tvStatus).text = "Requested"
                    findViewById<TextView>(R.id.tvStatus).setTextColor(Color.parseColor("#ff7b00"))
                }
                else {
                    if (APPROVE == "H") {
                        getLeaveStockPlanning()
                        findViewById<TextView>(R.id.tvStatus).text = "Hold"
                        findViewById<TextView>(R.id.tvStatus).setTextColor(Color.parseColor("#ff7b00"))

                        // The approver's description is only shown, read-only, when the record
                        // carries one.
                        if (APPROVE_DESC == null || APPROVE_DESC == "null") {
                            findViewById<TextInputEditText>(R.id.etDescriptionApproval).visibility = View.GONE
                            findViewById<TextInputLayout>(R.id.etDescriptionApprovalLayout).visibility = View.GONE
                        }
                        else {
                            findViewById<TextInputEditText>(R.id.etDescriptionApproval).visibility = View.VISIBLE
                            findViewById<TextInputLayout>(R.id.etDescriptionApprovalLayout).visibility = View.VISIBLE
                            findViewById<TextInputEditText>(R.id.etDescriptionApproval).isEnabled = false
                            findViewById<TextInputEditText>(R.id.etDescriptionApproval).setText(if (APPROVE_DESC != null && APPROVE_DESC != "null") APPROVE_DESC else "")
                            findViewById<TextInputEditText>(R.id.etDescriptionApproval).setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                        }
                    }
                    else if (APPROVE == "A") {
                        // Hiding the menu together with locking the inputs makes an approved
                        // record read-only.
                        menuItem = "HIDE_MENU"
                        findViewById<TextView>(R.id.tvStatus).text = "Approved"
                        findViewById<TextView>(R.id.tvStatus).setTextColor(Color.parseColor("#009e00"))
                        // Approved records show the decision date and approver; the date uses the
                        // same 19-character trim as the document date.
                        findViewById<TextInputEditText>(R.id.etApprovedDate).visibility = View.VISIBLE
                        findViewById<TextInputLayout>(R.id.etApprovedDateLayout).visibility = View.VISIBLE
                        findViewById<TextInputEditText>(R.id.etApprovedBy).visibility = View.VISIBLE
                        findViewById<TextInputLayout>(R.id.etApprovedByLayout).visibility = View.VISIBLE
                        findViewById<TextInputEditText>(R.id.etApprovedDate).setText(if (APPROVE_DATE != null && APPROVE_DATE != "null") "${APPROVE_DATE.toString().substring(0, 19).replace("T", " ")}" else "")
                        findViewById<TextInputEditText>(R.id.etApprovedBy).setText(if (APPROVE_BY != null && APPROVE_BY != "null") APPROVE_BY else "")

                        if (APPROVE_DESC == null || APPROVE_DESC == "null") {
                            findViewById<TextInputEditText>(R.id.etDescriptionApproval).visibility = View.GONE
                            findViewById<TextInputLayout>(R.id.etDescriptionApprovalLayout).visibility = View.GONE
                        }
                        else {
                            findViewById<TextInputEditText>(R.id.etDescriptionApproval).visibility = View.VISIBLE
                            findViewById<TextInputLayout>(R.id.etDescriptionApprovalLayout).visibility = View.VISIBLE
                            findViewById<TextInputEditText>(R.id.etDescriptionApproval).isEnabled = false
                            findViewById<TextInputEditText>(R.id.etDescriptionApproval).setText(if (APPROVE_DESC != null && APPROVE_DESC != "null") APPROVE_DESC else "")
                            findViewById<TextInputEditText>(R.id.etDescriptionApproval).setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                        }

                        findViewById<TextInputEditText>(R.id.etUnattendanceType).isEnabled = false
                        findViewById<TextInputEditText>(R.id.etUnattendanceType).setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                        findViewById<TextInputEditText>(R.id.etStartDate).isEnabled = false
                        findViewById<TextInputEditText>(R.id.etStartDate).setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                        findViewById<TextInputEditText>(R.id.etInstance).isEnabled = false
                        findViewById<TextInputEditText>(R.id.etInstance).setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                        findViewById<TextInputEditText>(R.id.etReason).isEnabled = false
                        findViewById<TextInputEditText>(R.id.etReason).setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                    }
                    else if (APPROVE == "R") {
                        // Rejected records are read-only in the same way, and they reuse
                        // APPROVE_DATE and APPROVE_BY for the rejection fields.
                        menuItem = "HIDE_MENU"
                        findViewById<TextView>(R.id.tvStatus).text = "Rejected"
                        findViewById<TextView>(R.id.tvStatus).setTextColor(Color.parseColor("#ff001d"))
                        findViewById<TextInputEditText>(R.id.etRejectedDate).visibility = View.VISIBLE
                        findViewById<TextInputLayout>(R.id.etRejectedDateLayout).visibility = View.VISIBLE
                        findViewById<TextInputEditText>(R.id.etRejectedBy).visibility = View.VISIBLE
                        findViewById<TextInputLayout>(R.id.etRejectedByLayout).visibility = View.VISIBLE
                        findViewById<TextInputEditText>(R.id.etRejectedDate).setText(if (APPROVE_DATE != null && APPROVE_DATE != "null") "${APPROVE_DATE.toString().substring(0, 19).replace("T", " ")}" else "")
                        findViewById<TextInputEditText>(R.id.etRejectedBy).setText(if (APPROVE_BY != null && APPROVE_BY != "null") APPROVE_BY else "")

                        if (APPROVE_DESC == null || APPROVE_DESC == "null") {
                            findViewById<TextInputEditText>(R.id.etDescriptionApproval).visibility = View.GONE
                            findViewById<TextInputLayout>(R.id.etDescriptionApprovalLayout).visibility = View.GONE
                        }
                        else {
                            findViewById<TextInputEditText>(R.id.etDescriptionApproval).visibility = View.VISIBLE
                            findViewById<TextInputLayout>(R.id.etDescriptionApprovalLayout).visibility = View.VISIBLE
                            findViewById<TextInputEditText>(R.id.etDescriptionApproval).isEnabled = false
                            findViewById<TextInputEditText>(R.id.etDescriptionApproval).setText(if (APPROVE_DESC != null && APPROVE_DESC != "null") APPROVE_DESC else "")
                            findViewById<TextInputEditText>(R.id.etDescriptionApproval).setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                        }

                        findViewById<TextInputEditText>(R.id.etUnattendanceType).isEnabled = false
                        findViewById<TextInputEditText>(R.id.etUnattendanceType).setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                        findViewById<TextInputEditText>(R.id.etStartDate).isEnabled = false
                        findViewById<TextInputEditText>(R.id.etStartDate).setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                        findViewById<TextInputEditText>(R.id.etInstance).isEnabled = false
                        findViewById<TextInputEditText>(R.id.etInstance).setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                        findViewById<TextInputEditText>(R.id.etReason).isEnabled = false
                        findViewById<TextInputEditText>(R.id.etReason).setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                    }
                }



                // Writes the record's type into the same keys the type list uses, so checkUT below
                // fills the UT_* fields exactly as a fresh selection would. FULL_DAY becomes
                // TIME_VAR1, which makes a record's day or hour mode match its type's.
                val spUT: SharedPreferences = getSharedPreferences("SelectUnattendanceType", Context.MODE_PRIVATE)
                spUT.edit().putString("TIME_NAME", UNATTEND_NAME).apply()
                spUT.edit().putString("TIME_CODE", UNATTEND_TYPE).apply()
                spUT.edit().putString("TIME_VAR1", FULL_DAY).apply()
                // The type limits are not among the extras, so they are looked up in the cached
                // type list under "UPData". The first entry whose TIME_CODE equals the record's
                // type supplies TIME_NUM1 and TIME_NUM2.
                val sp: SharedPreferences? = getSharedPreferences("UPData", Context.MODE_PRIVATE)
                val listUnattendanceType = sp?.getString("UnattendanceType", null)
                if (listUnattendanceType != null) {
                    val jrUnattendanceType = JSONArray(listUnattendanceType)
                    for (i in 0 until jrUnattendanceType.length()) {
                        val joUnattendanceType = JSONObject(jrUnattendanceType.get(i).toString())
                        if (joUnattendanceType.get("TIME_CODE") == UNATTEND_TYPE) {
                            spUT.edit().putString("TIME_NUM1", joUnattendanceType.getString("TIME_NUM1")).apply()
                            spUT.edit().putString("TIME_NUM2", joUnattendanceType.getString("TIME_NUM2")).apply()
                            break
                        }
                    }
                }
                else {
                    // Without a cached list the limits are stored as null, which makes
                    // validationInstance skip the maximum-days check.
                    spUT.edit().putString("TIME_NUM1", null).apply()
                    spUT.edit().putString("TIME_NUM2", null).apply()
                }
                // Called directly here, not through onResume. Because "fromMode" is not the add
                // mode, checkUT keeps the loaded dates and instance.
                checkUT()

                // Follows the same rule as the first part of validationInstance, applied to the
                // loaded record. For LV00 or day-based types, the instance is chosen by the user
                // and is only enabled once a start date is shown. isFocusable false makes a tap
                // open the number dialog instead of the keyboard. Approved or rejected records
                // lock it again.
                if (UT_TIME_CODE == "LV00" || UT_TIME_VAR1 == "T") {
                    if (findViewById<TextInputEditText>(R.id.etStartDate).text!!.isEmpty() && findViewById<TextInputEditText>(R.id.etStartDate).text!!.isBlank()) {
                        findViewById<TextInputEditText>(R.id.etInstance).setText("")
                        findViewById<TextInputEditText>(R.id.etInstance).isEnabled = false
                        findViewById<TextInputEditText>(R.id.etInstance).setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                    }
                    else {
                        findViewById<TextInputEditText>(R.id.etInstance).isEnabled = true
                        findViewById<TextInputEditText>(R.id.etInstance).isFocusable = false
                        findViewById<TextInputEditText>(R.id.etInstance).setBackgroundResource(R.drawable.rounded_edit_text)

                        if (APPROVE == "A" || APPROVE == "R") {
                            findViewById<TextInputEditText>(R.id.etInstance).isEnabled = false
                            findViewById<TextInputEditText>(R.id.etInstance).setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                        }
                    }
                }
                else {
                    // For other types the instance is not chosen; it is overwritten with the
                    // type's limit, in days or hours.
                    findViewById<TextInputEditText>(R.id.etInstance).isEnabled = false
                    findViewById<TextInputEditText>(R.id.etInstance).setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                    if (UT_TIME_VAR1 == "T") {
                        findViewById<TextInputEditText>(R.id.etInstance).setText(UT_TIME_NUM1.toString())
                    }
                    else if (UT_TIME_VAR1 == "F") {
                        findViewById<TextInputEditText>(R.id.etInstance).setText(UT_TIME_NUM2.toString())
                    }
                }
            }
        }
    }

    /**
     * Date picker for day-based types. It opens on the current start date when one is set and
     * writes the choice as yyyy-MM-dd, then validationStartDate checks it against the server.
     */
    private fun onlyDatePicker() {
        val datePickerOnDataSetListener = DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
            cal.set(Calendar.YEAR, year)
            cal.set(Calendar.MONTH, monthOfYear)
            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            val dateFormat = "yyyy-MM-dd"
            val sdf = SimpleDateFormat(dateFormat, Locale.US)

            findViewById<TextInputEditText>(R.id.etStartDate).setText(sdf.format(cal.time))
            validationStartDate(sdf.format(cal.time))
        }

        var mYear = cal.get(Calendar.YEAR)
        var mMonth = cal.get(Calendar.MONTH)
        var mDay = cal.get(Calendar.DAY_OF_MONTH)
        // An empty start field keeps the shared calendar's date as the initial selection.
        if (findViewById<TextInputEditText>(R.id.etStartDate).text.isNullOrBlank() && findViewById<TextInputEditText>(R.id.etStartDate).text.isNullOrEmpty()) {
            // no date yet, keep the calendar's date
        }
        else {
            // Reads the current start text by fixed positions, so it must begin with yyyy-MM-dd.
            // The month is taken minus one because Calendar months count from 0; for example "05"
            // becomes 4.
            mYear = findViewById<TextInputEditText>(R.id.etStartDate).text.toString().substring(0, 4).toInt()
            mMonth = findViewById<TextInputEditText>(R.id.etStartDate).text.toString().substring(5, 7).toInt() - 1
            mDay = findViewById<TextInputEditText>(R.id.etStartDate).text.toString().substring(8, 10).toInt()
        }
        val datePickerDialog = DatePickerDialog(this@UnattendancePlanningManageActivity, R.style.DialogTheme, datePickerOnDataSetListener, mYear, mMonth, mDay)
        // Sets minDate one second before now, so days before today cannot be picked; today itself
        // is still selectable and is judged by validationStartDate.
        datePickerDialog.datePicker.minDate = (System.currentTimeMillis() - 1000)
        datePickerDialog.show()
    }

    /**
     * Date picker for hour-based types. It works like onlyDatePicker, but the chosen date is kept
     * in date_time and handed to timePicker rather than written to the field, so the field only
     * changes once a time is confirmed.
     */
    private fun datePicker() {
        val datePickerOnDataSetListener = DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
            cal.set(Calendar.YEAR, year)
            cal.set(Calendar.MONTH, monthOfYear)
            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            val dateFormat = "yyyy-MM-dd"
            val sdf = SimpleDateFormat(dateFormat, Locale.US)

            date_time = sdf.format(cal.time)
            timePicker(date_time)
        }

        var mYear = cal.get(Calendar.YEAR)
        var mMonth = cal.get(Calendar.MONTH)
        var mDay = cal.get(Calendar.DAY_OF_MONTH)
        if (findViewById<TextInputEditText>(R.id.etStartDate).text.isNullOrBlank() && findViewById<TextInputEditText>(R.id.etStartDate).text.isNullOrEmpty()) {
            // no date yet, keep the calendar's date
        }
        else {
            mYear = findViewById<TextInputEditText>(R.id.etStartDate).text.toString().substring(0, 4).toInt()
            mMonth = findViewById<TextInputEditText>(R.id.etStartDate).text.toString().substring(5, 7).toInt() - 1
            mDay = findViewById<TextInputEditText>(R.id.etStartDate).text.toString().substring(8, 10).toInt()
        }
        val datePickerDialog = DatePickerDialog(this@UnattendancePlanningManageActivity, R.style.DialogTheme, datePickerOnDataSetListener, mYear, mMonth, mDay)
        datePickerDialog.datePicker.minDate = (System.currentTimeMillis() - 1000)
        datePickerDialog.show()
    }
    /**
     * Shows a 24-hour time dialog for the given date. On OK the start field becomes the date, a
     * space and the text from changeFormatTimeFromTimePicker, and validationStartDate checks that
     * value. Cancel leaves the field unchanged.
     */
    fun timePicker(date: String) {
        val inflater = LayoutInflater.from(this)
        val dialogView = inflater.inflate(R.layout.alert_dialog_time_picker, null)

        val dialog = AlertDialog.Builder(this).setView(dialogView).show()

        dialogView.findViewById<TimePicker>(R.id.timePicker).setIs24HourView(true)

        // An empty start field leaves the picker on its default time.
        if (findViewById<TextInputEditText>(R.id.etStartDate).text.isNullOrBlank() || findViewById<TextInputEditText>(R.id.etStartDate).text.isNullOrEmpty()) {
            // no time yet, keep the picker's current time
        }
        else {
            // Reads hour and minute at positions 11-13 and 14-16, which expects text in the form
            // yyyy-MM-dd HH:mm.
            val hour = findViewById<TextInputEditText>(R.id.etStartDate).text.toString().substring(11,13)
            val minute = findViewById<TextInputEditText>(R.id.etStartDate).text.toString().substring(14,16)
            // TimePicker.hour and minute exist from API 23; older devices use the deprecated
            // currentHour and currentMinute, here and again when reading the result.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                dialogView.findViewById<TimePicker>(R.id.timePicker).hour = hour.toInt()
                dialogView.findViewById<TimePicker>(R.id.timePicker).minute = minute.toInt()
            }
            else {
                dialogView.findViewById<TimePicker>(R.id.timePicker).currentHour = hour.toInt()
                dialogView.findViewById<TimePicker>(R.id.timePicker).currentMinute = minute.toInt()
            }
        }

        dialogView.findViewById<Button>(R.id.btnCancel).setOnClickListener {
            dialog.dismiss()
        }

        dialogView.findViewById<Button>(R.id.btnOk).setOnClickListener {
            val timePickerHour : Int
            val timePickerMinute : Int

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                timePickerHour = dialogView.findViewById<TimePicker>(R.id.timePicker).hour
                timePickerMinute = dialogView.findViewById<TimePicker>(R.id.timePicker).minute
            }
            else {
                timePickerHour = dialogView.findViewById<TimePicker>(R.id.timePicker).currentHour
                timePickerMinute = dialogView.findViewById<TimePicker>(R.id.timePicker).currentMinute
            }

            val timeFormat = Function().changeFormatTimeFromTimePicker(timePickerHour, timePickerMinute)

            findViewById<TextInputEditText>(R.id.etStartDate).setText("$date $timeFormat")
            validationStartDate("$date $timeFormat")
            dialog.dismiss()
        }
    }

    /**
     * A number dialog seeded with the current instance. Increase has no upper bound, and decrease
     * stops at 0. OK writes the number back and runs validationInstance, which applies the stock
     * and limit checks and requests the end date.
     */
    @SuppressLint("SetTextI18n")
    private fun instancePicker() {
        val inflater = LayoutInflater.from(this)
        val dialogView = inflater.inflate(R.layout.alert_dialog_number_picker, null)

        val dialog = AlertDialog.Builder(this).setView(dialogView).show()

        dialogView.findViewById<TextView>(R.id.tvTitle).text = "Set Instance"
        var number = 0
        // When the field is empty it is also blank, so the inner branch never runs and the dialog
        // starts at 0. Otherwise the text must parse as an integer.
        if (findViewById<TextInputEditText>(R.id.etInstance).text.isNullOrEmpty()) {
            if (!findViewById<TextInputEditText>(R.id.etInstance).text.isNullOrBlank()) {
                number = findViewById<TextInputEditText>(R.id.etInstance).text.toString().toInt()
            }
        }
        else {
            number = findViewById<TextInputEditText>(R.id.etInstance).text.toString().toInt()
        }
        dialogView.findViewById<TextInputEditText>(R.id.etNumber).setText(number.toString())

        // number is captured by both button listeners, so the value written on OK is the last one
        // shown in etNumber.
        dialogView.findViewById<Button>(R.id.btnIncrease).setOnClickListener {
            number++
            dialogView.findViewById<TextInputEditText>(R.id.etNumber).setText(number.toString())
        }
        dialogView.findViewById<Button>(R.id.btnDecrease).setOnClickListener {
            if (number > 0) {
                number--
                dialogView.findViewById<TextInputEditText>(R.id.etNumber).setText(number.toString())
            }
        }
        dialogView.findViewById<Button>(R.id.btnCancel).setOnClickListener {
            dialog.dismiss()
        }
        dialogView.findViewById<Button>(R.id.btnOk).setOnClickListener {
            findViewById<TextInputEditText>(R.id.etInstance).setText(number.toString())
            validationInstance()
            dialog.dismiss()
        }
    }

    /**
     * Brings the input to yyyy-MM-dd HH:mm:ss. A 10-character date gets " 00:00:00"; anything else
     * gets ":00", which assumes the text ends in HH:mm. Dates before now are rejected locally
     * unless the type is UN24 or UN28. Dates that pass are checked by the server's work-day call:
     * a non-work day clears the start and end, and a work day clears only the end and runs
     * validationInstance.
     */
    fun validationStartDate(startDate : String) {
        var myStartDate : String
        if (startDate.length == "yyyy-MM-dd".length) {
            myStartDate = "$startDate 00:00:00"
        }
        else {
            myStartDate = "$startDate:00"
        }
        val formatDateTime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        val startDateToDateTime = formatDateTime.parse(myStartDate)

        // A date-only start becomes midnight, so a day-based pick of today is already in the past
        // and gets rejected. An hour-based pick of today passes this check when its time is later
        // than now.
        if (startDateToDateTime.time < System.currentTimeMillis() && UT_TIME_CODE != "UN24" && UT_TIME_CODE != "UN28") {
            findViewById<TextInputEditText>(R.id.etStartDate).setText("")
            errorMessage("May not plan leave for today and earlier")
            findViewById<TextInputEditText>(R.id.etEndDate).setText("")
        }
        else {
            //show progress dialog
            val sp: SharedPreferences? = getSharedPreferences("Users", Context.MODE_PRIVATE)
            val userToken = sp?.getString("Token", null)
            val loading = ProgressDialog.progressDialog(this)
            loading.show()

            // Asks the server whether the date is a work day. The date is sent using
            // changeFormatDateTime's "6" format, and the endpoint variant is chosen by the Type
            // header.
            AndroidNetworking.get(ApiEndPoint.HR_UNATTENDANCE_PLANNING)
                .addQueryParameter("date", Function().changeFormatDateTime(myStartDate, "6"))
                .addHeaders("Token", userToken)
                .addHeaders("Type", ApiEndPoint.HR_UNATTENDANCE_PLANNING_IsWorkDay)
                .addHeaders("Device", ApiEndPoint.DEVICE_NAME)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(object : JSONObjectRequestListener {
                    override fun onResponse(response: JSONObject) {
                        loading.dismiss()

                        val isWorkDay = response.getBoolean("BOOL")
                        // On a non-work day the server's Message is shown, and both dates are
                        // cleared so no end date stays tied to the rejected start.
                        if (!isWorkDay) {
                            errorMessage(response.getString("Message"))
                            findViewById<TextInputEditText>(R.id.etStartDate).setText("")
                            findViewById<TextInputEditText>(R.id.etEndDate).setText("")
                        }
                        else {
                            // A stale end date from an earlier start is cleared before a new one
                            // is requested.
                            findViewById<TextInputEditText>(R.id.etEndDate).setText("")
                            // A confirmed work day unlocks the instance and, with one set, asks for the end date.
                            validationInstance()
                        }
                    }

                    @SuppressLint("SetTextI18n")
                    override fun onError(anError: ANError?) {
                        // errorBodyOf guarantees an ErrorMessage key, so the getString calls below
                        // find a value. httpCode and httpMessage are stored before errorMessage
                        // runs, so that its CLOSE button can act on a 401.
                        loading.dismiss()
                        val errorResponse = errorBodyOf(anError)
                        httpCode = anError?.errorCode.toString()
                        httpMessage = errorResponse.getString("ErrorMessage").toString()
                        // A 401 with "Unauthorized" shows the session message, and closing it logs
                        // the user out. Every other error shows the server's or the fallback
                        // message, and the dates are left as they were.
                        if (httpMessage == "Unauthorized" && httpCode == "401") {
                            errorMessage("Your session has expired.")
                        }
                        else if (errorResponse.getString("ErrorMessage") != null) {
                            errorMessage(httpMessage.toString())
                        }
                    }
                })
        }
    }

    /**
     * Runs in three steps. First it enables or fills the instance field according to the type,
     * then it enables the reason. Last, when both start and instance are present, it checks the
     * instance against leave stock and the type's maximum and asks for the end date. Each failed
     * check shows a message, clears the instance and end date, and returns before any request is
     * made.
     */
    @SuppressLint("SetTextI18n")
    fun validationInstance() {
        // LV00 and day-based types let the user pick the instance, but only after a start date
        // exists. isFocusable false routes taps to the number dialog.
        if (UT_TIME_CODE == "LV00" || UT_TIME_VAR1 == "T") {
            if (findViewById<TextInputEditText>(R.id.etStartDate).text!!.isEmpty() && findViewById<TextInputEditText>(R.id.etStartDate).text!!.isBlank()) {
                findViewById<TextInputEditText>(R.id.etInstance).setText("")
                findViewById<TextInputEditText>(R.id.etInstance).isEnabled = false
                findViewById<TextInputEditText>(R.id.etInstance).setBackgroundResource(R.drawable.rounded_edit_text_disabled)
            }
            else {
                findViewById<TextInputEditText>(R.id.etInstance).isEnabled = true
                findViewById<TextInputEditText>(R.id.etInstance).isFocusable = false
                findViewById<TextInputEditText>(R.id.etInstance).setBackgroundResource(R.drawable.rounded_edit_text)
            }
        }
        else {
            findViewById<TextInputEditText>(R.id.etInstance).isEnabled = false
            findViewById<TextInputEditText>(R.id.etInstance).setBackgroundResource(R.drawable.rounded_edit_text_disabled)
            if (UT_TIME_VAR1 == "T") {
                findViewById<TextInputEditText>(R.id.etInstance).setText(UT_TIME_NUM1.toString())
            }
            else if (UT_TIME_VAR1 == "F") {
                findViewById<TextInputEditText>(R.id.etInstance).setText(UT_TIME_NUM2.toString())
            }
        }



        // The reason is unlocked on every call; add mode kept it disabled until now.
        findViewById<TextInputEditText>(R.id.etReason).isEnabled = true
        findViewById<TextInputEditText>(R.id.etReason).setBackgroundResource(R.drawable.rounded_edit_text)



        // Both fields must be filled before anything is checked or requested, so an empty start or
        // instance ends the method here.
        if (!(findViewById<TextInputEditText>(R.id.etInstance).text.isNullOrEmpty()) && !(findViewById<TextInputEditText>(R.id.etStartDate).text.isNullOrEmpty())) {
            // LV00 and UN28 draw on leave stock, so they get the stock checks before the
            // maximum-days check. All other types only get the maximum-days check.
            if (UT_TIME_CODE == "LV00" || UT_TIME_CODE == "UN28") {
                if (UT_TIME_VAR1 == "T") {
                    // Day-based instances are compared directly as days. For example, with a stock
                    // of 5.0 an instance of 6 is rejected and the message shows "(5.0)".
                    if (totalLeaveAvailable < findViewById<TextInputEditText>(R.id.etInstance).text.toString().toDouble()) {
                        errorMessage("Instance is exceeding your leave stock! Your leave stock ($totalLeaveAvailable)")
                        findViewById<TextInputEditText>(R.id.etInstance).setText("")
                        findViewById<TextInputEditText>(R.id.etEndDate).setText("")
                        return
                    }
                }
                if (UT_TIME_VAR1 == "F") {
                    // For hour-based types only an instance of exactly "4" is checked, as 4/8 =
                    // 0.5 days. For example, with a stock of 0.0, 0.5 is larger, so it is
                    // rejected. Other hour counts are not compared against the stock here.
                    if (findViewById<TextInputEditText>(R.id.etInstance).text.toString() == "4") {
                        if (totalLeaveAvailable < ((findViewById<TextInputEditText>(R.id.etInstance).text.toString()).toDouble()/8)) {
                            errorMessage("Instance is exceeding your leave stock! Your leave stock ($totalLeaveAvailable)")
                            findViewById<TextInputEditText>(R.id.etInstance).setText("")
                            findViewById<TextInputEditText>(R.id.etEndDate).setText("")
                            return
                        }
                    }
                }
                if (UT_TIME_VAR1 == "T") {
                    // Applies when the limit parses as a number. For example, with TIME_NUM1 "3"
                    // an instance of 4 fails because 3.0 < 4.0. A null or non-numeric limit skips
                    // the check.
                    if (UT_TIME_NUM1.toString().toDoubleOrNull() != null && UT_TIME_NUM1.toString().toDouble() < findViewById<TextInputEditText>(R.id.etInstance).text.toString().toDouble()) {
                        errorMessage("Maximum day(s) allowed : ($UT_TIME_NUM1" + ") day(s)")
                        findViewById<TextInputEditText>(R.id.etInstance).setText("")
                        findViewById<TextInputEditText>(R.id.etEndDate).setText("")
                        return
                    }
                }
                // Every check has passed, so the server computes the end date from the start text
                // and the instance text.
                validationEndDate(findViewById<TextInputEditText>(R.id.etStartDate).text.toString(), findViewById<TextInputEditText>(R.id.etInstance).text.toString())
            }
            else {
                if (UT_TIME_VAR1 == "T") {
                    if (UT_TIME_NUM1.toString().toDoubleOrNull() != null && UT_TIME_NUM1.toString().toDouble() < findViewById<TextInputEditText>(R.id.etInstance).text.toString().toDouble()) {
                        errorMessage("Maximum day(s) allowed : ($UT_TIME_NUM1" + ") day(s)")
                        findViewById<TextInputEditText>(R.id.etInstance).setText("")
                        findViewById<TextInputEditText>(R.id.etEndDate).setText("")
                        return
                    }
                }
                // Non-stock types send the same end-date request after their maximum-days check.
                validationEndDate(findViewById<TextInputEditText>(R.id.etStartDate).text.toString(), findViewById<TextInputEditText>(R.id.etInstance).text.toString())
            }
        }
    }

    /**
     * Asks the server for the end date, given the type code, the full-day flag, the start and the
     * instance. The start is normalized the same way as in validationStartDate. It is then sent in
     * changeFormatDateTime's "6" format for day-based types and "7" otherwise, and the reply's
     * Data is converted with changeFormatDateTimeFromOracle's "1" or "2" to match.
     */
    @SuppressLint("SetTextI18n")
    private fun validationEndDate(startDate: String, instance: String) {
        var myStartDate : String
        if (startDate.length == "yyyy-MM-dd".length) {
            myStartDate = "$startDate 00:00:00"
        }
        else {
            myStartDate = "$startDate:00"
        }

        val sp: SharedPreferences? = getSharedPreferences("Users", Context.MODE_PRIVATE)
        val userToken = sp?.getString("Token", null)
        val loading = ProgressDialog.progressDialog(this)
        loading.show()

        AndroidNetworking.get(ApiEndPoint.HR_UNATTENDANCE_PLANNING)
            .addQueryParameter("ut_code", UT_TIME_CODE)
            .addQueryParameter("is_fullday", UT_TIME_VAR1)
            .addQueryParameter("start_date", if (UT_TIME_VAR1 == "T") Function().changeFormatDateTime(myStartDate, "6") else Function().changeFormatDateTime(myStartDate, "7"))
            .addQueryParameter("instance", instance)
            .addHeaders("Token", userToken)
            .addHeaders("Type", ApiEndPoint.HR_UNATTENDANCE_PLANNING_EndDate)
            .addHeaders("Device", ApiEndPoint.DEVICE_NAME)
            .setPriority(Priority.HIGH)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject) {
                    // Data is read before the loading dialog is dismissed, so an exception while
                    // parsing the response leaves the dialog on screen.
                    val data = response.getString("Data")

                    val endDate = if (UT_TIME_VAR1 == "T") Function().changeFormatDateTimeFromOracle(data, "1") else Function().changeFormatDateTimeFromOracle(data, "2")
                    loading.dismiss()

                    // The end date is only ever set from this response; the user never types it.
                    findViewById<TextInputEditText>(R.id.etEndDate).setText(endDate)
                }

                @SuppressLint("SetTextI18n")
                override fun onError(anError: ANError?) {
                    loading.dismiss()
                    val errorResponse = errorBodyOf(anError)
                    httpCode = anError?.errorCode.toString()
                    httpMessage = errorResponse.getString("ErrorMessage").toString()
                    if (httpMessage == "Unauthorized" && httpCode == "401") {
                        errorMessage("Your session has expired.")
                        // On a failure the start, instance and end are all cleared, so the user
                        // re-enters them from the start date and no end date stays that does not
                        // match the others.
                        findViewById<TextInputEditText>(R.id.etStartDate).setText("")
                        findViewById<TextInputEditText>(R.id.etInstance).setText("")
                        findViewById<TextInputEditText>(R.id.etEndDate).setText("")
                    }
                    else if (errorResponse.getString("ErrorMessage") != null) {
                        errorMessage(httpMessage.toString())
                        findViewById<TextInputEditText>(R.id.etStartDate).setText("")
                        findViewById<TextInputEditText>(R.id.etInstance).setText("")
                        findViewById<TextInputEditText>(R.id.etEndDate).setText("")
                    }
                }
            })
    }

    /**
     * Runs before an LV00 record is created. The server answers with BOOL: true goes on to
     * createUnattendancePlanning, and false shows the server's Message and creates nothing. The
     * query key "unattendace_type" is sent exactly as written. No progress dialog is shown here;
     * the create call shows its own.
     */
    private fun getPreviousDocumentApprovalLeave() {
        val sp: SharedPreferences? = getSharedPreferences("Users", Context.MODE_PRIVATE)
        val userToken = sp?.getString("Token", null)

        AndroidNetworking.get(ApiEndPoint.HR_UNATTENDANCE_PLANNING)
            .addQueryParameter("unattendace_type", "LV00")
            .addHeaders("Type", ApiEndPoint.HR_UNATTENDANCE_PLANNING_GetPreviousDocumentApprovalLeave)
            .addHeaders("Token", userToken)
            .addHeaders("Device", ApiEndPoint.DEVICE_NAME)
            .setPriority(Priority.HIGH)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject) {
                    val bool = response.getBoolean("BOOL")
                    if (bool) {
                        createUnattendancePlanning()
                    }
                    else {
                        val message = response.getString("Message")
                        errorMessage(message)
                    }
                }

                @SuppressLint("SetTextI18n")
                override fun onError(anError: ANError?) {
                    val errorResponse = errorBodyOf(anError)
                    httpCode = anError?.errorCode.toString()
                    httpMessage = errorResponse.getString("ErrorMessage").toString()
                    if (httpMessage == "Unauthorized" && httpCode == "401") {
                        errorMessage("Your session has expired.")
                    }
                    else {
                        errorMessage(httpMessage.toString())
                    }
                }
            })
    }

    /**
     * Builds the new record from the picked type (UT_TIME_CODE, UT_TIME_VAR1) and the form fields,
     * and POSTs it. On success it sets UnattendancePlanningDataActivity.result, shows the message,
     * clears the stored type and finishes. On failure the screen stays open with the input kept,
     * so the user can retry.
     */
    private fun createUnattendancePlanning() {
        //show progress dialog
        val loading = ProgressDialog.progressDialog(this)
        loading.show()

        //get SharedPreferences
        val sp: SharedPreferences? = getSharedPreferences("Users", Context.MODE_PRIVATE)
        val userToken = sp?.getString("Token", null)

        val createUnattendancePlanning = JSONObject()

        createUnattendancePlanning.put("UNATTEND_TYPE", UT_TIME_CODE)
        // UNATTEND_DATE always uses format "6" of the start text, while TIME_START and TIME_END
        // use "6" for day-based and "7" for hour-based types.
        createUnattendancePlanning.put("UNATTEND_DATE", Function().changeFormatDateTime(findViewById<TextInputEditText>(R.id.etStartDate).text.toString(), "6"))
        if (UT_TIME_VAR1 == "T") {
            createUnattendancePlanning.put("TIME_START", Function().changeFormatDateTime(findViewById<TextInputEditText>(R.id.etStartDate).text.toString(), "6"))
        }
        else {
            createUnattendancePlanning.put("TIME_START", Function().changeFormatDateTime(findViewById<TextInputEditText>(R.id.etStartDate).text.toString(), "7"))
        }
        if (UT_TIME_VAR1 == "T") {
            createUnattendancePlanning.put("TIME_END", Function().changeFormatDateTime(findViewById<TextInputEditText>(R.id.etEndDate).text.toString(), "6"))
        }
        else {
            createUnattendancePlanning.put("TIME_END", Function().changeFormatDateTime(findViewById<TextInputEditText>(R.id.etEndDate).text.toString(), "7"))
        }
        createUnattendancePlanning.put("REASON", findViewById<TextInputEditText>(R.id.etReason).text.toString())
        // The instance is sent as the field's text, not as a number.
        createUnattendancePlanning.put("INSTANCE", findViewById<TextInputEditText>(R.id.etInstance).text.toString())
        createUnattendancePlanning.put("FULL_DAY", UT_TIME_VAR1.toString())

        //hit api
        AndroidNetworking.post(ApiEndPoint.HR_UNATTENDANCE_PLANNING)
            .addJSONObjectBody(createUnattendancePlanning)
            .addHeaders("Token", userToken)
            .addHeaders("Type", ApiEndPoint.HR_UNATTENDANCE_PLANNING_CreateUnattendancePlanning)
            .addHeaders("Device", ApiEndPoint.DEVICE_NAME)
            .setPriority(Priority.HIGH)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject) {
                    loading.dismiss()

                    var message = "Success adding unattendance planning."
                    // The toast shows the server's SuccessMessage in place of the default text.
                    if (response.getString("SuccessMessage") != null) {
                        message = response.getString("SuccessMessage")
                    }
                    // Sets a static flag on the list activity, which it can read when it regains
                    // focus.
                    UnattendancePlanningDataActivity.result = true
                    Toast.makeText(applicationContext, message, Toast.LENGTH_SHORT).show()

                    //delete shared preferences
                    getSharedPreferences(
                        "SelectUnattendanceType",
                        Context.MODE_PRIVATE
                    )?.edit()?.clear()?.apply()

                    // Finishing only after the preference cleanup makes sure no selected type
                    // outlives this screen.
                    finish()
                }

                @SuppressLint("SetTextI18n")
                override fun onError(anError: ANError?) {
                    loading.dismiss()

                    val errorResponse = errorBodyOf(anError)
                    httpCode = anError?.errorCode.toString()
                    httpMessage = errorResponse.getString("ErrorMessage").toString()
                    if (httpMessage == "Unauthorized" && httpCode == "401") {
                        errorMessage("Your session has expired.")
                    }
                    else if (errorResponse.getString("ErrorMessage") != null) {
                        errorMessage(httpMessage.toString())
                    }
                }
            })
    }

    /**
     * PUTs the edited record. The company, employee, type, original unattendance date, document
     * number and FULL_DAY come from the loaded record, while start, end, instance and reason come
     * from the form. Success and failure are handled as in createUnattendancePlanning.
     */
    @SuppressLint("SetTextI18n")
    private fun updateUnattendancePlanning() {
        //show progress dialog
        val loading = ProgressDialog.progressDialog(this)
        loading.show()

        //get SharedPreferences
        val sp: SharedPreferences? = getSharedPreferences("Users", Context.MODE_PRIVATE)
        val userToken = sp?.getString("Token", null)

        val updateUnattendancePlanning = JSONObject()

        updateUnattendancePlanning.put("PIB_CMP_COMPANY", PIB_CMP_COMPANY)
        // The key "PIB_EMP#" differs from the extra name PIB_EMP and is written exactly as given.
        updateUnattendancePlanning.put("PIB_EMP#", PIB_EMP)
        updateUnattendancePlanning.put("UNATTEND_TYPE", UNATTEND_TYPE)
        // The stored date has its T replaced by a space before it goes through format "6", because
        // the form fields hold that same spaced form.
        updateUnattendancePlanning.put("UNATTEND_DATE", Function().changeFormatDateTime(UNATTEND_DATE.toString().replace("T", " "), "6"))
        // The format follows the record's FULL_DAY, not the UT_* fields, although checkUT set
        // UT_TIME_VAR1 from FULL_DAY in detail mode.
        if (FULL_DAY == "T") {
            updateUnattendancePlanning.put("TIME_START", Function().changeFormatDateTime(findViewById<TextInputEditText>(R.id.etStartDate).text.toString(), "6"))
        }
        else {
            updateUnattendancePlanning.put("TIME_START", Function().changeFormatDateTime(findViewById<TextInputEditText>(R.id.etStartDate).text.toString(), "7"))
        }
        if (FULL_DAY == "T") {
            updateUnattendancePlanning.put("TIME_END", Function().changeFormatDateTime(findViewById<TextInputEditText>(R.id.etEndDate).text.toString(), "6"))
        }
        else {
            updateUnattendancePlanning.put("TIME_END", Function().changeFormatDateTime(findViewById<TextInputEditText>(R.id.etEndDate).text.toString(), "7"))
        }
        updateUnattendancePlanning.put("DOC_NUM", DOC_NUM)
        updateUnattendancePlanning.put("REASON", findViewById<TextInputEditText>(R.id.etReason).text.toString())
        updateUnattendancePlanning.put("INSTANCE", findViewById<TextInputEditText>(R.id.etInstance).text.toString())
        updateUnattendancePlanning.put("FULL_DAY", FULL_DAY.toString())

        //hit api
        AndroidNetworking.put(ApiEndPoint.HR_UNATTENDANCE_PLANNING)
            .addJSONObjectBody(updateUnattendancePlanning)
            .addHeaders("Token", userToken)
            .addHeaders("Type", ApiEndPoint.HR_UNATTENDANCE_PLANNING_UpdateUnattendancePlanning)
            .addHeaders("Device", ApiEndPoint.DEVICE_NAME)
            .setPriority(Priority.HIGH)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject) {
                    loading.dismiss()

                    var message = "Success updating unattendance planning."
                    if (response.getString("SuccessMessage") != null) {
                        message = response.getString("SuccessMessage")
                    }
                    UnattendancePlanningDataActivity.result = true
                    Toast.makeText(applicationContext, message, Toast.LENGTH_SHORT).show()

                    //delete shared preferences
                    getSharedPreferences(
                        "SelectUnattendanceType",
                        Context.MODE_PRIVATE
                    )?.edit()?.clear()?.apply()

                    finish()
                }

                @SuppressLint("SetTextI18n")
                override fun onError(anError: ANError?) {
                    loading.dismiss()

                    val errorResponse = errorBodyOf(anError)
                    httpCode = anError?.errorCode.toString()
                    httpMessage = errorResponse.getString("ErrorMessage").toString()
                    if (httpMessage == "Unauthorized" && httpCode == "401") {
                        errorMessage("Your session has expired.")
                    }
                    else if (errorResponse.getString("ErrorMessage") != null) {
                        errorMessage(httpMessage.toString())
                    }
                }
            })
    }

    /**
     * Loads the user's leave stock into the five fields. A null field becomes 0.0; otherwise a
     * comma is replaced by a dot before parsing, so "12,5" becomes 12.5. Only a 401 is shown to
     * the user. Any other error leaves the totals at their previous values, 0.0 on first load.
     */
    private fun getLeaveStockPlanning() {
        //show progress dialog
        val loading = ProgressDialog.progressDialog(this)
        loading.show()

        //get SharedPreferences
        val sp: SharedPreferences? = getSharedPreferences("Users", Context.MODE_PRIVATE)
        val userToken = sp?.getString("Token", null)

        //hit api
        AndroidNetworking.get(ApiEndPoint.HR_UNATTENDANCE_PLANNING)
            .addHeaders("Type", ApiEndPoint.HR_UNATTENDANCE_PLANNING_LeaveStockPlanning)
            .addHeaders("Token", userToken)
            .addHeaders("Device", ApiEndPoint.DEVICE_NAME)
            .setPriority(Priority.HIGH)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject) {
                    loading.dismiss()

                    definitive = if (response.isNull("Definitive")) 0.0 else response.getString("Definitive").toString().replace(",", ".").toDouble()
                    appreciation = if (response.isNull("Appreciation")) 0.0 else response.getString("Appreciation").toString().replace(",", ".").toDouble()
                    remainingAppreciation = if (response.isNull("RemainingAppreciation")) 0.0 else response.getString("RemainingAppreciation").toString().replace(",", ".").toDouble()
                    leavePlanned = if (response.isNull("LeavePlanned")) 0.0 else response.getString("LeavePlanned").toString().replace(",", ".").toDouble()
                    totalLeaveAvailable = if (response.isNull("TotalLeaveAvailable")) 0.0 else response.getString("TotalLeaveAvailable").toString().replace(",", ".").toDouble()
                }

                @SuppressLint("SetTextI18n")
                override fun onError(anError: ANError?) {
                    loading.dismiss()
                    val errorResponse = errorBodyOf(anError)
                    httpCode = anError?.errorCode.toString()
                    httpMessage = errorResponse.getString("ErrorMessage").toString()
                    if (httpMessage == "Unauthorized" && httpCode == "401") {
                        errorMessage("Your session has expired.")
                    }
                }
            })
    }

    /**
     * Returns the error body from Function().errorJson with an ErrorMessage key guaranteed, adding
     * the fallback text when the key is missing, so every onError can read that key directly.
     */
    private fun errorBodyOf(anError: ANError?): JSONObject {
        val body = Function().errorJson(anError)
        if (!body.has("ErrorMessage")) body.put("ErrorMessage", "Request failed. Check your connection and try again.")
        return body
    }

    /**
     * Shows a modal error dialog that cannot be dismissed by tapping outside it. On CLOSE, if
     * httpMessage is "Unauthorized" and httpCode is "401", it clears all "Users" preferences and
     * restarts at SplashscreenActivity in a new, cleared task. Because httpCode and httpMessage
     * keep their last values, once a 401 has been recorded every later error dialog in this
     * activity ends in the same logout.
     */
    @SuppressLint("SetTextI18n")
    fun errorMessage(message : String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Error")
        builder.setIcon(R.drawable.ic_error)
        builder.setMessage(message)

        builder.setPositiveButton("CLOSE") { di: DialogInterface, _: Int ->
            if (httpMessage == "Unauthorized" && httpCode == "401") {
                di.dismiss()

                //reset all value in shared preferences
                val sp: SharedPreferences = getSharedPreferences("Users", Context.MODE_PRIVATE)
                sp.edit()?.clear()?.apply()

                val intent = Intent(this, SplashscreenActivity::class.java)
                // NEW_TASK together with CLEAR_TASK removes every activity of the task, so back
                // cannot return to screens of the ended session.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
                finish()
            }
            else {
                di.dismiss()
            }
        }
        val dialog: AlertDialog = builder.create()
        // Touches outside the dialog do not close it, so CLOSE, and with it the logout check,
        // cannot be skipped that way.
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }
}
