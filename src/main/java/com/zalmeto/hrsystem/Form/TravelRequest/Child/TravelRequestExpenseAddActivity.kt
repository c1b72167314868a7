/*
 * Screen for adding, editing or marking for deletion one expense row of a travel request, kept as
 * a JSON array under "TravelRequestExpense" in the "TRGroup" SharedPreferences store. mode() reads
 * the launching Intent's extras to choose which buttons show, which fields are locked and whether
 * the form starts empty or filled from an existing row. Category and currency are picked in
 * separate activities; each result comes back through a SharedPreferences store plus a companion
 * flag that onResume checks. The click handlers make the user fill categories, date, amount,
 * currency and rate in that order. Once a currency is picked and a date is set, the rate is
 * fetched from the server and the total is recomputed as amount times rate. create(), update() and
 * delete() each re-read the stored array, change it, write it back, raise
 * TravelRequestExpenseFragment.resultAddUpdateDeleteExpense and close the screen.
 */
package com.zalmeto.hrsystem.Form.TravelRequest.Child

import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.google.android.material.textfield.TextInputEditText
import com.zalmeto.hrsystem.Form.TravelRequest.Data.TRCategoriesDataActivity
import com.zalmeto.hrsystem.Form.TravelRequest.Data.TRCurrencyDataActivity
import com.zalmeto.hrsystem.R
import com.zalmeto.hrsystem.SplashscreenActivity
import com.zalmeto.hrsystem.Utility.ApiEndPoint
import com.zalmeto.hrsystem.Utility.Function
import com.zalmeto.hrsystem.Utility.ProgressDialog

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlinx.android.synthetic.main.activity_travel_request_expense_add.*
import kotlinx.android.synthetic.main.alert_dialog_claim_picker.view.*

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.json.JSONArray
import org.json.JSONObject

class TravelRequestExpenseAddActivity : AppCompatActivity() {


    /**
     * Filled only by the rate request's onError before errorMessage() is called; the CLOSE button
     * there reads both fields to decide whether to log the user out, so they must be set first.
     */
    var httpCode: String? = null
    var httpMessage: String? = null
    /**
     * The launching Intent, kept so mode() and update() can read the "fromMode", "fromDetail" and
     * "statusMode" extras; it must be assigned before mode() runs.
     */
    lateinit var i: Intent

    var alertDialog1: AlertDialog? = null

    //From Mode Activity
    var fromMode: String? = null

    /**
     * Working copy of the stored expense list; create(), update(), delete() and getNextID()
     * replace it with a fresh parse whenever a stored string exists, and otherwise keep whatever
     * it already holds.
     */
    var jsonArray = JSONArray()

    //TR Cat
    var trCategoriesName: String? = null
    /**
     * Mirrors of the "Name" and "ID" values in the category and currency selection stores,
     * refreshed by the check methods and seeded by mode() when an existing row is opened.
     */
    var trCurrencyName: String? = null

    /**
     * Values of an existing row, copied from Intent extras in mode() only when fromDetail contains
     * "cvList"; SEQ is the key update() and delete() use to find the row in the stored array.
     */
    var SEQ: String? = null
    var CATEGORIES: String? = null
    var DESCRIPTION: String? = null
    var AM: String? = null
    var CURRENCY: String? = null
    var LOCAL_AM: String? = null
    var CREATE_BY: String? = null
    var CREATE_DATE: String? = null
    var MODIFY_DATE: String? = null
    var MODIFY_BY: String? = null
    var RATE: String? = null
    var EXP_DATE: String? = null

    // Report Header
    var REQ_CODE: String? = null
    /**
     * Copied from extras together with the row values; nothing else in this class reads them.
     */
    var REQ_CMP_COMPANY: String? = null

    //DatePicker and DateFormatter
    var cal = Calendar.getInstance()

    /**
     * Static state shared with other screens: the two flags are set to true from outside to ask
     * onResume to reload a selection, and the four strings are the codes written to each row's
     * IS_CHANGED field (create writes add_new, update writes add_new or updated, delete writes
     * deleted).
     */
    companion object {
        var resultCategoriesOnTRExp = false
        var resultCurrencyOnTRExp = false
        var not_change = "0"
        var add_new = "1"
        var updated = "2"
        var deleted = "3"
    }

