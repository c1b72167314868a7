/*
 * Edits one accommodation entry of a travel request and keeps it in the JSON array stored under
 * "TravelRequestAccomodation" in the "TRGroup" preferences; saving, editing and deleting never
 * call the server, and the only network call is the hotel rate lookup. Location, hotel, room and
 * billed company are chosen on separate list screens. When the matching companion flag is set,
 * onResume reads the choice back from a named SharedPreferences file and then resets the flag.
 * mode() reads the launching intent to set add, edit or read-only, and create, update and delete
 * tag the entry with an IS_CHANGED code before setting the fragment's refresh flag and finishing.
 */
package com.zalmeto.hrsystem.Form.TravelRequest.Child

import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.zalmeto.hrsystem.Form.TravelRequest.Data.TRCompanyDataActivity
import com.zalmeto.hrsystem.Form.TravelRequest.Data.TRHotelDataActivity
import com.zalmeto.hrsystem.Form.TravelRequest.Data.TRHotelroomDataActivity
import com.zalmeto.hrsystem.Form.TravelRequest.Data.TRLocationDataActivity
import com.zalmeto.hrsystem.R
import com.zalmeto.hrsystem.SplashscreenActivity
import com.zalmeto.hrsystem.Utility.ApiEndPoint
import com.zalmeto.hrsystem.Utility.Function
import com.zalmeto.hrsystem.Utility.ProgressDialog
import kotlinx.android.synthetic.main.activity_travel_request_accomodation_add.*
import org.json.JSONArray
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class TravelRequestAccomodationAddActivity : AppCompatActivity() {
    var fromMode: String? = null
    lateinit var i: Intent
    /**
     * One Calendar serves both date pickers. Each pick writes into it, so a picker whose field is
     * empty opens at the last date picked, or at today on first use.
     */
    var cal = Calendar.getInstance()
    /**
     * These fields, through chargecode, hold a copy of the entry passed in the intent extras in
     * edit mode. They fill the form and seed the selection fields, and later code reads only
     * item_no among them.
     */
    var uniq: String? = null
    var rpdno: String? = null
    var docno: String? = null
    var NIK: String? = null
    var Name: String? = null
    var Phone_Number: String? = null
    var coypayee: String? = null
    var coypayee_name: String? = null
    var daerah: String? = null
    var daerah_name: String? = null
    var check_in: String? = null
    var check_out: String? = null
    var remarks: String? = null
    var breakfast: String? = null
    var smoking: String? = null
    var laundry: String? = null
    var fullboard: String? = null
    var Hotel_Code: String? = null
    var Hotel_Name: String? = null
    var Hotel_Name_Text: String? = null
    var Room_Name: String? = null
    var Room_Name_Text: String? = null
    var Room_Price: String? = null
    var Room_Price_Total: String? = null
    var Room_Currency: String? = null
    var Room_Currency_Date: String? = null
    var create_by: String? = null
    var create_date: String? = null
    var edit_by: String? = null
    var edit_date: String? = null
    /**
     * This is the key that update() and delete() use to find the entry in the stored array. It
     * stays null in add mode, where those buttons are hidden.
     */
    var item_no: String? = null
    var File_Name: String? = null
    var File_Path: String? = null
    var File_Type: String? = null
    var Processed_By_Admin: String? = null
    var Agreed: String? = null
    var Agreed_By: String? = null
    var Agreed_Date: String? = null
    var Agreed_Email_Sent: String? = null
    var remarks_by_officer: String? = null
    var chargecode: String? = null
    /**
     * These hold the current selection codes and display texts. The rate lookup sends them, and
     * create() and update() write them through toString(), so an unset one is stored as the text
     * "null".
     */
    var trLocationID: String? = null
    var trLocationTEXT: String? = null
    var trHotelID: String? = null
    var trHotelTEXT: String? = null
    var trHotelroomID: String? = null
    var trHotelroomTEXT: String? = null
    /**
     * This is the billed company's code. It is checked for "WCS" to decide whether a charge code
     * is required, and it is saved as coypayee.
     */
    var trSUBAREA: String? = null
    var trSUBAREA_NAME: String? = null
    /**
     * create, update and delete replace this with the stored array before changing it. If nothing
     * is stored yet, it keeps its current value, which is an empty array on a fresh activity.
     */
    var jsonArray = JSONArray()
    /**
     * After checkTRChargedCompany() or validation() runs, this is true when the requester's sub
     * area or the billed company code contains "WCS".
     */
    var validationWCS: Boolean = false
    /**
     * These hold the status code and ErrorMessage of the last failed rate lookup. The close button
     * in errorMessage() reads them to decide whether to log the user out.
     */
    var httpCode: String? = null
    var httpMessage: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_travel_request_accomodation_add)

        // Both rate fields get identical settings. Their text is later passed through
        // Function().rupiahKeAngka before saving, so the display format set here must stay one
        // that call can read.
        etRate.setDelimiter(false)
        etRate.setSpacing(false)
        etRate.setDecimals(false)
        etRate.setSeparator(".")
        etTotalRate.setDelimiter(false)
        etTotalRate.setSpacing(false)
        etTotalRate.setDecimals(false)
        etTotalRate.setSeparator(".")

        // The intent is kept in a field because mode() reads it now and update() reads "fromMode"
        // and "fromDetail" again when saving.
        i = intent
        // Leftover location and company choices are cleared before mode() runs. In edit and add
        // mode, mode() then writes the values of the entry being shown back into those
        // preferences.
        deleteSessionSelect()
        mode()

        etCheckIn.setOnClickListener {
            closeSoftKeyboard()
            checkInDatePicker()
        }

        etCheckOut.setOnClickListener {
            closeSoftKeyboard()
            checkOutDatePicker()
        }

        // The list screen does not return a result. The choice comes back through the
        // "SelectTRLocation" preferences and the companion flag handled in onResume.
        etLocation.setOnClickListener {
            closeSoftKeyboard()
            val intent_location = Intent(this, TRLocationDataActivity::class.java)
            intent_location.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent_location)
        }

        etHotel.setOnClickListener {
            closeSoftKeyboard()
            // The hotel list is filtered by the location code, so it is only opened once a
            // location is shown.
            if (etLocation.text.isNullOrEmpty()) {
                Toast.makeText(applicationContext, "Please Select Location First!", Toast.LENGTH_SHORT).show()
            } else {
                val intent_hotel = Intent(this, TRHotelDataActivity::class.java)
                intent_hotel.putExtra("Location_Code", trLocationID)
                intent_hotel.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent_hotel)
            }
        }

        // The room list needs both the hotel and the location codes, so both fields must be filled
        // first, checked in that order.
        etHotelroom.setOnClickListener {
            closeSoftKeyboard()
            if (etLocation.text.isNullOrEmpty()) {
                Toast.makeText(applicationContext, "Please Select Location First!", Toast.LENGTH_SHORT).show()
            } else {
                if (etHotel.text.isNullOrEmpty()) {
                    Toast.makeText(applicationContext, "Please Select Hotel First!", Toast.LENGTH_SHORT).show()
                } else {
                    val intent_hotel_room = Intent(this, TRHotelroomDataActivity::class.java)
                    intent_hotel_room.putExtra("Hotel_Code", trHotelID)
                    intent_hotel_room.putExtra("Location_Code", trLocationID)
                    intent_hotel_room.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(intent_hotel_room)
                }
            }
        }

        // The company list is told which screen called it and is given type "1". The chosen
        // company returns through "SelectTRCompanyOnTRAccomodation".
        etBillToCompany.setOnClickListener {
            closeSoftKeyboard()
            val intent_company = Intent(this, TRCompanyDataActivity::class.java)
            intent_company.putExtra("from", "TravelRequestAccomodation")
            intent_company.putExtra("type", "1")
            intent_company.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent_company)
        }

        btnClose.setOnClickListener {
            finish()
        }

        // validation() returns true when at least one field fails, so the entry is saved only on a
        // false result.
        btnSave.setOnClickListener {
            closeSoftKeyboard()
            if (!validation()) {
                create()
            }
        }

        btnUpdate.setOnClickListener {
            closeSoftKeyboard()
            if (!validation()) {
                update()
            }
        }

        // Deleting skips validation. It only changes the entry's IS_CHANGED code and does not
        // remove the entry.
        btnDelete.setOnClickListener {
            closeSoftKeyboard()
            delete()
        }
    }

    override fun onResume() {
        super.onResume()

        // Each flag is handled once and then reset. A later resume, for example after a date
        // dialog, would otherwise re-apply the choice and clear the fields that depend on it.
        if (resultLocationOnTRAccomodation == true) {
            checkTRLocation()
            resultLocationOnTRAccomodation = false
        }

        if (resultHotelOnTRAccomodation == true) {
            checkTRHotel()
            resultHotelOnTRAccomodation = false
        }

        if (resultHotelroomOnTRAccomodation == true) {
            checkTRHotelroom()
            resultHotelroomOnTRAccomodation = false
        }

        if (resultCompanyDataOnTRAccomodation == true) {
            checkTRChargedCompany()
            resultCompanyDataOnTRAccomodation = false
        }

        // This runs after the selections are applied, so errors on fields that have just been
        // filled disappear.
        clearETError()
    }

    private fun checkInDatePicker() {
        // Choosing a check-in empties check-out and re-enables it, because the earliest allowed
        // check-out is computed from check-in.
        val dateSetListener = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
            cal.set(Calendar.YEAR, year)
            cal.set(Calendar.MONTH, monthOfYear)
            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            etCheckIn.setText(updateDateInView())
            etCheckOut.setText("")
            etCheckOut.isEnabled = true
            etCheckOut.setBackgroundResource(R.drawable.rounded_edit_text)
            clearETError()
        }

        // This defaults to the shared calendar when the field is empty.
        var year = cal.get(Calendar.YEAR)
        var month = cal.get(Calendar.MONTH)
        var day = cal.get(Calendar.DAY_OF_MONTH)

        // convert date from edit text to calendar
        if (!etCheckIn.text.isNullOrBlank() || !etCheckIn.text.isNullOrEmpty()) {
            val date = etCheckIn.text.toString()

            year = date.substring(0, 4).toInt()
            month = date.substring(5, 7).toInt() - 1
            day = date.substring(8, 10).toInt()
        }

        DatePickerDialog(this@TravelRequestAccomodationAddActivity, dateSetListener, year, month, day).show()
    }

    private fun checkOutDatePicker() {
        // A new check-out date refreshes the rate when a room is already chosen, since the lookup
        // sends both dates.
        val dateSetListener = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
            cal.set(Calendar.YEAR, year)
            cal.set(Calendar.MONTH, monthOfYear)
            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            etCheckOut.setText(updateDateInView())
            clearETError()
            if (trHotelroomID != null) {
                checkRateHotel()
            }
        }

        var year = cal.get(Calendar.YEAR)
        var month = cal.get(Calendar.MONTH)
        var day = cal.get(Calendar.DAY_OF_MONTH)

        // convert date from edit text to calendar
        if (!etCheckOut.text.isNullOrBlank() || !etCheckOut.text.isNullOrEmpty()) {
            val date = etCheckOut.text.toString()

            year = date.substring(0, 4).toInt()
            month = date.substring(5, 7).toInt() - 1
            day = date.substring(8, 10).toInt()
        }

        // The earliest allowed check-out is two days after check-in: a check-in on the 10th allows
        // the 12th onward. Check-in must already hold a yyyy-MM-dd date for this parse.
        val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val c = Calendar.getInstance()
        c.time = formatter.parse(etCheckIn.text.toString())
        c.add(Calendar.DATE, 2)  // number of days to add
        val minD = formatter.format(c.time)
        // Formatting and parsing again gives a Date at the start of that day.
        val minDate = SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(minD)

        val checkOutPicker = DatePickerDialog(this@TravelRequestAccomodationAddActivity, dateSetListener, year, month, day)
        // One second is taken off the start-of-day value so that the minimum day itself stays
        // selectable in the picker.
        checkOutPicker.datePicker.minDate = minDate.time - 1000
        checkOutPicker.show()
    }

    private fun closeSoftKeyboard() {
        // The keyboard is hidden through the window tokens of the two free-text fields before a
        // picker, a list screen or a save runs.
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(etRemarks.windowToken, 0)
        imm.hideSoftInputFromWindow(etChargedCode.windowToken, 0)
    }

    private fun deleteSessionSelect() {
        val preferences_location = getSharedPreferences("SelectTRLocation", Context.MODE_PRIVATE)
        preferences_location.edit().clear().apply()

        val preferences_company_name_on_tr_accomodation = getSharedPreferences("SelectTRCompanyOnTRAccomodation", Context.MODE_PRIVATE)
        preferences_company_name_on_tr_accomodation.edit().clear().apply()
    }

    private fun checkTRLocation() {
        // A null ID means no location was chosen, and the form is left as it was.
        val preferences_location = getSharedPreferences("SelectTRLocation", Context.MODE_PRIVATE)
        trLocationID = preferences_location.getString("ID", null)

        if (trLocationID != null) {
            trLocationTEXT = preferences_location.getString("TEXT", null)
            etLocation.setText(trLocationTEXT)

            // A new location invalidates the hotel, the room and the rate fetched for them, so
            // those selections and the rate, total and currency fields are cleared.
            trHotelID = null
            trHotelTEXT = null
            trHotelroomID = null
            trHotelroomTEXT = null
            etHotel.setText("")
            etHotelroom.setText("")
            etRate.setText("")
            etTotalRate.setText("")
            etCurrency.setText("")
        }
    }

    private fun checkTRHotel() {
        // This works like checkTRLocation one level down. The location is kept, and the room and
        // rate fields are cleared.
        val preferences_hotel = getSharedPreferences("SelectTRHotel", Context.MODE_PRIVATE)
        trHotelID = preferences_hotel.getString("ID", null)

        if (trHotelID != null) {
            trHotelTEXT = preferences_hotel.getString("TEXT", null)
            etHotel.setText(trHotelTEXT)

            trHotelroomID = null
            trHotelroomTEXT = null
            etHotelroom.setText("")
            etRate.setText("")
            etTotalRate.setText("")
            etCurrency.setText("")
        }
    }

    private fun checkTRHotelroom() {
        val preferences_hotelroom = getSharedPreferences("SelectTRHotelroom", Context.MODE_PRIVATE)
        trHotelroomID = preferences_hotelroom.getString("ID", null)

        // The rate is requested as soon as a room is chosen, using whatever check-in and check-out
        // text the fields hold at that moment.
        if (trHotelroomID != null) {
            trHotelroomTEXT = preferences_hotelroom.getString("TEXT", null)
            etHotelroom.setText(trHotelroomTEXT)

            checkRateHotel()
        }
    }

    /**
     * This posts the location, hotel and room codes with both dates, converted by
     * changeFormatDateTime with "6". The "Type" header names the operation on the shared travel
     * request endpoint. On success it fills rate, total and currency, and on failure it shows
     * errorMessage().
     */
    private fun checkRateHotel() {
        //get session token
        val preferences = getSharedPreferences("Users", Context.MODE_PRIVATE)
        val token = preferences.getString("Token", null)

        val loading = ProgressDialog.progressDialog(this@TravelRequestAccomodationAddActivity)
        loading.show()

        val jsonParam = JSONObject()
        jsonParam.put("locationCode", trLocationID)
        jsonParam.put("hotelCode", trHotelID)
        jsonParam.put("hotelRoom", trHotelroomID)
        jsonParam.put("hotel_check_in", Function().changeFormatDateTime(etCheckIn.text.toString(), "6"))
        jsonParam.put("hotel_check_out", Function().changeFormatDateTime(etCheckOut.text.toString(), "6"))

        AndroidNetworking.post(ApiEndPoint.HR_TRAVEL_REQUEST)
                .addJSONObjectBody(jsonParam)
                .addHeaders("Token", token)
                .addHeaders("Type", ApiEndPoint.HR_TRAVEL_REQUEST_CheckRateHotel)
                .addHeaders("Device", ApiEndPoint.DEVICE_NAME)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(object : JSONObjectRequestListener {
                    override fun onResponse(response: JSONObject) {
                        loading.dismiss()
                        // All three keys are read as strings and shown exactly as returned.
                        val rate_hotel = response.getString("rate_hotel")
                        val total_rate_hotel = response.getString("total_rate_hotel")
                        val currency = response.getString("currency")
                        etRate.setText(rate_hotel)
                        etTotalRate.setText(total_rate_hotel)
                        etCurrency.setText(currency)
                    }

                    override fun onError(error: ANError?) {
                        loading.dismiss()

                        // Without an error body, for example on a connection failure, only the
                        // library's error detail is shown, and httpCode and httpMessage keep their
                        // earlier values.
                        if (error?.errorBody == null) {
                            errorMessage(error?.errorDetail.toString())
                            return
                        }
                        // The body is parsed as JSON and must contain "ErrorMessage".
                        val json = JSONObject(error.errorBody.toString())

                        httpCode = error?.errorCode.toString()
                        httpMessage = json.getString("ErrorMessage").toString()

                        // A 401 with "Unauthorized" shows the session message, and closing that
                        // dialog logs the user out. Any other pair, such as 400 with a server
                        // message, shows that message and only closes.
                        if ((httpMessage == "Unauthorized") && (httpCode == "401")) {
                            errorMessage("Your session has expired.")
                        } else {
                            if (json.getString("ErrorMessage") != null) {
                                errorMessage(httpMessage.toString())
                            }
                        }
                    }
                })
    }

    /**
     * This applies the company chosen on the list screen. A null SUBAREA leaves the form
     * unchanged.
     */
    private fun checkTRChargedCompany() {
        val preferences_company_name_on_tr_accomodation = getSharedPreferences("SelectTRCompanyOnTRAccomodation", Context.MODE_PRIVATE)
        trSUBAREA = preferences_company_name_on_tr_accomodation.getString("SUBAREA", null)

        if (trSUBAREA != null) {
            trSUBAREA_NAME = preferences_company_name_on_tr_accomodation.getString("SUBAREA_NAME", null)
            etBillToCompany.setText(trSUBAREA_NAME)

            val preferences = getSharedPreferences("TRGroup", Context.MODE_PRIVATE)
            // The requester's sub area is the SUB_AREA field of the JSON saved under
            // "TravelRequestMain". That key must hold valid JSON containing SUB_AREA.
            val requester_sub_area = preferences.getString("TravelRequestMain", null)
            val reqSubArea = JSONObject(requester_sub_area.toString()).getString("SUB_AREA").toString()

            // WCS BLOCKED CHARGED CODE VALIDATION
            validationWCS = !(reqSubArea.contains("WCS") || trSUBAREA.toString().contains("WCS"))
            if (validationWCS) {
                etChargedCode.error = null
            }

            validationWCS = reqSubArea.contains("WCS") || trSUBAREA.toString().contains("WCS")
        }
    }

    /**
     * Returns true when any required field is missing. Every check runs, so all missing fields
     * show their errors at once. Hotel and room are not required here.
     */
    internal fun validation(): Boolean {
        var valid = false

        if (etCheckIn.text.isNullOrBlank()) {
            etCheckIn.error = "Start date is required."
            valid = true
        }
        if (etCheckOut.text.isNullOrBlank()) {
            etCheckOut.error = "End date is required."
            valid = true
        }
        if (etLocation.text.isNullOrBlank()) {
            etLocation.error = "Location is required."
            valid = true
        }
        if (etRemarks.text.isNullOrBlank()) {
            etRemarks.error = "Remarks is required."
            valid = true
        }
        if (etBillToCompany.text.isNullOrBlank()) {
            etBillToCompany.error = "Charged company is required."
            valid = true
        }

        // This reads the requester's sub area the same way as checkTRChargedCompany. It is read
        // again here so the WCS rule also holds when no company was picked during this visit.
        val preferences = getSharedPreferences("TRGroup", Context.MODE_PRIVATE)
        val requester_sub_area = preferences.getString("TravelRequestMain", null)
        val reqSubArea = JSONObject(requester_sub_area.toString()).getString("SUB_AREA").toString()

        // WCS BLOCKED CHARGED CODE VALIDATION
        validationWCS = !(reqSubArea.contains("WCS") || trSUBAREA.toString().contains("WCS"))
        if (validationWCS) {
            etChargedCode.error = null
        }

        validationWCS = reqSubArea.contains("WCS") || trSUBAREA.toString().contains("WCS")
        // A charge code is required only while the WCS flag is true. For example, a company code
        // containing "WCS" with an empty charge code fails, while the same empty code with neither
        // sub area containing it passes.
        if (validationWCS) if (etChargedCode.text.isNullOrBlank()) {
            etChargedCode.error = "Charged code is required if your Charged Company is WCS."
            valid = true
        }
        return valid
    }

    /**
     * An error is cleared only from a field that now has text, so empty fields keep their error
     * until they are filled.
     */
    private fun clearETError() {
        if (!etCheckIn.text.isNullOrEmpty()) {
            if (!etCheckIn.error.isNullOrEmpty()) {
                etCheckIn.error = null
            }
        }
        if (!etCheckOut.text.isNullOrEmpty()) {
            if (!etCheckOut.error.isNullOrEmpty()) {
                etCheckOut.error = null
            }
        }
        if (!etLocation.text.isNullOrEmpty()) {
            if (!etLocation.error.isNullOrEmpty()) {
                etLocation.error = null
            }
        }
        if (!etRemarks.text.isNullOrEmpty()) {
            if (!etRemarks.error.isNullOrEmpty()) {
                etRemarks.error = null
            }
        }
        if (!etBillToCompany.text.isNullOrEmpty()) {
            if (!etBillToCompany.error.isNullOrEmpty()) {
                etBillToCompany.error = null
            }
        }
        if (!etChargedCode.text.isNullOrEmpty()) {
            if (!etChargedCode.error.isNullOrEmpty()) {
                etChargedCode.error = null
            }
        }
    }

    /**
     * This formats the shared calendar as yyyy-MM-dd, the pattern that the date pickers and the
     * check-out minimum parse back.
     */
    private fun updateDateInView(): String {
        val myFormat = "yyyy-MM-dd"
        val sdf = SimpleDateFormat(myFormat, Locale.US)
        return sdf.format(cal.getTime())
    }

    /**
     * Sets up the form from the "fromMode" and "fromDetail" extras, which are matched by
     * substring. "btnAddTravelRequestData" and "cvListTravelRequestData" each lead to add or edit
     * mode, and "cvListApprovalTravelRequest" gives a read-only view. An intent without "fromMode"
     * leaves every button visible and the form empty.
     */
    private fun mode() {
        if (i.hasExtra("fromMode")) {
            val from = i.getStringExtra("fromMode")

            // Both of these extras are force-unwrapped, so every launch with "fromMode" must also
            // carry "fromDetail" on these paths.
            if (from!!.contains("btnAddTravelRequestData")) {
                val fromDetail = i.getStringExtra("fromDetail")

                if (fromDetail!!.contains("btnAdd")) {
                    btnUpdate.visibility = View.GONE
                    btnDelete.visibility = View.GONE

                    // In add mode the default billed company is the requester's own SUB_AREA. Its
                    // display name is looked up in the company master list.
                    val preferences = getSharedPreferences("TRGroup", Context.MODE_PRIVATE)
                    val requester_sub_area = preferences.getString("TravelRequestMain", null)
                    trSUBAREA = JSONObject(requester_sub_area.toString()).getString("SUB_AREA").toString()

                    val preferences_company = getSharedPreferences("TRData", Context.MODE_PRIVATE)
                    val company = preferences_company.getString("TRAllCompanyMasterData", null)
                    val jsonArrayCompany = JSONArray(company)
                    // The scan stops at the first company whose SUBAREA matches. If none matches,
                    // the name stays null.
                    for (i in 0 until jsonArrayCompany.length()) {
                        val itemCompany = jsonArrayCompany.optJSONObject(i)
                        if (trSUBAREA.toString() == itemCompany.getString("SUBAREA").toString()) {
                            trSUBAREA_NAME = itemCompany.getString("SUBAREA_NAME").toString()
                            break
                        }
                    }

                    // The default is written into the same preferences that checkTRChargedCompany
                    // reads after the company list closes.
                    val preferences_sub_area = getSharedPreferences("SelectTRCompanyOnTRAccomodation", Context.MODE_PRIVATE)
                    preferences_sub_area.edit().putString("SUBAREA", trSUBAREA).apply()
                    preferences_sub_area.edit().putString("SUBAREA_NAME", trSUBAREA_NAME).apply()
                    etBillToCompany.setText(trSUBAREA_NAME)

                    // Returning here stops the add setup from falling into the edit branch below.
                    return
                }

                val fromDetail2 = i.getStringExtra("fromDetail")
                // In edit mode Save is hidden, and the entry's fields come from intent extras
                // under the same keys that create() writes.
                if (fromDetail2!!.contains("cvList")) {
                    btnSave.visibility = View.GONE

                    uniq = i.getStringExtra("uniq")
                    rpdno = i.getStringExtra("rpdno")
                    docno = i.getStringExtra("docno")
                    NIK = i.getStringExtra("NIK")
                    Name = i.getStringExtra("Name")
                    Phone_Number = i.getStringExtra("Phone_Number")
                    coypayee = i.getStringExtra("coypayee")
                    coypayee_name = i.getStringExtra("coypayee_name")
                    daerah = i.getStringExtra("daerah")
                    daerah_name = i.getStringExtra("daerah_name")
                    check_in = i.getStringExtra("check_in")
                    check_out = i.getStringExtra("check_out")
                    remarks = i.getStringExtra("remarks")
                    breakfast = i.getStringExtra("breakfast")
                    smoking = i.getStringExtra("smoking")
                    laundry = i.getStringExtra("laundry")
                    fullboard = i.getStringExtra("fullboard")
                    Hotel_Code = i.getStringExtra("Hotel_Code")
                    Hotel_Name = i.getStringExtra("Hotel_Name")
                    Hotel_Name_Text = i.getStringExtra("Hotel_Name_Text")
                    Room_Name = i.getStringExtra("Room_Name")
                    Room_Name_Text = i.getStringExtra("Room_Name_Text")
                    Room_Price = i.getStringExtra("Room_Price")
                    Room_Price_Total = i.getStringExtra("Room_Price_Total")
                    Room_Currency = i.getStringExtra("Room_Currency")
                    Room_Currency_Date = i.getStringExtra("Room_Currency_Date")
                    create_by = i.getStringExtra("create_by")
                    create_date = i.getStringExtra("create_date")
                    edit_by = i.getStringExtra("edit_by")
                    edit_date = i.getStringExtra("edit_date")
                    item_no = i.getStringExtra("item_no")
                    File_Name = i.getStringExtra("File_Name")
                    File_Path = i.getStringExtra("File_Path")
                    File_Type = i.getStringExtra("File_Type")
                    Processed_By_Admin = i.getStringExtra("Processed_By_Admin")
                    Agreed = i.getStringExtra("Agreed")
                    Agreed_By = i.getStringExtra("Agreed_By")
                    Agreed_Date = i.getStringExtra("Agreed_Date")
                    Agreed_Email_Sent = i.getStringExtra("Agreed_Email_Sent")
                    remarks_by_officer = i.getStringExtra("remarks_by_officer")
                    chargecode = i.getStringExtra("chargecode")

                    // Stored dates may carry more than a date, so only the first ten characters,
                    // yyyy-MM-dd, are kept for the pickers to parse. A null value or the text
                    // "null" is passed through unchanged.
                    etCheckIn.setText(if (check_in != null && check_in.toString() != "null") {
                        check_in.toString().substring(0, 10)
                    } else {
                        check_in
                    })
                    etCheckOut.setText(if (check_out != null && check_out.toString() != "null") {
                        check_out.toString().substring(0, 10)
                    } else {
                        check_out
                    })
                    etLocation.setText(daerah_name)
                    etHotel.setText(Hotel_Name_Text)
                    etHotelroom.setText(Room_Name_Text)
                    etRate.setText(Room_Price)
                    etTotalRate.setText(Room_Price_Total)
                    etCurrency.setText(Room_Currency)
                    etRemarks.setText(remarks)
                    etBillToCompany.setText(coypayee_name)
                    etChargedCode.setText(chargecode)

                    // The loaded codes are written to the selection preferences and fields. This
                    // lets the rate lookup and update() use them without the user choosing again.
                    val preferences_location_select = getSharedPreferences("SelectTRLocation", Context.MODE_PRIVATE)
                    preferences_location_select.edit().putString("ID", daerah).apply()
                    preferences_location_select.edit().putString("TEXT", daerah_name).apply()
                    trLocationID = daerah
                    trLocationTEXT = daerah_name

                    val preferences_hotel_select = getSharedPreferences("SelectTRHotel", Context.MODE_PRIVATE)
                    preferences_hotel_select.edit().putString("ID", Hotel_Code).apply()
                    preferences_hotel_select.edit().putString("TEXT", Hotel_Name_Text).apply()
                    trHotelID = Hotel_Code
                    trHotelTEXT = Hotel_Name_Text

                    val preferences_hotelroom_select = getSharedPreferences("SelectTRHotelroom", Context.MODE_PRIVATE)
                    preferences_hotelroom_select.edit().putString("ID", Room_Name).apply()
                    preferences_hotelroom_select.edit().putString("TEXT", Room_Name_Text).apply()
                    trHotelroomID = Room_Name
                    trHotelroomTEXT = Room_Name_Text

                    // The billed company comes from coypayee. It is not looked up again in the
                    // master list.
                    trSUBAREA = coypayee
                    trSUBAREA_NAME = coypayee_name
                    val preferences_sub_area = getSharedPreferences("SelectTRCompanyOnTRAccomodation", Context.MODE_PRIVATE)
                    preferences_sub_area.edit().putString("SUBAREA", trSUBAREA).apply()
                    preferences_sub_area.edit().putString("SUBAREA_NAME", trSUBAREA_NAME).apply()
                }
            } else if (from!!.contains("cvListTravelRequestData")) {
                val fromDetail = i.getStringExtra("fromDetail")

                if (fromDetail!!.contains("btnAdd")) {
                    btnUpdate.visibility = View.GONE
                    btnDelete.visibility = View.GONE

                    val preferences_for_tr_sub_area = getSharedPreferences("TRData", Context.MODE_PRIVATE)
                    val requester_sub_area = preferences_for_tr_sub_area.getString("TREmployeeDetail", null)
                    val jsonObjectUser = JSONObject(requester_sub_area.toString())

                    trSUBAREA = jsonObjectUser.getString("SUBAREA").toString()
                    trSUBAREA_NAME = jsonObjectUser.getString("SUBAREA_NAME").toString()

                    val preferences_sub_area = getSharedPreferences("SelectTRCompanyOnTRAccomodation", Context.MODE_PRIVATE)
                    preferences_sub_area.edit().putString("SUBAREA", trSUBAREA).apply()
                    preferences_sub_area.edit().putString("SUBAREA_NAME", trSUBAREA_NAME).apply()
                    etBillToCompany.setText(trSUBAREA_NAME)
                } else {
                    val fromDetail2 = i.getStringExtra("fromDetail")
                    if (fromDetail2!!.contains("cvList")) {
                        btnSave.visibility = View.GONE

                        uniq = i.getStringExtra("uniq")
                        rpdno = i.getStringExtra("rpdno")
                        docno = i.getStringExtra("docno")
                        NIK = i.getStringExtra("NIK")
                        Name = i.getStringExtra("Name")
                        Phone_Number = i.getStringExtra("Phone_Number")
                        coypayee = i.getStringExtra("coypayee")
                        coypayee_name = i.getStringExtra("coypayee_name")
                        daerah = i.getStringExtra("daerah")
                        daerah_name = i.getStringExtra("daerah_name")
                        check_in = i.getStringExtra("check_in")
                        check_out = i.getStringExtra("check_out")
                        remarks = i.getStringExtra("remarks")
                        breakfast = i.getStringExtra("breakfast")
                        smoking = i.getStringExtra("smoking")
                        laundry = i.getStringExtra("laundry")
                        fullboard = i.getStringExtra("fullboard")
                        Hotel_Code = i.getStringExtra("Hotel_Code")
                        Hotel_Name = i.getStringExtra("Hotel_Name")
                        Hotel_Name_Text = i.getStringExtra("Hotel_Name_Text")
                        Room_Name = i.getStringExtra("Room_Name")
                        Room_Name_Text = i.getStringExtra("Room_Name_Text")
                        Room_Price = i.getStringExtra("Room_Price")
                        Room_Price_Total = i.getStringExtra("Room_Price_Total")
                        Room_Currency = i.getStringExtra("Room_Currency")
                        Room_Currency_Date = i.getStringExtra("Room_Currency_Date")
                        create_by = i.getStringExtra("create_by")
                        create_date = i.getStringExtra("create_date")
                        edit_by = i.getStringExtra("edit_by")
                        edit_date = i.getStringExtra("edit_date")
                        item_no = i.getStringExtra("item_no")
                        File_Name = i.getStringExtra("File_Name")
                        File_Path = i.getStringExtra("File_Path")
                        File_Type = i.getStringExtra("File_Type")
                        Processed_By_Admin = i.getStringExtra("Processed_By_Admin")
                        Agreed = i.getStringExtra("Agreed")
                        Agreed_By = i.getStringExtra("Agreed_By")
                        Agreed_Date = i.getStringExtra("Agreed_Date")
                        Agreed_Email_Sent = i.getStringExtra("Agreed_Email_Sent")
                        remarks_by_officer = i.getStringExtra("remarks_by_officer")
                        chargecode = i.getStringExtra("chargecode")

                        etCheckIn.setText(if (check_in != null && check_in.toString() != "null") {
                            check_in.toString().substring(0, 10)
                        } else {
                            check_in
                        })
                        etCheckOut.setText(if (check_out != null && check_out.toString() != "null") {
                            check_out.toString().substring(0, 10)
                        } else {
                            check_out
                        })
                        etLocation.setText(daerah_name)
                        etHotel.setText(Hotel_Name_Text)
                        etHotelroom.setText(Room_Name_Text)
                        etRate.setText(Room_Price)
                        etTotalRate.setText(Room_Price_Total)
                        etCurrency.setText(Room_Currency)
                        etRemarks.setText(remarks)
                        etBillToCompany.setText(coypayee_name)
                        etChargedCode.setText(chargecode)

                        val preferences_location_select = getSharedPreferences("SelectTRLocation", Context.MODE_PRIVATE)
                        preferences_location_select.edit().putString("ID", daerah).apply()
                        preferences_location_select.edit().putString("TEXT", daerah_name).apply()
                        trLocationID = daerah
                        trLocationTEXT = daerah_name

                        val preferences_hotel_select = getSharedPreferences("SelectTRHotel", Context.MODE_PRIVATE)
                        preferences_hotel_select.edit().putString("ID", Hotel_Code).apply()
                        preferences_hotel_select.edit().putString("TEXT", Hotel_Name_Text).apply()
                        trHotelID = Hotel_Code
                        trHotelTEXT = Hotel_Name_Text

                        val preferences_hotelroom_select = getSharedPreferences("SelectTRHotelroom", Context.MODE_PRIVATE)
                        preferences_hotelroom_select.edit().putString("ID", Room_Name).apply()
                        preferences_hotelroom_select.edit().putString("TEXT", Room_Name_Text).apply()
                        trHotelroomID = Room_Name
                        trHotelroomTEXT = Room_Name_Text

                        trSUBAREA = coypayee
                        trSUBAREA_NAME = coypayee_name
                        val preferences_sub_area = getSharedPreferences("SelectTRCompanyOnTRAccomodation", Context.MODE_PRIVATE)
                        preferences_sub_area.edit().putString("SUBAREA", trSUBAREA).apply()
                        preferences_sub_area.edit().putString("SUBAREA_NAME", trSUBAREA_NAME).apply()

                        // Status "R" or a true readOnly extra hides Update and Delete and disables
                        // the date, location, remarks, company and charge code inputs.
                        if ((i.getStringExtra("statusMode") == "R") || (i.getBooleanExtra("readOnly", false) == true)) {
                            btnUpdate.visibility = View.GONE
                            btnDelete.visibility = View.GONE
                            etCheckIn.isEnabled = false
                            etCheckIn.setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                            etCheckOut.isEnabled = false
                            etCheckOut.setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                            etLocation.isEnabled = false
                            etLocation.setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                            etRemarks.isEnabled = false
                            etRemarks.setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                            etBillToCompany.isEnabled = false
                            etBillToCompany.setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                            etChargedCode.isEnabled = false
                            etChargedCode.setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                        }
                    }
                }
            } else if (from!!.contains("cvListApprovalTravelRequest")) {
                // In approval view every action button is hidden and the inputs are disabled. This
                // branch does not copy any extras into the fields.
                btnSave.visibility = View.GONE
                btnUpdate.visibility = View.GONE
                btnDelete.visibility = View.GONE

                etCheckIn.isEnabled = false
                etCheckIn.setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                etCheckOut.isEnabled = false
                etCheckOut.setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                etLocation.isEnabled = false
                etLocation.setBackgroundResource(R.drawable.rounded_edit_text_disabled)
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
     * Appends a new entry to the stored array and marks it add_new. The item number comes from
     * getNextID(), which reads the same stored array.
     */
    internal fun create() {
        val preferences_total_accomodation = getSharedPreferences("TRGroup", Context.MODE_PRIVATE)
        val total_accomodation = preferences_total_accomodation.getString("TravelRequestAccomodation", null)

        if (total_accomodation != null) {
            jsonArray = JSONArray(total_accomodation)
        }

        val jsonObject = JSONObject()
        // org.json removes a key when it is given null, so an empty charge code leaves
        // "chargecode" out of the entry. "smoking" is always written as false.
        jsonObject.put("item_no", getNextID().toString())
                .put("check_in", etCheckIn.text.toString())
                .put("check_out", etCheckOut.text.toString())
                .put("daerah", trLocationID.toString())
                .put("daerah_name", trLocationTEXT.toString())
                .put("Hotel_Code", trHotelID.toString())
                .put("Hotel_Name", trHotelTEXT.toString())
                .put("Hotel_Name_Text", trHotelTEXT.toString())
                .put("Room_Name", trHotelroomID.toString())
                .put("Room_Name_Text", trHotelroomTEXT.toString())
                .put("Room_Currency", etCurrency.text.toString())
                .put("Room_Price", Function().rupiahKeAngka(etRate.text.toString()))
                .put("Room_Price_Total", Function().rupiahKeAngka(etTotalRate.text.toString()))
                .put("remarks", etRemarks.text.toString())
                .put("coypayee", trSUBAREA.toString())
                .put("coypayee_name", trSUBAREA_NAME.toString())
                .put("chargecode", if (etChargedCode.text.isNullOrEmpty()) null else etChargedCode.text.toString())
                .put("smoking", false)

        jsonObject.put("IS_CHANGED", add_new)
        jsonArray.put(jsonObject)

        // The whole array is written back as one string, and apply() writes it asynchronously.
        preferences_total_accomodation.edit().putString("TravelRequestAccomodation", jsonArray.toString())
                .apply()

        // Sets the fragment's flag for add, update or delete before this screen finishes.
        TravelRequestAccomodationFragment.resultAddUpdateDeleteAccomodation = true
        finish()
    }

    /**
     * Rewrites the entry whose item_no matches. It keeps add_new for an entry that is still unsent
     * and otherwise marks it updated, then saves the array and finishes.
     */
    internal fun update() {
        val preferences_total_accomodation = getSharedPreferences("TRGroup", Context.MODE_PRIVATE)
        val total_accomodation = preferences_total_accomodation.getString("TravelRequestAccomodation", null)

        if (total_accomodation != null) {
            jsonArray = JSONArray(total_accomodation)
        }

        val from = i.getStringExtra("fromMode")
        var flagCreate = false

        // Only an edit started from "cvListTravelRequestData" keeps the add_new code. On any other
        // path an edited entry is marked updated whatever its previous code was.
        if (from!!.contains("cvListTravelRequestData")) {
            val fromDetail = i.getStringExtra("fromDetail")

            if (fromDetail!!.contains("cvList")) {
                flagCreate = true
            }
        }

        for (i in 0 until jsonArray.length()) {
            val item = jsonArray.optJSONObject(i)
            var flagSearch = false

            if (flagCreate) {
                // For example, an entry with IS_CHANGED "1" edited on that path stays "1", while
                // an entry with "0" becomes "2". A missing or null IS_CHANGED also leads to "2".
                if (!item.isNull("IS_CHANGED") && item.getString("IS_CHANGED").toString() == add_new) {
                    flagSearch = true
                }
            }

            // Item numbers are compared as text, and the loop stops at the first match. If nothing
            // matches, the array is saved unchanged.
            if (item.getString("item_no").toString() == item_no.toString()) {
                item.put("check_in", etCheckIn.text.toString())
                        .put("check_out", etCheckOut.text.toString())
                        .put("daerah", trLocationID.toString())
                        .put("daerah_name", trLocationTEXT.toString())
                        .put("Hotel_Code", trHotelID.toString())
                        .put("Hotel_Name", trHotelTEXT.toString())
                        .put("Hotel_Name_Text", trHotelTEXT.toString())
                        .put("Room_Name", trHotelroomID.toString())
                        .put("Room_Name_Text", trHotelroomTEXT.toString())
                        .put("Room_Currency", etCurrency.text.toString())
                        .put("Room_Price", Function().rupiahKeAngka(etRate.text.toString()))
                        .put("Room_Price_Total", Function().rupiahKeAngka(etTotalRate.text.toString()))
                        .put("remarks", etRemarks.text.toString())
                        .put("coypayee", trSUBAREA.toString())
                        .put("coypayee_name", trSUBAREA_NAME.toString())
                        .put("chargecode", if (etChargedCode.text.isNullOrEmpty()) null else etChargedCode.text.toString())
                        .put("smoking", false)

                item.put("IS_CHANGED", if (flagSearch) add_new else updated)
                // The entry is written back at the same index, so its position in the list is
                // kept.
                jsonArray.put(i, item)
                break
            }
        }

        preferences_total_accomodation.edit().putString("TravelRequestAccomodation", jsonArray.toString())
                .apply()

        TravelRequestAccomodationFragment.resultAddUpdateDeleteAccomodation = true
        finish()
    }

    /**
     * Marks the matching entry deleted instead of removing it. The entry stays in the array with
     * its item_no, and that number is still counted by getNextID().
     */
    internal fun delete() {
        val preferences_total_accommodation = getSharedPreferences("TRGroup", Context.MODE_PRIVATE)
        var total_accomodation: String? = null
        total_accomodation = preferences_total_accommodation.getString("TravelRequestAccomodation", null)

        if (total_accomodation != null) {
            jsonArray = JSONArray(total_accomodation)
        }

        for (i in 0 until jsonArray.length()) {
            val item = jsonArray.optJSONObject(i)

            if (item.getString("item_no").toString() == item_no.toString()) {
                item.put("IS_CHANGED", deleted)
                jsonArray.put(i, item)
                break
            }
        }

        preferences_total_accommodation.edit().putString("TravelRequestAccomodation", jsonArray.toString())
                .apply()

        TravelRequestAccomodationFragment.resultAddUpdateDeleteAccomodation = true
        finish()
    }

    /**
     * Shows an error dialog that a touch outside cannot dismiss. When the last lookup failed with
     * 401 "Unauthorized", closing it clears the "Users" preferences, which hold the token, and
     * restarts at the splash screen in a new task with the old stack cleared.
     */
    fun errorMessage(message: String) {
        val builder = androidx.appcompat.app.AlertDialog.Builder(this)
        builder.setTitle("Error")
        builder.setIcon(R.drawable.ic_error)
        builder.setMessage(message)
        builder.setPositiveButton(
                "CLOSE") { dialog, _ ->
            if ((httpMessage == "Unauthorized") && (httpCode == "401")) {
                dialog.dismiss()

                val preferences = getSharedPreferences("Users", Context.MODE_PRIVATE)
                preferences.edit().clear().apply()

                val intent = Intent(this@TravelRequestAccomodationAddActivity, SplashscreenActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
                finish()
            } else {
                dialog.dismiss()
            }
        }
        val dialog: androidx.appcompat.app.AlertDialog = builder.create()
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    /**
     * The next item number is the last array element's item_no plus one, not the highest value.
     * For example, a last item_no of "4" gives 5, and a missing or empty array gives 1.
     */
    private fun getNextID(): Int {
        var ID = 1
        val preferences = getSharedPreferences("TRGroup", Context.MODE_PRIVATE)
        var jsonArray = preferences.getString("TravelRequestAccomodation", null)
        if (jsonArray != null) {
            val items = JSONArray(jsonArray)
            if (items.length() > 0) {
                ID = Integer.parseInt(
                        JSONObject(items[items.length() - 1].toString())["item_no"].toString()) + 1
            }
        }
        return ID
    }

    /**
     * These are the IS_CHANGED codes, kept as strings because they are compared with getString()
     * results.
     */
    companion object {
        val not_change = "0"
        val add_new = "1"
        val updated = "2"
        val deleted = "3"
        /**
         * These flags are static, so every instance shares them. onResume reads each one and sets
         * it back to false after applying the matching selection.
         */
        var resultLocationOnTRAccomodation = false
        var resultHotelOnTRAccomodation = false
        var resultHotelroomOnTRAccomodation = false
        var resultCompanyDataOnTRAccomodation = false
    }
}
