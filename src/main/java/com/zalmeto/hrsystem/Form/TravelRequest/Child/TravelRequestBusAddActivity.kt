/*
 * Runs a form screen for adding, editing, deleting or only viewing one bus ticket entry of a
 * travel request. The entries are kept as a JSON array under TravelRequestBus in the TRGroup
 * preferences. Station, bus number and company choices come back through three selection
 * preferences files. onResume reads the matching file only when its companion flag is true, then
 * resets that flag. onCreate must clear those files before mode() picks the screen mode from
 * intent extras and, for an existing entry, reseeds them. Save, update and delete rewrite the
 * whole array with an IS_CHANGED status on the entry, set a static flag on
 * TravelRequestBusFragment and finish.
 */
package com.zalmeto.hrsystem.Form.TravelRequest.Child

import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.zalmeto.hrsystem.Form.TravelRequest.Data.TRBusNumberDataActivity
import com.zalmeto.hrsystem.Form.TravelRequest.Data.TRBusStationDataActivity
import com.zalmeto.hrsystem.Form.TravelRequest.Data.TRCompanyDataActivity
import com.zalmeto.hrsystem.R

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlinx.android.synthetic.main.activity_travel_request_bus_add.*

import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds two sets of nullable strings: the stored entry's values and the user's current selections.
 * Only the selections and the form text are written back by create and update, not the record
 * copies.
 */
class TravelRequestBusAddActivity : AppCompatActivity() {
    /**
     * Intent this screen was opened with, taken in onCreate; mode() and update() read fromMode,
     * fromDetail and the entry extras through it. Inside the for loops of mode(), update() and
     * delete() the name i is the loop index instead, which hides this field.
     */
    lateinit var i: Intent
    /**
     * Shared calendar for the depart-date picker. It starts at the current time, the picker's
     * listener writes the chosen day into it, and updateDateInView formats it. A later opening
     * with an empty field therefore starts at the last chosen day.
     */
    var cal = Calendar.getInstance()

    /**
     * Copies of the existing entry's extras, filled only on the cvList paths of mode(). Of these,
     * seq is the key that update and delete use to find the entry, while date, remarks, company,
     * charge code, stations, bus route and departure time seed the form.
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
    var bus_route: String? = null
    var bus_route_name: String? = null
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
     * Current selections: station IDs and names, the chosen bus and its details, and the charged
     * company code and name. create and update write these, so a picker result or mode() must set
     * them before saving; a null one is written as the text null through toString().
     */
    var trFromID: String? = null
    var trFromTEXT: String? = null
    var trToID: String? = null
    var trToTEXT: String? = null
    var trBusNumberID: String? = null
    var trBusNumberTEXT: String? = null
    var trBusNumberSTATION_FROM: String? = null
    var trBusNumberSTATION_TO: String? = null
    var trBusNumberDEPARTURE_TIME: String? = null
    var trSUBAREA: String? = null
    var trSUBAREA_NAME: String? = null

    /**
     * Working copy of the stored bus entries; create, update, delete and getNextID each reload it
     * from preferences when it is stored, so its earlier content rarely matters.
     */
    var jsonArray = JSONArray()
    /**
     * True when a charge code is required; recomputed by checkTRChargedCompany and by validation
     * from the main request's SUB_AREA and the chosen company code.
     */
    var validationWCS = false

    companion object {
        /**
         * Status codes written to each entry's IS_CHANGED key: create writes add_new, update
         * writes updated or keeps add_new, and delete writes deleted.
         */
        val not_change = "0"
        val add_new = "1"
        val updated = "2"
        val deleted = "3"

        /**
         * One-shot flags read in onResume. When one is true, the matching selection file is
         * applied to the form and the flag is reset to false. Being in the companion object, they
         * outlive any single instance of this screen.
         */
        var resultBusStationOnTRBusTicket: Boolean = false
        var resultBusNumberDataOnTRBusTicket: Boolean = false
        var resultCompanyDataOnTRBusTicket: Boolean = false
    }

    var alertDialog1: AlertDialog? = null