    /**
     * Sets up the form: number formatting on the three amount fields, cleared selection stores,
     * mode-specific layout, then the click handlers that enforce the input order.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_travel_request_expense_add)

        // Must come before mode(), which reads this Intent's extras.
        i = intent

        //CurrencyEditText
        etAmount.setDelimiter(false)         //Here you set your delimiter.
        etAmount.setSpacing(false)           //Do you want a space after the delimiter?
        etAmount.setDecimals(false)         //Here you can decide if you want decimals to be added.
        etAmount.setSeparator(".")

        // Rate and total use the same formatting settings as the amount field, so the text in all
        // three goes through the same Function().rupiahKeAngka path when values are computed or
        // saved.
        etRate.setDelimiter(false)         //Here you set your delimiter.
        etRate.setSpacing(false)           //Do you want a space after the delimiter?
        etRate.setDecimals(false)         //Here you can decide if you want decimals to be added.
        etRate.setSeparator(".")

        etTotal.setDelimiter(false)         //Here you set your delimiter.
        etTotal.setSpacing(false)           //Do you want a space after the delimiter?
        etTotal.setDecimals(false)         //Here you can decide if you want decimals to be added.
        etTotal.setSeparator(".")

        // Runs before mode() because mode() may write a default currency or an existing row's
        // values into these stores; the other order would wipe them straight away.
        deleteSessionSelect()

        // Picks the layout from the extras; with no "fromMode" extra nothing changes and all
        // buttons stay visible.
        mode()

        //activity result for Categories and Currency -> onResume

        etCategories.setOnClickListener {
            // Closes the keyboard left open by the description field before the picker screen
            // opens.
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(findViewById<TextInputEditText>(R.id.etDescription).windowToken, 0)

            // The picked category does not come back as an activity result; onResume reads it from
            // the "SelectTRCategories" store once resultCategoriesOnTRExp is true.
            val i = Intent(this, TRCategoriesDataActivity::class.java)
            i.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(i)
        }

        etDate.setOnClickListener {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(findViewById<TextInputEditText>(R.id.etDescription).windowToken, 0)

            // Enforces the input order: a date can be picked only after a category is set.
            if(etCategories.text.isNullOrEmpty()) {
                Toast.makeText(applicationContext, "Please Select Categories First!", Toast.LENGTH_SHORT).show()
            } else {
                expDatePicker()
            }
        }

        etAmount.setOnClickListener {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(findViewById<TextInputEditText>(R.id.etDescription).windowToken, 0)

            // Amount needs a date first, because a later currency pick fetches the rate for that
            // date.
            if(etDate.text.isNullOrEmpty()) {
                Toast.makeText(applicationContext, "Please Select Date First!", Toast.LENGTH_SHORT).show()
            } else {
                amountPicker()
            }
        }

        etCurrency.setOnClickListener {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(findViewById<TextInputEditText>(R.id.etDescription).windowToken, 0)

            // Currency needs an amount first; the result is read in onResume through
            // resultCurrencyOnTRExp.
            if(etAmount.text.isNullOrEmpty()) {
                Toast.makeText(applicationContext, "Please Input Amount First!", Toast.LENGTH_SHORT).show()
            } else {

                val i = Intent(this, TRCurrencyDataActivity::class.java)
                i.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(i)
            }
        }

        etRate.setOnClickListener {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(findViewById<TextInputEditText>(R.id.etDescription).windowToken, 0)

            // A rate typed by hand is meaningful only when date, amount and currency are all set;
            // each missing one is reported in that order, one at a time.
            if(etDate.text.isNullOrEmpty()) {
                Toast.makeText(applicationContext, "Please Select Date First!", Toast.LENGTH_SHORT).show()
            } else if(etAmount.text.isNullOrEmpty()) {
                Toast.makeText(applicationContext, "Please Input Amount First!", Toast.LENGTH_SHORT).show()
            } else if(etCurrency.text.isNullOrEmpty()) {
                Toast.makeText(applicationContext, "Please Select Currency First!", Toast.LENGTH_SHORT).show()
            } else {
                ratePicker()
            }
        }

        //OnClick Event (Close, Save, Update, Delete)
        btnClose.setOnClickListener(CloseClickListener(this))
        btnSave.setOnClickListener(SaveClickListener(this))
        btnUpdate.setOnClickListener(UpdateClickListener(this))
        btnDelete.setOnClickListener(DeleteClickListener(this))
    }


    /**
     * Runs when returning from a picker screen as well as on first show.
     */
    override fun onResume() {
        super.onResume()

        // Each flag is reset right after use so a later resume without a new pick does not reload
        // the selection or fetch the rate again.
        if (resultCategoriesOnTRExp) {
            checkTRCategories()
            resultCategoriesOnTRExp = false
        }

        if (resultCurrencyOnTRExp) {
            checkTRCurrency()
            resultCurrencyOnTRExp = false
        }

        // Called last so fields just filled by a pick lose the error mark that validation() may
        // have set earlier.
        clearETError()
    }

