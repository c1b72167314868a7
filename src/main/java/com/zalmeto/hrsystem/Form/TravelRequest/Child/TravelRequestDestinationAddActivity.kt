/*
 * Lets the user add, edit or remove one destination leg of a travel request. Legs are stored as a
 * JSON array in the "TRGroup" preferences, and each change is tagged with an IS_CHANGED code.
 * onCreate clears old picker selections, then mode() reads the launching extras to show a blank
 * form, a filled editable entry or a read-only view. Destination and transport type come back from
 * picker screens through preferences read in onResume, and a server call then fills the trip
 * advance and meal amounts. Saving needs server approval and a local overlap check before create()
 * or update() writes the list and the screen finishes.
 */
package com.zalmeto.hrsystem.Form.TravelRequest.Child

import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.zalmeto.hrsystem.Form.TravelRequest.Data.TRDestinationDataActivity
import com.zalmeto.hrsystem.Form.TravelRequest.Data.TRTransTypeDataActivity
import com.zalmeto.hrsystem.R
import com.zalmeto.hrsystem.SplashscreenActivity
import com.zalmeto.hrsystem.Utility.ApiEndPoint
import com.zalmeto.hrsystem.Utility.Function
import com.zalmeto.hrsystem.Utility.ProgressDialog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.android.synthetic.main.activity_travel_request_destination_add.*
import org.json.JSONArray
import org.json.JSONObject

/**
 * Its fields hold the launching extras and the values returned by the trip-advance call;
 * LOC_TRIP_ADV, CUR_LOC_TRIP_ADV and LOC_MEAL are never shown on screen and reach a saved entry
 * only through these fields.
 */
class TravelRequestDestinationAddActivity : AppCompatActivity() {

    //region Variable
    lateinit var i : Intent
    /**
     * Sent as the "mode" query parameter of the allow check; only the btnAddTravelRequestData
     * branch of mode() sets it, to "create", so every other entry path sends it unset.
     */
    var mode : String? = null
    /**
     * One Calendar shared by both date pickers: each picker writes the chosen day into it and
     * updateDateInView formats it, so after a start date is picked the end picker opens on that
     * same day while the end field is empty.
     */
    var cal         = Calendar.getInstance()
    /**
     * Working copy of the stored destination list; create, update, delete, getNextID,
     * getMaxEndDate and getDataDateBeforeInList each replace it with a fresh parse of the
     * "TravelRequestDestination" preference before reading it.
     */
    var jsonArray   = JSONArray()

    /**
     * Selected destination ID as read from "SelectTRDestination" or rebuilt in mode(); it may
     * carry a "|" suffix, and create and update keep only the part before the first "|" when
     * saving.
     */
    var trDestinationID : String? = null
    var trDestinationTEXT : String? = null

    /**
     * Selected transport type, taken from the "SelectTRTransType" preference or seeded from the
     * extras in mode().
     */
    var trTransTypeID : String? = null
    var trTransTypeTEXT : String? = null

    /**
     * Copies of the entry's extras in the cvList paths; SEQ identifies the stored entry that
     * update, delete and the overlap check work on, and stays null for a new entry.
     */
    var REQ_CODE : String? = null
    var REQ_CMP_COMPANY : String? = null
    var SEQ : String? = null
    var DURATION : String? = null
    var START_DATE : String? = null
    var END_DATE : String? = null
    var TRV_AGENCY : String? = null
    var DESCRIPTION : String? = null
    var TRT_TRANSTYPE : String? = null
    var TRT_TRANSTYPE_NAME : String? = null
    var DES_DEST : String? = null
    var DES_DEST_NAME : String? = null
    var CREATE_DATE : String? = null
    var MODIFY_DATE : String? = null
    var CREATE_BY : String? = null
    var MODIFY_BY : String? = null
    var TRIP_ADV : String? = null
    var CUR_TRIP_ADV : String? = null
    var LOC_TRIP_ADV : String? = null
    var CUR_LOC_TRIP_ADV : String? = null
    var MEAL : String? = null
    var CUR_MEAL : String? = null
    var LOC_MEAL : String? = null
    var DEPT_DATE : String? = null
    var DEPT_TIME : String? = null
    var ARRV_DATE : String? = null
    var ARRV_TIME : String? = null
    var TCL_TRR_CODE : String? = null
    var TCL_TRANSCLASS : String? = null
    var TRANS_PRICE : String? = null
    var CUR_TRANS_PRICE : String? = null
    var TOT_TRANS_PRICE : String? = null
    var TCL_TRS_TRT_TRANSTYPE : String? = null

    /**
     * Filled only in the onError handlers; errorMessage compares them when its button is pressed
     * to decide whether to log out, so they keep describing the last failed call.
     */
    var httpCode : String? = null
    var httpMessage : String? = null

    //endregion

    companion object {
        /**
         * onResume reads each flag and resets it to false, so a picker selection is applied once
         * each time its flag is raised.
         */
        var resultDestinationOnTRDest = false
        var resultTransTypeOnTRDest = false

        /**
         * IS_CHANGED codes written on list entries: create writes add_new, update writes add_new
         * or updated, delete writes deleted; getMaxEndDate and getDataDateBeforeInList skip
         * entries whose code contains "3".
         */
        var not_change = "0"
        var add_new = "1"
        var updated = "2"
        var deleted = "3"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_travel_request_destination_add)

        // i keeps the launching intent; mode(), checkTRTransType, checkIfAllowAddDestination and
        // update all branch on its "fromMode" and "fromDetail" extras.
        i = intent

        // Both amount fields get identical settings; values written to them are formatted with
        // angkaKeRupiah and read back with rupiahKeAngka in create and update.
        etTripAdv.setDelimiter(false)
        etTripAdv.setSpacing(false)
        etTripAdv.setDecimals(false)
        etTripAdv.setSeparator(".")

        etMeal.setDelimiter(false)
        etMeal.setSpacing(false)
        etMeal.setDecimals(false)
        etMeal.setSeparator(".")

        // Clearing both selection preferences must come before mode(), which reseeds them for an
        // existing entry; in the other order the seeded IDs would be wiped. It also keeps a choice
        // left from an earlier visit from being applied on the next resume.
        deleteSessionSelect()

        mode()

        // The destination is picked on a separate screen; its choice comes back through the
        // "SelectTRDestination" preference and is applied in onResume by checkTRDestination.
        etDestination.setOnClickListener {
            val intent  = Intent(this, TRDestinationDataActivity::class.java)
            intent.flags    = Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
        }

