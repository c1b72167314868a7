/*
 * Lets the user add, edit, delete or only view one plane-ticket row of a travel request. The rows
 * are kept as a JSON array string under the "TravelRequestTicket" key of the "TRGroup" shared
 * preferences. onCreate clears the picker selection stores, then mode() reads the "fromMode" and
 * "fromDetail" extras to decide which buttons show, whether fields are pre-filled from extras, and
 * whether every field is disabled. The airport, flight and company pickers open as separate
 * activities; onResume reads their stored choices when the matching companion flag is set. Save,
 * update and delete rewrite the stored array, mark rows with the IS_CHANGED codes from the
 * companion object, raise TravelRequestTicketFragment.resultAddUpdateDeleteTicket and finish.
 */
package com.zalmeto.hrsystem.Form.TravelRequest.Child

import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.TimePicker
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.zalmeto.hrsystem.Form.TravelRequest.Data.TRAirportDataActivity
import com.zalmeto.hrsystem.Form.TravelRequest.Data.TRCompanyDataActivity
import com.zalmeto.hrsystem.Form.TravelRequest.Data.TRFlightDataActivity
import com.zalmeto.hrsystem.R
import com.zalmeto.hrsystem.Utility.Function

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlinx.android.synthetic.main.activity_travel_request_ticket_add.*

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

@Suppress("PrivatePropertyName")
class TravelRequestTicketAddActivity : AppCompatActivity() {
    /**
     * Launching intent, cached in onCreate before mode() runs; update() reads it again to learn
     * how the screen was opened.
     */
    lateinit var i: Intent

    var alertDialog1: AlertDialog? = null
    /**
     * Holds the last date picked in flightDatePicker. updateDateInView formats it, and it seeds
     * the date dialog whenever the date field is still empty.
     */
    var cal = Calendar.getInstance()
    /**
     * Working copy of the stored ticket rows. create, update, delete and getNextID each reload it
     * from shared preferences before use, so its earlier content is kept only when nothing is
     * stored under the key.
     */
    var jsonArray: JSONArray = JSONArray()

    var fromMode: String? = null

    /**
     * Values of the row being edited or viewed, copied from intent extras in the cvList branches
     * of mode(). seq is the key update() and delete() use to find the row; most of the others only
     * pre-fill the fields.
     */
    var uniq: String? = null
    var coy: String? = null
    var nik: String? = null
    var TicketName: String? = null
    var NoHP: String? = null
    var docno: String? = null
    var tr_date: String? = null
    var vcode: String? = null
    var tr_from: String? = null
    var tr_from_name: String? = null
    var tr_to: String? = null
    var tr_to_name: String? = null
    var tr_from_time: String? = null
    var tr_to_time: String? = null
    var tr_flightno: String? = null
    var tr_flightno_name: String? = null
    var tr_name: String? = null
    var coypayee: String? = null
    var coypayee_name: String? = null
    var create_by: String? = null
    var create_date: String? = null
    var edit_by: String? = null
    var edit_date: String? = null
    var seq: String? = null
    var remarks: String? = null
    var gff_number: String? = null
    var krisflyer: String? = null
    var chargecode: String? = null

    /**
     * Current selections written into the saved row: the ids go to tr_from, tr_to, tr_flightno and
     * coypayee, and the TEXT and NAME values go to the matching _name keys. mode() fills them in
     * edit mode, and the check methods fill them after a picker returns. trFromID and trToID are
     * also passed to the flight picker.
     */
    var trFromID: String? = null
    var trFromTEXT: String? = null
    var trToID: String? = null
    var trToTEXT: String? = null
    var trFlightID: String? = null
    var trFlightTEXT: String? = null
    var trFlightFSource: String? = null
    var trFlightFDest: String? = null
    var trFlightFTime1: String? = null
    var trFlightFTime2: String? = null
    var trSUBAREA: String? = null
    var trSUBAREA_NAME: String? = null