    /**
     * Opens a number-entry dialog for the amount, prefilled with the current value; the OK and
     * Cancel listeners get the dialog view, the input manager and the dialog so they can read the
     * entry, hide the keyboard and close it.
     */
    private fun amountPicker() {
        val mDialogView = LayoutInflater.from(this).inflate(R.layout.alert_dialog_claim_picker, null)
        val mBuilder = AlertDialog.Builder(this).setView(mDialogView)
        val mAlertDialog = mBuilder.show()

        mDialogView.tvTitle.text = "Set Amount"

        mDialogView.etClaim.setDelimiter(false)         //Here you set your delimiter.
        mDialogView.etClaim.setSpacing(false)           //Do you want a space after the delimiter?
        mDialogView.etClaim.setDecimals(false)         //Here you can decide if you want decimals to be added.
        mDialogView.etClaim.setSeparator(".")

        // Check existing data
        if (etAmount.text.isNullOrEmpty() == false || etAmount.text.isNullOrBlank() == false) {
            // Prefill lets the user edit the amount instead of typing it again.
            mDialogView.etClaim.setText(etAmount.text.toString())
        }

        mDialogView.etClaim.requestFocus()
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Forces the keyboard open for the dialog's field; the same input manager is handed to
        // both button listeners.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)

        mDialogView.btnCancel.setOnClickListener(AmountPickerDismissListener(imm, mDialogView, mAlertDialog))
        mDialogView.btnOk.setOnClickListener(AmountPickerOkListener(this, mDialogView, imm, mAlertDialog))
    }

    /**
     * Same dialog layout and formatting as amountPicker(), titled for the rate and prefilled from
     * the rate field.
     */
    private fun ratePicker() {
        val mDialogView = LayoutInflater.from(this).inflate(R.layout.alert_dialog_claim_picker, null)
        val mBuilder = AlertDialog.Builder(this).setView(mDialogView)
        val mAlertDialog = mBuilder.show()

        mDialogView.tvTitle.text = "Set Rate"

        mDialogView.etClaim.setDelimiter(false)         //Here you set your delimiter.
        mDialogView.etClaim.setSpacing(false)           //Do you want a space after the delimiter?
        mDialogView.etClaim.setDecimals(false)         //Here you can decide if you want decimals to be added.
        mDialogView.etClaim.setSeparator(".")

        // Check existing data
        if (etRate.text.isNullOrEmpty() == false || etRate.text.isNullOrBlank() == false) {
            mDialogView.etClaim.setText(etRate.text.toString())
        }

        mDialogView.etClaim.requestFocus()
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)