        etTransType.setOnClickListener {
            val intent  = Intent(this, TRTransTypeDataActivity::class.java)
            intent.flags    = Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
        }

        etStartDate.setOnClickListener { startDatePicker() }
        etEndDate.setOnClickListener { endDatePicker() }

        btnClose.setOnClickListener { finish() }
        // validation() returns true when something is missing, hence the negation; Save and Update
        // share one path, and checkIfAllowAddDestination picks create or update from the
        // "fromDetail" extra.
        btnSave.setOnClickListener {
            if (!validation()) {
                checkIfAllowAddDestination()
            }
        }
        btnUpdate.setOnClickListener {
            if (!validation()) {
                checkIfAllowAddDestination()
            }
        }
        // delete() marks the entry without any server check or confirmation and closes the screen.
        btnDelete.setOnClickListener { delete() }
    }

    override fun onResume() {
        super.onResume()

        //region Dipakai Ketika dari halaman TR Destination
        if (resultDestinationOnTRDest) {
            // Applies the stored choice and lowers the flag, so a later resume without a new pick
            // does not repeat the trip-advance request.
            checkTRDestination()
            resultDestinationOnTRDest = false
        }
        if (resultTransTypeOnTRDest) {
            checkTRTransType()
            resultTransTypeOnTRDest = false
        }
        //endregion

        clearETError()
    }

    /**
     * Wipes the destination and transport-type choices shared with the picker screens, so
     * checkTRDestination and checkTRTransType read a null "ID" until a new choice is stored.
     */
    private fun deleteSessionSelect() {
        val sharePreferences: SharedPreferences? = getSharedPreferences("SelectTRDestination", Context.MODE_PRIVATE)
        sharePreferences?.edit()?.clear()?.apply()

        val sharePreferences2: SharedPreferences? = getSharedPreferences("SelectTRTransType", Context.MODE_PRIVATE)
        sharePreferences2?.edit()?.clear()?.apply()
    }

    //region Date Picker
    private fun startDatePicker() {
        // A new start date invalidates everything that depends on the range: the end date is
        // emptied and unlocked for a new pick, and duration and both amounts are cleared until
        // getDurationDate and the trip-advance call fill them again.
        val datePickerOnDataSetListener = DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->

            cal.set(Calendar.YEAR, year)
            cal.set(Calendar.MONTH, monthOfYear)
            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            etStartDate.setText(updateDateInView())

            etEndDate.setText("")
            etEndDate.isEnabled = true
            etEndDate.setBackgroundResource(R.drawable.rounded_edit_text)

            etDuration.setText("")
            etTripAdv.setText("")
            etCurrencyTripAdv.setText("")
            etMeal.setText("")
            etCurrencyMeal.setText("")

            clearETError()
        }

        // The dialog opens on the current start date if one is set, read by fixed positions of
        // "yyyy-MM-dd"; Calendar months are zero-based, so "03" becomes 2. Without a start date it
        // opens on the shared calendar's day.
        var setYear = cal.get(Calendar.YEAR)
        var setMonth = cal.get(Calendar.MONTH)
        var setDay = cal.get(Calendar.DAY_OF_MONTH)
        if ((etStartDate.text?.isNotBlank() == true) || etStartDate.text?.isNotEmpty() == true) {
            val dateSelect = etStartDate.text.toString()
            setYear = dateSelect.substring(0, 4).toInt()
            setMonth = dateSelect.substring(5, 7).toInt() - 1
            setDay = dateSelect.substring(8, 10).toInt()
        }

        val datePickDialog = DatePickerDialog(this, datePickerOnDataSetListener, setYear, setMonth, setDay)
        // The text "null" when no live entry exists, otherwise the END_DATE of the last live entry
        // in list order.
        val maxDate = getMaxEndDate()

        // With no earlier live leg, the start date is free to choose.
        if(maxDate == "null") {
            datePickDialog.show()
        }
        else {
            // Only the first 10 characters are kept, dropping any time part. Example: a previous
            // leg ending on the 10th gives dateMaksimal1 on the 12th, two days later; month ends
            // roll over through Calendar.add.
            val dateMax = maxDate.substring(0, 10)

            val dayNext = 2
            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            val c = Calendar.getInstance()
            c.time = sdf.parse(dateMax)
            c.add(Calendar.DAY_OF_MONTH, dayNext)  // number of days to add
            val dateMaksimal1 = sdf.format(c.time)

            // start date is fixed to this day
            val date2 = SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(dateMaksimal1)

            // minDate and maxDate get the same instant, so the dialog has no range to move in and
            // the start of a following leg is fixed by the previous leg's end; both bounds lie
            // 1000 ms before midnight of the computed day.
            datePickDialog.datePicker.minDate = date2.time - 1000
            datePickDialog.datePicker.maxDate= date2.time - 1000
            datePickDialog.show()
        }
    }

    /**
     * Lets the user pick the end date, bounded below by the start date; a pick recomputes duration
     * and, through it, the amounts.
     */
    private fun endDatePicker() {
        val datePickerOnDataSetListener = DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->

            cal.set(Calendar.YEAR, year)
            cal.set(Calendar.MONTH, monthOfYear)
            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            etEndDate.setText(updateDateInView())
            getDurationDate()

            clearETError()
        }

        // Same seeding as the start picker, from the end field when it is filled.
        var setYear = cal.get(Calendar.YEAR)
        var setMonth = cal.get(Calendar.MONTH)
        var setDay = cal.get(Calendar.DAY_OF_MONTH)
        if ((etEndDate.text?.isNotBlank() == true) || etEndDate.text?.isNotEmpty() == true) {
            val dateSelect = etEndDate.text.toString()
            setYear = dateSelect.substring(0, 4).toInt()
            setMonth = dateSelect.substring(5, 7).toInt() - 1
            setDay = dateSelect.substring(8, 10).toInt()
        }

        val datePickDialog = DatePickerDialog(
            this,
            datePickerOnDataSetListener,
            setYear,
            setMonth,
            setDay
        )

        // The earliest end date is one day after the start, e.g. a start on the 10th gives a
        // minimum on the 11th; this parse needs a "yyyy-MM-dd" value in the start field.
        val dayNext = 1
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val c = Calendar.getInstance()
        c.time = sdf.parse(etStartDate.text.toString())
        c.add(Calendar.DAY_OF_MONTH, dayNext)  // number of days to add
        val dateMinimal = sdf.format(c.time)

        //untuk men set minimum
        val date2 = SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(dateMinimal)
        // No maxDate is set, so the end of a leg is open; the 1000 ms shift matches the start
        // picker.
        datePickDialog.datePicker.minDate = date2.time - 1000

        datePickDialog.show()
    }
    //endregion

    private fun getDurationDate() {
        // Duration needs both dates; Function().getDurationDate receives both texts and its result
        // is shown as a whole number. With a destination also set, the amounts are refetched,
        // since that request sends this duration.
        if ((etStartDate.text?.isNotEmpty() == true) && (etEndDate.text?.isNotEmpty() == true)) {
            val function = Function()
            val duration= function.getDurationDate(etStartDate.text.toString(), etEndDate.text.toString()).toInt()

            etDuration.setText(duration.toString())

            if (etDestination.text?.isNotEmpty() == true) {
                checkGetTripAdvDestination()
            }
        }
    }

    //region TRDestination
    private fun checkTRDestination() {
        // A null "ID" means no destination was picked since the last clear, and the screen is left
        // unchanged.
        val sharePreferences = getSharedPreferences("SelectTRDestination", Context.MODE_PRIVATE)
        trDestinationID   = sharePreferences?.getString("ID", null)
        if (trDestinationID != null) {
            trDestinationTEXT = sharePreferences.getString("TEXT", null)

            etDestination.setText(trDestinationTEXT)

            //region Enabled field Trans Type
            etTransType.isEnabled = true
            // Transport type stays locked in a new entry until a destination is picked.
            etTransType.setBackgroundResource(R.drawable.rounded_edit_text)
            //endregion

            if ((etStartDate.text?.isNotEmpty() == true) || (etEndDate.text?.isNotEmpty() == true) || (etDuration.text?.isNotEmpty() == true)) {
                // Amounts are refetched when any date or the duration is already present, since
                // the request sends destination and duration together.
                checkGetTripAdvDestination()
            }
        }
    }
    //endregion

    //region TRTransType
    private fun checkTRTransType() {
        // Same pattern as the destination: a null "ID" means nothing was picked.
        val sharePreferences = getSharedPreferences("SelectTRTransType", Context.MODE_PRIVATE)
        trTransTypeID   = sharePreferences?.getString("ID", null)
        if (trTransTypeID != null) {
            trTransTypeTEXT = sharePreferences.getString("TEXT", null)

            etTransType.setText(trTransTypeTEXT)

            //region Enabled field Date
            if(i.getStringExtra("fromDetail").contains("btnAdd")) {
                // Only a new entry ("fromDetail" containing "btnAdd") unlocks the start date here;
                // existing entries keep their dates locked, so a new leg is filled in the order
                // destination, transport type, then dates.
                etStartDate.isEnabled = true
                etStartDate.setBackgroundResource(R.drawable.rounded_edit_text)
            }
            //endregion
        }
    }
    //endregion

    internal fun validation() : Boolean {
        // Returns true when at least one of the four required fields is blank; every field is
        // checked, so all error markers show at once rather than only the first.
        var checkView = false

            if(etDestination.text.isNullOrBlank()) {
                checkView = true
                etDestination.error = "TRDestinationx is required."
            }
            if(etTransType.text.isNullOrBlank()) {
                checkView = true
                etTransType.error = "Trans. type is required."
            }
            if(etStartDate.text.isNullOrBlank()) {
                checkView = true
                etStartDate.error = "Start date is required."
            }
            if(etEndDate.text.isNullOrBlank()) {
                checkView = true
                etEndDate.error = "End date is required."
            }

        return checkView
    }

    /**
     * Drops the error marker only on fields that now hold text, so fields still empty keep the
     * message set by validation.
     */
    private fun clearETError() {
        if(etDestination.text?.isNotEmpty() == true && etDestination.error?.isNotEmpty() == true){
            etDestination.error = null
        }
        if(etTransType.text?.isNotEmpty() == true && etTransType.error?.isNotEmpty() == true){
            etTransType.error = null
        }
        if(etStartDate.text?.isNotEmpty() == true && etStartDate.error?.isNotEmpty() == true){
            etStartDate.error = null
        }
        if(etEndDate.text?.isNotEmpty() == true && etEndDate.error?.isNotEmpty() == true){
            etEndDate.error = null
        }
    }

    /**
     * Formats the shared calendar as "yyyy-MM-dd", the layout that the substring reads in both
     * pickers and in the overlap check expect.
     */
    private fun updateDateInView(): String {
        val myFormat = "yyyy-MM-dd"
        val sdf = SimpleDateFormat(myFormat, Locale.US)
        return sdf.format(cal.time)
    }

    //region Mode
    private fun mode() {
        // With no "fromMode" extra none of the branches runs and the layout's own defaults stay in
        // place.
        if(i.hasExtra("fromMode")) {
            //region Mode Create
            if (i.getStringExtra("fromMode").contains("btnAddTravelRequestData")) {
                // Only this path sets mode.
                mode = "create"

                if(i.getStringExtra("fromDetail").contains("btnAdd")) {
                    // Blank form: only Save shows, and transport type and both dates stay locked
                    // until checkTRDestination and checkTRTransType unlock them in turn.
                    btnUpdate.visibility = View.GONE
                    btnDelete.visibility = View.GONE

                    //region Disabled field Date
                    etTransType.isEnabled = false
                    etTransType.setBackgroundResource(R.drawable.rounded_edit_text_disabled)

                    etStartDate.isEnabled = false
                    etStartDate.setBackgroundResource(R.drawable.rounded_edit_text_disabled)

                    etEndDate.isEnabled = false
                    etEndDate.setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                    //endregion
                }
                else if(i.getStringExtra("fromDetail").contains("cvList")) {
                    // Existing entry opened from the list: every extra is copied into fields, the
                    // form is filled, dates stay locked and only Update and Delete remain.
                    btnSave.visibility = View.GONE

                    REQ_CODE = i.getStringExtra("REQ_CODE")
                    REQ_CMP_COMPANY = i.getStringExtra("REQ_CMP_COMPANY")
                    SEQ = i.getStringExtra("SEQ")
                    DURATION = i.getStringExtra("DURATION")
                    START_DATE = i.getStringExtra("START_DATE")
                    END_DATE = i.getStringExtra("END_DATE")
                    TRV_AGENCY = i.getStringExtra("TRV_AGENCY")
                    DESCRIPTION = i.getStringExtra("DESCRIPTION")
                    TRT_TRANSTYPE = i.getStringExtra("TRT_TRANSTYPE")
                    TRT_TRANSTYPE_NAME = i.getStringExtra("TRT_TRANSTYPE_NAME")
                    DES_DEST = i.getStringExtra("DES_DEST")
                    DES_DEST_NAME = i.getStringExtra("DES_DEST_NAME")
                    CREATE_BY = i.getStringExtra("CREATE_BY")
                    CREATE_DATE = i.getStringExtra("CREATE_DATE")
                    MODIFY_DATE = i.getStringExtra("MODIFY_DATE")
                    MODIFY_BY = i.getStringExtra("MODIFY_BY")
                    TRIP_ADV = i.getStringExtra("TRIP_ADV")
                    CUR_TRIP_ADV = i.getStringExtra("CUR_TRIP_ADV")
                    LOC_TRIP_ADV = i.getStringExtra("LOC_TRIP_ADV")
                    CUR_LOC_TRIP_ADV = i.getStringExtra("CUR_LOC_TRIP_ADV")
                    MEAL = i.getStringExtra("MEAL")
                    CUR_MEAL = i.getStringExtra("CUR_MEAL")
                    LOC_MEAL = i.getStringExtra("LOC_MEAL")
                    DEPT_DATE = i.getStringExtra("DEPT_DATE")
                    DEPT_TIME = i.getStringExtra("DEPT_TIME")
                    ARRV_DATE = i.getStringExtra("ARRV_DATE")
                    ARRV_TIME = i.getStringExtra("ARRV_TIME")
                    TCL_TRR_CODE = i.getStringExtra("TCL_TRR_CODE")
                    TCL_TRANSCLASS = i.getStringExtra("TCL_TRANSCLASS")
                    TRANS_PRICE = i.getStringExtra("TRANS_PRICE")
                    CUR_TRANS_PRICE = i.getStringExtra("CUR_TRANS_PRICE")
                    TOT_TRANS_PRICE = i.getStringExtra("TOT_TRANS_PRICE")
                    TCL_TRS_TRT_TRANSTYPE = i.getStringExtra("TCL_TRS_TRT_TRANSTYPE")

                    etDestination.setText(DES_DEST_NAME)
                    etTransType.setText(TRT_TRANSTYPE_NAME)

                    // Stored dates may carry a time part; only the first 10 characters, the
                    // "yyyy-MM-dd" date, are shown. A null or the text "null" is passed through
                    // unchanged.
                    var startDate = START_DATE
                    if (startDate != null && startDate != "null") {
                        startDate = startDate.substring(0, 10)
                    }
                    etStartDate.setText(startDate)

                    var endDate = END_DATE
                    if (endDate != null && endDate != "null") {
                        endDate = endDate.substring(0, 10)
                    }

                    etEndDate.setText(endDate)
                    etDuration.setText(DURATION)

                    // Amounts arrive as plain numbers and are shown through angkaKeRupiah; create
                    // and update turn them back with rupiahKeAngka.
                    etTripAdv.setText(if(TRIP_ADV != null && TRIP_ADV != "null") Function().angkaKeRupiah(TRIP_ADV!!) else TRIP_ADV)

                    etCurrencyTripAdv.setText(CUR_TRIP_ADV)

                    etMeal.setText(if(MEAL != null && MEAL != "null") Function().angkaKeRupiah(MEAL!!) else MEAL)

                    etCurrencyMeal.setText(CUR_MEAL)

                    //region Disabled field Date
                    etStartDate.isEnabled = false
                    etStartDate.setBackgroundResource(R.drawable.rounded_edit_text_disabled)

                    etEndDate.isEnabled = false
                    etEndDate.setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                    //endregion

                    //region Get from Session Untuk Destination
                    var sharePreferences = getSharedPreferences("TRData", Context.MODE_PRIVATE)
                    // DES_DEST holds only the code before "|", while the master list in "TRData"
                    // keys destinations by the full piped ID; the loop restores the full ID, e.g.
                    // DES_DEST "A" becomes "A|B" if the master holds that ID. Without a match
                    // DES_DEST keeps its short form.
                    val trDestination : String? = sharePreferences?.getString("TRDestinationsMasterDataDestination", null)

                    val masterTRDestination = JSONArray(trDestination)
                    for (j in 0 until masterTRDestination.length()) {
                        val o = masterTRDestination.optJSONObject(j)
                        val dataID = o.getString("ID").toString()
                        val extractDestination = dataID.split("|")[0]

                        if (DES_DEST.toString() == extractDestination) {
                            DES_DEST = dataID
                            break
                        }
                    }

                    sharePreferences = getSharedPreferences("SelectTRDestination", Context.MODE_PRIVATE)
                    // Seeding the selection preference and fields makes the entry look as if it
                    // had been picked, so checkTRDestination, the trip-advance call and update all
                    // work from the same IDs.
                    sharePreferences.edit().putString("ID", DES_DEST).apply()
                    sharePreferences.edit().putString("TEXT", DES_DEST_NAME).apply()

                    trDestinationID   = DES_DEST
                    trDestinationTEXT = DES_DEST_NAME
                    //endregion

                    //region Set Session Trans Type
                    val sharePreferences2 = getSharedPreferences("SelectTRTransType", Context.MODE_PRIVATE)
                    // Same seeding for transport type; no master lookup is done, so TRT_TRANSTYPE
                    // is used as it came.
                    sharePreferences2.edit().putString("ID", TRT_TRANSTYPE).apply()
                    sharePreferences2.edit().putString("TEXT", TRT_TRANSTYPE_NAME).apply()

                    trTransTypeID   = TRT_TRANSTYPE
                    trTransTypeTEXT = TRT_TRANSTYPE_NAME
                    //endregion
                }
            }
            //endregion
            ////////////////////////////////////////////////////////////////////////////////////////
            // ---------------------------------- untuk Travel Request Data ----------------------
            ////////////////////////////////////////////////////////////////////////////////////////
            else if (i.getStringExtra("fromMode").contains("cvListTravelRequestData")) {
                // Request-data path: the same add and edit layouts as the create path, except mode
                // stays unset and a status check may lock the entry.
                if(i.getStringExtra("fromDetail").contains("btnAdd")) {
                    btnUpdate.visibility = View.GONE
                    btnDelete.visibility = View.GONE

                    //region Disabled field Date
                    etTransType.isEnabled = false
                    etTransType.setBackgroundResource(R.drawable.rounded_edit_text_disabled)

                    etStartDate.isEnabled = false
                    etStartDate.setBackgroundResource(R.drawable.rounded_edit_text_disabled)

                    etEndDate.isEnabled = false
                    etEndDate.setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                    //endregion
                }
                else if(i.getStringExtra("fromDetail").contains("cvList")) {
                    // Same field copying, display and preference seeding as the cvList branch of
                    // the create path.
                    btnSave.visibility = View.GONE

                    REQ_CODE = i.getStringExtra("REQ_CODE")
                    REQ_CMP_COMPANY = i.getStringExtra("REQ_CMP_COMPANY")
                    SEQ = i.getStringExtra("SEQ")
                    DURATION = i.getStringExtra("DURATION")
                    START_DATE = i.getStringExtra("START_DATE")
                    END_DATE = i.getStringExtra("END_DATE")
                    TRV_AGENCY = i.getStringExtra("TRV_AGENCY")
                    DESCRIPTION = i.getStringExtra("DESCRIPTION")
                    TRT_TRANSTYPE = i.getStringExtra("TRT_TRANSTYPE")
                    TRT_TRANSTYPE_NAME = i.getStringExtra("TRT_TRANSTYPE_NAME")
                    DES_DEST = i.getStringExtra("DES_DEST")
                    DES_DEST_NAME = i.getStringExtra("DES_DEST_NAME")
                    CREATE_BY = i.getStringExtra("CREATE_BY")
                    CREATE_DATE = i.getStringExtra("CREATE_DATE")
                    MODIFY_DATE = i.getStringExtra("MODIFY_DATE")
                    MODIFY_BY = i.getStringExtra("MODIFY_BY")
                    TRIP_ADV = i.getStringExtra("TRIP_ADV")
                    CUR_TRIP_ADV = i.getStringExtra("CUR_TRIP_ADV")
                    LOC_TRIP_ADV = i.getStringExtra("LOC_TRIP_ADV")
                    CUR_LOC_TRIP_ADV = i.getStringExtra("CUR_LOC_TRIP_ADV")
                    MEAL = i.getStringExtra("MEAL")
                    CUR_MEAL = i.getStringExtra("CUR_MEAL")
                    LOC_MEAL = i.getStringExtra("LOC_MEAL")
                    DEPT_DATE = i.getStringExtra("DEPT_DATE")
                    DEPT_TIME = i.getStringExtra("DEPT_TIME")
                    ARRV_DATE = i.getStringExtra("ARRV_DATE")
                    ARRV_TIME = i.getStringExtra("ARRV_TIME")
                    TCL_TRR_CODE = i.getStringExtra("TCL_TRR_CODE")
                    TCL_TRANSCLASS = i.getStringExtra("TCL_TRANSCLASS")
                    TRANS_PRICE = i.getStringExtra("TRANS_PRICE")
                    CUR_TRANS_PRICE = i.getStringExtra("CUR_TRANS_PRICE")
                    TOT_TRANS_PRICE = i.getStringExtra("TOT_TRANS_PRICE")
                    TCL_TRS_TRT_TRANSTYPE = i.getStringExtra("TCL_TRS_TRT_TRANSTYPE")

                    etDestination.setText(DES_DEST_NAME)
                    etTransType.setText(TRT_TRANSTYPE_NAME)

                    var startDate = START_DATE
                    if (startDate != null && startDate != "null") {
                        startDate = startDate.substring(0, 10)
                    }
                    etStartDate.setText(startDate)

                    var endDate = END_DATE
                    if (endDate != null && endDate != "null") {
                        endDate = endDate.substring(0, 10)
                    }

                    etEndDate.setText(endDate)
                    etDuration.setText(DURATION)

                    etTripAdv.setText(if(TRIP_ADV != null && TRIP_ADV != "null") Function().angkaKeRupiah(TRIP_ADV!!) else TRIP_ADV)

                    etCurrencyTripAdv.setText(CUR_TRIP_ADV)

                    etMeal.setText(if(MEAL != null && MEAL != "null") Function().angkaKeRupiah(MEAL!!) else MEAL)

                    etCurrencyMeal.setText(CUR_MEAL)

                    //region Disabled field Date
                    etStartDate.isEnabled = false
                    etStartDate.setBackgroundResource(R.drawable.rounded_edit_text_disabled)

                    etEndDate.isEnabled = false
                    etEndDate.setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                    //endregion

                    //region Get from Session Untuk Destination
                    var sharePreferences = getSharedPreferences("TRData", Context.MODE_PRIVATE)
                    val trDestination : String? = sharePreferences?.getString("TRDestinationsMasterDataDestination", null)

                    val masterTRDestination = JSONArray(trDestination)
                    for (j in 0 until masterTRDestination.length()) {
                        val o = masterTRDestination.optJSONObject(j)
                        val dataID = o.getString("ID").toString()
                        val extractDestination = dataID.split("|")[0]

                        if (DES_DEST.toString() == extractDestination) {
                            DES_DEST = dataID
                            break
                        }
                    }

                    sharePreferences = getSharedPreferences("SelectTRDestination", Context.MODE_PRIVATE)
                    sharePreferences.edit().putString("ID", DES_DEST).apply()
                    sharePreferences.edit().putString("TEXT", DES_DEST_NAME).apply()

                    trDestinationID   = DES_DEST
                    trDestinationTEXT = DES_DEST_NAME
                    //endregion

                    //region Set Session Trans Type
                    val sharePreferences2 = getSharedPreferences("SelectTRTransType", Context.MODE_PRIVATE)
                    sharePreferences2.edit().putString("ID", TRT_TRANSTYPE).apply()
                    sharePreferences2.edit().putString("TEXT", TRT_TRANSTYPE_NAME).apply()

                    trTransTypeID   = TRT_TRANSTYPE
                    trTransTypeTEXT = TRT_TRANSTYPE_NAME
                    //endregion

                    // statusMode "A" or "R": the entry is read only
                    if(i.getStringExtra("statusMode") == "A" || i.getStringExtra("statusMode") == "R") {
                        //disabled semua field
                        etDestination.isEnabled = false
                        etDestination.setBackgroundResource(R.drawable.rounded_edit_text_disabled)

                        etTransType.isEnabled = false
                        etTransType.setBackgroundResource(R.drawable.rounded_edit_text_disabled)

                        etStartDate.isEnabled = false
                        etStartDate.setBackgroundResource(R.drawable.rounded_edit_text_disabled)

                        etEndDate.isEnabled = false
                        etEndDate.setBackgroundResource(R.drawable.rounded_edit_text_disabled)

                        // hidden button
                        btnUpdate.visibility = View.GONE
                        btnDelete.visibility = View.GONE
                    }
                }
            }
            ////////////////////////////////////////////////////////////////////////////////////////
            // -------------------------------- end untuk Travel Request Data --------------------
            ////////////////////////////////////////////////////////////////////////////////////////

            ////////////////////////////////////////////////////////////////////////////////////////
            // ---------------------------------- untuk Approval Travel Request ------------------
            ////////////////////////////////////////////////////////////////////////////////////////
            else if (i.getStringExtra("fromMode").contains("cvListApprovalTravelRequest")) {
                // Approval view: no save, update or delete, and every input is locked; the form is
                // not filled from extras here.
                btnSave.visibility = View.GONE
                btnUpdate.visibility = View.GONE
                btnDelete.visibility = View.GONE

                //region Disabled field Date
                etDestination.isEnabled = false
                etDestination.setBackgroundResource(R.drawable.rounded_edit_text_disabled)

                etTransType.isEnabled = false
                etTransType.setBackgroundResource(R.drawable.rounded_edit_text_disabled)

                etStartDate.isEnabled = false
                etStartDate.setBackgroundResource(R.drawable.rounded_edit_text_disabled)

                etEndDate.isEnabled = false
                etEndDate.setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                //endregion
            }
            ////////////////////////////////////////////////////////////////////////////////////////
            // ---------------------------------- end untuk Approval Travel Request --------------
            ////////////////////////////////////////////////////////////////////////////////////////
        }
    }
    //endregion

    //Check Trip Advance Destination
    private fun checkGetTripAdvDestination() {
        // Asks the server for the trip advance and meal amounts that apply to the employee's grade
        // and level and to the leg's duration and destination; the employee detail must already be
        // stored under "TREmployeeDetail" in "TRData".
        val pDialog = ProgressDialog.progressDialog(this)
        pDialog?.show()

        val sharePreferences = getSharedPreferences("Users", Context.MODE_PRIVATE)
        val token: String? = sharePreferences?.getString("Token", null)

        val sharePreferencesEmployee = getSharedPreferences("TRData", Context.MODE_PRIVATE)
        val jsonObject  : String? = sharePreferencesEmployee?.getString("TREmployeeDetail", null)
        val jsonGetData = JSONObject(jsonObject.toString())

        val grade = jsonGetData.getString("GRADE").toString()
        val pibLevel = jsonGetData.getString("PIB_LEVEL").toString()

        // The destination is sent in its full piped form, unlike create and update, which store
        // only the part before "|"; the endpoint and the "Type" header value come from
        // ApiEndPoint.
        AndroidNetworking.get(ApiEndPoint.HR_TRAVEL_REQUEST)
            .addQueryParameter("pib_level", pibLevel)
            .addQueryParameter("grade", grade)
            .addQueryParameter("durations", etDuration.text.toString())
            .addQueryParameter("destination_id", trDestinationID.toString())
            .addHeaders("Token", token)
            .addHeaders("Type", ApiEndPoint.HR_TRAVEL_REQUEST_GetTripAdvDestination)
            .addHeaders("Device", ApiEndPoint.DEVICE_NAME)
            .setPriority(Priority.HIGH)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject) {
                    pDialog?.dismiss()

                    //region varible
                    TRIP_ADV = response.getString("TripAdvDestination")
                    // The seven values overwrite the fields; the local-currency ones are not shown
                    // and stay in fields until create or update saves them. A "null" text value is
                    // written to the screen without formatting.
                    CUR_TRIP_ADV = response.getString("TripAdvCurrDestination")
                    LOC_TRIP_ADV = response.getString("LocTripAdvDestination")
                    CUR_LOC_TRIP_ADV = response.getString("LocTripAdvCurrDestination")
                    MEAL = response.getString("MealDestination")
                    CUR_MEAL = response.getString("MealCurrDestination")
                    LOC_MEAL = response.getString("LocMealDestination")
                    //endregion

                    etTripAdv.setText(if(TRIP_ADV != null && TRIP_ADV != "null") Function().angkaKeRupiah(TRIP_ADV.toString()) else TRIP_ADV.toString())
                    etCurrencyTripAdv.setText(CUR_TRIP_ADV)

                    etMeal.setText(if(MEAL != null && MEAL != "null") Function().angkaKeRupiah(MEAL.toString()) else MEAL.toString())
                    etCurrencyMeal.setText(CUR_MEAL)
                }

                override fun onError(anError: ANError?) {
                    pDialog?.dismiss()

                    // no body (e.g. no connection) is treated as an empty object
                    val jsonObject = JSONObject(anError?.errorBody ?: "{}")
                    // Only an error body with an "ErrorMessage" shows a dialog; other failures
                    // just close the progress dialog. A 401 with "Unauthorized" gets a session
                    // message, and the stored httpCode and httpMessage make errorMessage log the
                    // user out.
                    if(!jsonObject.isNull("ErrorMessage")) {
                        httpCode = anError?.errorCode.toString()
                        httpMessage = jsonObject.getString("ErrorMessage").toString()

                        if(httpMessage == "Unauthorized" && httpCode == "401") {
                            errorMessage("Your session has expired.")
                        }
                        else {
                            errorMessage(httpMessage.toString())
                        }
                    }
                }
            })
    }

    //Check jika boleh Add No Dest
    internal fun checkIfAllowAddDestination() {
        // Server gate before saving: sends mode, both dates converted by changeFormatDateTime with
        // "6", and SEQ (null for a new entry); only a SuccessMessage containing "OK" lets the save
        // continue.
        val pDialog = ProgressDialog.progressDialog(this)
        pDialog?.show()

        val sharePreferences = getSharedPreferences("Users", Context.MODE_PRIVATE)
        val token: String? = sharePreferences?.getString("Token", null)

        AndroidNetworking.get(ApiEndPoint.HR_TRAVEL_REQUEST)
            .addQueryParameter("mode", mode)
            .addQueryParameter("start_date", Function().changeFormatDateTime(etStartDate.text.toString(), "6"))
            .addQueryParameter("end_date", Function().changeFormatDateTime(etEndDate.text.toString(), "6"))
            .addQueryParameter("seq", SEQ)
            .addHeaders("Token", token)
            .addHeaders("Type", ApiEndPoint.HR_TRAVEL_REQUEST_CheckIfAllowAddDestination)
            .addHeaders("Device", ApiEndPoint.DEVICE_NAME)
            .setPriority(Priority.HIGH)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject) {
                    pDialog?.dismiss()

                    val responseMsg = response.getString("SuccessMessage")
                    // A message without "OK" ends the flow with nothing shown beyond the closed
                    // progress dialog.
                    if (responseMsg.contains("OK")) {
                        // The local check runs only after the server agrees: any live leg other
                        // than this one whose range holds the new start or end date blocks the
                        // save.
                        if (getDataDateBeforeInList(
                                etStartDate.text.toString(),
                                etEndDate.text.toString()
                            )) {
                            errorMessage("Can't Save, date overlap with previous destination !!")
                        }
                        else {
                            // Both branches choose the same way: "btnAdd" appends a new entry,
                            // "cvList" rewrites the entry with this SEQ.
                            if (mode == "create") {
                                if (i.getStringExtra("fromDetail").contains("btnAdd")) {
                                    create()
                                } else if (i.getStringExtra("fromDetail").contains("cvList")) {
                                    update()
                                }
                            } else {
                                if (i.getStringExtra("fromDetail").contains("btnAdd")) {
                                    create()
                                } else if (i.getStringExtra("fromDetail").contains("cvList")) {
                                    update()
                                }
                            }
                        }
                    }
                }

                override fun onError(anError: ANError?) {
                    pDialog?.dismiss()

                    // no body (e.g. no connection) is treated as an empty object
                    val jsonObject = JSONObject(anError?.errorBody ?: "{}")
                    // Same error handling as the trip-advance call.
                    if(!jsonObject.isNull("ErrorMessage")) {
                        httpCode = anError?.errorCode.toString()
                        httpMessage = jsonObject.getString("ErrorMessage").toString()

                        if(httpMessage == "Unauthorized" && httpCode == "401") {
                            errorMessage("Your session has expired.")
                        }
                        else {
                            errorMessage(httpMessage.toString())
                        }
                    }
                }
            })
    }

    /**
     * Shows a blocking error dialog; its button checks httpCode and httpMessage, so a 401
     * "Unauthorized" from the last failed call clears the "Users" preferences that hold the token
     * and restarts SplashscreenActivity in a new task, while any other error just closes the
     * dialog.
     */
    fun errorMessage(message : String) {
        val builder = AlertDialog.Builder(this)

        builder.setTitle("Error")
        builder.setIcon(R.drawable.ic_error)
        builder.setMessage(message)

        builder.setPositiveButton("CLOSE") { dialogInterface, _ ->
            if(httpMessage == "Unauthorized" && httpCode == "401") {
                dialogInterface.dismiss()

                val sharePreferences = getSharedPreferences("Users", Context.MODE_PRIVATE)
                sharePreferences?.edit()?.clear()?.apply()

                val intent  = Intent(this, SplashscreenActivity::class.java)
                intent.flags    = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
                finish()
            }
            else {
                dialogInterface.dismiss()
            }
        }

        val dialog = builder.create()
        // Outside touches are ignored, leaving the button as the usual way to close the dialog.
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    //region Create, Update, Delete
    private fun create() {
        // Appends a new entry to the stored list; getNextID runs while the entry is built and
        // reads the same preference, so the new SEQ is one more than the last entry's SEQ.
        val sharePreferences = getSharedPreferences("TRGroup", Context.MODE_PRIVATE)
        val get : String? = sharePreferences?.getString("TravelRequestDestination", null)

        if (get != null) {
            jsonArray = JSONArray(get)
        }

        // Extract destination ID before the "|"
        val destID : String = trDestinationID.toString()
        // split on "|" keeps the whole ID when it contains no "|".
        val extractDestination = destID.split("|")[0]

        val o = JSONObject()
        o.put("SEQ", getNextID().toString())
            .put("DURATION", etDuration.text.toString())
            .put("START_DATE", etStartDate.text.toString())
            .put("END_DATE", etEndDate.text.toString())
            .put("TRT_TRANSTYPE", trTransTypeID)
            .put("TRT_TRANSTYPE_NAME", trTransTypeTEXT)
            .put("DES_DEST", extractDestination)
            .put("DES_DEST_NAME", trDestinationTEXT)
            .put("TRIP_ADV", Function().rupiahKeAngka(etTripAdv.text.toString()))
            .put("CUR_TRIP_ADV", etCurrencyTripAdv.text.toString())
            .put("LOC_TRIP_ADV", LOC_TRIP_ADV.toString())
            .put("CUR_LOC_TRIP_ADV", CUR_LOC_TRIP_ADV.toString())
            .put("MEAL", Function().rupiahKeAngka(etMeal.text.toString()))
            .put("CUR_MEAL", etCurrencyMeal.text.toString())
            .put("LOC_MEAL", LOC_MEAL.toString())
            .put("IS_CHANGED", add_new)

        // The whole array is written back, and the flag on TravelRequestDestinationFragment is
        // raised before the screen closes.
        jsonArray.put(o)
        sharePreferences?.edit()?.putString("TravelRequestDestination", jsonArray.toString())?.apply()
        TravelRequestDestinationFragment.resultAddUpdateDeleteDestination = true

        finish()
    }

    /**
     * Rewrites the stored entry whose SEQ matches this screen's SEQ with the current form values;
     * if none matches, the list is saved back unchanged.
     */
    private fun update() {
        val sharePreferences = getSharedPreferences("TRGroup", Context.MODE_PRIVATE)
        val get : String? = sharePreferences?.getString("TravelRequestDestination", null)

        if (get != null) {
            jsonArray = JSONArray(get)
        }

        // Extract destination ID before the "|"
        val destID : String = trDestinationID.toString()
        val extractDestination = destID.split("|")[0]

        // isNew keeps an entry already marked add_new at add_new instead of updated; it can only
        // become true when opened from cvListTravelRequestData with "fromDetail" containing
        // "cvList".
        var isNew = false

        // If "fromDetail" is absent, the ?. call leaves fromCVList null, which the == true check
        // treats as false.
        var fromCVList : Boolean? = false
        if(i.getStringExtra("fromMode").contains("cvListTravelRequestData")) {
            fromCVList = i.getStringExtra("fromDetail")?.contains("cvList")
        }

        for (j in 0 until jsonArray.length()) {
            val o = jsonArray.optJSONObject(j)
            // SEQ is compared as text, e.g. "3" matches "3"; the first match is edited and the
            // loop stops.
            if (o.getString("SEQ").toString() == SEQ.toString()) {
                if (fromCVList == true) {
                    if (o.optString("IS_CHANGED") == add_new) {
                        isNew = true
                    }
                }

                o.put("DURATION", etDuration.text.toString())
                    .put("START_DATE", etStartDate.text.toString())
                    .put("END_DATE", etEndDate.text.toString())
                    .put("TRT_TRANSTYPE", trTransTypeID)
                    .put("TRT_TRANSTYPE_NAME", trTransTypeTEXT)
                    .put("DES_DEST", extractDestination)
                    .put("DES_DEST_NAME", trDestinationTEXT)
                    .put("TRIP_ADV", Function().rupiahKeAngka(etTripAdv.text.toString()))
                    .put("CUR_TRIP_ADV", etCurrencyTripAdv.text.toString())
                    .put("LOC_TRIP_ADV", LOC_TRIP_ADV.toString())
                    .put("CUR_LOC_TRIP_ADV", CUR_LOC_TRIP_ADV.toString())
                    .put("MEAL", Function().rupiahKeAngka(etMeal.text.toString()))
                    .put("CUR_MEAL", etCurrencyMeal.text.toString())
                    .put("LOC_MEAL", LOC_MEAL.toString())
                    .put("IS_CHANGED", if (isNew) add_new else updated)

                // put(j, o) writes the element back at the same position, keeping list order,
                // which getMaxEndDate and getNextID depend on.
                jsonArray.put(j, o)
                break
            }
        }

        sharePreferences?.edit()?.putString("TravelRequestDestination", jsonArray.toString())?.apply()
        TravelRequestDestinationFragment.resultAddUpdateDeleteDestination = true

        finish()
    }

    /**
     * Marks the matching entry deleted rather than removing it; getMaxEndDate and
     * getDataDateBeforeInList then ignore it, while getNextID still counts its SEQ if it is the
     * last element.
     */
    internal fun delete() {
        val sharePreferences = getSharedPreferences("TRGroup", Context.MODE_PRIVATE)
        val get : String? = sharePreferences?.getString("TravelRequestDestination", null)

        if (get != null) {
            jsonArray = JSONArray(get)
        }
        for (j in 0 until jsonArray.length()) {
            val o = jsonArray.optJSONObject(j)
            if (o.getString("SEQ").toString() == SEQ.toString()) {
                o.put("IS_CHANGED", deleted)

                jsonArray.put(j, o)
                break
            }
        }

        sharePreferences?.edit()?.putString("TravelRequestDestination", jsonArray.toString())?.apply()
        TravelRequestDestinationFragment.resultAddUpdateDeleteDestination = true

        finish()
    }
    //endregion

    //region GET
    private fun getNextID() : Int {
        // No stored list gives 1.
        val sharePreferences = getSharedPreferences("TRGroup", Context.MODE_PRIVATE)
        val get : String = sharePreferences?.getString("TravelRequestDestination", null) ?: return 1

        var noDest = 1

        jsonArray = JSONArray(get)
        if (jsonArray.length() > 0) {
            // The last element's SEQ plus one, e.g. a last SEQ of "4" gives 5; an empty array
            // gives 1. It reads the last position, not the largest SEQ, so it relies on new
            // entries being appended.
            noDest = 1 + JSONObject(jsonArray[jsonArray.length() - 1].toString()).get("SEQ").toString().toInt()
        }

        return noDest
    }

    /**
     * Finds where the next leg must start: skips entries whose IS_CHANGED contains "3" and
     * returns, as text, the END_DATE of the last one left.
     */
    private fun getMaxEndDate() : String {
        var endDateMax : String? = null

        val sharePreferences = getSharedPreferences("TRGroup", Context.MODE_PRIVATE)
        // Without a stored list, null.toString() gives the text "null", which startDatePicker
        // tests for.
        val get : String = sharePreferences?.getString("TravelRequestDestination", null) ?: return endDateMax.toString()

        val jsonArrayBaru = JSONArray()

        jsonArray = JSONArray(get)
        for (j in 0 until jsonArray.length()) {
            val o = jsonArray.optJSONObject(j)
            // An entry with no IS_CHANGED counts as live, as does any code not containing "3".
            if(o.isNull("IS_CHANGED")) {
                jsonArrayBaru.put(o)
            }
            else if (!o.getString("IS_CHANGED").toString().contains("3")) {
                jsonArrayBaru.put(o)
            }
        }

        if (jsonArrayBaru.length() > 0) {
            // Takes the last live entry in list order, not the latest date; an all-deleted list
            // leaves the text "null".
            endDateMax = JSONObject(jsonArrayBaru[jsonArrayBaru.length() - 1].toString()).get("END_DATE").toString()
        }

        return endDateMax.toString()
    }

    /**
     * Checks only the new start and the new end date against each stored live range through
     * Function().checkExistedDateBetweenTwoDate, returning true at the first hit; no stored list
     * gives false.
     */
    private fun getDataDateBeforeInList(checkStartDate : String, checkEndDate : String) : Boolean {
        var overlap = false

        val sharePreferences = getSharedPreferences("TRGroup", Context.MODE_PRIVATE)
        val get : String = sharePreferences?.getString("TravelRequestDestination", null) ?: return overlap

        jsonArray = JSONArray(get)

        if (jsonArray.length() > 0) {
            for (j in 0 until jsonArray.length()) {
                val o = jsonArray.optJSONObject(j)

                //region Delete
                var checkIsChange = false

                // Same live test as getMaxEndDate: no IS_CHANGED, or a code without "3".
                if(o.isNull("IS_CHANGED")) {
                    checkIsChange = true
                }
                else if(!o.getString("IS_CHANGED").toString().contains("3")) {
                    checkIsChange = true
                }

                if(checkIsChange) {
                //endregion

                    if(o.getString("SEQ").toString() != SEQ.toString()) {

                        //region Start Date
                        val dtStart = o.getString("START_DATE").toString().substring(0, 10)
                        // Only the first 10 characters are compared, so stored date-times line up
                        // with picked dates; the entry with this screen's SEQ has been skipped
                        // above, so an edited leg is not tested against its own old range.
                        val dtEnd = o.getString("END_DATE").toString().substring(0, 10)
                        val function = Function()
                        overlap = function.checkExistedDateBetweenTwoDate(dtStart, dtEnd, checkStartDate)

                        if (overlap) {
                            return overlap
                        }
                        //endregion

                        //region Finish Date
                        val dtStart2 = o.getString("START_DATE").toString().substring(0, 10)
                        // The new end date gets the same test against the same stored range.
                        val dtEnd2 = o.getString("END_DATE").toString().substring(0, 10)
                        val function2 = Function()
                        overlap = function2.checkExistedDateBetweenTwoDate(dtStart2, dtEnd2, checkEndDate)

                        if (overlap) {
                            return overlap
                        }
                        //endregion
                    }
                }
            }
        }
        // false when no live leg held either date.
        return overlap
    }
    //endregion
}