    /**
     * True when the employee's sub-area or the chosen company's sub-area contains the marker
     * substring tested in checkTRChargedCompany. validation() then requires a charged code. The
     * flag is recomputed at the start of every validation.
     */
    var validationWCS = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_travel_request_ticket_add)

        // Cached first because mode(), and later update(), read the extras through this field.
        i = intent

        // Must run before mode(). mode() seeds these same stores in edit mode, and clearing them
        // afterwards would wipe those seeds. Running it first also drops selections left from an
        // earlier visit.
        deleteSessionSelect()
        mode()

        etFrom.setOnClickListener {
            closeSoftKeyboard()

            // The type extra tells the airport picker which end of the route is being chosen.
            // onResume reads the result back from the SelectTRAirport store through
            // checkTRAirport.
            val i = Intent(this, TRAirportDataActivity::class.java)
            i.putExtra("type", "from")
            i.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(i)
        }

        etTo.setOnClickListener {
            closeSoftKeyboard()

            // To cannot be chosen before From. The listeners below use the same guard style, so
            // From, To, flight number, date and time have to be filled in that order.
            if (etFrom.text.isNullOrEmpty()) {
                Toast.makeText(applicationContext, "Please Select From First!", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            val i = Intent(this, TRAirportDataActivity::class.java)
            i.putExtra("type", "to")
            i.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(i)
        }

        etFlightNumber.setOnClickListener {
            closeSoftKeyboard()

            if (etFrom.text.isNullOrEmpty()) {
                Toast.makeText(applicationContext, "Please Select From First!", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (etTo.text.isNullOrEmpty()) {
                Toast.makeText(applicationContext, "Please Select To First!", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // The flight picker receives the chosen airport ids, so trFromID and trToID must
            // already be set by checkTRAirport or by mode().
            val i = Intent(this, TRFlightDataActivity::class.java)
            i.putExtra("from", trFromID)
            i.putExtra("to", trToID)
            i.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(i)
        }

        etFlightDate.setOnClickListener {
            closeSoftKeyboard()
            // The date can only be picked once a flight number is present.
            if (etFlightNumber.text.isNullOrEmpty()) {
                Toast.makeText(applicationContext, "Please Select Flight Number First!", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            flightDatePicker()
        }

        etFlightTime.setOnClickListener {
            closeSoftKeyboard()
            // The time can only be set after a flight date has been chosen.
            if (etFlightDate.text.isNullOrEmpty()) {
                Toast.makeText(applicationContext, "Please Select To First!", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            setTimePicker()
        }

        etBillToCompany.setOnClickListener {
            closeSoftKeyboard()
            // The from and type extras identify this screen to the company picker.
            // checkTRChargedCompany reads the choice back from the SelectTRCompanyOnTRPlaneTicket
            // store.
            val i = Intent(this, TRCompanyDataActivity::class.java)
            i.putExtra("from", "TravelRequestPlaneTicket")
            i.putExtra("type", "1")
            i.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(i)
        }

        btnClose.setOnClickListener {
            finish()
        }

        btnSave.setOnClickListener {
            let {
                clearETError()

                // validation() returns true when at least one field has an error, so a true result
                // stops the save. The messages are shown on the fields themselves.
                if (validation()) return@setOnClickListener
                create()
            }
        }

        btnUpdate.setOnClickListener {
            clearETError()

            if (validation()) return@setOnClickListener
            update()
        }

        // Delete runs without validation, because it only changes the status code of the row
        // matched by seq.
        btnDelete.setOnClickListener {
            delete()
        }
    }

    override fun onResume() {
        super.onResume()

        // Each flag is consumed once: the stored selection is applied and the flag is reset. This
        // matters because checkTRAirport also clears the flight, so re-running it on a later
        // resume would wipe a flight picked in the meantime.
        if (resultAirportOnTRPlaneTicket) {
            checkTRAirport()
            resultAirportOnTRPlaneTicket = false
        }
        if (resultFlightDataOnTRPlaneTicket) {
            checkTRFlight()
            resultFlightDataOnTRPlaneTicket = false
        }
        if (resultCompanyDataOnTRPlaneTicket) {
            checkTRChargedCompany()
            resultCompanyDataOnTRPlaneTicket = false
        }

        // Drops the required-field errors from fields that a picker has just filled.
        clearETError()
    }


    //region Action fun

    private fun closeSoftKeyboard() {
        val imm: InputMethodManager =
            this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Hides the keyboard using the window tokens of the remarks and charged-code fields. Flag
        // 0 asks for no special hiding behaviour.
        imm.hideSoftInputFromWindow(etRemarks.windowToken, 0)
        imm.hideSoftInputFromWindow(etChargedCode.windowToken, 0)
    }

    private fun flightDatePicker() {
        // On confirm, the chosen day is stored into cal and written to the field as yyyy-MM-dd by
        // updateDateInView. The field's old error is then cleared.
        val date =
            DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                cal.set(Calendar.YEAR, year)
                cal.set(Calendar.MONTH, monthOfYear)
                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                etFlightDate.setText(updateDateInView())
                clearETError()
            }

        // The dialog defaults to cal, which holds today on first use or the last picked date after
        // that.
        var y = cal[Calendar.YEAR]
        var m = cal[Calendar.MONTH]
        var d = cal[Calendar.DAY_OF_MONTH]

        // When the field already holds text, the dialog opens on that date instead. With
        // yyyy-MM-dd text, the year comes from characters 0-3, the month from 5-6 and the day from
        // 8-9. The month is lowered by one because Calendar months start at 0, so a month part of
        // 07 becomes 6.
        if (!etFlightDate.text.isNullOrBlank() || !etFlightDate.text.isNullOrEmpty()) {
            val dateTime = etFlightDate.text.toString()
            y = Integer.valueOf(dateTime.substring(0, 4))
            m = Integer.valueOf(dateTime.substring(5, 7)) - 1
            d = Integer.valueOf(dateTime.substring(8, 10))
        }

        DatePickerDialog(
            this, date, y, m, d
        ).show()
    }

    private fun deleteSessionSelect() {
        // Empties the airport, flight and company selection stores, the same three stores that
        // checkTRAirport, checkTRFlight and checkTRChargedCompany read from.
        val sharedPreferencesDataSelect =
            getSharedPreferences("SelectTRAirport", Context.MODE_PRIVATE)
        sharedPreferencesDataSelect?.edit()?.clear()?.apply()
        val sharedPreferencesFlightSelect =
            getSharedPreferences("SelectTRFlight", Context.MODE_PRIVATE)
        sharedPreferencesFlightSelect?.edit()?.clear()?.apply()
        val sharedPreferencesCompanySelect =
            getSharedPreferences("SelectTRCompanyOnTRPlaneTicket", Context.MODE_PRIVATE)
        sharedPreferencesCompanySelect?.edit()?.clear()?.apply()
    }

    private fun checkTRAirport() {
        // Reads both route ends from the airport store. A field is only updated when its id is
        // present, but trFromID and trToID are overwritten every time and become null when absent.
        var sharedPreferences = getSharedPreferences("SelectTRAirport", Context.MODE_PRIVATE)

        trFromID = sharedPreferences?.getString("trFromID", null)
        if (trFromID != null) {
            trFromTEXT = sharedPreferences?.getString("trFromTEXT", null)

            etFrom.setText(trFromTEXT)
        }

        trToID = sharedPreferences?.getString("trToID", null)
        if (trToID != null) {
            trToTEXT = sharedPreferences?.getString("trToTEXT", null)

            etTo.setText(trToTEXT)
        }

        // After the route is re-read, the flight field and the flight store are both cleared, so a
        // flight picked for the previous route is not kept and must be picked again.
        etFlightNumber.setText("")
        sharedPreferences = getSharedPreferences("SelectTRFlight", Context.MODE_PRIVATE)
        sharedPreferences?.edit()?.clear()?.apply()
    }

    private fun checkTRFlight() {
        val sharedPreferences = getSharedPreferences("SelectTRFlight", Context.MODE_PRIVATE)

        // The flight store keys are ID, TEXT, FSource, FDest, FTime1 and FTime2, and the other
        // keys are read only when ID exists. FTime1 is copied into the time field, so picking a
        // flight also fills its time. The user can still change the time through setTimePicker.
        trFlightID = sharedPreferences?.getString("ID", null)
        if (trFlightID != null) {
            trFlightTEXT = sharedPreferences?.getString("TEXT", null)
            trFlightFSource = sharedPreferences?.getString("FSource", null)
            trFlightFDest = sharedPreferences?.getString("FDest", null)
            trFlightFTime1 = sharedPreferences?.getString("FTime1", null)
            trFlightFTime2 = sharedPreferences?.getString("FTime2", null)

            etFlightNumber.setText(trFlightTEXT)
            etFlightTime.setText(trFlightFTime1)
        }

    }

    private fun checkTRChargedCompany() {
        val sharedPreferences =
            getSharedPreferences("SelectTRCompanyOnTRPlaneTicket", Context.MODE_PRIVATE)
        // Reads the chosen company, then recomputes validationWCS from the employee's SUB_AREA and
        // the chosen SUBAREA. When neither contains the marker, the charged-code error is cleared
        // because the code is then optional.
        trSUBAREA = sharedPreferences?.getString("SUBAREA", null)
        if (trSUBAREA != null) {
            trSUBAREA_NAME = sharedPreferences?.getString("SUBAREA_NAME", null)

            etBillToCompany.setText(trSUBAREA_NAME)

            val TravelRequest =
                getSharedPreferences("TRGroup", Context.MODE_PRIVATE)?.getString("TravelRequestMain", null)
            // TravelRequestMain is expected to hold a JSON object with a SUB_AREA key. JSONObject
            // construction or getString throws JSONException otherwise.
            val EmpDetail = JSONObject(TravelRequest.toString())
            val area_name = EmpDetail.getString("SUB_AREA")
            // or is Kotlin's non-short-circuit Boolean operator, so both contains checks run. A
            // match in either one turns the flag on.
            if (area_name.contains("WCS") or trSUBAREA.toString().contains("WCS")) {
                validationWCS = true
            } else {
                validationWCS = false
                etChargedCode.error = null
            }
        }
    }

    fun validation(): Boolean {
        // Checks every required field instead of stopping at the first failure, so all missing
        // fields show an error at once. haveError collects the result that the save and update
        // buttons test.
        var haveError = false

        if (etFrom.text.isNullOrBlank()) {
            etFrom.error = "From is required."
            haveError = true
        }

        if (etTo.text.isNullOrBlank()) {
            etTo.error = "To is required."
            haveError = true
        }

        if (etFlightNumber.text.isNullOrBlank()) {
            etFlightNumber.error = "Flight number is required."
            haveError = true
        }

        if (etFlightDate.text.isNullOrBlank()) {
            etFlightDate.error = "Flight date is required."
            haveError = true
        }

        if (etFlightTime.text.isNullOrBlank()) {
            etFlightTime.error = "Flight time is required."
            haveError = true
        }

        if (etRemarks.text.isNullOrBlank()) {
            etRemarks.error = "Remarks is required."
            haveError = true
        }

        if (etBillToCompany.text.isNullOrBlank()) {
            etBillToCompany.error = "Charged company is required."
            haveError = true
        }

        // Same sub-area rule as checkTRChargedCompany, repeated so the flag is current even when
        // no company was picked after opening. In edit mode, for example, mode() sets trSUBAREA
        // directly without calling the checker.
        val TravelRequest =
            getSharedPreferences("TRGroup", Context.MODE_PRIVATE)?.getString("TravelRequestMain", null)
        val EmpDetail = JSONObject(TravelRequest.toString())
        val area_name = EmpDetail.getString("SUB_AREA")
        if (area_name.contains("WCS") or trSUBAREA.toString().contains("WCS")) {
            validationWCS = true
        } else {
            validationWCS = false
            etChargedCode.error = null
        }

        // A charged code is required only while the flag is on. Otherwise an empty code is
        // allowed, and create and update then put chargecode as null.
        if (validationWCS) {
            if (etChargedCode.text.isNullOrBlank()) {
                etChargedCode.error = "Charged code is required if your Charged Company is WCS."
                haveError = true
            }
        }

        return haveError
    }

    private fun clearETError() {
        // An error is cleared only when the field now has text and still shows an error. Empty
        // fields keep their message until they are filled.
        if(!etFrom.text.isNullOrEmpty() && !etFrom.error.isNullOrEmpty())
            etFrom.error = null

        if(!etTo.text.isNullOrEmpty() && !etTo.error.isNullOrEmpty())
            etTo.error = null

        if(!etFlightNumber.text.isNullOrEmpty() && !etFlightNumber.error.isNullOrEmpty())
            etFlightNumber.error = null

        if(!etFlightDate.text.isNullOrEmpty() && !etFlightDate.error.isNullOrEmpty())
            etFlightDate.error = null

        if(!etFlightTime.text.isNullOrEmpty() && !etFlightTime.error.isNullOrEmpty())
            etFlightTime.error = null

        if(!etRemarks.text.isNullOrEmpty() && !etRemarks.error.isNullOrEmpty())
            etRemarks.error = null

        if(!etBillToCompany.text.isNullOrEmpty() && !etBillToCompany.error.isNullOrEmpty())
            etBillToCompany.error = null

        if(!etChargedCode.text.isNullOrEmpty() && !etChargedCode.error.isNullOrEmpty())
            etChargedCode.error = null
    }

    private fun updateDateInView(): String {
        val myFormat = "yyyy-MM-dd"

        // Locale.US fixes the digits and layout, so flightDatePicker can read the date back by
        // character position.
        val sdf = SimpleDateFormat(myFormat, Locale.US)
        return sdf.format(cal.time)
    }

    private fun mode() {
        // Without a fromMode extra, none of the branches run: every button stays visible and the
        // fields start empty.
        if (i.hasExtra("fromMode")) {
            val fromMode = i.getStringExtra("fromMode")

            // fromMode and fromDetail are matched with contains, not equality. A fromDetail with
            // btnAdd shows only Save and sets a default company. A fromDetail with cvList hides
            // Save and pre-fills an existing row from the extras.
            if (fromMode!!.contains("btnAddTravelRequestData")) {
                val fromDetail = i.getStringExtra("fromDetail")

                if (fromDetail!!.contains("btnAdd")) {
                    btnUpdate.visibility = View.GONE
                    btnDelete.visibility = View.GONE

                    // New tickets default the charged company to the employee's SUB_AREA taken
                    // from the TravelRequestMain JSON.
                    val TravelRequest =
                        getSharedPreferences("TRGroup", Context.MODE_PRIVATE)?.getString("TravelRequestMain", null)
                    val EmpDetail = JSONObject(TravelRequest.toString())
                    trSUBAREA = EmpDetail.getString("SUB_AREA")

                    val TRCompany =
                        getSharedPreferences(
                            "TRData",
                            Context.MODE_PRIVATE
                        )?.getString("TRAllCompanyMasterData", null)
                    val jsonArrayTRCompany = JSONArray(TRCompany)

                    // Looks up the display name in the cached company master list by SUBAREA. The
                    // first match wins, and with no match trSUBAREA_NAME stays null on a fresh
                    // screen.
                    for (j in 0 until jsonArrayTRCompany.length()) {
                        val jsonObject = jsonArrayTRCompany.optJSONObject(j)

                        if(trSUBAREA.toString() == jsonObject.getString("SUBAREA")){
                            trSUBAREA_NAME = jsonObject.getString("SUBAREA_NAME")
                            break
                        }
                    }

                    // Writes the default into the company store, the same place
                    // checkTRChargedCompany reads a picked company from.
                    val sharedPreferences =
                        getSharedPreferences("SelectTRCompanyOnTRPlaneTicket", Context.MODE_PRIVATE)
                    sharedPreferences.edit()?.putString("SUBAREA", trSUBAREA)?.apply()
                    sharedPreferences.edit()?.putString("SUBAREA_NAME", trSUBAREA_NAME)?.apply()

                    etBillToCompany.setText(trSUBAREA_NAME)
                    return
                }
                else if (fromDetail.contains("cvList")) {
                    btnSave.visibility = View.GONE

                    // Every value of the existing row comes from the extra of the same name. seq
                    // later identifies the row for update() and delete().
                    uniq = i.getStringExtra("uniq")
                    coy = i.getStringExtra("coy")
                    nik = i.getStringExtra("nik")
                    TicketName = i.getStringExtra("TicketName")
                    NoHP = i.getStringExtra("NoHP")
                    docno = i.getStringExtra("docno")
                    tr_date = i.getStringExtra("tr_date")
                    vcode = i.getStringExtra("vcode")
                    tr_from = i.getStringExtra("tr_from")
                    tr_from_name = i.getStringExtra("tr_from_name")
                    tr_to = i.getStringExtra("tr_to")
                    tr_to_name = i.getStringExtra("tr_to_name")
                    tr_from_time = i.getStringExtra("tr_from_time")
                    tr_to_time = i.getStringExtra("tr_to_time")
                    tr_flightno = i.getStringExtra("tr_flightno")
                    tr_flightno_name = i.getStringExtra("tr_flightno_name")
                    tr_name = i.getStringExtra("tr_name")
                    coypayee = i.getStringExtra("coypayee")
                    coypayee_name = i.getStringExtra("coypayee_name")
                    create_by = i.getStringExtra("create_by")
                    create_date = i.getStringExtra("create_date")
                    edit_by = i.getStringExtra("edit_by")
                    edit_date = i.getStringExtra("edit_date")
                    seq = i.getStringExtra("seq")
                    remarks = i.getStringExtra("remarks")
                    gff_number = i.getStringExtra("gff_number")
                    krisflyer = i.getStringExtra("krisflyer")
                    chargecode = i.getStringExtra("chargecode")

                    etFrom.setText(tr_from_name)
                    etTo.setText(tr_to_name)
                    etFlightNumber.setText(tr_flightno_name)
                    // tr_date may be absent or arrive as the text null, and either case gives an
                    // empty field. Otherwise only its first 10 characters are kept, which is the
                    // yyyy-MM-dd part that flightDatePicker parses, so the value needs at least 10
                    // characters.
                    etFlightDate.setText(if (tr_date != null && tr_date.toString() != "null") tr_date.toString().substring(0, 10) else "")
                    etFlightTime.setText(tr_from_time)
                    etRemarks.setText(remarks)

                    etBillToCompany.setText(coypayee_name)
                    etChargedCode.setText(chargecode)

                    // Seeds the airport store and the tr fields with the row's ids. Saving
                    // unchanged data, or opening the flight picker, then works without visiting
                    // the airport picker again.
                    var sharedPreferencesDataSelect = getSharedPreferences("SelectTRAirport", Context.MODE_PRIVATE)
                    sharedPreferencesDataSelect.edit()?.putString("trFromID", tr_from)?.apply()
                    sharedPreferencesDataSelect.edit()?.putString("trFromTEXT", tr_from_name)?.apply()
                    sharedPreferencesDataSelect.edit()?.putString("trToID", tr_to)?.apply()
                    sharedPreferencesDataSelect.edit()?.putString("trToTEXT", tr_to_name)?.apply()

                    trFromID = tr_from
                    trFromTEXT = tr_from_name
                    trToID = tr_to
                    trToTEXT = tr_to_name

                    // Restores the flight's text, airports and times by finding tr_flightno in the
                    // cached flight master list. If there is no match, the trFlight fields keep
                    // their null start values.
                    val TRFlightMasterData = getSharedPreferences("TRData", Context.MODE_PRIVATE)?.getString("TRFlightMasterDataPlaneTicket", null)

                    val jsonArrayTRFlightMasterData = JSONArray(TRFlightMasterData)

                    for (j in 0 until jsonArrayTRFlightMasterData.length()) {
                        val jsonObject = jsonArrayTRFlightMasterData.optJSONObject(j)

                        if(tr_flightno.toString() == jsonObject.getString("ID")){
                            trFlightID = jsonObject.getString("ID")
                            trFlightTEXT = jsonObject.getString("TEXT")
                            trFlightFSource = jsonObject.getString("FSource")
                            trFlightFDest = jsonObject.getString("FDest")
                            trFlightFTime1 = jsonObject.getString("FTime1")
                            trFlightFTime2 = jsonObject.getString("FTime2")
                            break
                        }
                    }

                    // Seeds the flight store with the restored values, using the same keys that
                    // checkTRFlight reads.
                    var sharedPreferencesFlightSelect = getSharedPreferences("SelectTRFlight", Context.MODE_PRIVATE)
                    sharedPreferencesFlightSelect.edit()?.putString("ID", trFlightID)?.apply()
                    sharedPreferencesFlightSelect.edit()?.putString("TEXT", trFlightTEXT)?.apply()
                    sharedPreferencesFlightSelect.edit()?.putString("FSource", trFlightFSource)?.apply()
                    sharedPreferencesFlightSelect.edit()?.putString("FDest", trFlightFDest)?.apply()
                    sharedPreferencesFlightSelect.edit()?.putString("FTime1", trFlightFTime1)?.apply()
                    sharedPreferencesFlightSelect.edit()?.putString("FTime2", trFlightFTime2)?.apply()

                    // The row's paying company becomes the current company selection and is stored
                    // like a picked company.
                    trSUBAREA = coypayee
                    trSUBAREA_NAME = coypayee_name

                    var sharedPreferencesCompanySelect = getSharedPreferences("SelectTRCompanyOnTRPlaneTicket", Context.MODE_PRIVATE)
                    sharedPreferencesCompanySelect.edit()?.putString("SUBAREA", trSUBAREA)?.apply()
                    sharedPreferencesCompanySelect.edit()?.putString("SUBAREA_NAME", trSUBAREA_NAME)?.apply()
                }
            }
            else if (fromMode!!.contains("cvListTravelRequestData")) {
                val fromDetail = i.getStringExtra("fromDetail")

                if (fromDetail!!.contains("btnAdd")) {
                    btnUpdate.visibility = View.GONE
                    btnDelete.visibility = View.GONE

                    // In this branch the default company comes from TREmployeeDetail in TRData,
                    // which already holds both SUBAREA and SUBAREA_NAME, so no master-list lookup
                    // is needed.
                    val TREmployeeDetail =
                        getSharedPreferences(
                            "TRData",
                            Context.MODE_PRIVATE
                        )?.getString("TREmployeeDetail", null)
                    val jsonObjTREmployeeDetail = JSONObject(TREmployeeDetail.toString())
                    trSUBAREA = jsonObjTREmployeeDetail.getString("SUBAREA")
                    trSUBAREA_NAME = jsonObjTREmployeeDetail.getString("SUBAREA_NAME")

                    val sharedPreferences =
                        getSharedPreferences("SelectTRCompanyOnTRPlaneTicket", Context.MODE_PRIVATE)
                    sharedPreferences.edit()?.putString("SUBAREA", trSUBAREA)?.apply()
                    sharedPreferences.edit()?.putString("SUBAREA_NAME", trSUBAREA_NAME)?.apply()

                    etBillToCompany.setText(trSUBAREA_NAME)
                }
                else if (fromDetail.contains("cvList")) {
                    // Same pre-fill and store seeding as the cvList case of the first branch.
                    btnSave.visibility = View.GONE

                    uniq = i.getStringExtra("uniq")
                    coy = i.getStringExtra("coy")
                    nik = i.getStringExtra("nik")
                    TicketName = i.getStringExtra("TicketName")
                    NoHP = i.getStringExtra("NoHP")
                    docno = i.getStringExtra("docno")
                    tr_date = i.getStringExtra("tr_date")
                    vcode = i.getStringExtra("vcode")
                    tr_from = i.getStringExtra("tr_from")
                    tr_from_name = i.getStringExtra("tr_from_name")
                    tr_to = i.getStringExtra("tr_to")
                    tr_to_name = i.getStringExtra("tr_to_name")
                    tr_from_time = i.getStringExtra("tr_from_time")
                    tr_to_time = i.getStringExtra("tr_to_time")
                    tr_flightno = i.getStringExtra("tr_flightno")
                    tr_flightno_name = i.getStringExtra("tr_flightno_name")
                    tr_name = i.getStringExtra("tr_name")
                    coypayee = i.getStringExtra("coypayee")
                    coypayee_name = i.getStringExtra("coypayee_name")
                    create_by = i.getStringExtra("create_by")
                    create_date = i.getStringExtra("create_date")
                    edit_by = i.getStringExtra("edit_by")
                    edit_date = i.getStringExtra("edit_date")
                    seq = i.getStringExtra("seq")
                    remarks = i.getStringExtra("remarks")
                    gff_number = i.getStringExtra("gff_number")
                    krisflyer = i.getStringExtra("krisflyer")
                    chargecode = i.getStringExtra("chargecode")

                    etFrom.setText(tr_from_name)
                    etTo.setText(tr_to_name)
                    etFlightNumber.setText(tr_flightno_name)
                    etFlightDate.setText(if (tr_date != null && tr_date.toString() != "null") tr_date.toString().substring(0, 10) else "")
                    etFlightTime.setText(tr_from_time)
                    etRemarks.setText(remarks)

                    etBillToCompany.setText(coypayee_name)
                    etChargedCode.setText(chargecode)

                    var sharedPreferencesDataSelect = getSharedPreferences("SelectTRAirport", Context.MODE_PRIVATE)
                    sharedPreferencesDataSelect.edit()?.putString("trFromID", tr_from)?.apply()
                    sharedPreferencesDataSelect.edit()?.putString("trFromTEXT", tr_from_name)?.apply()
                    sharedPreferencesDataSelect.edit()?.putString("trToID", tr_to)?.apply()
                    sharedPreferencesDataSelect.edit()?.putString("trToTEXT", tr_to_name)?.apply()

                    trFromID = tr_from
                    trFromTEXT = tr_from_name
                    trToID = tr_to
                    trToTEXT = tr_to_name

                    val TRFlightMasterData = getSharedPreferences("TRData", Context.MODE_PRIVATE)?.getString("TRFlightMasterDataPlaneTicket", null)

                    val jsonArrayTRFlightMasterData = JSONArray(TRFlightMasterData)

                    for (j in 0 until jsonArrayTRFlightMasterData.length()) {
                        val jsonObject = jsonArrayTRFlightMasterData.optJSONObject(j)

                        if(tr_flightno.toString() == jsonObject.getString("ID")){
                            trFlightID = jsonObject.getString("ID")
                            trFlightTEXT = jsonObject.getString("TEXT")
                            trFlightFSource = jsonObject.getString("FSource")
                            trFlightFDest = jsonObject.getString("FDest")
                            trFlightFTime1 = jsonObject.getString("FTime1")
                            trFlightFTime2 = jsonObject.getString("FTime2")
                            break
                        }
                    }

                    var sharedPreferencesFlightSelect = getSharedPreferences("SelectTRFlight", Context.MODE_PRIVATE)
                    sharedPreferencesFlightSelect.edit()?.putString("ID", trFlightID)?.apply()
                    sharedPreferencesFlightSelect.edit()?.putString("TEXT", trFlightTEXT)?.apply()
                    sharedPreferencesFlightSelect.edit()?.putString("FSource", trFlightFSource)?.apply()
                    sharedPreferencesFlightSelect.edit()?.putString("FDest", trFlightFDest)?.apply()
                    sharedPreferencesFlightSelect.edit()?.putString("FTime1", trFlightFTime1)?.apply()
                    sharedPreferencesFlightSelect.edit()?.putString("FTime2", trFlightFTime2)?.apply()

                    trSUBAREA = coypayee
                    trSUBAREA_NAME = coypayee_name

                    var sharedPreferencesCompanySelect = getSharedPreferences("SelectTRCompanyOnTRPlaneTicket", Context.MODE_PRIVATE)
                    sharedPreferencesCompanySelect.edit()?.putString("SUBAREA", trSUBAREA)?.apply()
                    sharedPreferencesCompanySelect.edit()?.putString("SUBAREA_NAME", trSUBAREA_NAME)?.apply()

                    // A statusMode of R or a true readOnly extra makes the edit screen view-only.
                    // Update and Delete are hidden, and every field is disabled with the disabled
                    // background, so no picker listener fires.
                    if (i.getStringExtra("statusMode") == "R" || i.getBooleanExtra("readOnly", false)) {
                        btnUpdate.visibility = View.GONE
                        btnDelete.visibility = View.GONE

                        etFrom.isEnabled = false
                        etFrom.setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                        etTo.isEnabled = false
                        etTo.setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                        etFlightNumber.isEnabled = false
                        etFlightNumber.setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                        etFlightDate.isEnabled = false
                        etFlightDate.setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                        etFlightTime.isEnabled = false
                        etFlightTime.setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                        etRemarks.isEnabled = false
                        etRemarks.setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                        etBillToCompany.isEnabled = false
                        etBillToCompany.setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                        etChargedCode.isEnabled = false
                        etChargedCode.setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                    }
                }
            }
            else if (fromMode!!.contains("cvListApprovalTravelRequest") ) {

                // Approval view hides all three buttons and disables every field. This branch sets
                // no field values.
                btnSave.visibility = View.GONE
                btnUpdate.visibility = View.GONE
                btnDelete.visibility = View.GONE

                etFrom.isEnabled = false
                etFrom.setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                etTo.isEnabled = false
                etTo.setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                etFlightNumber.isEnabled = false
                etFlightNumber.setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                etFlightDate.isEnabled = false
                etFlightDate.setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                etFlightTime.isEnabled = false
                etFlightTime.setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                etRemarks.isEnabled = false
                etRemarks.setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                etBillToCompany.isEnabled = false
                etBillToCompany.setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                etChargedCode.isEnabled = false
                etChargedCode.setBackgroundResource(R.drawable.rounded_edit_text_disabled)

            }
        }
    }

    private fun setTimePicker() {
        // Builds a custom dialog from a layout holding a TimePicker plus its own OK and Cancel
        // buttons, and shows it before the picker is configured.
        val mDialogView =
            LayoutInflater.from(this)
                .inflate(R.layout.alert_dialog_time_picker, null)
        val mAlertDialog = AlertDialog.Builder(this).setView(mDialogView).show()

        val mTimePicker =
            mDialogView.findViewById<TimePicker>(R.id.timePicker)
        // 24-hour view matches the HH:mm text that is parsed back below.
        mTimePicker.setIs24HourView(true)

        // Pre-sets the picker from existing HH:mm text: characters 0-1 give the hour and 3-4 the
        // minute, so 09:45 opens at 9 and 45. FTime1 from the flight list is written into the
        // field directly, so it has to follow the same layout.
        if (!etFlightTime.text.isNullOrBlank() && !etFlightTime.text.isNullOrEmpty()) {
            val temp_time =
                etFlightTime.text.toString()
            val temp_hour = temp_time.substring(0, 2)
            val temp_min = temp_time.substring(3, 5)
            // hour and minute exist from API 23; older versions use the currentHour and
            // currentMinute properties instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mDialogView.findViewById<TimePicker>(R.id.timePicker).hour =
                    temp_hour.toInt()
                mDialogView.findViewById<TimePicker>(R.id.timePicker).minute =
                    temp_min.toInt()
            } else {
                mDialogView.findViewById<TimePicker>(R.id.timePicker).currentHour =
                    temp_hour.toInt()
                mDialogView.findViewById<TimePicker>(R.id.timePicker).currentMinute =
                    temp_min.toInt()
            }
        }

        //Cancel button
        mDialogView.findViewById<Button>(R.id.btnCancel)
            .setOnClickListener { //dismiss dialog
                mAlertDialog.dismiss()
            }

        //Ok button
        mDialogView.findViewById<Button>(R.id.btnOk)
            .setOnClickListener {
                val hour: Int
                val minute: Int

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    hour = mDialogView.findViewById<TimePicker>(R.id.timePicker).hour
                    minute = mDialogView.findViewById<TimePicker>(R.id.timePicker).minute
                } else {
                    hour =
                        mDialogView.findViewById<TimePicker>(R.id.timePicker).currentHour
                    minute = mDialogView.findViewById<TimePicker>(R.id.timePicker).currentMinute
                }
                // The selected hour and minute go through
                // Function().changeFormatTimeFromTimePicker into the field. clearETError then
                // removes the required-field error before the dialog closes.
                etFlightTime.setText(Function().changeFormatTimeFromTimePicker(hour, minute))
                clearETError()
                mAlertDialog.dismiss()
            }
    }

    //endregion

    fun create() {
        // Appends a new row: loads the stored rows, builds an object from the current selections
        // and field text, and gives it the next seq with status add_new. It then saves the array
        // and raises the ticket list's flag.
        val sharedPreferences = getSharedPreferences("TRGroup", Context.MODE_PRIVATE)
        val TravelRequestTicket: String? = sharedPreferences?.getString("TravelRequestTicket", null)

        if (TravelRequestTicket != null) {
            jsonArray = JSONArray(TravelRequestTicket)
        }

        // getNextID reloads jsonArray from the same stored string while this object is being
        // built, so the row is appended to that fresh copy. chargecode is put as null when the
        // field is empty, which leaves the key out of the object.
        val jsonObject = JSONObject()
            .put("seq", getNextID().toString())
            .put("tr_flightno", trFlightID.toString())
            .put("tr_flightno_name", trFlightTEXT.toString())
            .put("tr_from", trFromID.toString())
            .put("tr_from_name", trFromTEXT.toString())
            .put("tr_to", trToID.toString())
            .put("tr_to_name", trToTEXT.toString())
            .put("tr_date", etFlightDate.text.toString())
            .put("tr_from_time", etFlightTime.text.toString())
            .put("remarks", etRemarks.text.toString())
            .put("coypayee", trSUBAREA.toString())
            .put("coypayee_name", trSUBAREA_NAME.toString())
            .put("chargecode", if (!etChargedCode.text.isNullOrEmpty()) etChargedCode.text.toString() else null)
            .put("IS_CHANGED", add_new)

        jsonArray.put(jsonObject)
        sharedPreferences.edit()?.putString("TravelRequestTicket", jsonArray.toString())?.apply()

        // The companion flag on TravelRequestTicketFragment marks that the stored rows changed.
        TravelRequestTicketFragment.resultAddUpdateDeleteTicket = true

        finish()
    }

    fun update() {
        val sharedPreferences = getSharedPreferences("TRGroup", Context.MODE_PRIVATE)
        val TravelRequestTicket: String? = sharedPreferences?.getString("TravelRequestTicket", null)

        if (TravelRequestTicket != null) {
            jsonArray = JSONArray(TravelRequestTicket)
        }

        // is_data_change decides the new status: a matched row that is still add_new keeps that
        // code, and any other matched row becomes updated.
        var is_data_change = false
        var set_data_changed = false

        // The row's current status is examined only when the screen was opened from
        // cvListTravelRequestData with cvList. On every other path is_data_change stays false, so
        // the row is marked updated.
        if (i.getStringExtra("fromMode")!!.contains("cvListTravelRequestData")){
            val fromDetail = i.getStringExtra("fromDetail")
            if (fromDetail!!.contains("cvList"))
            {
                set_data_changed = true
            }
        }

        for (j in 0 until jsonArray.length()) {
            val jsonObject = jsonArray.optJSONObject(j)

            // is_data_change is computed for each row before the seq test, and the loop breaks on
            // the match, so the value used belongs to the matched row. Example: a matched row with
            // IS_CHANGED 1 stays 1, while 2 or a missing key becomes 2.
            if (set_data_changed){
                if (jsonObject.isNull("IS_CHANGED")){
                    is_data_change = false
                }
                else{
                    is_data_change = jsonObject.getString("IS_CHANGED").toString() == add_new
                }

            }

            if(jsonObject.getString("seq").toString() == seq.toString()) {
                jsonObject
                    .put("tr_flightno", trFlightID.toString())
                    .put("tr_flightno_name", trFlightTEXT.toString())
                    .put("tr_from", trFromID.toString())
                    .put("tr_from_name", trFromTEXT.toString())
                    .put("tr_to", trToID.toString())
                    .put("tr_to_name", trToTEXT.toString())
                    .put("tr_date", etFlightDate.text.toString())
                    .put("tr_from_time", etFlightTime.text.toString())
                    .put("remarks", etRemarks.text.toString())
                    .put("coypayee", trSUBAREA.toString())
                    .put("coypayee_name", trSUBAREA_NAME.toString())
                    .put("chargecode", if (!etChargedCode.text.isNullOrEmpty()) etChargedCode.text.toString() else null)
                    .put("IS_CHANGED", if (is_data_change) add_new else updated)

                // Writes the same object back at its index; the puts above already changed it in
                // place.
                jsonArray.put(j, jsonObject)

                break
            }
        }

        // If no row has this seq, the array is saved back unchanged and the flag is still raised.
        sharedPreferences.edit()?.putString("TravelRequestTicket", jsonArray.toString())?.apply()

        TravelRequestTicketFragment.resultAddUpdateDeleteTicket = true

        finish()
    }

    fun delete() {
        val sharedPreferences = getSharedPreferences("TRGroup", Context.MODE_PRIVATE)
        val TravelRequestTicket: String? = sharedPreferences?.getString("TravelRequestTicket", null)

        if (TravelRequestTicket != null) {
            jsonArray = JSONArray(TravelRequestTicket)
        }

        // Rows are never removed here. The matched row gets status deleted and stays in the array
        // with its seq, so getNextID still counts it as the last row when it is at the end.
        for (j in 0 until jsonArray.length()) {
            val jsonObject = jsonArray.optJSONObject(j)

            if(jsonObject.getString("seq").toString() == seq.toString()) {
                jsonObject.put("IS_CHANGED", deleted)
                jsonArray.put(j, jsonObject)
                break
            }
        }

        sharedPreferences.edit()?.putString("TravelRequestTicket", jsonArray.toString())?.apply()

        TravelRequestTicketFragment.resultAddUpdateDeleteTicket = true

        finish()
    }

    @Throws(JSONException::class)
    private fun getNextID(): Int {
        val sharedPreferences = getSharedPreferences("TRGroup", Context.MODE_PRIVATE)
        val TravelRequestTicket: String? = sharedPreferences?.getString("TravelRequestTicket", null)

        // The next seq is the last row's seq plus one, or 1 when nothing is stored or the array is
        // empty. For example, rows with seq 1, 2 and 4 give 5. It reads the last row, not the
        // largest seq.
        var ID = 1
        if (TravelRequestTicket != null) {
            jsonArray = JSONArray(TravelRequestTicket)
            if (jsonArray.length() > 0) {
                // Each row is re-parsed from its string form, and its seq is read through
                // toString, so seq may be stored as text or as a number.
                val jsonObject = JSONObject(jsonArray.get(jsonArray.length()-1).toString());
                ID = Integer.parseInt(jsonObject.get("seq").toString()) +1
            }
        }
        return ID
    }

    companion object{
        /**
         * Companion flags are shared by every instance of this activity. onResume tests and resets
         * them to decide which stored picker choice to apply.
         */
        var resultAirportOnTRPlaneTicket = false
        var resultFlightDataOnTRPlaneTicket = false
        var resultCompanyDataOnTRPlaneTicket = false

        /**
         * Status codes stored in each row's IS_CHANGED key: add_new for rows created here, updated
         * for edited rows and deleted for removed rows.
         */
        var not_change = "0"
        var add_new = "1"
        var updated = "2"
        var deleted = "3"
    }
}