        mDialogView.btnCancel.setOnClickListener(RatePickerDismissListener(imm, mDialogView, mAlertDialog))
        mDialogView.btnOk.setOnClickListener(RatePickerOkListener(this, mDialogView, imm, mAlertDialog))
    }

    /**
     * Shows a date picker whose starting day is the date already in the field, or the Calendar
     * field cal otherwise, and writes the chosen day back as yyyy-MM-dd text.
     */
    private fun expDatePicker() {

        // cal keeps the last chosen day, so the next time the picker opens on an empty field it
        // starts there.
        val dateSetListener = DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
            cal.set(Calendar.YEAR, year)
            cal.set(Calendar.MONTH, month)
            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            etDate.setText(updateDateInView())
            clearETError()
        }
        // Defaults come from cal, which holds the current day until a date is picked.
        var mYear = cal[Calendar.YEAR]
        var mMonth = cal[Calendar.MONTH]
        var mDay = cal[Calendar.DAY_OF_MONTH]

        // Assign Default Value
        if (etDate.text.isNullOrBlank() == false || etDate.text.isNullOrEmpty() == false) {
            // The text is read by fixed positions of yyyy-MM-dd: characters 0–3 are the year, 5–6
            // the month and 8–9 the day; the month is lowered by one because Calendar.MONTH counts
            // from 0, so "07" becomes 6.
            val tglResult = etDate.text.toString()
            mYear = Integer.parseInt(tglResult.substring(0, 4))
            mMonth = Integer.parseInt(tglResult.substring(5, 7)) - 1
            mDay = Integer.parseInt(tglResult.substring(8, 10))
        }

        DatePickerDialog(this, dateSetListener,
                mYear,
                mMonth,
                mDay).show()

    }

    /**
     * Empties both selection stores so a choice left over from an earlier form does not show up in
     * this one.
     */
    private fun deleteSessionSelect() {
        val sharedPreferencesTRCategories = getSharedPreferences("SelectTRCategories", Context.MODE_PRIVATE)
        sharedPreferencesTRCategories?.edit()?.clear()?.apply()

        val sharedPreferencesTRCurrency = getSharedPreferences("SelectTRCurrency", Context.MODE_PRIVATE)
        sharedPreferencesTRCurrency?.edit()?.clear()?.apply()
    }

    /**
     * Copies the picked category name into the field; when the store holds no "Name" the field
     * keeps its text.
     */
    private fun checkTRCategories() {
        val sharedPreferencesTRCategories = getSharedPreferences("SelectTRCategories", Context.MODE_PRIVATE)

        trCategoriesName = sharedPreferencesTRCategories?.getString("Name", null)

        if (trCategoriesName != null) {
            etCategories.setText(trCategoriesName)
        }
    }

    /**
     * Copies the picked currency code into the field and, only when a date is already set, starts
     * the rate lookup for that currency and date.
     */
    private fun checkTRCurrency() {
        val sharedPreferencesTRCurrency = getSharedPreferences("SelectTRCurrency", Context.MODE_PRIVATE)

        trCurrencyName = sharedPreferencesTRCurrency?.getString("ID", null)

        if (trCurrencyName != null) {
            etCurrency.setText(trCurrencyName)
            if(etDate.text?.isNotEmpty() == true) {
                doAsync {
                    // doAsync with an immediate uiThread only posts the call back onto the UI
                    // thread, where checkGetRateExpense needs to show its dialog and touch views.
                    uiThread { checkGetRateExpense() }
                }
            }
        }
    }

    /**
     * Asks the server for the exchange rate of the selected currency on the expense date; the Type
     * header chooses the action on the shared travel-request endpoint and the stored session token
     * goes in the Token header.
     */
    internal fun checkGetRateExpense() {
        val pDialog = ProgressDialog.progressDialog(this)
        // The progress dialog is dismissed first in both callbacks, so it closes whether the
        // request succeeds or fails.
        pDialog.show()

        val sharedPreferences = getSharedPreferences("Users", Context.MODE_PRIVATE)
        val tokenApp = sharedPreferences?.getString("Token", null)

        AndroidNetworking.get(ApiEndPoint.HR_TRAVEL_REQUEST)
                .addQueryParameter("expense_date", Function().changeFormatDateTime(etDate.text.toString(), "6"))
                .addQueryParameter("from_currency", etCurrency.text.toString())
                .addHeaders("Token", tokenApp)
                .addHeaders("Type", ApiEndPoint.HR_TRAVEL_REQUEST_GetRateExpense)
                .addHeaders("Device", ApiEndPoint.DEVICE_NAME)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(object : JSONObjectRequestListener {
                    override fun onResponse(response: JSONObject) {
                        pDialog.dismiss()

                        // The server's "Rate" text goes straight into the rate field, and the
                        // total is then recomputed from it.
                        val getRate = response.getString("Rate")
                        etRate.setText(getRate)
                        totalAmountVsRate()
                    }

                    override fun onError(anError: ANError?) {
                        pDialog.dismiss()

                        // A non-JSON error body falls back to an object holding errorDetail as
                        // ErrorMessage, so the message check below still has text to show.
                        val obj = try { JSONObject(anError?.errorBody.toString()) } catch (e: Exception) { JSONObject().put("ErrorMessage", anError?.errorDetail.toString()) }
                        if (!obj.isNull("ErrorMessage")) {
                            httpCode = anError?.errorCode.toString()
                            httpMessage = obj.getString("ErrorMessage").toString()

                            //Unauthorized Access
                            if (httpMessage == "Unauthorized" && httpCode == "401") {
                                errorMessage("Your session has expired.")
                            } else {
                                errorMessage(httpMessage.toString())
                            }
                        }
                    }

                })
    }

    /**
     * Total = amount × rate, both read back through rupiahKeAngka as doubles; for example, if
     * those give 100 and 15000, the product 1500000.0 is turned into text and passed to
     * angkaKeRupiah for the total field.
     */
    internal fun totalAmountVsRate() {
        val amountCurrency = Function().rupiahKeAngka(etAmount.text.toString()).toDouble()
        val amountIDR = Function().rupiahKeAngka(etRate.text.toString()).toDouble()
        val result = amountCurrency * amountIDR
        etTotal.setText(Function().angkaKeRupiah(result.toString()))
        clearETError()
    }

    /**
     * A rate typed in by hand: the total is worked out again on the UI thread.
     */
    internal fun addUpdateRate() = doAsync(task = RatePickerUiTask(this))

    /**
     * Marks every blank required field at once rather than stopping at the first one; returns true
     * when at least one is missing, so true means the form is not ready. The total field is not
     * checked.
     */
    internal fun validation(): Boolean {
        var flagValidation = false

        if (etCategories.text.isNullOrBlank()) {
            etCategories.error = "Categories is required."
            flagValidation = true
        }
        if (etDescription.text.isNullOrBlank()) {
            etDescription.error = "Description is required."
            flagValidation = true
        }
        if (etDate.text.isNullOrBlank()) {
            etDate.error = "Date is required."
            flagValidation = true
        }
        if (etAmount.text.isNullOrBlank()) {
            etAmount.error = "Amount is required."
            flagValidation = true
        }
        if (etCurrency.text.isNullOrBlank()) {
            etCurrency.error = "Currency is required."
            flagValidation = true
        }
        if (etRate.text.isNullOrBlank()) {
            etRate.error = "Rate is required."
            flagValidation = true
        }

        return flagValidation
    }

    /**
     * Clears an error mark only on fields that now hold text; empty fields keep the mark set by
     * validation().
     */
    private fun clearETError() {
        if (etCategories.text.isNullOrEmpty() == false) {
            if (etCategories.error.isNullOrEmpty() == false) {
                etCategories.error = null
            }
        }
        if (etDescription.text.isNullOrEmpty() == false) {
            if (etDescription.error.isNullOrEmpty() == false) {
                etDescription.error = null
            }
        }
        if (etDate.text.isNullOrEmpty() == false) {
            if (etDate.error.isNullOrEmpty() == false) {
                etDate.error = null
            }
        }
        if (etAmount.text.isNullOrEmpty() == false) {
            if (etAmount.error.isNullOrEmpty() == false) {
                etAmount.error = null
            }
        }
        if (etCurrency.text.isNullOrEmpty() == false) {
            if (etCurrency.error.isNullOrEmpty() == false) {
                etCurrency.error = null
            }
        }
        if (etRate.text.isNullOrEmpty() == false) {
            if (etRate.error.isNullOrEmpty() == false) {
                etRate.error = null
            }
        }
    }


    /**
     * Locale.US keeps the digits and layout fixed, matching the position-based parsing in
     * expDatePicker and the substring(0, 10) used on stored dates.
     */
    private fun updateDateInView(): String {
        val myFormat = "yyyy-MM-dd"
        val sdf = SimpleDateFormat(myFormat, Locale.US)
        return sdf.format(cal.time)
    }

    /**
     * Chooses the layout from two extras. "fromDetail" containing "btnAdd" means a new row: update
     * and delete are hidden, currency defaults to IDR and the date is fixed to the first
     * destination's start date. "cvList" means an existing row: save is hidden and the form is
     * filled from the row's extras. Approval mode hides all buttons and locks every field.
     */
    private fun mode() {
        if (i.hasExtra("fromMode")) {
            if (i.getStringExtra("fromMode").contains("btnAddTravelRequestData")) {
                if (i.getStringExtra("fromDetail").contains("btnAdd")) {
                    btnUpdate.visibility = View.GONE
                    btnDelete.visibility = View.GONE

                    // Default Currency Value
                    val sharedPreferencesTRCurrency = getSharedPreferences("SelectTRCurrency", Context.MODE_PRIVATE)
                    // The default is written to the currency store as well, so the store and the
                    // field start out matching.
                    sharedPreferencesTRCurrency.edit().putString("ID", "IDR").apply()

                    etCurrency.setText("IDR")

                    // The expense date is taken from the first stored destination and locked; with
                    // no destination stored, getFirstDateDestination gives the text "null".
                    etDate.setText(getFirstDateDestination())
                    etDate.isEnabled = false
                    etDate.setBackgroundResource(R.drawable.rounded_edit_text_disabled)


                } else if (i.getStringExtra("fromDetail").contains("cvList")) {
                    btnSave.visibility = View.GONE

                    REQ_CODE = i.getStringExtra("REQ_CODE")
                    REQ_CMP_COMPANY = i.getStringExtra("REQ_CMP_COMPANY")
                    SEQ = i.getStringExtra("SEQ")
                    DESCRIPTION = i.getStringExtra("DESCRIPTION")
                    AM = i.getStringExtra("AM")
                    CURRENCY = i.getStringExtra("CURRENCY")
                    LOCAL_AM = i.getStringExtra("LOCAL_AM")
                    CREATE_BY = i.getStringExtra("CREATE_BY")
                    CREATE_DATE = i.getStringExtra("CREATE_DATE")
                    MODIFY_DATE = i.getStringExtra("MODIFY_DATE")
                    MODIFY_BY = i.getStringExtra("MODIFY_BY")
                    RATE = i.getStringExtra("RATE")
                    EXP_DATE = i.getStringExtra("EXP_DATE")
                    CATEGORIES = i.getStringExtra("CATEGORIES")

                    etCategories.setText(CATEGORIES)
                    etDescription.setText(DESCRIPTION)
                    // Extras may carry the literal text "null", which is treated like a missing
                    // value; otherwise the first 10 characters keep only the yyyy-MM-dd part.
                    etDate.setText(if(EXP_DATE != null && EXP_DATE.toString() != "null" ) EXP_DATE.toString().substring(0,10) else "")
                    etAmount.setText(if (AM != null && AM.toString() != "null") { Function().angkaKeRupiah(AM.toString()) } else { "" })
                    etCurrency.setText(CURRENCY)
                    etRate.setText(RATE)
                    etTotal.setText(if (LOCAL_AM != null && LOCAL_AM.toString() != "null") { Function().angkaKeRupiah(LOCAL_AM.toString())} else { "" })

                    etDate.isEnabled = false
                    etDate.setBackgroundResource(R.drawable.rounded_edit_text_disabled)

                    // Refills the selection stores that deleteSessionSelect() cleared, so they
                    // match the loaded row's category and currency.
                    getSharedPreferences("SelectTRCategories", Context.MODE_PRIVATE).edit().putString("Name", CATEGORIES).apply()
                    trCategoriesName = CATEGORIES
                    getSharedPreferences("SelectTRCurrency", Context.MODE_PRIVATE).edit().putString("ID", CURRENCY).apply()
                    trCurrencyName = CURRENCY

                }
            } else if (i.getStringExtra("fromMode").contains("cvListTravelRequestData")) {

                // Same new-row setup as the branch above, reached from the travel request list
                // instead of the add flow.
                if (i.getStringExtra("fromDetail").contains("btnAdd")) {
                    btnUpdate.visibility = View.GONE
                    btnDelete.visibility = View.GONE

                    // Default Currency Value
                    val sharedPreferencesTRCurrency = getSharedPreferences("SelectTRCurrency", Context.MODE_PRIVATE)
                    sharedPreferencesTRCurrency.edit().putString("ID", "IDR").apply()

                    etCurrency.setText("IDR")

                    etDate.setText(getFirstDateDestination())
                    etDate.isEnabled = false
                    etDate.setBackgroundResource(R.drawable.rounded_edit_text_disabled)


                } else if (i.getStringExtra("fromDetail").contains("cvList")) {
                    btnSave.visibility = View.GONE

                    REQ_CODE = i.getStringExtra("REQ_CODE")
                    REQ_CMP_COMPANY = i.getStringExtra("REQ_CMP_COMPANY")
                    SEQ = i.getStringExtra("SEQ")
                    DESCRIPTION = i.getStringExtra("DESCRIPTION")
                    AM = i.getStringExtra("AM")
                    CURRENCY = i.getStringExtra("CURRENCY")
                    LOCAL_AM = i.getStringExtra("LOCAL_AM")
                    CREATE_BY = i.getStringExtra("CREATE_BY")
                    CREATE_DATE = i.getStringExtra("CREATE_DATE")
                    MODIFY_DATE = i.getStringExtra("MODIFY_DATE")
                    MODIFY_BY = i.getStringExtra("MODIFY_BY")
                    RATE = i.getStringExtra("RATE")
                    EXP_DATE = i.getStringExtra("EXP_DATE")
                    CATEGORIES = i.getStringExtra("CATEGORIES")

                    etCategories.setText(CATEGORIES)
                    etDescription.setText(DESCRIPTION)
                    // Same loading as the earlier "cvList" branch; this branch can also lock the
                    // whole form depending on statusMode.
                    etDate.setText(if(EXP_DATE != null && EXP_DATE.toString() != "null" ) EXP_DATE.toString().substring(0,10) else "")
                    etAmount.setText(if (AM != null && AM.toString() != "null") { Function().angkaKeRupiah(AM.toString()) } else { "" })
                    etCurrency.setText(CURRENCY)
                    etRate.setText(RATE)
                    etTotal.setText(if (LOCAL_AM != null && LOCAL_AM.toString() != "null") { Function().angkaKeRupiah(LOCAL_AM.toString())} else { "" })

                    getSharedPreferences("SelectTRCategories", Context.MODE_PRIVATE).edit().putString("Name", CATEGORIES).apply()
                    trCategoriesName = CATEGORIES
                    getSharedPreferences("SelectTRCurrency", Context.MODE_PRIVATE).edit().putString("ID", CURRENCY).apply()
                    trCurrencyName = CURRENCY

                    etDate.isEnabled = false
                    etDate.setBackgroundResource(R.drawable.rounded_edit_text_disabled)

                    // For statusMode "A" or "R" the row is shown read-only: update and delete are
                    // hidden and every input field is disabled.
                    if (i.getStringExtra("statusMode") == "A" || i.getStringExtra("statusMode") == "R") {

                        btnUpdate.visibility = View.GONE
                        btnDelete.visibility = View.GONE

                        etCategories.isEnabled = false
                        etCategories.setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                        etDescription.isEnabled = false
                        etDescription.setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                        etDate.isEnabled = false
                        etDate.setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                        etAmount.isEnabled = false
                        etAmount.setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                        etCurrency.isEnabled = false
                        etCurrency.setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                        etRate.isEnabled = false
                        etRate.setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                    }
                }

            } else if (i.getStringExtra("fromMode").contains("cvListApprovalTravelRequest")) {

                // Approval mode is always read-only: no button can save, update or delete, and
                // every input field is disabled.
                btnSave.visibility = View.GONE
                btnUpdate.visibility = View.GONE
                btnDelete.visibility = View.GONE

                etCategories.isEnabled = false
                etCategories.setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                etDescription.isEnabled = false
                etDescription.setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                etDate.isEnabled = false
                etDate.setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                etAmount.isEnabled = false
                etAmount.setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                etCurrency.isEnabled = false
                etCurrency.setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                etRate.isEnabled = false
                etRate.setBackgroundResource(R.drawable.rounded_edit_text_disabled)
            }
        }
    }

    /**
     * Appends a new row with the next SEQ and IS_CHANGED set to add_new, saves the array, raises
     * the fragment flag and closes the screen.
     */
    internal fun create() {

        val sharedPreferences = getSharedPreferences("TRGroup", Context.MODE_PRIVATE)
        val jsonStr = sharedPreferences?.getString("TravelRequestExpense", null)
        if (jsonStr != null) {
            jsonArray = JSONArray(jsonStr)
        }
        // getNextID() parses the stored array again, so SEQ is worked out from the same saved data
        // that this row is appended to.
        val jsonObject = JSONObject()
                .put("SEQ", getNextID().toString())
                .put("CATEGORIES", etCategories.text.toString())
                .put("DESCRIPTION", etDescription.text.toString())
                .put("EXP_DATE", etDate.text.toString())
                .put("CURRENCY", etCurrency.text.toString())
                .put("AM", Function().rupiahKeAngka(etAmount.text.toString()))
                .put("RATE", Function().rupiahKeAngka(etRate.text.toString()))
                .put("LOCAL_AM", Function().rupiahKeAngka(etTotal.text.toString()))
                .put("IS_CHANGED", add_new)

        jsonArray.put(jsonObject)

        sharedPreferences.edit().putString("TravelRequestExpense", jsonArray.toString()).apply()

        // Set before finish() so the flag is already true when control returns to the other
        // screen.
        TravelRequestExpenseFragment.resultAddUpdateDeleteExpense = true

        finish()
    }

    /**
     * Rewrites the row whose SEQ matches, in place; if no row matches, the array is saved back
     * unchanged.
     */
    internal fun update() {

        val sharedPreferences = getSharedPreferences("TRGroup", Context.MODE_PRIVATE)
        val jsonStr = sharedPreferences?.getString("TravelRequestExpense", null)
        if (jsonStr != null) {
            jsonArray = JSONArray(jsonStr)
        }

        // Starts true only when opened from the travel request list on an existing row; from the
        // add flow every edit is marked updated. For example, a list row with IS_CHANGED "1" keeps
        // "1", and one with "0" becomes "2".
        var isNew = if (i.getStringExtra("fromMode").contains("cvListTravelRequestData") && i.getStringExtra("fromDetail").contains("cvList")) true else false

        for (i in 0 until jsonArray.length()) {

            val jsonObject = jsonArray.optJSONObject(i)

            // isNew remains true only when the row with the matching SEQ is marked add_new;
            // otherwise the edited row is marked updated.
            if (isNew == true && jsonObject.getString("SEQ").toString() == SEQ.toString()) {
                isNew = jsonObject.optString("IS_CHANGED") == add_new
            }

            if (jsonObject.getString("SEQ").toString() == SEQ.toString()) {

                // JSONObject.put changes jsonObject itself, so the put(i, ...) below stores the
                // same object back at the same index.
                val jsonObjectUpdate = jsonObject
                        .put("CATEGORIES", etCategories.text.toString())
                        .put("DESCRIPTION", etDescription.text.toString())
                        .put("EXP_DATE", etDate.text.toString())
                        .put("CURRENCY", etCurrency.text.toString())
                        .put("AM", Function().rupiahKeAngka(etAmount.text.toString()))
                        .put("RATE", Function().rupiahKeAngka(etRate.text.toString()))
                        .put("LOCAL_AM", Function().rupiahKeAngka(etTotal.text.toString()))
                        .put("IS_CHANGED",if (isNew == true) add_new else updated)

                jsonArray.put(i, jsonObjectUpdate)
                // Only the first row with a matching SEQ is changed.
                break
            }
        }

        sharedPreferences.edit().putString("TravelRequestExpense", jsonArray.toString()).apply()

        TravelRequestExpenseFragment.resultAddUpdateDeleteExpense = true
        finish()
    }

    /**
     * Does not remove the row; it rewrites the row with the form's values and sets IS_CHANGED to
     * deleted, so the row stays in the array.
     */
    internal fun delete() {

        val sharedPreferences = getSharedPreferences("TRGroup", Context.MODE_PRIVATE)
        val jsonStr = sharedPreferences?.getString("TravelRequestExpense", null)
        if (jsonStr != null) {
            jsonArray = JSONArray(jsonStr)
        }

        for (i in 0 until jsonArray.length()) {

            val jsonObject = jsonArray.optJSONObject(i)

            // SEQ is compared as text, the same way as in update().
            if (jsonObject.getString("SEQ").toString() == SEQ.toString()) {

                val jsonObjectDelete = jsonObject
                        .put("CATEGORIES", etCategories.text.toString())
                        .put("DESCRIPTION", etDescription.text.toString())
                        .put("EXP_DATE", etDate.text.toString())
                        .put("CURRENCY", etCurrency.text.toString())
                        .put("AM", Function().rupiahKeAngka(etAmount.text.toString()))
                        .put("RATE", Function().rupiahKeAngka(etRate.text.toString()))
                        .put("LOCAL_AM", Function().rupiahKeAngka(etTotal.text.toString()))
                        .put("IS_CHANGED", deleted)

                jsonArray.put(i, jsonObjectDelete)
                break
            }
        }

        sharedPreferences.edit().putString("TravelRequestExpense", jsonArray.toString()).apply()

        TravelRequestExpenseFragment.resultAddUpdateDeleteExpense = true
        finish()
    }


    /**
     * Next SEQ = SEQ of the last stored row + 1; for example, a last SEQ of "4" gives 5, and an
     * empty or missing list gives 1. Rows marked deleted stay in the array, so their SEQ values
     * are not handed out again.
     */
    private fun getNextID(): Int {
        var nextId = 1
        val sharedPreferences = getSharedPreferences("TRGroup", Context.MODE_PRIVATE)
        val jsonStr = sharedPreferences?.getString("TravelRequestExpense", null)
        if (jsonStr != null) {
            jsonArray = JSONArray(jsonStr)

            if (jsonArray.length() > 0) {
                val obj = JSONObject(jsonArray.get(jsonArray.length() - 1).toString())
                nextId += obj.get("SEQ").toString().toInt()
            }
        }

        return nextId
    }

    /**
     * Shows an error dialog whose CLOSE button either just closes it or, for a 401 "Unauthorized",
     * logs the user out.
     */
    fun errorMessage(message: String) {
        val alertDialogBuilder = AlertDialog.Builder(this)
        alertDialogBuilder.setTitle("Error")
        alertDialogBuilder.setIcon(R.drawable.ic_error)
        alertDialogBuilder.setMessage(message)
        alertDialogBuilder.setPositiveButton("CLOSE") { dialogInteface, which ->
            if (httpMessage == "Unauthorized" && httpCode == "401") {
                dialogInteface.dismiss()
                val sharedPreferences = getSharedPreferences("Users", Context.MODE_PRIVATE)
                // Clearing the "Users" store removes the saved token used by checkGetRateExpense.
                sharedPreferences?.edit()?.clear()?.apply()

                val i = Intent(this, SplashscreenActivity::class.java)
                // NEW_TASK together with CLEAR_TASK drops the back stack, so Back cannot return to
                // this form after logout.
                i.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(i)
                finish()
            } else {
                dialogInteface.dismiss()
            }
        }

        val alertDialog = alertDialogBuilder.create()
        // Touching outside does not close the dialog; the user has to tap CLOSE.
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.show()
    }


    /**
     * Returns the first 10 characters (yyyy-MM-dd) of START_DATE from the first stored destination
     * row, or the text "null" when no destination list is stored or it is empty.
     */
    private fun getFirstDateDestination(): String {
        var flagDate = "null"

        // Get First Date From Destination
        val sharedPreferences = getSharedPreferences("TRGroup", Context.MODE_PRIVATE)
        val jsonStr = sharedPreferences?.getString("TravelRequestDestination", null)
        if (jsonStr != null) {
            // A local array, so reading destinations leaves the expense working copy in jsonArray
            // untouched.
            val jsonArray = JSONArray(jsonStr)

            if (jsonArray.length() > 0) {
                val obj = JSONObject(jsonArray.get(0).toString())

                flagDate= obj.getString("START_DATE").toString()
                flagDate = flagDate.substring(0, 10)
            }
        }
        return flagDate
    }


}