    var fromMode: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_travel_request_bus_add)

        // Captured before mode(), which reads its extras through this field.
        i = intent

        // Must run before mode(). It empties the three selection files so choices from an earlier
        // form don't carry over, and mode() then rewrites them for an existing entry. Swapping the
        // two calls would erase the reseeded values.
        deleteSessionSelect()

        mode()

        // Hides the keyboard left by the typed fields, then opens the station picker with type
        // from.
        etBusFrom.setOnClickListener {
            closeSoftKeyboard()
            val i = Intent(this, TRBusStationDataActivity::class.java)
            i.putExtra("type", "from")
            i.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(i)
        }

        // The to picker opens only after a from station is shown in the form; otherwise a toast
        // asks for it.
        etBusTo.setOnClickListener {
            closeSoftKeyboard()
            if (etBusFrom.text.isNullOrEmpty()) {
                Toast.makeText(applicationContext, "Please Select From First!", Toast.LENGTH_SHORT).show()
            } else {
                val i = Intent(this, TRBusStationDataActivity::class.java)
                i.putExtra("type", "to")
                i.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(i)
            }
        }

        // The bus number picker receives the selected from and to station IDs, so both must be
        // chosen first. The checks look at the visible field text, not at trFromID or trToID.
        etBusNumber.setOnClickListener {
            closeSoftKeyboard()
            if (etBusFrom.text.isNullOrEmpty()) {
                Toast.makeText(applicationContext, "Please Select From First!", Toast.LENGTH_SHORT).show()
            } else if (etBusTo.text.isNullOrEmpty()) {
                Toast.makeText(applicationContext, "Please Select To First!", Toast.LENGTH_SHORT).show()
            } else {
                val i = Intent(this, TRBusNumberDataActivity::class.java)
                i.putExtra("from", trFromID)
                i.putExtra("to", trToID)
                i.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(i)
            }
        }

        etBusDepartDate.setOnClickListener {
            closeSoftKeyboard()
            departDatePicker()
        }

        // Opens the company picker with the from and type extras; its result comes back through
        // SelectTRCompanyOnTRBusTicket and resultCompanyDataOnTRBusTicket.
        etBillToCompany.setOnClickListener {
            closeSoftKeyboard()
            val i = Intent(this, TRCompanyDataActivity::class.java)
            i.putExtra("from", "TravelRequestBusTicket")
            i.putExtra("type", "1")
            i.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(i)
        }


        // Leaves without writing anything to preferences.
        btnClose.setOnClickListener {
            finish()
        }

        // validation() returns true when a field has an error
        btnSave.setOnClickListener {
            if (!validation()) {
                create()
            }
        }

        // Same validation gate as save, then overwrites the stored entry whose seq matches.
        btnUpdate.setOnClickListener {
            if (!validation()) {
                update()
            }
        }

        // Delete skips validation and only changes the entry's IS_CHANGED status.
        btnDelete.setOnClickListener {
            delete()
        }
    }

    override fun onResume() {
        super.onResume()

        // A station choice applies from and to, and also clears any bus number, since the bus was
        // chosen for the old stations.
        if (resultBusStationOnTRBusTicket) {
            checkTRBusStation()
            resultBusStationOnTRBusTicket = false
        }

        if (resultBusNumberDataOnTRBusTicket) {
            checkTRBusNumber()
            resultBusNumberDataOnTRBusTicket = false
        }

        if (resultCompanyDataOnTRBusTicket) {
            checkTRChargedCompany()
            resultCompanyDataOnTRBusTicket = false
        }

        // Removes error markers from fields that now have text, such as a field just filled from a
        // picker.
        clearETError()
    }


    /**
     * Reads both stations from SelectTRBusStation. A side with no stored ID keeps its field text,
     * though the ID field itself becomes null. Afterwards the bus number and departure time fields
     * and the SelectTRBusNumber file are cleared, because the bus list depends on the station IDs
     * passed to its picker. Validation then rejects the empty bus field until a bus is picked
     * again.
     */
    private fun checkTRBusStation() {
        val sharedTRBusStation: SharedPreferences = getSharedPreferences("SelectTRBusStation", Context.MODE_PRIVATE)
        trFromID = sharedTRBusStation?.getString("trFromID", null)
        if (trFromID != null) {
            trFromTEXT = sharedTRBusStation.getString("trFromTEXT", null)
            etBusFrom.setText(trFromTEXT)
        }

        trToID = sharedTRBusStation?.getString("trToID", null)
        if (trToID != null) {
            trToTEXT = sharedTRBusStation.getString("trToTEXT", null)
            etBusTo.setText(trToTEXT)
        }

        etBusNumber.setText("")
        etBusDepartTime.setText("")

        val sharedTRBusNumber: SharedPreferences = getSharedPreferences("SelectTRBusNumber", Context.MODE_PRIVATE)
        sharedTRBusNumber?.edit()?.clear()?.apply()
    }

    /**
     * Applies a bus stored in SelectTRBusNumber: its TEXT goes into the bus field and
     * DEPARTURE_TIME into the departure time field. With no ID stored, both fields keep their text
     * and only trBusNumberID becomes null.
     */
    private fun checkTRBusNumber() {
        val sharedTRBusNumber: SharedPreferences = getSharedPreferences("SelectTRBusNumber", Context.MODE_PRIVATE)
        trBusNumberID = sharedTRBusNumber?.getString("ID", null)
        if (trBusNumberID != null) {
            trBusNumberTEXT = sharedTRBusNumber.getString("TEXT", null)
            trBusNumberSTATION_FROM = sharedTRBusNumber.getString("STATION_FROM", null)
            trBusNumberSTATION_TO = sharedTRBusNumber.getString("STATION_TO", null)
            trBusNumberDEPARTURE_TIME = sharedTRBusNumber.getString("DEPARTURE_TIME", null)

            etBusNumber.setText(trBusNumberTEXT)
            etBusDepartTime.setText(trBusNumberDEPARTURE_TIME)
        }
    }

    /**
     * Applies the company from SelectTRCompanyOnTRBusTicket and recomputes validationWCS. Example:
     * a main request SUB_AREA without WCS plus a chosen company code containing WCS gives true, so
     * a charge code becomes required. When both lack WCS, any charge code error is removed at
     * once. TravelRequestMain in TRGroup must be a JSON object with SUB_AREA, or the parse or
     * getString throws.
     */
    private fun checkTRChargedCompany() {
        val sharedTRChargedCompany: SharedPreferences = getSharedPreferences("SelectTRCompanyOnTRBusTicket", Context.MODE_PRIVATE)
        trSUBAREA = sharedTRChargedCompany?.getString("SUBAREA", null)
        if (trSUBAREA != null) {
            trSUBAREA_NAME = sharedTRChargedCompany.getString("SUBAREA_NAME", null)
            etBillToCompany.setText(trSUBAREA_NAME)

            val dataTRTravelRequestMain: SharedPreferences = getSharedPreferences("TRGroup", Context.MODE_PRIVATE)
            var travelMainReq: String? = dataTRTravelRequestMain?.getString("TravelRequestMain", null)
            val jsonObjectTravelMainReq = JSONObject(travelMainReq.toString())

            validationWCS = jsonObjectTravelMainReq.getString("SUB_AREA").contains("WCS") || trSUBAREA.toString().contains("WCS")

            if (!validationWCS) {
                etChargedCode.error = null
            }
        }
    }

    /**
     * Only etRemarks and etChargedCode take typed input, as the other fields open pickers. So the
     * soft keyboard is hidden using the window tokens of these two fields.
     */
    private fun closeSoftKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(etRemarks.windowToken, 0)
        imm.hideSoftInputFromWindow(etChargedCode.windowToken, 0)
    }

    /**
     * Opens a date dialog; on confirm the chosen day is stored in cal and shown as yyyy-MM-dd.
     */
    private fun departDatePicker() {
        // cal is updated before updateDateInView runs, so the formatted text reflects the new day.
        val date = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
            cal.set(Calendar.YEAR, year)
            cal.set(Calendar.MONTH, monthOfYear)
            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)

            etBusDepartDate.setText(updateDateInView())

            // Clears the required-date error now that the field has text.
            clearETError()
        }

        var cal_year = cal.get(Calendar.YEAR)
        var cal_month = cal.get(Calendar.MONTH)
        var cal_day = cal.get(Calendar.DAY_OF_MONTH)

        // True whenever the field holds any text. That text is parsed by position as yyyy-MM-dd:
        // characters 0 to 3 are the year, 5 and 6 the month, and 8 and 9 the day. One is taken
        // from the month because Calendar months start at 0, so 07 becomes 6. Text in any other
        // shape makes substring or toInt throw.
        if (!etBusDepartDate.text.isNullOrBlank() || !etBusDepartDate.text.isNullOrEmpty()) {
            val dateString = etBusDepartDate.text.toString()
            cal_year = dateString.substring(0, 4).toInt()
            cal_month = dateString.substring(5, 7).toInt() - 1
            cal_day = dateString.substring(8, 10).toInt()
        }
        DatePickerDialog(this, date, cal_year, cal_month, cal_day).show()
    }

    /**
     * Empties the three selection files that onResume reads; called once from onCreate.
     */
    private fun deleteSessionSelect() {
        val sharedPreferencesSelectTRBusStation: SharedPreferences = getSharedPreferences("SelectTRBusStation", Context.MODE_PRIVATE)
        sharedPreferencesSelectTRBusStation?.edit()?.clear()?.apply()

        val sharedPreferencesSelectTRBusNumber: SharedPreferences = getSharedPreferences("SelectTRBusNumber", Context.MODE_PRIVATE)
        sharedPreferencesSelectTRBusNumber?.edit()?.clear()?.apply()

        val sharedPreferencesSelectTRCompanyOnTRBusTicket: SharedPreferences = getSharedPreferences("SelectTRCompanyOnTRBusTicket", Context.MODE_PRIVATE)
        sharedPreferencesSelectTRCompanyOnTRBusTicket?.edit()?.clear()?.apply()
    }

    /**
     * Checks every field rather than stopping at the first failure, so all errors show together.
     * isNullOrBlank already covers the empty case, so a value of only spaces also counts as
     * missing.
     */
    fun validation(): Boolean {
        var hasError = false

        if (etBusFrom.text.isNullOrBlank() || etBusFrom.text.isNullOrEmpty()) {
            hasError = true
            etBusFrom.error = "Field from is required."
        }
        if (etBusTo.text.isNullOrBlank() || etBusTo.text.isNullOrEmpty()) {
            hasError = true
            etBusTo.error = "Field to is required."
        }
        if (etBusNumber.text.isNullOrBlank() || etBusNumber.text.isNullOrEmpty()) {
            hasError = true
            etBusNumber.error = "Field bus number is required."
        }

        if (etBusDepartDate.text.isNullOrBlank() || etBusDepartDate.text.isNullOrEmpty()) {
            hasError = true
            etBusDepartDate.error = "Depart date is required."
        }
        if (etRemarks.text.isNullOrBlank() || etRemarks.text.isNullOrEmpty()) {
            hasError = true
            etRemarks.error = "Remarks is required."
        }
        if (etBillToCompany.text.isNullOrBlank() || etBillToCompany.text.isNullOrEmpty()) {
            hasError = true
            etBillToCompany.error = "Charged company is required."
        }

        // Charge code rule: required only when the main request's SUB_AREA or the chosen company
        // code contains WCS. A null trSUBAREA becomes the text null and never matches. This has
        // the same parse precondition on TravelRequestMain as checkTRChargedCompany.
        var dataTRTravelRequestMain: SharedPreferences = getSharedPreferences("TRGroup", Context.MODE_PRIVATE)
        var travelMainReq: String? = dataTRTravelRequestMain?.getString("TravelRequestMain", null)
        var jsonObjectTravelMainReq = JSONObject(travelMainReq.toString())

        validationWCS = jsonObjectTravelMainReq.getString("SUB_AREA").contains("WCS") || trSUBAREA.toString().contains("WCS")

        // Drops a charge code error left from an earlier WCS company that has since been changed.
        if (!validationWCS) {
            etChargedCode.error = null
        }

        if (validationWCS) {
            if (etChargedCode.text.isNullOrBlank() || etChargedCode.text.isNullOrEmpty()) {
                hasError = true
                etChargedCode.error = "Charged code is required if your Charged Company is WCS."
            }
        }

        return hasError
    }

    /**
     * Removes an error only where the field has text and an error is set. Empty fields keep theirs
     * until validation runs again.
     */
    private fun clearETError() {
        if (!etBusFrom.text.isNullOrEmpty() && !etBusFrom.error.isNullOrEmpty())
            etBusFrom.error = null

        if (!etBusTo.text.isNullOrEmpty() && !etBusTo.error.isNullOrEmpty())
            etBusTo.error = null

        if (!etBusNumber.text.isNullOrEmpty() && !etBusNumber.error.isNullOrEmpty())
            etBusNumber.error = null

        if (!etBusDepartDate.text.isNullOrEmpty() && !etBusDepartDate.error.isNullOrEmpty())
            etBusDepartDate.error = null

        if (!etRemarks.text.isNullOrEmpty() && !etRemarks.error.isNullOrEmpty())
            etRemarks.error = null

        if (!etBillToCompany.text.isNullOrEmpty() && !etBillToCompany.error.isNullOrEmpty())
            etBillToCompany.error = null

        if (!etChargedCode.text.isNullOrEmpty() && !etChargedCode.error.isNullOrEmpty())
            etChargedCode.error = null
    }

    /**
     * Formats cal as yyyy-MM-dd with Locale.US. departDatePicker parses this exact layout back by
     * character position.
     */
    private fun updateDateInView(): String {
        val myFormat = "yyyy-MM-dd"
        val sdf = SimpleDateFormat(myFormat, Locale.US)
        return sdf.format(cal.time)
    }

    /**
     * Chooses the screen mode from the fromMode extra, then, in the first two branches, from
     * fromDetail. btnAdd means a new entry and hides update and delete; cvList means an existing
     * entry and hides save. With no fromMode extra, or an unmatched one, nothing is hidden or
     * filled. Those two branches need a fromDetail extra, since !! throws on a missing one.
     */
    private fun mode() {
        if (i.hasExtra("fromMode")) {

            if (i.getStringExtra("fromMode")!!.contains("btnAddTravelRequestData")) {

                //from AddBusTicketData
                if (i.getStringExtra("fromDetail")!!.contains("btnAdd")) {

                    // New entry from the add-request path: the charged company defaults to the
                    // main request's SUB_AREA.
                    btnUpdate.visibility = View.GONE
                    btnDelete.visibility = View.GONE

                    val dataTRTravelRequestMain: SharedPreferences = getSharedPreferences("TRGroup", Context.MODE_PRIVATE)
                    val travelMainReq: String? = dataTRTravelRequestMain?.getString("TravelRequestMain", null)
                    val jsonObjectTravelMainReq = JSONObject(travelMainReq.toString())
                    trSUBAREA = jsonObjectTravelMainReq.getString("SUB_AREA")

                    // Looks up the display name in TRAllCompanyMasterData by SUBAREA, stopping at
                    // the first match. With no match the name stays null and the company field
                    // shows nothing. TRData must hold that array for the JSONArray parse to
                    // succeed.
                    val dataTRCompanyMaster: SharedPreferences = getSharedPreferences("TRData", Context.MODE_PRIVATE)
                    val sharedData: String? = dataTRCompanyMaster?.getString("TRAllCompanyMasterData", null)
                    val jsonArray = JSONArray(sharedData)
                    for (i in 0 until jsonArray.length()) {
                        val jsonObject = jsonArray.optJSONObject(i)
                        if (trSUBAREA.toString() == jsonObject.getString("SUBAREA")) {
                            trSUBAREA_NAME = jsonObject.getString("SUBAREA_NAME")
                            break
                        }
                    }

                    // Stores the default both in the selection file and in trSUBAREA and
                    // trSUBAREA_NAME, which create writes into the entry.
                    val sharedPreferencesSelectTRCompanyOnTRBusTicket: SharedPreferences = getSharedPreferences("SelectTRCompanyOnTRBusTicket", Context.MODE_PRIVATE)
                    sharedPreferencesSelectTRCompanyOnTRBusTicket.edit().putString("SUBAREA", trSUBAREA).apply()
                    sharedPreferencesSelectTRCompanyOnTRBusTicket.edit().putString("SUBAREA_NAME", trSUBAREA_NAME).apply()
                    etBillToCompany.setText(trSUBAREA_NAME)
                }

                //from BusTicketData
                else if (i.getStringExtra("fromDetail")!!.contains("cvList")) {

                    // Existing entry: all extras are copied, then the form and the three selection
                    // files are seeded so the entry can be saved back as it was. The depart date
                    // keeps the first ten characters of departure_date, the yyyy-MM-dd part that
                    // departDatePicker can parse. A missing extra becomes the text null and leaves
                    // the field empty, while a value shorter than ten characters makes substring
                    // throw.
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
                    bus_route = i.getStringExtra("bus_route")
                    bus_route_name = i.getStringExtra("bus_route_name")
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

                    //Set Data
                    etBusDepartDate.setText(if (departure_date.toString() != null && departure_date.toString() != "null") departure_date.toString().substring(0, 10) else "")

                    etRemarks.setText(remarks)
                    etBillToCompany.setText(coypayee_name)
                    etChargedCode.setText(chargecode)

                    // Seeds the station selection as if it had been picked, along with the trFrom
                    // and trTo fields that create and update write.
                    val sharedPreferencesSelectTRBusStation: SharedPreferences = getSharedPreferences("SelectTRBusStation", Context.MODE_PRIVATE)
                    sharedPreferencesSelectTRBusStation.edit().putString("trFromID", route_from).apply()
                    sharedPreferencesSelectTRBusStation.edit().putString("trFromTEXT", route_from_name).apply()
                    sharedPreferencesSelectTRBusStation.edit().putString("trToID", route_to).apply()
                    sharedPreferencesSelectTRBusStation.edit().putString("trToTEXT", route_to_name).apply()
                    trFromID = route_from
                    trFromTEXT = route_from_name
                    trToID = route_to
                    trToTEXT = route_to_name
                    etBusFrom.setText(route_from_name)
                    etBusTo.setText(route_to_name)


                    // Finds the bus by matching bus_route to ID in TRBusNumberMasterDataBusTicket,
                    // using the first match only. Without a match the trBusNumber fields stay
                    // null, and putString with null removes those keys from SelectTRBusNumber.
                    val dataTRBusNumberMaster: SharedPreferences = getSharedPreferences("TRData", Context.MODE_PRIVATE)
                    val sharedData: String? = dataTRBusNumberMaster?.getString("TRBusNumberMasterDataBusTicket", null)
                    val jsonArray = JSONArray(sharedData)
                    for (i in 0 until jsonArray.length()) {
                        val jsonObject = jsonArray.optJSONObject(i)
                        if (bus_route.toString() == jsonObject.getString("ID")) {
                            trBusNumberID = jsonObject.getString("ID")
                            trBusNumberTEXT = jsonObject.getString("TEXT")
                            trBusNumberSTATION_FROM = jsonObject.getString("STATION_FROM")
                            trBusNumberSTATION_TO = jsonObject.getString("STATION_TO")
                            trBusNumberDEPARTURE_TIME = jsonObject.getString("DEPARTURE_TIME")
                            break
                        }
                    }

                    val sharedPreferencesSelectTRBusNumber: SharedPreferences = getSharedPreferences("SelectTRBusNumber", Context.MODE_PRIVATE)
                    sharedPreferencesSelectTRBusNumber.edit().putString("ID", trBusNumberID).apply()
                    sharedPreferencesSelectTRBusNumber.edit().putString("TEXT", trBusNumberTEXT).apply()
                    sharedPreferencesSelectTRBusNumber.edit().putString("STATION_FROM", trBusNumberSTATION_FROM).apply()
                    sharedPreferencesSelectTRBusNumber.edit().putString("STATION_TO", trBusNumberSTATION_TO).apply()
                    sharedPreferencesSelectTRBusNumber.edit().putString("DEPARTURE_TIME", trBusNumberDEPARTURE_TIME).apply()
                    etBusNumber.setText(trBusNumberTEXT)
                    // The departure time shown is the entry's stored route_departure, not the
                    // master list's DEPARTURE_TIME. An entry keeps its saved time until a bus is
                    // picked again.
                    etBusDepartTime.setText(route_departure)


                    // The entry's own company becomes the selection, so saving keeps it unless the
                    // user picks another.
                    trSUBAREA = coypayee
                    trSUBAREA_NAME = coypayee_name
                    val sharedPreferencesSelectTRCompanyOnTRBusTicket: SharedPreferences = getSharedPreferences("SelectTRCompanyOnTRBusTicket", Context.MODE_PRIVATE)
                    sharedPreferencesSelectTRCompanyOnTRBusTicket.edit().putString("SUBAREA", trSUBAREA).apply()
                    sharedPreferencesSelectTRCompanyOnTRBusTicket.edit().putString("SUBAREA_NAME", trSUBAREA_NAME).apply()

                }
            }

            //from ListTravelRequestData
            else if (i.getStringExtra("fromMode")!!.contains("cvListTravelRequestData")) {

                // New entry added from a saved request's list: the company defaults to SUBAREA and
                // SUBAREA_NAME from TREmployeeDetail rather than the main request. That preference
                // must be a JSON object with both keys.
                if (i.getStringExtra("fromDetail")!!.contains("btnAdd")) {
                    btnUpdate.visibility = View.GONE
                    btnDelete.visibility = View.GONE

                    val dataTREmployeeDetail: SharedPreferences = getSharedPreferences("TRData", Context.MODE_PRIVATE)
                    val jsonStringEmployeeDetail: String? = dataTREmployeeDetail?.getString("TREmployeeDetail", null)
                    val jsonObjectEmployeeDetail = JSONObject(jsonStringEmployeeDetail.toString())

                    trSUBAREA = jsonObjectEmployeeDetail.getString("SUBAREA")
                    trSUBAREA_NAME = jsonObjectEmployeeDetail.getString("SUBAREA_NAME")

                    val sharedPreferencesSelectTRCompanyOnTRBusTicket: SharedPreferences = getSharedPreferences("SelectTRCompanyOnTRBusTicket", Context.MODE_PRIVATE)
                    sharedPreferencesSelectTRCompanyOnTRBusTicket.edit().putString("SUBAREA", trSUBAREA).apply()
                    sharedPreferencesSelectTRCompanyOnTRBusTicket.edit().putString("SUBAREA_NAME", trSUBAREA_NAME).apply()
                    etBillToCompany.setText(trSUBAREA_NAME)
                }

                //from View Detail
                else if (i.getStringExtra("fromDetail")!!.contains("cvList")) {

                    // Existing entry opened from a saved request; seeding matches the add-request
                    // branch and is followed by the read-only check.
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
                    bus_route = i.getStringExtra("bus_route")
                    bus_route_name = i.getStringExtra("bus_route_name")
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

                    //Set Data
                    etBusDepartDate.setText(if (departure_date.toString() != null && departure_date.toString() != "null") departure_date.toString().substring(0, 10) else "")

                    etRemarks.setText(remarks)
                    etBillToCompany.setText(coypayee_name)
                    etChargedCode.setText(chargecode)

                    val sharedPreferencesSelectTRBusStation: SharedPreferences = getSharedPreferences("SelectTRBusStation", Context.MODE_PRIVATE)
                    sharedPreferencesSelectTRBusStation.edit().putString("trFromID", route_from).apply()
                    sharedPreferencesSelectTRBusStation.edit().putString("trFromTEXT", route_from_name).apply()
                    sharedPreferencesSelectTRBusStation.edit().putString("trToID", route_to).apply()
                    sharedPreferencesSelectTRBusStation.edit().putString("trToTEXT", route_to_name).apply()
                    trFromID = route_from
                    trFromTEXT = route_from_name
                    trToID = route_to
                    trToTEXT = route_to_name
                    etBusFrom.setText(route_from_name)
                    etBusTo.setText(route_to_name)


                    val dataTRBusNumberMaster: SharedPreferences = getSharedPreferences("TRData", Context.MODE_PRIVATE)
                    val sharedData: String? = dataTRBusNumberMaster?.getString("TRBusNumberMasterDataBusTicket", null)
                    val jsonArray = JSONArray(sharedData)
                    for (i in 0 until jsonArray.length()) {
                        val jsonObject = jsonArray.optJSONObject(i)
                        if (bus_route.toString() == jsonObject.getString("ID")) {
                            trBusNumberID = jsonObject.getString("ID")
                            trBusNumberTEXT = jsonObject.getString("TEXT")
                            trBusNumberSTATION_FROM = jsonObject.getString("STATION_FROM")
                            trBusNumberSTATION_TO = jsonObject.getString("STATION_TO")
                            trBusNumberDEPARTURE_TIME = jsonObject.getString("DEPARTURE_TIME")
                            break
                        }
                    }

                    val sharedPreferencesSelectTRBusNumber: SharedPreferences = getSharedPreferences("SelectTRBusNumber", Context.MODE_PRIVATE)
                    sharedPreferencesSelectTRBusNumber.edit().putString("ID", trBusNumberID).apply()
                    sharedPreferencesSelectTRBusNumber.edit().putString("TEXT", trBusNumberTEXT).apply()
                    sharedPreferencesSelectTRBusNumber.edit().putString("STATION_FROM", trBusNumberSTATION_FROM).apply()
                    sharedPreferencesSelectTRBusNumber.edit().putString("STATION_TO", trBusNumberSTATION_TO).apply()
                    sharedPreferencesSelectTRBusNumber.edit().putString("DEPARTURE_TIME", trBusNumberDEPARTURE_TIME).apply()
                    etBusNumber.setText(trBusNumberTEXT)
                    etBusDepartTime.setText(route_departure)


                    trSUBAREA = coypayee
                    trSUBAREA_NAME = coypayee_name
                    val sharedPreferencesSelectTRCompanyOnTRBusTicket: SharedPreferences = getSharedPreferences("SelectTRCompanyOnTRBusTicket", Context.MODE_PRIVATE)
                    sharedPreferencesSelectTRCompanyOnTRBusTicket.edit().putString("SUBAREA", trSUBAREA).apply()
                    sharedPreferencesSelectTRCompanyOnTRBusTicket.edit().putString("SUBAREA_NAME", trSUBAREA_NAME).apply()


                    // statusMode R or readOnly true turns the form into a view. Update and delete
                    // are hidden, save already is, and every field is disabled with the disabled
                    // background, so no picker or date dialog can open.
                    if (i.getStringExtra("statusMode") == "R" || i.getBooleanExtra("readOnly", false)) {
                        btnUpdate.visibility = View.GONE
                        btnDelete.visibility = View.GONE

                        etBusFrom.isEnabled = false
                        etBusFrom.setBackgroundResource(R.drawable.rounded_edit_text_disabled)

                        etBusTo.isEnabled = false
                        etBusTo.setBackgroundResource(R.drawable.rounded_edit_text_disabled)

                        etBusNumber.isEnabled = false
                        etBusNumber.setBackgroundResource(R.drawable.rounded_edit_text_disabled)

                        etBusDepartDate.isEnabled = false
                        etBusDepartDate.setBackgroundResource(R.drawable.rounded_edit_text_disabled)

                        etRemarks.isEnabled = false
                        etRemarks.setBackgroundResource(R.drawable.rounded_edit_text_disabled)

                        etBillToCompany.isEnabled = false
                        etBillToCompany.setBackgroundResource(R.drawable.rounded_edit_text_disabled)

                        etChargedCode.isEnabled = false
                        etChargedCode.setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                    }
                }
            }

            //from ListApprovalTravelRequest
            else if (i.getStringExtra("fromMode")!!.contains("cvListApprovalTravelRequest")) {

                // Approval view: all three action buttons are hidden and every field is disabled.
                // This branch reads no entry extras.
                btnSave.visibility = View.GONE
                btnUpdate.visibility = View.GONE
                btnDelete.visibility = View.GONE

                etBusFrom.isEnabled = false
                etBusFrom.setBackgroundResource(R.drawable.rounded_edit_text_disabled)

                etBusTo.isEnabled = false
                etBusTo.setBackgroundResource(R.drawable.rounded_edit_text_disabled)

                etBusNumber.isEnabled = false
                etBusNumber.setBackgroundResource(R.drawable.rounded_edit_text_disabled)

                etBusDepartDate.isEnabled = false
                etBusDepartDate.setBackgroundResource(R.drawable.rounded_edit_text_disabled)

                etRemarks.isEnabled = false
                etRemarks.setBackgroundResource(R.drawable.rounded_edit_text_disabled)

                etBillToCompany.isEnabled = false
                etBillToCompany.setBackgroundResource(R.drawable.rounded_edit_text_disabled)

                etChargedCode.isEnabled = false
                etChargedCode.setBackgroundResource(R.drawable.rounded_edit_text_disabled)
            }
        }
    }


    /**
     * Appends a new entry with IS_CHANGED add_new. IDs and names come from the selection fields;
     * date, remarks, charge code and departure time come from the form text. An empty charge code
     * is put as null, which org.json treats as no mapping, so the entry has no chargecode key.
     */
    fun create() {
        val dataTRSubmit: SharedPreferences = getSharedPreferences("TRGroup", Context.MODE_PRIVATE)
        val jsonString: String? = dataTRSubmit?.getString("TravelRequestBus", null)
        if (jsonString != null) {
            jsonArray = JSONArray(jsonString)
        }

        // getNextID reloads the same stored array, so seq is one more than the last stored entry's
        // seq.
        var jsonData = JSONObject()
            .put("seq", getNextID().toString())
            .put("departure_date", etBusDepartDate.text.toString())
            .put("bus_route", trBusNumberID.toString())
            .put("bus_route_name", trBusNumberTEXT.toString())
            .put("remarks", etRemarks.text.toString())
            .put("coypayee", trSUBAREA.toString())
            .put("coypayee_name", trSUBAREA_NAME.toString())
            .put("chargecode", if (!etChargedCode.text.isNullOrEmpty()) etChargedCode.text.toString() else null)
            .put("IS_CHANGED", add_new)
            .put("route_from", trFromID.toString())
            .put("route_from_name", trFromTEXT.toString())
            .put("route_to", trToID.toString())
            .put("route_to_name", trToTEXT.toString())
            .put("route_departure", etBusDepartTime.text.toString())

        // The whole array is written back as one string, replacing the stored value.
        jsonArray.put(jsonData)
        dataTRSubmit?.edit()?.putString("TravelRequestBus", jsonArray.toString())?.apply()

        TravelRequestBusFragment.resultAddUpdateDeleteBus = true

        finish()
    }

    /**
     * Finds the first entry whose seq equals this screen's seq and overwrites its fields in place,
     * using the same keys create writes. If none matches, the array is written back unchanged.
     */
    fun update() {
        val dataTRSubmit: SharedPreferences = getSharedPreferences("TRGroup", Context.MODE_PRIVATE)
        val jsonString: String? = dataTRSubmit?.getString("TravelRequestBus", null)
        if (jsonString != null) {
            jsonArray = JSONArray(jsonString)
        }

        var jsonData = JSONObject()

        // Computed before the loop, where i is the Int index and no longer the intent.
        var originalDataFromTravelRequestDetail = (i.getStringExtra("fromMode")!!.contains("cvListTravelRequestData") && i.getStringExtra("fromDetail")!!.contains("cvList"))

        for (i in 0 until jsonArray.length()) {
            val jsonObject = jsonArray.optJSONObject(i)

            if (jsonObject.getString("seq") == seq.toString()) {
                // Keeps add_new for an entry that is still new when edited from a saved request's
                // detail, so it stays an insertion; any other edit is marked updated. Example:
                // IS_CHANGED 1 opened via cvListTravelRequestData and cvList stays 1. The same
                // entry opened via btnAddTravelRequestData becomes 2, because the flag above is
                // false there.
                var originalData = originalDataFromTravelRequestDetail &&
                        !jsonObject.isNull("IS_CHANGED") && jsonObject.getString("IS_CHANGED") == add_new

                // put returns the same JSONObject, so jsonData and the array element are one
                // object, and putting it back at index i is a plain replace. A null chargecode
                // removes that key from the existing entry.
                jsonData = jsonObject
                    .put("departure_date", etBusDepartDate.text.toString())
                    .put("bus_route", trBusNumberID.toString())
                    .put("bus_route_name", trBusNumberTEXT.toString())
                    .put("remarks", etRemarks.text.toString())
                    .put("coypayee", trSUBAREA.toString())
                    .put("coypayee_name", trSUBAREA_NAME.toString())
                    .put("chargecode", if (!etChargedCode.text.isNullOrEmpty()) etChargedCode.text.toString() else null)
                    .put("IS_CHANGED", if (originalData) add_new else updated)
                    .put("route_from", trFromID.toString())
                    .put("route_from_name", trFromTEXT.toString())
                    .put("route_to", trToID.toString())
                    .put("route_to_name", trToTEXT.toString())
                    .put("route_departure", etBusDepartTime.text.toString())

                jsonArray.put(i, jsonData)
                break
            }
        }

        dataTRSubmit?.edit()?.putString("TravelRequestBus", jsonArray.toString())?.apply()

        TravelRequestBusFragment.resultAddUpdateDeleteBus = true

        finish()
    }

    /**
     * Marks rather than removes: the entry stays in the array with IS_CHANGED deleted and its
     * other fields untouched. With no seq match, the array is written back as it was.
     */
    fun delete() {
        val dataTRSubmit: SharedPreferences = getSharedPreferences("TRGroup", Context.MODE_PRIVATE)
        val jsonString: String? = dataTRSubmit?.getString("TravelRequestBus", null)
        if (jsonString != null) {
            jsonArray = JSONArray(jsonString)
        }

        var jsonData = JSONObject()

        for (i in 0 until jsonArray.length()) {
            val jsonObject = jsonArray.optJSONObject(i)
            if (jsonObject.getString("seq") == seq.toString()) {
                jsonData = jsonObject.put("IS_CHANGED", deleted)

                jsonArray.put(i, jsonData)
                break
            }
        }

        dataTRSubmit?.edit()?.putString("TravelRequestBus", jsonArray.toString())?.apply()

        TravelRequestBusFragment.resultAddUpdateDeleteBus = true

        finish()
    }

    /**
     * Returns one more than the seq of the last array element, or 1 when nothing is stored or the
     * array is empty. Example: entries with seq 1, 2 and 5, in that order, give 6; the result
     * follows array order, not the largest seq. A non-numeric seq makes parseInt throw. The method
     * also replaces the jsonArray field.
     */
    private fun getNextID(): Int {
        var nextID = 1

        val sharedPreferences: SharedPreferences = getSharedPreferences("TRGroup", Context.MODE_PRIVATE)
        val jsonString: String? = sharedPreferences?.getString("TravelRequestBus", null)

        if (jsonString != null) {
            jsonArray = JSONArray(jsonString)
            if (jsonArray.length() > 0) {
                nextID += Integer.parseInt(JSONObject(jsonArray[jsonArray.length() - 1].toString())["seq"].toString())
            }
        }
        return nextID
    }
}
