/*
 * Edits one train-ticket row of a travel request, where the rows are kept as a JSON array string
 * in SharedPreferences. mode() reads the launching intent to pick an add, edit, read-only or
 * approval layout, then fills the fields and seeds the selection groups. onCreate wires each
 * selectable field to a picker activity. On onResume, a selection is read back from its
 * SharedPreferences group only when the matching companion flag is set, and that flag is then
 * cleared. Save, update and delete rewrite the TravelRequestTrain array under TRGroup, tag the row
 * with an IS_CHANGED code, set TravelRequestTrainFragment's static flag and finish.
 */
package com.zalmeto.hrsystem.Form.TravelRequest.Child

import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.zalmeto.hrsystem.Form.TravelRequest.Data.TRCompanyDataActivity
import com.zalmeto.hrsystem.Form.TravelRequest.Data.TRTrainNumberDataActivity
import com.zalmeto.hrsystem.Form.TravelRequest.Data.TRTrainStationDataActivity
import com.zalmeto.hrsystem.R
import kotlinx.android.synthetic.main.activity_travel_request_train_add.*
import org.json.JSONArray
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class TravelRequestTrainAddActivity : AppCompatActivity() {
    /**
     * Holds the chosen departure date. The date picker's listener writes year, month and day into
     * it, and updateDateInView formats it, so it always reflects the last picked date.
     */
    var cal = Calendar.getInstance()
    /**
     * The launching intent, captured in onCreate before mode() runs. mode() and update() both read
     * extras from it, so it must be assigned first.
     */
    lateinit var i: Intent
    var alertDialog1: AlertDialog? = null

    /**
     * Copies of the intent extras for the row being edited, filled only on the cvList paths of
     * mode(). Most are used only to prefill fields, while seq identifies the row that update() and
     * delete() look for in the stored array.
     */
    var fromMode: String? = null

    /**
     * Stays null in add mode. update() and delete() then compare row seqs against the string
     * "null".
     */
    var uniq: String? = null
    var rpdno: String? = null
    var docno: String? = null
    var departure_date: String? = null
    var nik: String? = null
    var name: String? = null
    var phone_number: String? = null
    var coypayee: String? = null
    var coypayee_name: String? = null
    var remarks: String? = null
    var loc_from: String? = null
    var loc_to: String? = null
    var route_code: String? = null
    var route_name: String? = null
    var train_route: String? = null
    var train_route_name: String? = null
    var route_from: String? = null
    var route_from_name: String? = null
    var route_to: String? = null
    var route_to_name: String? = null
    var route_departure: String? = null
    var route_arrival: String? = null
    var route_price: String? = null
    var route_currency: String? = null
    var route_currency_date: String? = null
    var create_by: String? = null
    var create_date: String? = null
    var edit_by: String? = null
    var edit_date: String? = null
    var item_no: String? = null
    var file_name: String? = null
    var file_path: String? = null
    var file_type: String? = null
    var processed_by_admin: String? = null
    var agreed: String? = null
    var agreed_by: String? = null
    var agreed_date: String? = null
    var agreed_email_sent: String? = null
    var agreed_email_sent_status: String? = null
    var seq: String? = null
    var chargecode: String? = null

    /**
     * The current From and To station, train number and charged company selections. They mirror
     * the SelectTRTrainStation, SelectTRTrainNumber and SelectTRCompanyOnTRTrainTicket groups, and
     * create() and update() copy them into the stored row.
     */
    var trFromID: String? = null
    var trFromTEXT: String? = null
    var trToID: String? = null
    var trToTEXT: String? = null
    var trTrainNumberID: String? = null
    var trTrainNumberTEXT: String? = null
    var trTrainNumberSTATION_FROM: String? = null
    var trTrainNumberSTATION_TO: String? = null
    var trTrainNumberDEPARTURE_TIME: String? = null
    var trSUBAREA: String? = null
    var trSUBAREA_NAME: String? = null
    /**
     * Working copy of the TRGroup "TravelRequestTrain" list. create, update, delete and getNextID
     * each reload it from preferences before use, so its earlier contents never carry over.
     */
    var jsonArray: JSONArray = JSONArray()

    /**
     * True when the charged code field is mandatory. It is recomputed both when a company is
     * picked and inside validation().
     */
    var validationWCS: Boolean = false

    /**
     * Static flags checked and reset in onResume. Each one, when true, makes this activity reread
     * the matching selection group once.
     */
    companion object {
        var resultTrainStationOnTRTrainTicket: Boolean = false
        var resultTrainNumberDataOnTRTrainTicket: Boolean = false
        var resultCompanyDataOnTRTrainTicket: Boolean = false

        /**
         * Values written to a row's IS_CHANGED key. create() uses "1", update() uses "2" or keeps
         * "1", and delete() uses "3", so rows are marked rather than removed.
         */
        val not_change: String = "0"
        val add_new: String = "1"
        val updated: String = "2"
        val deleted: String = "3"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_travel_request_train_add)
        // Must come before mode(), which reads extras through i.
        i = intent
        // Clears leftover selections from an earlier form before mode() seeds new ones for edit
        // mode. Reversing these two calls would wipe the seeded values.
        deleteSessionSelect()
        mode()
        etTrainFrom.setOnClickListener {
            closeSoftKeyboard()
            // The station picker is told which end is being chosen through the "type" extra. The
            // result comes back through SelectTRTrainStation and the companion flag.
            val intent = Intent(this, TRTrainStationDataActivity::class.java).apply {
                putExtra("type", "from")
                flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
            }
            startActivity(intent)
        }
        etTrainTo.setOnClickListener {
            closeSoftKeyboard()
            // The To station can only be picked after From has text.
            if (etTrainFrom.text.isNullOrEmpty()) {
                Toast.makeText(applicationContext, "Please Select From First!", Toast.LENGTH_SHORT).show()
            } else {
                val intent = Intent(this, TRTrainStationDataActivity::class.java).apply {
                    putExtra("type", "to")
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
                }
                startActivity(intent)
            }
        }
        etTrainNumber.setOnClickListener {
            closeSoftKeyboard()
            // A train number depends on both stations, so both must be filled. The station IDs are
            // then passed as the "from" and "to" extras.
            if (etTrainFrom.text.isNullOrEmpty()) {
                Toast.makeText(applicationContext, "Please Select From First!", Toast.LENGTH_SHORT).show()
            } else if (etTrainTo.text.isNullOrEmpty()) {
                Toast.makeText(applicationContext, "Please Select To First!", Toast.LENGTH_SHORT).show()
            } else {
                val intent = Intent(this, TRTrainNumberDataActivity::class.java).apply {
                    putExtra("from", trFromID)
                    putExtra("to", trToID)
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
                }
                startActivity(intent)
            }
        }
        etTrainDepartDate.setOnClickListener {
            closeSoftKeyboard()
            departDatePicker()
        }
        etBillToCompany.setOnClickListener {
            closeSoftKeyboard()
            // Opens the company picker with fixed "from" and "type" extras. The choice is read
            // back in checkTRChargedCompany.
            val intent = Intent(this, TRCompanyDataActivity::class.java).apply {
                putExtra("from", "TravelRequestTrainTicket")
                putExtra("type", "1")
                flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
            }
            startActivity(intent)
        }
        btnClose.setOnClickListener {
            onBackPressed()
        }
        btnSave.setOnClickListener {
            // validation() returns true when a field fails, and the click then stops with the
            // error marks shown.
            if (validation()) return@setOnClickListener
            clearETError()
            create()
        }
        btnUpdate.setOnClickListener {
            if (validation()) return@setOnClickListener
            clearETError()
            update()
        }
        // Deletion skips validation and only needs seq to find the row.
        btnDelete.setOnClickListener {
            delete()
        }
    }

    override fun onResume() {
        super.onResume()
        // Each flag is cleared right after use so a later resume, for example after the date
        // dialog, does not reapply a stale pick.
        if (resultTrainStationOnTRTrainTicket) {
            checkTRTrainStation()
            resultTrainStationOnTRTrainTicket = false
        }
        if (resultTrainNumberDataOnTRTrainTicket) {
            checkTRTrainNumber()
            resultTrainNumberDataOnTRTrainTicket = false
        }
        if (resultCompanyDataOnTRTrainTicket) {
            checkTRChargedCompany()
            resultCompanyDataOnTRTrainTicket = false
        }
        // Drops error marks on fields that a pick has just filled.
        clearETError()
    }

    /**
     * Reloads both stations from SelectTRTrainStation and shows them. A side is updated only when
     * its ID key is present, but the ID field is overwritten with null when the key is absent.
     */
    private fun checkTRTrainStation() {
        val preferences = getSharedPreferences("SelectTRTrainStation", Context.MODE_PRIVATE)
        trFromID = preferences?.getString("trFromID", null)
        if (trFromID != null) {
            trFromTEXT = preferences.getString("trFromTEXT", null)
            etTrainFrom.setText(trFromTEXT)
        }
        trToID = preferences?.getString("trToID", null)
        if (trToID != null) {
            trToTEXT = preferences.getString("trToTEXT", null)
            etTrainTo.setText(trToTEXT)
        }
        // Any station change blanks the train number and departure time and clears
        // SelectTRTrainNumber, so a train picked for the previous stations is not kept. The
        // cleared text then blocks saving until a new train number is picked.
        etTrainNumber.setText("")
        etTrainDepartTime.setText("")
        val preferencesTrainNumber = getSharedPreferences("SelectTRTrainNumber", Context.MODE_PRIVATE)
        preferencesTrainNumber?.edit()?.clear()?.apply()
    }

    /**
     * Applies the picked train number: its ID, label, stations and departure time. Only the label
     * and the departure time are shown on screen.
     */
    private fun checkTRTrainNumber() {
        val preferences = getSharedPreferences("SelectTRTrainNumber", Context.MODE_PRIVATE)
        trTrainNumberID = preferences?.getString("ID", null)
        if (trTrainNumberID != null) {
            trTrainNumberTEXT = preferences.getString("TEXT", null)
            trTrainNumberSTATION_FROM = preferences.getString("STATION_FROM", null)
            trTrainNumberSTATION_TO = preferences.getString("STATION_TO", null)
            trTrainNumberDEPARTURE_TIME = preferences.getString("DEPARTURE_TIME", null)
            etTrainNumber.setText(trTrainNumberTEXT)
            etTrainDepartTime.setText(trTrainNumberDEPARTURE_TIME)
        }
    }

    /**
     * Hides the soft keyboard that the two typed fields, remarks and charged code, may have
     * opened, before a picker or dialog appears.
     */
    private fun closeSoftKeyboard() {
        val inputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(etRemarks.windowToken, 0)
        inputMethodManager.hideSoftInputFromWindow(etChargedCode.windowToken, 0)
    }

    /**
     * Shows a date picker seeded from the field's current text, or from cal when the field is
     * empty. The listener writes the choice into cal and back into the field as yyyy-MM-dd.
     */
    private fun departDatePicker() {
        val dateSetListener = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
            cal[Calendar.YEAR] = year
            cal[Calendar.MONTH] = monthOfYear
            cal[Calendar.DAY_OF_MONTH] = dayOfMonth
            etTrainDepartDate.setText(updateDateInView())
            clearETError()
        }
        var year = cal[Calendar.YEAR]
        var month = cal[Calendar.MONTH]
        var day = cal[Calendar.DAY_OF_MONTH]
        // Start from the already chosen date (yyyy-MM-dd) when there is one
        if (!(etTrainDepartDate.text.isNullOrBlank() && etTrainDepartDate.text.isNullOrEmpty())) {
            val date = etTrainDepartDate.text.toString()
            year = date.substring(0, 4).toInt()
            month = date.substring(5, 7).toInt() - 1
            day = date.substring(8, 10).toInt()
        }

        val myDatePicker = DatePickerDialog(
            this, dateSetListener,
            // passing year, month,day which we have get earlier
            year, month, day
        )
        myDatePicker.show()
    }

    /**
     * Empties the three selection groups this activity exchanges with its pickers. onCreate calls
     * it so a new form starts with no carried-over choice.
     */
    private fun deleteSessionSelect() {
        val preferencesTrainStation = getSharedPreferences("SelectTRTrainStation", Context.MODE_PRIVATE)
        preferencesTrainStation?.edit()?.clear()?.apply()
        val preferencesTrainNumber = getSharedPreferences("SelectTRTrainNumber", Context.MODE_PRIVATE)
        preferencesTrainNumber?.edit()?.clear()?.apply()
        val preferencesCompany = getSharedPreferences("SelectTRCompanyOnTRTrainTicket", Context.MODE_PRIVATE)
        preferencesCompany?.edit()?.clear()?.apply()
    }

    /**
     * Applies the picked company and decides whether a charged code is required. The code is
     * required when either the main form's SUB_AREA or the picked SUBAREA code contains "WCS". The
     * check parses TRGroup's TravelRequestMain JSON, so that entry must exist.
     */
    private fun checkTRChargedCompany() {
        val preferences = getSharedPreferences("SelectTRCompanyOnTRTrainTicket", Context.MODE_PRIVATE)
        trSUBAREA = preferences?.getString("SUBAREA", null)
        if (trSUBAREA != null) {
            trSUBAREA_NAME = preferences.getString("SUBAREA_NAME", null)
            etBillToCompany.setText(trSUBAREA_NAME)

            val preferencesTR = getSharedPreferences("TRGroup", Context.MODE_PRIVATE)
            val trFormMainJson = preferencesTR?.getString("TravelRequestMain", null)
            val employeeObj = JSONObject(trFormMainJson.toString())

            if (employeeObj.getString("SUB_AREA").toString().contains("WCS") ||
                trSUBAREA.toString().contains("WCS")
            ) {
                validationWCS = true
            } else {
                validationWCS = false
                // When the code is not required, any earlier "required" mark on the charged code
                // field is removed.
                etChargedCode.error = null
            }
        }
    }

    /**
     * Returns true when at least one check fails, which is the reverse of a pass flag. Every field
     * is checked even after a failure, so all errors show at once. For example, with remarks empty
     * and everything else filled, only etRemarks gets an error and the result is true.
     */
    fun validation(): Boolean {
        var validationReturn = false
        if (etTrainFrom.text.isNullOrEmpty() ||
            etTrainFrom.text.isNullOrBlank() ||
            etTrainFrom.text.toString().isEmpty()
        ) {
            etTrainFrom.error = "Field from is required."
            validationReturn = true
        }
        if (etTrainTo.text.isNullOrEmpty() ||
            etTrainTo.text.isNullOrBlank() ||
            etTrainTo.text.toString().isEmpty()
        ) {
            etTrainTo.error = "Field to is required."
            validationReturn = true
        }
        if (etTrainNumber.text.isNullOrEmpty() ||
            etTrainNumber.text.isNullOrBlank() ||
            etTrainNumber.text.toString().isEmpty()
        ) {
            etTrainNumber.error = "Field train number is required."
            validationReturn = true
        }
        if (etTrainDepartDate.text.isNullOrEmpty() ||
            etTrainDepartDate.text.isNullOrBlank() ||
            etTrainDepartDate.text.toString().isEmpty()
        ) {
            etTrainDepartDate.error = "Depart date is required."
            validationReturn = true
        }
        if (etRemarks.text.isNullOrEmpty() ||
            etRemarks.text.isNullOrBlank() ||
            etRemarks.text.toString().isEmpty()
        ) {
            etRemarks.error = "Remarks is required."
            validationReturn = true
        }
        if (etBillToCompany.text.isNullOrEmpty() ||
            etBillToCompany.text.isNullOrBlank() ||
            etBillToCompany.text.toString().isEmpty()
        ) {
            etBillToCompany.error = "Charged company is required."
            validationReturn = true
        }

        // Repeats the WCS rule from checkTRChargedCompany, so the rule also holds when no company
        // was picked in this session. If trSUBAREA is null its text form is "null", which does not
        // contain WCS.
        val preferences = getSharedPreferences("TRGroup", Context.MODE_PRIVATE)
        val trFormMainJson = preferences?.getString("TravelRequestMain", null)
        val employeeObj = JSONObject(trFormMainJson.toString())

        if (employeeObj.getString("SUB_AREA").toString().contains("WCS") ||
            trSUBAREA.toString().contains("WCS")
        ) {
            validationWCS = true
        } else {
            validationWCS = false
            etChargedCode.error = null
        }

        if (validationWCS) {
            if (etChargedCode.text.isNullOrEmpty() ||
                etChargedCode.text.isNullOrBlank() ||
                etChargedCode.text.toString().isEmpty()
            ) {
                etChargedCode.error = "Charged code is required if your Charged Company is WCS."
                validationReturn = true
            }
        }

        return validationReturn
    }

    /**
     * Removes an error mark only from fields that now have text. Fields still empty keep their
     * validation message.
     */
    private fun clearETError() {
        if (!etTrainFrom.text.isNullOrEmpty() && !etTrainFrom.error.isNullOrEmpty()) {
            etTrainFrom.error = null
        }
        if (!etTrainTo.text.isNullOrEmpty() && !etTrainTo.error.isNullOrEmpty()) {
            etTrainTo.error = null
        }
        if (!etTrainNumber.text.isNullOrEmpty() && !etTrainNumber.error.isNullOrEmpty()) {
            etTrainNumber.error = null
        }
        if (!etTrainDepartDate.text
                .isNullOrEmpty() && !etTrainDepartDate.error.isNullOrEmpty()
        ) {
            etTrainDepartDate.error = null
        }
        if (!etRemarks.text.isNullOrEmpty() && !etRemarks.error.isNullOrEmpty()) {
            etRemarks.error = null
        }
        if (!etBillToCompany.text
                .isNullOrEmpty() && !etBillToCompany.error.isNullOrEmpty()
        ) {
            etBillToCompany.error = null
        }
        if (!etChargedCode.text.isNullOrEmpty() && !etChargedCode.error.isNullOrEmpty()) {
            etChargedCode.error = null
        }
    }

    /**
     * Locale.US keeps the digits in the layout that departDatePicker parses back by position.
     */
    private fun updateDateInView(): String {
        val myFormat = "yyyy-MM-dd"
        val dateFormat = SimpleDateFormat(myFormat, Locale.US)
        return dateFormat.format(cal.time)
    }

    /**
     * Chooses the screen state from the "fromMode" and "fromDetail" extras. The first two modes
     * each split into add ("btnAdd") and edit ("cvList"). The approval mode only locks everything.
     * When no mode matches, all buttons stay visible and nothing is prefilled.
     */
    private fun mode() {
        if (i.hasExtra("fromMode") && i.getStringExtra("fromMode").contains("btnAddTravelRequestData")) {
            // Add from the main form: only Save stays visible. The charged company defaults to the
            // main form's SUB_AREA, with its name taken from the first matching entry in
            // TRAllCompanyMasterData.
            if (i.getStringExtra("fromDetail").contains("btnAdd")) {
                btnUpdate.visibility = View.GONE
                btnDelete.visibility = View.GONE

                val preferencesTRGroup = getSharedPreferences("TRGroup", Context.MODE_PRIVATE)
                val trFormMainJson = preferencesTRGroup?.getString("TravelRequestMain", null)
                val trFormMainObj = JSONObject(trFormMainJson.toString())
                trSUBAREA = trFormMainObj.getString("SUB_AREA").toString()

                val preferencesTRData = getSharedPreferences("TRData", Context.MODE_PRIVATE)
                val TRAllCompanyMasterDataJson = JSONArray(preferencesTRData?.getString("TRAllCompanyMasterData", null))
                for (countList in 0 until TRAllCompanyMasterDataJson.length()) {
                    val o = TRAllCompanyMasterDataJson.optJSONObject(countList)
                    if (trSUBAREA.toString() == o.getString("SUBAREA").toString()) {
                        trSUBAREA_NAME = o.getString("SUBAREA_NAME").toString()
                        break
                    }
                }
                // save select list
                val preferencesTR = getSharedPreferences("SelectTRCompanyOnTRTrainTicket", Context.MODE_PRIVATE)
                preferencesTR.edit().putString("SUBAREA", trSUBAREA).apply()
                preferencesTR.edit().putString("SUBAREA_NAME", trSUBAREA_NAME).apply()
                etBillToCompany.setText(trSUBAREA_NAME)
            } else if (i.getStringExtra("fromDetail").contains("cvList")) {
                btnSave.visibility = View.GONE

                uniq = i.getStringExtra("uniq")
                rpdno = i.getStringExtra("rpdno")
                docno = i.getStringExtra("docno")
                departure_date = i.getStringExtra("departure_date")
                nik = i.getStringExtra("nik")
                name = i.getStringExtra("name")
                phone_number = i.getStringExtra("phone_number")
                coypayee = i.getStringExtra("coypayee")
                coypayee_name = i.getStringExtra("coypayee_name")
                remarks = i.getStringExtra("remarks")
                loc_from = i.getStringExtra("loc_from")
                loc_to = i.getStringExtra("loc_to")
                route_code = i.getStringExtra("route_code")
                route_name = i.getStringExtra("route_name")
                train_route = i.getStringExtra("train_route")
                train_route_name = i.getStringExtra("train_route_name")
                route_from = i.getStringExtra("route_from")
                route_from_name = i.getStringExtra("route_from_name")
                route_to = i.getStringExtra("route_to")
                route_to_name = i.getStringExtra("route_to_name")
                route_departure = i.getStringExtra("route_departure")
                route_arrival = i.getStringExtra("route_arrival")
                route_price = i.getStringExtra("route_price")
                route_currency = i.getStringExtra("route_currency")
                route_currency_date = i.getStringExtra("route_currency_date")
                create_by = i.getStringExtra("create_by")
                create_date = i.getStringExtra("create_date")
                edit_by = i.getStringExtra("edit_by")
                edit_date = i.getStringExtra("edit_date")
                item_no = i.getStringExtra("item_no")
                file_name = i.getStringExtra("file_name")
                file_path = i.getStringExtra("file_path")
                file_type = i.getStringExtra("file_type")
                processed_by_admin = i.getStringExtra("processed_by_admin")
                agreed = i.getStringExtra("agreed")
                agreed_by = i.getStringExtra("agreed_by")
                agreed_date = i.getStringExtra("agreed_date")
                agreed_email_sent = i.getStringExtra("agreed_email_sent")
                agreed_email_sent_status = i.getStringExtra("agreed_email_sent_status")
                seq = i.getStringExtra("seq")
                chargecode = i.getStringExtra("chargecode")

                // Keeps the first ten characters, the yyyy-MM-dd part. Both a missing value and
                // the text "null" give an empty field.
                etTrainDepartDate.setText(if (departure_date != null && departure_date != "null") departure_date.toString().substring(0, 10) else "")
                etRemarks.setText(remarks)
                etBillToCompany.setText(coypayee_name)
                etChargedCode.setText(chargecode)
                // save to list
                val preferencesTRS = getSharedPreferences("SelectTRTrainStation", Context.MODE_PRIVATE)
                preferencesTRS.edit().putString("trFromID", route_from).apply()
                preferencesTRS.edit().putString("trFromTEXT", route_from_name).apply()
                preferencesTRS.edit().putString("trToID", route_to).apply()
                preferencesTRS.edit().putString("trToTEXT", route_to_name).apply()
                trFromID = route_from
                trFromTEXT = route_from_name
                trToID = route_to
                trToTEXT = route_to_name
                etTrainFrom.setText(route_from_name)
                etTrainTo.setText(route_to_name)

                val preferencesTRData = getSharedPreferences("TRData", Context.MODE_PRIVATE)
                // Looks up the row's train_route by ID in the cached train-number master list to
                // recover its label, stations and departure time. If no entry matches, those
                // fields stay as they were.
                val TRTrainNumberMasterDataTrainTicketJson = JSONArray(preferencesTRData?.getString("TRTrainNumberMasterDataTrainTicket", null))
                for (countList in 0 until TRTrainNumberMasterDataTrainTicketJson.length()) {
                    val o = TRTrainNumberMasterDataTrainTicketJson.optJSONObject(countList)
                    if (train_route.toString() == o.getString("ID").toString()) {
                        trTrainNumberID = o.getString("ID").toString()
                        trTrainNumberTEXT = o.getString("TEXT").toString()
                        trTrainNumberSTATION_FROM = o.getString("STATION_FROM").toString()
                        trTrainNumberSTATION_TO = o.getString("STATION_TO").toString()
                        trTrainNumberDEPARTURE_TIME = o.getString("DEPARTURE_TIME").toString()
                        break
                    }
                }
                // save select list
                val preferencesTR = getSharedPreferences("SelectTRTrainNumber", Context.MODE_PRIVATE)
                preferencesTR.edit().putString("ID", trTrainNumberID).apply()
                preferencesTR.edit().putString("TEXT", trTrainNumberTEXT).apply()
                preferencesTR.edit().putString("STATION_FROM", trTrainNumberSTATION_FROM).apply()
                preferencesTR.edit().putString("STATION_TO", trTrainNumberSTATION_TO).apply()
                preferencesTR.edit().putString("DEPARTURE_TIME", trTrainNumberDEPARTURE_TIME).apply()
                etTrainNumber.setText(trTrainNumberTEXT)
                // The shown departure time comes from the stored row, not from the master entry
                // found above.
                etTrainDepartTime.setText(route_departure)

                // The stored payee becomes the current company choice, so saving without
                // re-picking keeps it.
                trSUBAREA = coypayee
                trSUBAREA_NAME = coypayee_name

                // save select list
                val preferencesTRCompany = getSharedPreferences("SelectTRCompanyOnTRTrainTicket", Context.MODE_PRIVATE)
                preferencesTRCompany.edit().putString("SUBAREA", trSUBAREA).apply()
                preferencesTRCompany.edit().putString("SUBAREA_NAME", trSUBAREA_NAME).apply()
            }
        } else if (i.hasExtra("fromMode") && i.getStringExtra("fromMode").contains("cvListTravelRequestData")) {
            if (i.getStringExtra("fromDetail").contains("btnAdd")) {
                btnUpdate.visibility = View.GONE
                btnDelete.visibility = View.GONE

                val preferencesTRData = getSharedPreferences("TRData", Context.MODE_PRIVATE)
                val TREmployeeDetailJson = JSONObject(preferencesTRData?.getString("TREmployeeDetail", null).toString())
                trSUBAREA = TREmployeeDetailJson.getString("SUBAREA").toString()
                trSUBAREA_NAME = TREmployeeDetailJson.getString("SUBAREA_NAME").toString()
                // save select list
                val preferencesTR = getSharedPreferences("SelectTRCompanyOnTRTrainTicket", Context.MODE_PRIVATE)
                preferencesTR.edit().putString("SUBAREA", trSUBAREA).apply()
                preferencesTR.edit().putString("SUBAREA_NAME", trSUBAREA_NAME).apply()
                etBillToCompany.setText(trSUBAREA_NAME)
            } else if (i.getStringExtra("fromDetail").contains("cvList")) {
                btnSave.visibility = View.GONE

                uniq = i.getStringExtra("uniq")
                rpdno = i.getStringExtra("rpdno")
                docno = i.getStringExtra("docno")
                departure_date = i.getStringExtra("departure_date")
                nik = i.getStringExtra("nik")
                name = i.getStringExtra("name")
                phone_number = i.getStringExtra("phone_number")
                coypayee = i.getStringExtra("coypayee")
                coypayee_name = i.getStringExtra("coypayee_name")
                remarks = i.getStringExtra("remarks")
                loc_from = i.getStringExtra("loc_from")
                loc_to = i.getStringExtra("loc_to")
                route_code = i.getStringExtra("route_code")
                route_name = i.getStringExtra("route_name")
                train_route = i.getStringExtra("train_route")
                train_route_name = i.getStringExtra("train_route_name")
                route_from = i.getStringExtra("route_from")
                route_from_name = i.getStringExtra("route_from_name")
                route_to = i.getStringExtra("route_to")
                route_to_name = i.getStringExtra("route_to_name")
                route_departure = i.getStringExtra("route_departure")
                route_arrival = i.getStringExtra("route_arrival")
                route_price = i.getStringExtra("route_price")
                route_currency = i.getStringExtra("route_currency")
                route_currency_date = i.getStringExtra("route_currency_date")
                create_by = i.getStringExtra("create_by")
                create_date = i.getStringExtra("create_date")
                edit_by = i.getStringExtra("edit_by")
                edit_date = i.getStringExtra("edit_date")
                item_no = i.getStringExtra("item_no")
                file_name = i.getStringExtra("file_name")
                file_path = i.getStringExtra("file_path")
                file_type = i.getStringExtra("file_type")
                processed_by_admin = i.getStringExtra("processed_by_admin")
                agreed = i.getStringExtra("agreed")
                agreed_by = i.getStringExtra("agreed_by")
                agreed_date = i.getStringExtra("agreed_date")
                agreed_email_sent = i.getStringExtra("agreed_email_sent")
                agreed_email_sent_status = i.getStringExtra("agreed_email_sent_status")
                seq = i.getStringExtra("seq")
                chargecode = i.getStringExtra("chargecode")

                etTrainDepartDate.setText(if (departure_date != null && departure_date != "null") departure_date.toString().substring(0, 10) else "")
                etRemarks.setText(remarks)
                etBillToCompany.setText(coypayee_name)
                etChargedCode.setText(chargecode)
                // save to list
                val preferencesTRS = getSharedPreferences("SelectTRTrainStation", Context.MODE_PRIVATE)
                preferencesTRS.edit().putString("trFromID", route_from).apply()
                preferencesTRS.edit().putString("trFromTEXT", route_from_name).apply()
                preferencesTRS.edit().putString("trToID", route_to).apply()
                preferencesTRS.edit().putString("trToTEXT", route_to_name).apply()
                trFromID = route_from
                trFromTEXT = route_from_name
                trToID = route_to
                trToTEXT = route_to_name
                etTrainFrom.setText(route_from_name)
                etTrainTo.setText(route_to_name)

                val preferencesTRData = getSharedPreferences("TRData", Context.MODE_PRIVATE)
                val TRTrainNumberMasterDataTrainTicketJson = JSONArray(preferencesTRData?.getString("TRTrainNumberMasterDataTrainTicket", null))
                for (countList in 0 until TRTrainNumberMasterDataTrainTicketJson.length()) {
                    val o = TRTrainNumberMasterDataTrainTicketJson.optJSONObject(countList)
                    if (train_route.toString() == o.getString("ID").toString()) {
                        trTrainNumberID = o.getString("ID").toString()
                        trTrainNumberTEXT = o.getString("TEXT").toString()
                        trTrainNumberSTATION_FROM = o.getString("STATION_FROM").toString()
                        trTrainNumberSTATION_TO = o.getString("STATION_TO").toString()
                        trTrainNumberDEPARTURE_TIME = o.getString("DEPARTURE_TIME").toString()
                        break
                    }
                }
                // save select list
                val preferencesTR = getSharedPreferences("SelectTRTrainNumber", Context.MODE_PRIVATE)
                preferencesTR.edit().putString("ID", trTrainNumberID).apply()
                preferencesTR.edit().putString("TEXT", trTrainNumberTEXT).apply()
                preferencesTR.edit().putString("STATION_FROM", trTrainNumberSTATION_FROM).apply()
                preferencesTR.edit().putString("STATION_TO", trTrainNumberSTATION_TO).apply()
                preferencesTR.edit().putString("DEPARTURE_TIME", trTrainNumberDEPARTURE_TIME).apply()
                etTrainNumber.setText(trTrainNumberTEXT)
                etTrainDepartTime.setText(route_departure)

                trSUBAREA = coypayee
                trSUBAREA_NAME = coypayee_name

                // save select list
                val preferencesTRCompany = getSharedPreferences("SelectTRCompanyOnTRTrainTicket", Context.MODE_PRIVATE)
                preferencesTRCompany.edit().putString("SUBAREA", trSUBAREA).apply()
                preferencesTRCompany.edit().putString("SUBAREA_NAME", trSUBAREA_NAME).apply()

                // A row opened with statusMode "R" or the readOnly extra loses Update and Delete,
                // and every field is disabled with the disabled background.
                if (i.getStringExtra("statusMode") == "R" || i.getBooleanExtra("readOnly", false)) {
                    btnUpdate.visibility = View.GONE
                    btnDelete.visibility = View.GONE

                    etTrainFrom.isEnabled = false
                    etTrainFrom.setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                    etTrainTo.isEnabled = false
                    etTrainTo.setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                    etTrainNumber.isEnabled = false
                    etTrainNumber.setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                    etTrainDepartDate.isEnabled = false
                    etTrainDepartDate.setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                    etRemarks.isEnabled = false
                    etRemarks.setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                    etBillToCompany.isEnabled = false
                    etBillToCompany.setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                    etChargedCode.isEnabled = false
                    etChargedCode.setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                }
            }
        } else if (i.hasExtra("fromMode") && i.getStringExtra("fromMode").contains("cvListApprovalTravelRequest")) {
            btnSave.visibility = View.GONE
            btnUpdate.visibility = View.GONE
            btnDelete.visibility = View.GONE

            etTrainFrom.isEnabled = false
            etTrainFrom.setBackgroundResource(R.drawable.rounded_edit_text_disabled)
            etTrainTo.isEnabled = false
            etTrainTo.setBackgroundResource(R.drawable.rounded_edit_text_disabled)
            etTrainNumber.isEnabled = false
            etTrainNumber.setBackgroundResource(R.drawable.rounded_edit_text_disabled)
            etTrainDepartDate.isEnabled = false
            etTrainDepartDate.setBackgroundResource(R.drawable.rounded_edit_text_disabled)
            etRemarks.isEnabled = false
            etRemarks.setBackgroundResource(R.drawable.rounded_edit_text_disabled)
            etBillToCompany.isEnabled = false
            etBillToCompany.setBackgroundResource(R.drawable.rounded_edit_text_disabled)
            etChargedCode.isEnabled = false
            etChargedCode.setBackgroundResource(R.drawable.rounded_edit_text_disabled)
        }
    }

    /**
     * Appends a new row and leaves the existing ones unchanged. The row gets seq from getNextID
     * and IS_CHANGED "1", and its values come from the fields and current selections. Nullable
     * selections are written through toString(), so a missing ID is stored as the text "null".
     */
    fun create() {
        val preferencesTR = getSharedPreferences("TRGroup", Context.MODE_PRIVATE)
        val travelRequestTrain = preferencesTR.getString("TravelRequestTrain", null)
        if (travelRequestTrain != null) {
            jsonArray = JSONArray(travelRequestTrain)
        }
        val newObject = JSONObject()
        newObject
            .put("seq", getNextID().toString())
            .put("departure_date", etTrainDepartDate.text.toString())
            .put("train_route", trTrainNumberID.toString())
            .put("train_route_name", trTrainNumberTEXT.toString())
            .put("remarks", etRemarks.text.toString())
            .put("coypayee", trSUBAREA.toString())
            .put("coypayee_name", trSUBAREA_NAME.toString())
            .put("chargecode", if (!etChargedCode.text.isNullOrEmpty()) etChargedCode.text.toString() else null)
            .put("IS_CHANGED", add_new)
            .put("route_from", trFromID.toString())
            .put("route_from_name", trFromTEXT.toString())
            .put("route_to", trToID.toString())
            .put("route_to_name", trToTEXT.toString())
            .put("route_departure", etTrainDepartTime.text.toString())
        jsonArray.put(newObject)
        // The whole array is written back as one string, replacing the previous list.
        preferencesTR.edit().putString("TravelRequestTrain", jsonArray.toString()).apply()
        TravelRequestTrainFragment.resultAddUpdateDeleteTrain = true
        finish()
    }

    /**
     * Rewrites the first row whose seq matches with the current values, keeping its position in
     * the array. If no row matches, the unchanged list is still saved and the activity still
     * finishes.
     */
    fun update() {
        val preferencesTR = getSharedPreferences("TRGroup", Context.MODE_PRIVATE)
        val travelRequestTrain = preferencesTR.getString("TravelRequestTrain", null)
        if (travelRequestTrain != null) {
            jsonArray = JSONArray(travelRequestTrain)
        }
        var isAdd = false
        var isCvList = false
        // The "1" marker can be kept only when the row was opened from the cvListTravelRequestData
        // list. From the other edit path an update always marks the row "2".
        if (i.getStringExtra("fromMode").contains("cvListTravelRequestData")) {
            if (i.getStringExtra("fromDetail").contains("cvList")) {
                isCvList = true
            }
        }
        for (countList in 0 until jsonArray.length()) {
            val o = jsonArray.optJSONObject(countList)
            if (o.getString("seq").toString() == seq.toString()) {
                // A row that is still unsaved keeps its "new" state
                if (isCvList) {
                    if (!o.isNull("IS_CHANGED")) {
                        if (o.getString("IS_CHANGED").toString() == add_new) {
                            isAdd = true
                        }
                    }
                }
                o
                    .put("departure_date", etTrainDepartDate.text.toString())
                    .put("train_route", trTrainNumberID.toString())
                    .put("train_route_name", trTrainNumberTEXT.toString())
                    .put("remarks", etRemarks.text.toString())
                    .put("coypayee", trSUBAREA.toString())
                    .put("coypayee_name", trSUBAREA_NAME.toString())
                    .put("chargecode", if (!etChargedCode.text.isNullOrEmpty()) etChargedCode.text.toString() else null)
                    .put("IS_CHANGED", if (isAdd) add_new else updated)
                    .put("route_from", trFromID.toString())
                    .put("route_from_name", trFromTEXT.toString())
                    .put("route_to", trToID.toString())
                    .put("route_to_name", trToTEXT.toString())
                    .put("route_departure", etTrainDepartTime.text.toString())
                // Writes the updated object back at the same index, so the row order and the seq
                // values do not change.
                jsonArray.put(countList, o)
                break
            }
        }
        preferencesTR.edit().putString("TravelRequestTrain", jsonArray.toString()).apply()
        TravelRequestTrainFragment.resultAddUpdateDeleteTrain = true
        finish()
    }

    /**
     * Marks the matching row with IS_CHANGED "3" instead of removing it, so the entry and its seq
     * stay in the stored array.
     */
    fun delete() {
        val preferencesTR = getSharedPreferences("TRGroup", Context.MODE_PRIVATE)
        val travelRequestTrain = preferencesTR.getString("TravelRequestTrain", null)
        if (travelRequestTrain != null) {
            jsonArray = JSONArray(travelRequestTrain)
        }
        for (countList in 0 until jsonArray.length()) {
            val o = jsonArray.optJSONObject(countList)
            if (o.getString("seq").toString() == seq.toString()) {
                o
                    .put("IS_CHANGED", deleted)
                jsonArray.put(countList, o)
                break
            }
        }
        preferencesTR.edit().putString("TravelRequestTrain", jsonArray.toString()).apply()
        TravelRequestTrainFragment.resultAddUpdateDeleteTrain = true
        finish()
    }

    /**
     * The next seq is the last row's seq plus one, not the largest seq in the list. For example, a
     * last row with seq "7" gives 8. With no stored list, or an empty one, the result is 1.
     */
    private fun getNextID(): Int {
        var newID = 1
        val preferencesTR = getSharedPreferences("TRGroup", Context.MODE_PRIVATE)
        val travelRequestTrain = preferencesTR?.getString("TravelRequestTrain", null)
        if (travelRequestTrain != null) {
            // Also replaces jsonArray with a fresh copy of the stored list. create() has just
            // loaded the same list, so the row it appends afterwards is unaffected.
            jsonArray = JSONArray(travelRequestTrain)
            if (jsonArray.length() > 0) {
                val lastData = jsonArray.length() - 1
                // Expects every row's seq to hold an integer string. A non-numeric seq makes
                // toInt() throw.
                newID = JSONObject(jsonArray.get(lastData).toString()).get("seq").toString().toInt()
                newID += 1
            }
        }
        return newID
    }
}
