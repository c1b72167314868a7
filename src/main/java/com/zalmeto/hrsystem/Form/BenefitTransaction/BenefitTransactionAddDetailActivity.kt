/*
 * Shows one benefit-transaction detail row so it can be added, edited or viewed read-only. mode()
 * picks the setup from the launching Intent's fromMode and fromDetail extras. Picker screens and
 * this activity pass choices through four Select* SharedPreferences files, which onResume reads
 * back when the matching companion flag is set. Claims and plafon limits are checked against the
 * HR_BENEFIT_TRANSACTION endpoint using the Users token, and the converted local amount comes back
 * from that call. Saving does not call the server: create, update and delete rewrite the JSON
 * array under BTDetail in the BTData preferences, set BenefitTransactionManageActivity.result and
 * finish.
 */
package com.zalmeto.hrsystem.Form.BenefitTransaction

import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.google.android.material.textfield.TextInputEditText
import com.zalmeto.hrsystem.Form.BenefitTransaction.Data.BTCurrencyDataActivity
import com.zalmeto.hrsystem.Form.BenefitTransaction.Data.BenefitTransactionTypeDataActivity
import com.zalmeto.hrsystem.Form.BenefitTransaction.Data.DiagnoseDataActivity
import com.zalmeto.hrsystem.Form.BenefitTransaction.Data.UserFamilyRelationDataActivity
import com.zalmeto.hrsystem.R
import com.zalmeto.hrsystem.SplashscreenActivity
import com.zalmeto.hrsystem.Utility.ApiEndPoint
import com.zalmeto.hrsystem.Utility.Function
import com.zalmeto.hrsystem.Utility.ProgressDialog
import com.zalmeto.hrsystem.Utility.UnsafeOkHttpClient

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlinx.android.synthetic.main.activity_benefit_transaction_add_detail.*

import me.abhinay.input.CurrencyEditText

import org.json.JSONArray
import org.json.JSONObject

/**
 * State lives in plain fields and is filled in three ways: the bttd_, dd_, ufrd_ and btd_ fields
 * come from the selection preferences, the upper-case fields come from Intent extras of an opened
 * row, and httpCode and httpMessage come from the last server error.
 */
class BenefitTransactionAddDetailActivity : AppCompatActivity() {
    /**
     * Holds the date last chosen in the picker. It starts at the current time, so the first picker
     * opens on today and later ones reopen on the previous choice. updateDateInView formats it for
     * the date field.
     */
    var cal = Calendar.getInstance()
    lateinit var i: Intent
    /**
     * httpCode and httpMessage keep the last server error. The CLOSE button in errorMessage reads
     * them when it is tapped, so they must be set before errorMessage is called for the
     * session-expired path to log the user out.
     */
    var httpCode: String? = null
    var httpMessage: String? = null
    /**
     * The bttd_ fields mirror SelectBenefitTransactionType as loaded by checkBTT. bttd_SUB_TXN and
     * bttd_TXN_CODE together are the key used for the plafon and claim checks, sumAmount, both
     * duplicate checks and the saved row.
     */
    var bttd_SUB_TXN: String? = null
    var bttd_TXN_CODE: String? = null
    var bttd_TXN_DESC: String? = null
    var bttd_PLAFON_AMOUNT: String? = null
    var bttd_MAX_TXN: String? = null
    var bttd_MAX_TYPE: String? = null
    var bttd_PERIOD: String? = null
    var bttd_PERIOD_TYPE: String? = null
    /**
     * Set by checkD from SelectDiagnose. create and update save dd_TPE_CODE as ASS and dd_TPE_NAME
     * as TPE_NAME.
     */
    var dd_TPE_CODE: String? = null
    var dd_TPE_NAME: String? = null
    /**
     * Set by checkUFR from the NAME key of SelectUserFamilyRelation. It is written as ACCEPT_BY
     * and compared with ACCEPT_BY in the duplicate checks.
     */
    var ufrd_NAME: String? = null
    /**
     * Set by checkBTCurrency from the CURRENCY key of SelectBTCurrency. The saved row takes its
     * currency from etClaimCurrency instead.
     */
    var btd_CURRENCY: String? = null

    /**
     * The fields from here down hold a row passed in as Intent extras when an existing row is
     * opened, and stay null in pure add mode. RN finds the row inside BTDetail for update, delete
     * and sumAmount. The original BTX_SUB_TXN, BTX_TXN_CODE, ACCEPT_BY and TXN_DATE let the update
     * duplicate check skip a row whose key did not change.
     */
    var RN: String? = null
    var BTX_TXN_DESC: String? = null
    var TXN_DATES: String? = null
    var TPE_NAME: String? = null
    var TXN_DATE: String? = null
    var ACCEPT_BY: String? = null
    var AMOUNT: String? = null
    var TXB_DESC: String? = null
    var TXB_DR_RS: String? = null
    var PIB_EMP: String? = null
    var PIB_CMP_COMPANY: String? = null
    var BTX_SUB_TXN: String? = null
    var BTX_TXN_CODE: String? = null
    var HPT_CODE: String? = null
    var CREATE_BY: String? = null
    var CREATE_DATE: String? = null
    var MODIFY_BY: String? = null
    var MODIFY_DATE: String? = null
    var BTX_CMP_COMPANY: String? = null
    var PAYROLL_ITEM: String? = null
    var APPROVED: String? = null
    var APP_BY: String? = null
    var APP_DATE: String? = null
    var PAID: String? = null
    var TXN_AMOUNT: String? = null
    var PROCODE: String? = null
    var VM: String? = null
    var VY: String? = null
    var SAL_STAT: String? = null
    var CLAIM: String? = null
    var CUR_CLAIM: String? = null
    var CUR_LOCAL: String? = null
    var RATES: String? = null
    var PTX_AM: String? = null
    var PPL_AM: String? = null
    var RELATION_CODE: String? = null
    /**
     * Sent as the docNum query parameter by both server checks, but only when fromMode contains
     * cvListBenefitTransactionData. In that mode it is read in both the add branch and the edit
     * branch of mode().
     */
    var DOC_NUMBER: String? = null
    var APPROVED_BY: String? = null
    var APPROVED_DATE: String? = null
    var COST_CENTER: String? = null
    var FORCE_TXN: String? = null
    var PRO_ID: String? = null
    var ASS: String? = null
    var CTC_SEQ: String? = null
    var TXN_CLAIM: String? = null
    var PAR_AREA: String? = null
    var PSA_SUBAREA: String? = null
    var VIA: String? = null
    var RVK_CODE: String? = null
    var RVK_ACC_NM: String? = null
    var RVK_CODE_BANK: String? = null
    var RVK_NO_REK: String? = null
    var TXB_GRADE: String? = null
    var TXB_UNIT: String? = null
    /**
     * The row's change marker as passed in. update compares it with
     * BenefitTransactionManageActivity.add_new to decide whether an edited row keeps add_new or
     * becomes updated.
     */
    var IS_CHANGED: String? = null

    /**
     * One flag per picker, shared by every instance because they live in the companion. onResume
     * handles each flag that is true and then resets it to false, so each selection is applied
     * once. As public companion vars they can be set from outside this class.
     */
    companion object {
        var result_bt_type = false
        var result_bt_diagnose = false
        var result_bt_userfamilyrelation = false
        var result_bt_currency = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_benefit_transaction_add_detail)

        // The launching Intent is kept in i because mode, onBackPressed, sumAmount, both server
        // checks and update all read its extras later.
        i = intent

        // mode() runs before any listener can fire, because it clears or seeds the selection
        // preferences and hides the buttons that do not apply to the current mode.
        mode()

        // Opens the DatePickerDialog defined by TransactionDateClickListener; the chosen date
        // reaches the field through the date listener.
        findViewById<TextInputEditText>(R.id.etTransactionDate).setOnClickListener(TransactionDateClickListener)

        findViewById<TextInputEditText>(R.id.etTransactionName).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // A transaction type can only be picked once a date is set, because checkBTT may
                // ask the server for the remaining plafon on etTransactionDate.
                if (etTransactionDate.text.isNullOrEmpty() ||
                    etTransactionDate.text.isNullOrBlank()) {
                    errorMessage("Please fill in the transaction date field")
                    return
                }

                // The picker stores its choice in SelectBenefitTransactionType, and onResume reads
                // it back through checkBTT(true).
                val intentBTT = Intent(this@BenefitTransactionAddDetailActivity, BenefitTransactionTypeDataActivity::class.java)
                intentBTT.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intentBTT)
            }
        })

        // The family-relation picker has no preconditions. Its choice is read back by checkUFR in
        // onResume.
        findViewById<TextInputEditText>(R.id.etAcceptBy).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intentUFR = Intent(this@BenefitTransactionAddDetailActivity, UserFamilyRelationDataActivity::class.java)
                intentUFR.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intentUFR)
            }
        })

        findViewById<TextInputEditText>(R.id.etDiagnose).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intentD = Intent(this@BenefitTransactionAddDetailActivity, DiagnoseDataActivity::class.java)
                intentD.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intentD)
            }
        })

        findViewById<TextInputEditText>(R.id.etClaim).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // The claim dialog needs a date, a currency and a type first, because its OK
                // button calls checkClaimAndValidation, which sends all three. The checks run in
                // that order and stop at the first empty field with a single error dialog.
                if (etTransactionDate.text.isNullOrEmpty() ||
                    etTransactionDate.text.isNullOrBlank()) {
                    errorMessage("Please fill in the transaction date field")
                    return
                }

                if (etClaimCurrency.text.isNullOrEmpty() ||
                    etClaimCurrency.text.isNullOrBlank()) {
                    errorMessage("Please fill in the claim currency field")
                    return
                }

                if (etTransactionName.text.isNullOrEmpty() ||
                    etTransactionName.text.isNullOrBlank()) {
                    errorMessage("Please fill in the transaction name field")
                    return
                }

                claimPicker()

            }
        })

        findViewById<TextInputEditText>(R.id.etClaimCurrency).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // Changing the currency needs all four fields, including a claim, because
                // checkBTCurrency re-runs the claim check as soon as a currency with CUR_DESC is
                // picked. In add mode the currency field already holds IDR, so the second check
                // passes from the start.
                if (etTransactionDate.text.isNullOrEmpty() ||
                    etTransactionDate.text.isNullOrBlank()) {
                    errorMessage("Please fill in the transaction date field")
                    return
                }

                if (etClaimCurrency.text.isNullOrEmpty() ||
                    etClaimCurrency.text.isNullOrBlank()) {
                    errorMessage("Please fill in the claim currency field")
                    return
                }

                if (etTransactionName.text.isNullOrEmpty() ||
                    etTransactionName.text.isNullOrBlank()) {
                    errorMessage("Please fill in the transaction name field")
                    return
                }

                if (etClaim.text.isNullOrEmpty() ||
                    etClaim.text.isNullOrBlank()) {
                    errorMessage("Please fill in the claim field")
                    return
                }

                val intentCurrency = Intent(this@BenefitTransactionAddDetailActivity, BTCurrencyDataActivity::class.java)
                intentCurrency.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intentCurrency)
            }
        })

        // Closing discards the four selection files so the next opening of this screen starts from
        // clean pickers. The BTDetail list is left untouched, so nothing about the row is saved or
        // lost.
        findViewById<CardView>(R.id.btnClose).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                deleteSessionSelect()
                finish()
            }
        })

        findViewById<CardView>(R.id.btnSave).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // validation() returns true when any required field is blank, so true means stop
                // here. Its per-field error markers are already shown when it returns.
                if (validation()) {
                    return
                }

                // A new row may not repeat a row in BTDetail that is not deleted and has the same
                // date, recipient and transaction type.
                if (checkTransactionBeforeSameWhenAddNew()) {
                    errorMessage("Duplicate data found !! Cannot input the same transaction")
                    return
                }

                create()
            }
        })

        findViewById<CardView>(R.id.btnUpdate).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                if (validation()) {
                    return
                }

                // Unlike the add check, this one leaves out the row being edited, identified by
                // RN, so saving a row does not clash with its own earlier copy.
                if (checkTransactionBeforeSameWhenUpdated()) {
                    errorMessage("Duplicate data found !! Cannot input the same transaction")
                    return
                }

                update()
            }
        })

        // Delete runs without validation or a confirmation; it only flags the row in BTDetail and
        // closes.
        findViewById<CardView>(R.id.btnDelete).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                delete()
            }
        })

    }

    override fun onResume() {
        super.onResume()

        // The picker results are handled in a fixed order: type, currency, diagnose, family
        // relation. checkBTT(true) and checkBTCurrency can each start checkClaimAndValidation, so
        // one return from the type picker may trigger one server call.
        if (result_bt_type) {
            checkBTT(true)
            result_bt_type = false
        }

        if (result_bt_currency) {
            checkBTCurrency()
            result_bt_currency = false
        }

        if (result_bt_diagnose) {
            checkD()
            result_bt_diagnose = false
        }

        if (result_bt_userfamilyrelation) {
            checkUFR()
            result_bt_userfamilyrelation = false
        }
    }

    /**
     * Only the btnAddBenefitTransactionData flow clears the selections on back. The other modes
     * leave them in place; mode() clears them again on each matched entry.
     */
    override fun onBackPressed() {
        super.onBackPressed()

        if (i.hasExtra("fromMode")) {
            val fromMode = i.getStringExtra("fromMode").toString()
            if (fromMode.contains("btnAddBenefitTransactionData")) {
                deleteSessionSelect()
            }
        }
    }

    /**
     * Loads the chosen type from SelectBenefitTransactionType, shows its description and fills
     * tvTransactionName with the plafon. Nothing happens when SUB_TXN is absent. For MONEY types
     * with a YEAR period the label comes from the server through checkRemainingPlafont; for all
     * other types the plafon is shown directly. updateClaim is false when called from mode(), so
     * loaded amounts are kept, and true when called from onResume after a new pick.
     */
    private fun checkBTT(updateClaim: Boolean) {
        val benefitTransactionType: SharedPreferences = getSharedPreferences("SelectBenefitTransactionType", Context.MODE_PRIVATE)

        bttd_SUB_TXN = benefitTransactionType!!.getString("SUB_TXN", null)
        if (bttd_SUB_TXN != null) {
            bttd_TXN_CODE = benefitTransactionType.getString("TXN_CODE", null)
            bttd_TXN_DESC = benefitTransactionType.getString("TXN_DESC", null)
            bttd_PLAFON_AMOUNT = benefitTransactionType.getString("PLAFON_AMOUNT", null)
            bttd_MAX_TXN = benefitTransactionType.getString("MAX_TXN", null)
            bttd_MAX_TYPE = benefitTransactionType.getString("MAX_TYPE", null)
            bttd_PERIOD = benefitTransactionType.getString("PERIOD", null)
            bttd_PERIOD_TYPE = benefitTransactionType.getString("PERIOD_TYPE", null)

            findViewById<TextInputEditText>(R.id.etTransactionName).setText(bttd_TXN_DESC)

            var plafonAmount = "0"
            if (bttd_PLAFON_AMOUNT != null && bttd_PLAFON_AMOUNT != "null") {
                plafonAmount = Function().angkaKeRupiah(bttd_PLAFON_AMOUNT?.toDouble()!!.toInt().toString())
            }

            // The label is cleared first, so it stays empty when checkRemainingPlafont gets "OK"
            // instead of showing an earlier type's text.
            findViewById<TextView>(R.id.tvTransactionName).text = ""

            // Plafon Amount
            if (bttd_MAX_TYPE == "MONEY" &&  bttd_PERIOD_TYPE == "YEAR") {
                // This call needs a filled transaction date, which the type picker's click handler
                // enforces.
                checkRemainingPlafont(plafonAmount)
            } else {
                findViewById<TextView>(R.id.tvTransactionName).text = "Plafon Amount : Rp" + plafonAmount
            }

            // Each test !(blank && empty) is true whenever the text is non-empty, so a field
            // holding only spaces still counts as filled here.
            if (updateClaim) {
                //Jika etTransactionDate, etTransactionName dan etClaim tidak empty
                if (!(etTransactionDate.text.isNullOrBlank() &&
                            etTransactionDate.text.isNullOrEmpty()) &&
                    !(etTransactionName.text.isNullOrBlank() &&
                            etTransactionName.text.isNullOrEmpty()) &&
                    !(etClaim.text.isNullOrBlank() &&
                            etClaim.text.isNullOrEmpty())) {
                    // Re-validating after a type change matters because the server computes the
                    // converted claim per transaction type, using sumAmount for that type.
                    checkClaimAndValidation()
                }
            }
        }
    }

    /**
     * Copies the chosen diagnose into the dd_ fields and etDiagnose. When TPE_CODE is absent, the
     * fields and the view keep their previous values.
     */
    private fun checkD() {
        val diagnose: SharedPreferences = getSharedPreferences("SelectDiagnose", Context.MODE_PRIVATE)

        dd_TPE_CODE = diagnose!!.getString("TPE_CODE", null)
        if (dd_TPE_CODE != null) {
            dd_TPE_NAME = diagnose.getString("TPE_NAME", null)

            findViewById<TextInputEditText>(R.id.etDiagnose).setText(dd_TPE_NAME.toString())
        }
    }

    /**
     * Copies the chosen family member's NAME into ufrd_NAME and etAcceptBy. When NAME is absent,
     * the previous value stays.
     */
    private fun checkUFR() {
        val userFamilyRelation: SharedPreferences = getSharedPreferences("SelectUserFamilyRelation", Context.MODE_PRIVATE)

        ufrd_NAME = userFamilyRelation!!.getString("NAME", null)
        if (ufrd_NAME != null) {
            findViewById<TextInputEditText>(R.id.etAcceptBy).setText(ufrd_NAME)
        }
    }

    /**
     * Shows the chosen claim currency, then re-checks the claim only when CUR_DESC is set and
     * etClaim has text. mode() stores CUR_DESC as null when it loads a saved row, which keeps this
     * method from calling the server during setup.
     */
    private fun checkBTCurrency() {
        val btCurrency: SharedPreferences = getSharedPreferences("SelectBTCurrency", Context.MODE_PRIVATE)

        btd_CURRENCY = btCurrency!!.getString("CURRENCY", null)
        if (btd_CURRENCY != null) {
            findViewById<TextInputEditText>(R.id.etClaimCurrency).setText(btd_CURRENCY)

            //Jika CUR_DESC ada dan etClaim tidak empty
            if (!(btCurrency.getString("CUR_DESC", null) == null) &&
                !(etClaim.text.isNullOrBlank() &&
                        etClaim.text.isNullOrEmpty())) {
                checkClaimAndValidation()
            }
        }
    }

    /**
     * Clears the four selection files so no earlier choice carries into this screen. The BTData
     * and Users preferences are not touched.
     */
    private fun deleteSessionSelect() {
        //Hapus session select
        val benefitTransactionType: SharedPreferences = getSharedPreferences("SelectBenefitTransactionType", Context.MODE_PRIVATE)
        benefitTransactionType?.edit()?.clear()?.apply()

        val diagnose: SharedPreferences = getSharedPreferences("SelectDiagnose", Context.MODE_PRIVATE)
        diagnose?.edit()?.clear()?.apply()

        val userFamilyRelation: SharedPreferences = getSharedPreferences("SelectUserFamilyRelation", Context.MODE_PRIVATE)
        userFamilyRelation?.edit()?.clear()?.apply()

        val btCurrency: SharedPreferences = getSharedPreferences("SelectBTCurrency", Context.MODE_PRIVATE)
        btCurrency?.edit()?.clear()?.apply()
    }

    /**
     * The lambda reads date only when the field is clicked, after both properties are initialised,
     * so its place above date is safe at construction.
     */
    private var TransactionDateClickListener = View.OnClickListener { view ->
        val datePickerDialog = DatePickerDialog(
            view.context,
            date,
            cal[Calendar.YEAR],
            cal[Calendar.MONTH],
            cal[Calendar.DAY_OF_MONTH]
        )
        datePickerDialog.show()
    }

    private val date = DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
        cal[Calendar.YEAR] = year
        // monthOfYear is zero-based, like Calendar.MONTH, so it is stored without adjustment.
        cal[Calendar.MONTH] = monthOfYear
        cal[Calendar.DAY_OF_MONTH] = dayOfMonth
        etTransactionDate.setText(updateDateInView())
    }

    /**
     * Formats cal as yyyy-MM-dd with Locale.US, so the digits stay ASCII whatever the device
     * locale. For example, month index 2 and day 7 end in "-03-07". The duplicate checks compare
     * this text with the first ten characters of each saved TXN_DATE.
     */
    fun updateDateInView(): String {
        val myFormat = "yyyy-MM-dd"
        val sdf = SimpleDateFormat(myFormat, Locale.US)

        return sdf.format(cal.time)
    }

    /**
     * Picks the screen setup from two extras: fromMode names the list that opened this screen and
     * fromDetail the control that was tapped. Three fromMode values are handled. Each branch
     * clears the selections first. Any other combination leaves the layout as inflated, with every
     * button visible and no data loaded.
     */
    private fun mode() {
        if (i.hasExtra("fromMode")) {
            val fromMode = i.getStringExtra("fromMode").toString()
            // Both extras are matched with contains, not equality, so the first test whose text
            // appears anywhere in the value wins.
            if (fromMode.contains("btnAddBenefitTransactionData")) {
                val fromDetail = i.getStringExtra("fromDetail").toString()
                if (fromDetail.contains("btnAdd")) {
                    // Add path: only Save stays visible. IDR with CUR_DESC "Rupiah" is seeded, so
                    // the currency field and its preference agree from the start, and a later
                    // currency pick can re-check the claim.
                    deleteSessionSelect()

                    findViewById<CardView>(R.id.btnUpdate).visibility = View.GONE
                    findViewById<CardView>(R.id.btnDelete).visibility = View.GONE

                    val btCurrency: SharedPreferences = getSharedPreferences("SelectBTCurrency", Context.MODE_PRIVATE)
                    btCurrency?.edit()?.putString("CURRENCY", "IDR")?.apply()
                    btCurrency?.edit()?.putString("CUR_DESC", "Rupiah")?.apply()

                    findViewById<TextInputEditText>(R.id.etClaimCurrency).setText("IDR")
                    findViewById<TextInputEditText>(R.id.etClaimInLocationCurrency).setText("IDR")

                } else if (fromDetail.contains("cvList")) {
                    // Opening an existing row from this list: Save is hidden and Update and Delete
                    // stay. The row's values arrive as string extras.
                    deleteSessionSelect()

                    findViewById<CardView>(R.id.btnSave).visibility = View.GONE

                    RN = i.getStringExtra("RN")
                    BTX_TXN_DESC = i.getStringExtra("BTX_TXN_DESC")
                    TXN_DATES = i.getStringExtra("TXN_DATES")
                    TPE_NAME = i.getStringExtra("TPE_NAME")
                    TXN_DATE = i.getStringExtra("TXN_DATE")
                    ACCEPT_BY = i.getStringExtra("ACCEPT_BY")
                    AMOUNT = i.getStringExtra("AMOUNT")
                    TXB_DESC = i.getStringExtra("TXB_DESC")
                    TXB_DR_RS = i.getStringExtra("TXB_DR_RS")
                    PIB_EMP = i.getStringExtra("PIB_EMP")
                    PIB_CMP_COMPANY = i.getStringExtra("PIB_CMP_COMPANY")
                    BTX_SUB_TXN = i.getStringExtra("BTX_SUB_TXN")
                    BTX_TXN_CODE = i.getStringExtra("BTX_TXN_CODE")
                    HPT_CODE = i.getStringExtra("HPT_CODE")
                    CREATE_BY = i.getStringExtra("CREATE_BY")
                    CREATE_DATE = i.getStringExtra("CREATE_DATE")
                    MODIFY_BY = i.getStringExtra("MODIFY_BY")
                    MODIFY_DATE = i.getStringExtra("MODIFY_DATE")
                    BTX_CMP_COMPANY = i.getStringExtra("BTX_CMP_COMPANY")
                    PAYROLL_ITEM = i.getStringExtra("PAYROLL_ITEM")
                    APPROVED = i.getStringExtra("APPROVED")
                    APP_BY = i.getStringExtra("APP_BY")
                    APP_DATE = i.getStringExtra("APP_DATE")
                    PAID = i.getStringExtra("PAID")
                    TXN_AMOUNT = i.getStringExtra("TXN_AMOUNT")
                    PROCODE = i.getStringExtra("PROCODE")
                    VM = i.getStringExtra("VM")
                    VY = i.getStringExtra("VY")
                    SAL_STAT = i.getStringExtra("SAL_STAT")
                    CLAIM = i.getStringExtra("CLAIM")
                    CUR_CLAIM = i.getStringExtra("CUR_CLAIM")
                    CUR_LOCAL = i.getStringExtra("CUR_LOCAL")
                    RATES = i.getStringExtra("RATES")
                    PTX_AM = i.getStringExtra("PTX_AM")
                    PPL_AM = i.getStringExtra("PPL_AM")
                    RELATION_CODE = i.getStringExtra("RELATION_CODE")
                    DOC_NUMBER = i.getStringExtra("DOC_NUMBER")
                    APPROVED_BY = i.getStringExtra("APPROVED_BY")
                    APPROVED_DATE = i.getStringExtra("APPROVED_DATE")
                    COST_CENTER = i.getStringExtra("COST_CENTER")
                    FORCE_TXN = i.getStringExtra("FORCE_TXN")
                    PRO_ID = i.getStringExtra("PRO_ID")
                    ASS = i.getStringExtra("ASS")
                    CTC_SEQ = i.getStringExtra("CTC_SEQ")
                    TXN_CLAIM = i.getStringExtra("TXN_CLAIM")
                    PAR_AREA = i.getStringExtra("PAR_AREA")
                    PSA_SUBAREA = i.getStringExtra("PSA_SUBAREA")
                    VIA = i.getStringExtra("VIA")
                    RVK_CODE = i.getStringExtra("RVK_CODE")
                    RVK_ACC_NM = i.getStringExtra("RVK_ACC_NM")
                    RVK_CODE_BANK = i.getStringExtra("RVK_CODE_BANK")
                    RVK_NO_REK = i.getStringExtra("RVK_NO_REK")
                    TXB_GRADE = i.getStringExtra("TXB_GRADE")
                    TXB_UNIT = i.getStringExtra("TXB_UNIT")
                    IS_CHANGED = i.getStringExtra("IS_CHANGED")

                    // substring(0, 10) keeps the first ten characters of the stored date to match
                    // the yyyy-MM-dd picker text, so TXN_DATE must be at least that long. Amount
                    // fields default to "0" and text fields to "" when an extra is null or the
                    // string "null".
                    findViewById<TextInputEditText>(R.id.etTransactionDate).setText(if (TXN_DATE != null && TXN_DATE != "null") TXN_DATE!!.substring(0, 10) else "")
                    findViewById<TextInputEditText>(R.id.etTransactionName).setText(if (BTX_TXN_DESC != null && BTX_TXN_DESC != "null") BTX_TXN_DESC else "")
                    findViewById<TextInputEditText>(R.id.etAcceptBy).setText(if (ACCEPT_BY != null && ACCEPT_BY != "null") ACCEPT_BY else "")
                    findViewById<TextInputEditText>(R.id.etDiagnose).setText(if (TPE_NAME != null && TPE_NAME != "null") TPE_NAME else "")
                    findViewById<TextInputEditText>(R.id.etClaim).setText(if (CLAIM != null && CLAIM != "null") Function().angkaKeRupiah(CLAIM.toString()) else "0")
                    findViewById<TextInputEditText>(R.id.etClaimCurrency).setText(if (CUR_CLAIM != null && CUR_CLAIM != "null") CUR_CLAIM else "")
                    findViewById<TextInputEditText>(R.id.etClaimInLocation).setText(if (AMOUNT != null && AMOUNT != "null") Function().angkaKeRupiah(AMOUNT.toString()) else "0")
                    findViewById<TextInputEditText>(R.id.etClaimInLocationCurrency).setText(if (CUR_LOCAL != null && CUR_LOCAL != "null") CUR_LOCAL else "")
                    findViewById<TextInputEditText>(R.id.etPaid).setText(if (TXN_AMOUNT != null && TXN_AMOUNT != "null") Function().angkaKeRupiah(TXN_AMOUNT.toString()) else "0")
                    findViewById<TextInputEditText>(R.id.etDescription).setText(if (TXB_DESC != null && TXB_DESC != "null") TXB_DESC else "")
                    findViewById<TextInputEditText>(R.id.etDokterRS).setText(if (TXB_DR_RS != null && TXB_DR_RS != "null") TXB_DR_RS else "")

                    //Set Data Value ke Session
                    val benefitTransactionData: SharedPreferences = getSharedPreferences("BTData", Context.MODE_PRIVATE)

                    //Select BTT
                    val benefitTransactionType: SharedPreferences = getSharedPreferences("SelectBenefitTransactionType", Context.MODE_PRIVATE)
                    // Seeding the selection files with the row's own values lets checkBTT, checkD,
                    // checkUFR and checkBTCurrency fill the views and the bttd_, dd_ and ufrd_
                    // state as if the user had picked them. A save without changes therefore
                    // writes the same codes back.
                    benefitTransactionType?.edit()?.putString("SUB_TXN", BTX_SUB_TXN)?.apply()
                    benefitTransactionType?.edit()?.putString("TXN_CODE", BTX_TXN_CODE)?.apply()
                    benefitTransactionType?.edit()?.putString("TXN_DESC", BTX_TXN_DESC)?.apply()

                    //Get Value dari Master
                    if (benefitTransactionData.getString("BTType", null) != null) {
                        // The plafon details are looked up in the cached BTType array by SUB_TXN,
                        // TXN_CODE and TXN_DESC, and the first match wins. If no entry matches,
                        // the five keys stay absent because the file was just cleared. If the
                        // cache itself is missing, they are written as null, which
                        // SharedPreferences treats as removing the key.
                        val jsA = JSONArray(benefitTransactionData.getString("BTType", null))
                        for (i in 0 until jsA.length()) {
                            val data = jsA.optJSONObject(i)!!
                            // data[...] is JSONObject.get, which throws JSONException if the key
                            // is missing; == then compares the stored value with the extra's
                            // String.
                            if (data["SUB_TXN"] == BTX_SUB_TXN &&
                                data["TXN_CODE"] == BTX_TXN_CODE &&
                                data["TXN_DESC"] == BTX_TXN_DESC) {
                                benefitTransactionType?.edit()?.putString("PLAFON_AMOUNT", data.getString("PLAFON_AMOUNT"))?.apply()
                                benefitTransactionType?.edit()?.putString("MAX_TXN", data.getString("MAX_TXN"))?.apply()
                                benefitTransactionType?.edit()?.putString("MAX_TYPE", data.getString("MAX_TYPE"))?.apply()
                                benefitTransactionType?.edit()?.putString("PERIOD", data.getString("PERIOD"))?.apply()
                                benefitTransactionType?.edit()?.putString("PERIOD_TYPE", data.getString("PERIOD_TYPE"))?.apply()
                                break
                            }
                        }
                    } else {
                        benefitTransactionType?.edit()?.putString("PLAFON_AMOUNT", null)?.apply()
                        benefitTransactionType?.edit()?.putString("MAX_TXN", null)?.apply()
                        benefitTransactionType?.edit()?.putString("MAX_TYPE", null)?.apply()
                        benefitTransactionType?.edit()?.putString("PERIOD", null)?.apply()
                        benefitTransactionType?.edit()?.putString("PERIOD_TYPE", null)?.apply()
                    }

                    //Value Diagnose
                    val diagnose: SharedPreferences = getSharedPreferences("SelectDiagnose", Context.MODE_PRIVATE)
                    // The row keeps the diagnose code in ASS, the same mapping create and update
                    // use when they write dd_TPE_CODE.
                    diagnose?.edit()?.putString("TPE_CODE", ASS)?.apply()
                    diagnose?.edit()?.putString("TPE_NAME", TPE_NAME)?.apply()

                    //Value User Family Relation
                    val userFamilyRelationData: SharedPreferences = getSharedPreferences("SelectUserFamilyRelation", Context.MODE_PRIVATE)
                    userFamilyRelationData?.edit()?.putString("NAME", ACCEPT_BY)?.apply()

                    // Value Benefit Transaction Currency
                    val benefitTransactionCurrency: SharedPreferences = getSharedPreferences("SelectBTCurrency", Context.MODE_PRIVATE)
                    benefitTransactionCurrency?.edit()?.putString("CURRENCY", CUR_CLAIM)?.apply()
                    // CUR_DESC is stored as null so that checkBTCurrency below skips the claim
                    // check and the loaded converted amounts are kept.
                    benefitTransactionCurrency?.edit()?.putString("CUR_DESC", null)?.apply()

                    // Called with false, so the loaded claim is not re-validated on open. For
                    // MONEY types with a YEAR period this still asks the server for the remaining
                    // plafon.
                    checkBTT(false)

                    checkD()

                    checkUFR()

                    checkBTCurrency()

                }
            } else if (fromMode.contains("cvListBenefitTransactionData")) {
                // This branch mirrors the btnAddBenefitTransactionData one with two differences:
                // DOC_NUMBER is read on add as well, and a row with Status A or R is locked. Both
                // server checks send DOC_NUMBER as docNum in this mode.
                val fromDetail = i.getStringExtra("fromDetail").toString()
                if (fromDetail.contains("btnAdd")) {
                    deleteSessionSelect()

                    findViewById<CardView>(R.id.btnUpdate).visibility = View.GONE
                    findViewById<CardView>(R.id.btnDelete).visibility = View.GONE

                    val btCurrency: SharedPreferences = getSharedPreferences("SelectBTCurrency", Context.MODE_PRIVATE)
                    btCurrency?.edit()?.putString("CURRENCY", "IDR")?.apply()
                    btCurrency?.edit()?.putString("CUR_DESC", "Rupiah")?.apply()

                    findViewById<TextInputEditText>(R.id.etClaimCurrency).setText("IDR")
                    findViewById<TextInputEditText>(R.id.etClaimInLocationCurrency).setText("IDR")

                    // Only DOC_NUMBER is taken from the extras on add here, so RN and the other
                    // row fields stay null until create assigns a new RN.
                    DOC_NUMBER = i.getStringExtra("DOC_NUMBER")

                } else if (fromDetail.contains("cvList")) {
                    deleteSessionSelect()

                    findViewById<CardView>(R.id.btnSave).visibility = View.GONE

                    RN = i.getStringExtra("RN")
                    BTX_TXN_DESC = i.getStringExtra("BTX_TXN_DESC")
                    TXN_DATES = i.getStringExtra("TXN_DATES")
                    TPE_NAME = i.getStringExtra("TPE_NAME")
                    TXN_DATE = i.getStringExtra("TXN_DATE")
                    ACCEPT_BY = i.getStringExtra("ACCEPT_BY")
                    AMOUNT = i.getStringExtra("AMOUNT")
                    TXB_DESC = i.getStringExtra("TXB_DESC")
                    TXB_DR_RS = i.getStringExtra("TXB_DR_RS")
                    PIB_EMP = i.getStringExtra("PIB_EMP")
                    PIB_CMP_COMPANY = i.getStringExtra("PIB_CMP_COMPANY")
                    BTX_SUB_TXN = i.getStringExtra("BTX_SUB_TXN")
                    BTX_TXN_CODE = i.getStringExtra("BTX_TXN_CODE")
                    HPT_CODE = i.getStringExtra("HPT_CODE")
                    CREATE_BY = i.getStringExtra("CREATE_BY")
                    CREATE_DATE = i.getStringExtra("CREATE_DATE")
                    MODIFY_BY = i.getStringExtra("MODIFY_BY")
                    MODIFY_DATE = i.getStringExtra("MODIFY_DATE")
                    BTX_CMP_COMPANY = i.getStringExtra("BTX_CMP_COMPANY")
                    PAYROLL_ITEM = i.getStringExtra("PAYROLL_ITEM")
                    APPROVED = i.getStringExtra("APPROVED")
                    APP_BY = i.getStringExtra("APP_BY")
                    APP_DATE = i.getStringExtra("APP_DATE")
                    PAID = i.getStringExtra("PAID")
                    TXN_AMOUNT = i.getStringExtra("TXN_AMOUNT")
                    PROCODE = i.getStringExtra("PROCODE")
                    VM = i.getStringExtra("VM")
                    VY = i.getStringExtra("VY")
                    SAL_STAT = i.getStringExtra("SAL_STAT")
                    CLAIM = i.getStringExtra("CLAIM")
                    CUR_CLAIM = i.getStringExtra("CUR_CLAIM")
                    CUR_LOCAL = i.getStringExtra("CUR_LOCAL")
                    RATES = i.getStringExtra("RATES")
                    PTX_AM = i.getStringExtra("PTX_AM")
                    PPL_AM = i.getStringExtra("PPL_AM")
                    RELATION_CODE = i.getStringExtra("RELATION_CODE")
                    DOC_NUMBER = i.getStringExtra("DOC_NUMBER")
                    APPROVED_BY = i.getStringExtra("APPROVED_BY")
                    APPROVED_DATE = i.getStringExtra("APPROVED_DATE")
                    COST_CENTER = i.getStringExtra("COST_CENTER")
                    FORCE_TXN = i.getStringExtra("FORCE_TXN")
                    PRO_ID = i.getStringExtra("PRO_ID")
                    ASS = i.getStringExtra("ASS")
                    CTC_SEQ = i.getStringExtra("CTC_SEQ")
                    TXN_CLAIM = i.getStringExtra("TXN_CLAIM")
                    PAR_AREA = i.getStringExtra("PAR_AREA")
                    PSA_SUBAREA = i.getStringExtra("PSA_SUBAREA")
                    VIA = i.getStringExtra("VIA")
                    RVK_CODE = i.getStringExtra("RVK_CODE")
                    RVK_ACC_NM = i.getStringExtra("RVK_ACC_NM")
                    RVK_CODE_BANK = i.getStringExtra("RVK_CODE_BANK")
                    RVK_NO_REK = i.getStringExtra("RVK_NO_REK")
                    TXB_GRADE = i.getStringExtra("TXB_GRADE")
                    TXB_UNIT = i.getStringExtra("TXB_UNIT")
                    IS_CHANGED = i.getStringExtra("IS_CHANGED")

                    // Same field filling as the other edit branch: the date is cut to ten
                    // characters, and null or "null" extras become "" or "0".
                    findViewById<TextInputEditText>(R.id.etTransactionDate).setText(if (TXN_DATE != null && TXN_DATE != "null") TXN_DATE!!.substring(0, 10) else "")
                    findViewById<TextInputEditText>(R.id.etTransactionName).setText(if (BTX_TXN_DESC != null && BTX_TXN_DESC != "null") BTX_TXN_DESC else "")
                    findViewById<TextInputEditText>(R.id.etAcceptBy).setText(if (ACCEPT_BY != null && ACCEPT_BY != "null") ACCEPT_BY else "")
                    findViewById<TextInputEditText>(R.id.etDiagnose).setText(if (TPE_NAME != null && TPE_NAME != "null") TPE_NAME else "")
                    findViewById<TextInputEditText>(R.id.etClaim).setText(if (CLAIM != null && CLAIM != "null") Function().angkaKeRupiah(CLAIM.toString()) else "0")
                    findViewById<TextInputEditText>(R.id.etClaimCurrency).setText(if (CUR_CLAIM != null && CUR_CLAIM != "null") CUR_CLAIM else "")
                    findViewById<TextInputEditText>(R.id.etClaimInLocation).setText(if (AMOUNT != null && AMOUNT != "null") Function().angkaKeRupiah(AMOUNT.toString()) else "0")
                    findViewById<TextInputEditText>(R.id.etClaimInLocationCurrency).setText(if (CUR_LOCAL != null && CUR_LOCAL != "null") CUR_LOCAL else "")
                    findViewById<TextInputEditText>(R.id.etPaid).setText(if (TXN_AMOUNT != null && TXN_AMOUNT != "null") Function().angkaKeRupiah(TXN_AMOUNT.toString()) else "0")
                    findViewById<TextInputEditText>(R.id.etDescription).setText(if (TXB_DESC != null && TXB_DESC != "null") TXB_DESC else "")
                    findViewById<TextInputEditText>(R.id.etDokterRS).setText(if (TXB_DR_RS != null && TXB_DR_RS != "null") TXB_DR_RS else "")

                    //Set Data Value ke Session
                    val benefitTransactionData: SharedPreferences = getSharedPreferences("BTData", Context.MODE_PRIVATE)

                    //Select BTT
                    val benefitTransactionType: SharedPreferences = getSharedPreferences("SelectBenefitTransactionType", Context.MODE_PRIVATE)
                    // The selection files are seeded from the row just as in the first edit
                    // branch, so the check methods below rebuild the bttd_, dd_ and ufrd_ state.
                    benefitTransactionType?.edit()?.putString(
                        "SUB_TXN",
                        BTX_SUB_TXN
                    )?.apply()
                    benefitTransactionType?.edit()?.putString(
                        "TXN_CODE",
                        BTX_TXN_CODE
                    )?.apply()
                    benefitTransactionType?.edit()?.putString(
                        "TXN_DESC",
                        BTX_TXN_DESC
                    )?.apply()

                    //Get Value dari Master
                    if (benefitTransactionData.getString("BTType", null) != null) {
                        val jsA = JSONArray(benefitTransactionData.getString("BTType", null))
                        for (i in 0 until jsA.length()) {
                            val data = jsA.optJSONObject(i)!!
                            if (data["SUB_TXN"] == BTX_SUB_TXN &&
                                data["TXN_CODE"] == BTX_TXN_CODE &&
                                data["TXN_DESC"] == BTX_TXN_DESC) {
                                benefitTransactionType?.edit()?.putString(
                                    "PLAFON_AMOUNT",
                                    data.getString("PLAFON_AMOUNT")
                                )?.apply()
                                benefitTransactionType?.edit()?.putString(
                                    "MAX_TXN",
                                    data.getString("MAX_TXN")
                                )?.apply()
                                benefitTransactionType?.edit()?.putString(
                                    "MAX_TYPE",
                                    data.getString("MAX_TYPE")
                                )?.apply()
                                benefitTransactionType?.edit()?.putString(
                                    "PERIOD",
                                    data.getString("PERIOD")
                                )?.apply()
                                benefitTransactionType?.edit()?.putString(
                                    "PERIOD_TYPE",
                                    data.getString("PERIOD_TYPE")
                                )?.apply()
                                break
                            }
                        }
                    } else {
                        benefitTransactionType?.edit()?.putString(
                            "PLAFON_AMOUNT",
                            null
                        )?.apply()
                        benefitTransactionType?.edit()?.putString("MAX_TXN", null)?.apply()
                        benefitTransactionType?.edit()?.putString("MAX_TYPE", null)?.apply()
                        benefitTransactionType?.edit()?.putString("PERIOD", null)?.apply()
                        benefitTransactionType?.edit()?.putString(
                            "PERIOD_TYPE",
                            null
                        )?.apply()
                    }

                    //Value Diagnose
                    val diagnose: SharedPreferences = getSharedPreferences("SelectDiagnose", Context.MODE_PRIVATE)
                    diagnose?.edit()?.putString("TPE_CODE", ASS)?.apply()
                    diagnose?.edit()?.putString("TPE_NAME", TPE_NAME)?.apply()

                    //Value User Family Relation
                    val userFamilyRelationData: SharedPreferences = getSharedPreferences("SelectUserFamilyRelation", Context.MODE_PRIVATE)
                    userFamilyRelationData?.edit()?.putString("NAME", ACCEPT_BY)?.apply()

                    // Value Benefit Transaction Currency
                    val benefitTransactionCurrency: SharedPreferences = getSharedPreferences("SelectBTCurrency", Context.MODE_PRIVATE)
                    benefitTransactionCurrency?.edit()?.putString("CURRENCY", CUR_CLAIM)?.apply()
                    benefitTransactionCurrency?.edit()?.putString("CUR_DESC", null)?.apply()

                    // The four check calls run after seeding. A MONEY type with a YEAR period
                    // sends one plafon request with this row's DOC_NUMBER.
                    checkBTT(false)

                    checkD()

                    checkUFR()

                    checkBTCurrency()

                    //IF STATUS A OR R
                    if (i.getStringExtra("Status") == "A" || i.getStringExtra("Status") == "R") {
                        //DISABLED
                        etTransactionDate.isEnabled = false
                        // Status A or R makes the row read-only: the user-editable inputs are
                        // disabled and restyled, and Update and Delete are hidden. Save is already
                        // hidden, so no action button remains.
                        etTransactionDate.setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                        etTransactionName.isEnabled = false
                        etTransactionName.setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                        etAcceptBy.isEnabled = false
                        etAcceptBy.setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                        etDiagnose.isEnabled = false
                        etDiagnose.setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                        etClaim.isEnabled = false
                        etClaim.setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                        etClaimCurrency.isEnabled = false
                        etClaimCurrency.setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                        etDescription.isEnabled = false
                        etDescription.setBackgroundResource(R.drawable.rounded_edit_text_disabled)

                        //GONE
                        findViewById<CardView>(R.id.btnUpdate).visibility = View.GONE
                        findViewById<CardView>(R.id.btnDelete).visibility = View.GONE
                    }

                }
            } else if (fromMode.contains("cvListApprovalBenefitTransaction")) {
                // The approval view hides all three buttons and disables the inputs. Unlike the
                // other branches it does not seed the selection files or call the check methods,
                // so the bttd_ state stays null, no server call runs on open, and
                // tvTransactionName keeps its layout text.
                val fromDetail = i.getStringExtra("fromDetail").toString()
                if (fromDetail.contains("cvListApproval")) {
                    deleteSessionSelect()

                    findViewById<CardView>(R.id.btnSave).visibility = View.GONE
                    findViewById<CardView>(R.id.btnUpdate).visibility = View.GONE
                    findViewById<CardView>(R.id.btnDelete).visibility = View.GONE

                    // The row's values are stored and shown, but no picker or save action is
                    // reachable in this mode.
                    RN = i.getStringExtra("RN")
                    BTX_TXN_DESC = i.getStringExtra("BTX_TXN_DESC")
                    TXN_DATES = i.getStringExtra("TXN_DATES")
                    TPE_NAME = i.getStringExtra("TPE_NAME")
                    TXN_DATE = i.getStringExtra("TXN_DATE")
                    ACCEPT_BY = i.getStringExtra("ACCEPT_BY")
                    AMOUNT = i.getStringExtra("AMOUNT")
                    TXB_DESC = i.getStringExtra("TXB_DESC")
                    TXB_DR_RS = i.getStringExtra("TXB_DR_RS")
                    PIB_EMP = i.getStringExtra("PIB_EMP")
                    PIB_CMP_COMPANY = i.getStringExtra("PIB_CMP_COMPANY")
                    BTX_SUB_TXN = i.getStringExtra("BTX_SUB_TXN")
                    BTX_TXN_CODE = i.getStringExtra("BTX_TXN_CODE")
                    HPT_CODE = i.getStringExtra("HPT_CODE")
                    CREATE_BY = i.getStringExtra("CREATE_BY")
                    CREATE_DATE = i.getStringExtra("CREATE_DATE")
                    MODIFY_BY = i.getStringExtra("MODIFY_BY")
                    MODIFY_DATE = i.getStringExtra("MODIFY_DATE")
                    BTX_CMP_COMPANY = i.getStringExtra("BTX_CMP_COMPANY")
                    PAYROLL_ITEM = i.getStringExtra("PAYROLL_ITEM")
                    APPROVED = i.getStringExtra("APPROVED")
                    APP_BY = i.getStringExtra("APP_BY")
                    APP_DATE = i.getStringExtra("APP_DATE")
                    PAID = i.getStringExtra("PAID")
                    TXN_AMOUNT = i.getStringExtra("TXN_AMOUNT")
                    PROCODE = i.getStringExtra("PROCODE")
                    VM = i.getStringExtra("VM")
                    VY = i.getStringExtra("VY")
                    SAL_STAT = i.getStringExtra("SAL_STAT")
                    CLAIM = i.getStringExtra("CLAIM")
                    CUR_CLAIM = i.getStringExtra("CUR_CLAIM")
                    CUR_LOCAL = i.getStringExtra("CUR_LOCAL")
                    RATES = i.getStringExtra("RATES")
                    PTX_AM = i.getStringExtra("PTX_AM")
                    PPL_AM = i.getStringExtra("PPL_AM")
                    RELATION_CODE = i.getStringExtra("RELATION_CODE")
                    DOC_NUMBER = i.getStringExtra("DOC_NUMBER")
                    APPROVED_BY = i.getStringExtra("APPROVED_BY")
                    APPROVED_DATE = i.getStringExtra("APPROVED_DATE")
                    COST_CENTER = i.getStringExtra("COST_CENTER")
                    FORCE_TXN = i.getStringExtra("FORCE_TXN")
                    PRO_ID = i.getStringExtra("PRO_ID")
                    ASS = i.getStringExtra("ASS")
                    CTC_SEQ = i.getStringExtra("CTC_SEQ")
                    TXN_CLAIM = i.getStringExtra("TXN_CLAIM")
                    PAR_AREA = i.getStringExtra("PAR_AREA")
                    PSA_SUBAREA = i.getStringExtra("PSA_SUBAREA")
                    VIA = i.getStringExtra("VIA")
                    RVK_CODE = i.getStringExtra("RVK_CODE")
                    RVK_ACC_NM = i.getStringExtra("RVK_ACC_NM")
                    RVK_CODE_BANK = i.getStringExtra("RVK_CODE_BANK")
                    RVK_NO_REK = i.getStringExtra("RVK_NO_REK")
                    TXB_GRADE = i.getStringExtra("TXB_GRADE")
                    TXB_UNIT = i.getStringExtra("TXB_UNIT")
                    IS_CHANGED = i.getStringExtra("IS_CHANGED")

                    findViewById<TextInputEditText>(R.id.etTransactionDate).setText(if (TXN_DATE != null && TXN_DATE != "null") TXN_DATE!!.substring(0, 10) else "")
                    findViewById<TextInputEditText>(R.id.etTransactionName).setText(if (BTX_TXN_DESC != null && BTX_TXN_DESC != "null") BTX_TXN_DESC else "")
                    findViewById<TextInputEditText>(R.id.etAcceptBy).setText(if (ACCEPT_BY != null && ACCEPT_BY != "null") ACCEPT_BY else "")
                    findViewById<TextInputEditText>(R.id.etDiagnose).setText(if (TPE_NAME != null && TPE_NAME != "null") TPE_NAME else "")
                    findViewById<TextInputEditText>(R.id.etClaim).setText(if (CLAIM != null && CLAIM != "null") Function().angkaKeRupiah(CLAIM.toString()) else "0")
                    findViewById<TextInputEditText>(R.id.etClaimCurrency).setText(if (CUR_CLAIM != null && CUR_CLAIM != "null") CUR_CLAIM else "")
                    findViewById<TextInputEditText>(R.id.etClaimInLocation).setText(if (AMOUNT != null && AMOUNT != "null") Function().angkaKeRupiah(AMOUNT.toString()) else "0")
                    findViewById<TextInputEditText>(R.id.etClaimInLocationCurrency).setText(if (CUR_LOCAL != null && CUR_LOCAL != "null") CUR_LOCAL else "")
                    findViewById<TextInputEditText>(R.id.etPaid).setText(if (TXN_AMOUNT != null && TXN_AMOUNT != "null") Function().angkaKeRupiah(TXN_AMOUNT.toString()) else "0")
                    findViewById<TextInputEditText>(R.id.etDescription).setText(if (TXB_DESC != null && TXB_DESC != "null") TXB_DESC else "")
                    findViewById<TextInputEditText>(R.id.etDokterRS).setText(if (TXB_DR_RS != null && TXB_DR_RS != "null") TXB_DR_RS else "")

                    //DISABLED
                    etTransactionDate.isEnabled = false
                    etTransactionDate.setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                    etTransactionName.isEnabled = false
                    etTransactionName.setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                    etAcceptBy.isEnabled = false
                    etAcceptBy.setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                    etDiagnose.isEnabled = false
                    etDiagnose.setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                    etClaim.isEnabled = false
                    etClaim.setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                    etClaimCurrency.isEnabled = false
                    etClaimCurrency.setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                    etDescription.isEnabled = false
                    etDescription.setBackgroundResource(R.drawable.rounded_edit_text_disabled)

                }

            }
        }
    }

    /**
     * Opens a dialog with a CurrencyEditText for the claim, prefilled from etClaim, and forces the
     * keyboard up. Cancel only hides the keyboard and closes. OK copies the text into etClaim and
     * checks it on the server, which either fills or clears the local and paid amounts.
     */
    private fun claimPicker() {
        val mDialogView = LayoutInflater.from(this).inflate(R.layout.alert_dialog_claim_picker, null)
        val mBuilder = AlertDialog.Builder(this)
            .setView(mDialogView)
        // show() is called before the dialog's views are configured; the view is already attached,
        // so the changes that follow appear in the open dialog.
        val mAlertDialog = mBuilder.show()

        // set title
        mDialogView.findViewById<TextView>(R.id.tvTitle).text = "Set Claim"

        //Set etClaim
        mDialogView.findViewById<CurrencyEditText>(R.id.etClaim).setDelimiter(false)
        mDialogView.findViewById<CurrencyEditText>(R.id.etClaim).setSpacing(false)
        mDialogView.findViewById<CurrencyEditText>(R.id.etClaim).setDecimals(false)
        mDialogView.findViewById<CurrencyEditText>(R.id.etClaim).setSeparator(".")
        if (!etClaim.text.isNullOrEmpty()){
            mDialogView.findViewById<CurrencyEditText>(R.id.etClaim).setText(etClaim.text.toString())
        }
        mDialogView.findViewById<CurrencyEditText>(R.id.etClaim).requestFocus()

        //show keyboard
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, so both buttons hide it
        // with the dialog's window token before dismissing.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)

        mDialogView.findViewById<Button>(R.id.btnCancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                inputMethodManager.hideSoftInputFromWindow(mDialogView.windowToken, 0)
                mAlertDialog.dismiss()
            }
        })

        mDialogView.findViewById<Button>(R.id.btnOk).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // etClaim must be set before checkClaimAndValidation runs, because that method
                // reads the claim from etClaim.
                etClaim.setText(mDialogView.findViewById<CurrencyEditText>(R.id.etClaim).text.toString())
                inputMethodManager.hideSoftInputFromWindow(mDialogView.windowToken, 0)
                mAlertDialog.dismiss()
                checkClaimAndValidation()
            }
        })
    }

    /**
     * Sums AMOUNT over the BTDetail rows of the current bttd_ type and leaves out deleted rows.
     * When an existing row is being edited, that row's own amount is subtracted so it is not
     * counted against itself. Example: RN 1 = 100000 and RN 2 = 250000 of the same type while
     * editing RN 2 gives 350000 − 250000 = 100000. Returns "0" when the list is missing or empty.
     */
    private fun sumAmount(): String {
        //Get Value dari Session
        val benefitTransactionData: SharedPreferences = getSharedPreferences("BTData", Context.MODE_PRIVATE)
        // AMOUNT must be an integer string, because toInt throws NumberFormatException on any
        // other text.
        var sumAmount = 0

        //Get Amount Data
        if (benefitTransactionData.getString("BTDetail", null) != null) {
            val jsA = JSONArray(benefitTransactionData.getString("BTDetail", null))
            for (index in 0 until jsA.length()) {
                val data = jsA.optJSONObject(index)!!
                if (data["BTX_SUB_TXN"] == bttd_SUB_TXN &&
                    data["BTX_TXN_CODE"] == bttd_TXN_CODE) {
                    if (data.getString("IS_CHANGED") != BenefitTransactionManageActivity.deleted) {
                        sumAmount += data.getString("AMOUNT").toInt()
                    }
                    // fromDetail is read again for each matching row. In add mode it does not
                    // contain cvList, so nothing is subtracted.
                    val fromDetail = i.getStringExtra("fromDetail").toString()
                    if (fromDetail.contains("cvList")) {
                        if (data.getString("RN") == RN.toString()) {
                            sumAmount -= data.getString("AMOUNT").toInt()
                        }
                    }
                }
            }
        }
        return sumAmount.toString()
    }

    /**
     * Asks the server for the remaining plafon of the chosen type on the transaction date, passing
     * the amount already used by the other rows, and writes the answer into tvTransactionName. A
     * progress dialog covers the call and is dismissed in both callbacks. It is called only from
     * checkBTT for MONEY types with a YEAR period.
     */
    fun checkRemainingPlafont(plafonAmount: String) {
        val progressDialog = ProgressDialog.progressDialog(this)
        progressDialog.show()

        val users: SharedPreferences = getSharedPreferences("Users", Context.MODE_PRIVATE)
        val token = users.getString("Token", null)

        // changeFormatDateTime converts the yyyy-MM-dd field text with the code "6" before sending
        // it. sumAmount is computed from the current bttd_ type, so checkBTT must set that type
        // before this call.
        val txnDate = Function().changeFormatDateTime(etTransactionDate.text.toString(), "6")
        val sumAmount = sumAmount()

        val btCheckRemainingPlafont = AndroidNetworking.get(ApiEndPoint.HR_BENEFIT_TRANSACTION)
        // docNum is added only in the cvListBenefitTransactionData mode, for both add and edit.
        if (i.getStringExtra("fromMode").toString().contains("cvListBenefitTransactionData")) {
            btCheckRemainingPlafont.addQueryParameter("docNum", DOC_NUMBER.toString())
        }
        btCheckRemainingPlafont.addQueryParameter("transactionDate", txnDate)
        btCheckRemainingPlafont.addQueryParameter("sumAmount", sumAmount)
        btCheckRemainingPlafont.addQueryParameter("subTxn", bttd_SUB_TXN)
        btCheckRemainingPlafont.addQueryParameter("txnCode", bttd_TXN_CODE)
        btCheckRemainingPlafont.addHeaders("Token", token)
        // Both server checks use the same URL and differ in the Type header and the query
        // parameters they send.
        btCheckRemainingPlafont.addHeaders("Type", ApiEndPoint.HR_BENEFIT_TRANSACTION_CheckRemainingPlafont)
        btCheckRemainingPlafont.addHeaders("Device", ApiEndPoint.DEVICE_NAME)
        btCheckRemainingPlafont.setPriority(Priority.HIGH)
        btCheckRemainingPlafont.setOkHttpClient(UnsafeOkHttpClient.okHttpClient)
        btCheckRemainingPlafont.build().getAsJSONObject(object : JSONObjectRequestListener {
            override fun onResponse(response: JSONObject) {
                progressDialog.dismiss()
                val result:String = response.getString("Data")
                // A reply of "OK" leaves the label cleared. Any other Data is compared with "Rp" +
                // plafonAmount: if equal, the plain plafon is shown; if not, both amounts are
                // shown. For example, Data "RpA" with plafonAmount "B" gives "The Remaining Plafon
                // Amount : RpA of RpB".
                if (result != "OK") {
                    val plafon = "Rp" + plafonAmount
                    var tvTransactionName = "Plafon Amount : " + plafon
                    if (result != plafon) {
                        tvTransactionName = "The Remaining Plafon Amount : " + result + " of " + plafon
                    }
                    findViewById<TextView>(R.id.tvTransactionName).text = tvTransactionName
                }
            }

            override fun onError(anError: ANError?) {
                progressDialog.dismiss()

                // A null errorBody is parsed as "{}", so no dialog appears; only bodies with
                // ErrorMessage show one.
                val jsError = JSONObject(anError?.errorBody ?: "{}")
                if (!jsError.isNull("ErrorMessage")) {
                    httpCode = anError?.errorCode.toString()
                    httpMessage = jsError.getString("ErrorMessage").toString()

                    // httpCode and httpMessage are stored before errorMessage is called, so its
                    // CLOSE button can recognise the 401 Unauthorized pair and log the user out.
                    if (httpMessage == "Unauthorized" && httpCode == "401"){
                        errorMessage("Your session has expired.")
                    } else {
                        errorMessage(httpMessage.toString())
                    }
                }
            }
        })
    }

    /**
     * Sends the claim, its currency, the local currency, the transaction type, the date and the
     * amount used by other rows to the server. The server either returns a converted claim or
     * rejects it. On success the converted value fills both etClaimInLocation and etPaid. On
     * rejection the three amount fields are cleared and the server's message is shown.
     */
    fun checkClaimAndValidation() {
        val progressDialog = ProgressDialog.progressDialog(this)
        progressDialog.show()

        val users: SharedPreferences = getSharedPreferences("Users", Context.MODE_PRIVATE)
        val token = users.getString("Token", null)

        val txnDate = Function().changeFormatDateTime(etTransactionDate.text.toString(), "6")
        val claimCurrency = etClaimCurrency.text.toString()
        // The claim goes through rupiahKeAngka before sending, the same conversion create and
        // update apply before saving.
        val claim = Function().rupiahKeAngka(etClaim.text.toString())
        // The local currency is read from etClaimInLocationCurrency, which only mode() sets.
        val claimLocalCurrency = etClaimInLocationCurrency.text.toString()
        val sumAmount = sumAmount()

        val btCheckClaimAndValidation = AndroidNetworking.get(ApiEndPoint.HR_BENEFIT_TRANSACTION)
        if (i.getStringExtra("fromMode").toString().contains("cvListBenefitTransactionData")) {
            btCheckClaimAndValidation.addQueryParameter("docNum", DOC_NUMBER.toString())
        }
        btCheckClaimAndValidation.addQueryParameter("transactionDate", txnDate)
        btCheckClaimAndValidation.addQueryParameter("claimCurrency", claimCurrency)
        btCheckClaimAndValidation.addQueryParameter("claim", claim)
        btCheckClaimAndValidation.addQueryParameter("claimLocalCurrency", claimLocalCurrency)
        btCheckClaimAndValidation.addQueryParameter("sumAmount", sumAmount)
        btCheckClaimAndValidation.addQueryParameter("subTxn", bttd_SUB_TXN)
        btCheckClaimAndValidation.addQueryParameter("txnCode", bttd_TXN_CODE)
        btCheckClaimAndValidation.addHeaders("Token", token)
        btCheckClaimAndValidation.addHeaders("Type", ApiEndPoint.HR_BENEFIT_TRANSACTION_CheckClaimAndValidation)
        btCheckClaimAndValidation.addHeaders("Device", ApiEndPoint.DEVICE_NAME)
        btCheckClaimAndValidation.setPriority(Priority.HIGH)
        btCheckClaimAndValidation.setOkHttpClient(UnsafeOkHttpClient.okHttpClient)
        btCheckClaimAndValidation.build().getAsJSONObject(object : JSONObjectRequestListener {
            override fun onResponse(response: JSONObject) {
                progressDialog.dismiss()

                val bool = response.getString("bool")
                if (bool == "T") {
                    val claimLocationAmount = response.getString("convertedClaim").toString()
                    findViewById<TextInputEditText>(R.id.etClaimInLocation).setText(Function().angkaKeRupiah(claimLocationAmount.toDouble().toInt().toString()))
                    findViewById<TextInputEditText>(R.id.etPaid).setText(Function().angkaKeRupiah(claimLocationAmount.toDouble().toInt().toString()))
                }
            }

            override fun onError(anError: ANError?) {
                progressDialog.dismiss()

                val jsError = JSONObject(anError?.errorBody ?: "{}")
                // An error body may carry bool "F", ErrorMessage or both. Each block runs on its
                // own, so two dialogs can stack. With "F" the claim and both derived amounts are
                // emptied, so validation() blocks saving until a valid claim is entered.
                if (!jsError.isNull("bool")){
                    if (jsError.getString("bool") == "F") {
                        val message = jsError.getString("message").toString()

                        findViewById<TextInputEditText>(R.id.etClaim).setText("")
                        findViewById<TextInputEditText>(R.id.etClaimInLocation).setText("")
                        findViewById<TextInputEditText>(R.id.etPaid).setText("")

                        errorMessage(message)
                    }
                }

                // Same 401 handling as checkRemainingPlafont: the fields are stored first so the
                // dialog's CLOSE logs the user out.
                if (!jsError.isNull("ErrorMessage")) {
                    httpCode = anError?.errorCode.toString()
                    httpMessage = jsError.getString("ErrorMessage").toString()

                    if (httpMessage == "Unauthorized" && httpCode == "401"){
                        errorMessage("Your session has expired.")
                    } else {
                        errorMessage(httpMessage.toString())
                    }
                }
            }
        })
    }

    /**
     * Marks every blank required field with an error instead of stopping at the first, and returns
     * true if any was blank. isNullOrBlank also rejects text made only of spaces. The local, paid,
     * currency and etDokterRS fields are not checked here.
     */
    private fun validation(): Boolean {
        var blank = false
        //etTransactionDate
        if (findViewById<TextInputEditText>(R.id.etTransactionDate).text.isNullOrBlank()) {
            findViewById<TextInputEditText>(R.id.etTransactionDate).error = "Transaction date is required."
            blank = true
        }

        //etTransactionName
        if (findViewById<TextInputEditText>(R.id.etTransactionName).text.isNullOrBlank()) {
            findViewById<TextInputEditText>(R.id.etTransactionName).error = "Transaction code is required."
            blank = true
        }

        //etAcceptBy
        if (findViewById<TextInputEditText>(R.id.etAcceptBy).text.isNullOrBlank()) {
            findViewById<TextInputEditText>(R.id.etAcceptBy).error = "Accept by is required."
            blank = true
        }

        //etDiagnose
        if (findViewById<TextInputEditText>(R.id.etDiagnose).text.isNullOrBlank()) {
            findViewById<TextInputEditText>(R.id.etDiagnose).error = "Diagnose is required."
            blank = true
        }

        //etClaim
        if (findViewById<TextInputEditText>(R.id.etClaim).text.isNullOrBlank()) {
            findViewById<TextInputEditText>(R.id.etClaim).error = "Claim is required."
            blank = true
        }

        //etDescription
        if (findViewById<TextInputEditText>(R.id.etDescription).text.isNullOrBlank()) {
            findViewById<TextInputEditText>(R.id.etDescription).error = "Description is required."
            blank = true
        }

        return blank

    }

    /**
     * Returns true if BTDetail already holds a row that is not deleted and has the same date
     * prefix, ACCEPT_BY, BTX_SUB_TXN and BTX_TXN_CODE as the current choices. Returns false when
     * the list is missing. The loop does not stop at the first hit, which does not change the
     * result.
     */
    private fun checkTransactionBeforeSameWhenAddNew(): Boolean {
        //Get Data Value dari Session
        val benefitTransactionData: SharedPreferences = getSharedPreferences("BTData", Context.MODE_PRIVATE)

        if (benefitTransactionData.getString("BTDetail", null) != null) {
            var determine = false
            //Get Data
            val jsA = JSONArray(benefitTransactionData.getString("BTDetail", null))
            for (i in 0 until jsA.length()) {
                val data = jsA.optJSONObject(i)!!
                // Each TXN_DATE must have at least ten characters. Its first ten are compared with
                // the yyyy-MM-dd field text, so stored dates with a time part still match.
                val txnDate = data.getString("TXN_DATE").toString().substring(0,10)
                if (txnDate == etTransactionDate.text.toString() &&
                    data["ACCEPT_BY"] == ufrd_NAME &&
                    data["BTX_SUB_TXN"] == bttd_SUB_TXN &&
                    data["BTX_TXN_CODE"] == bttd_TXN_CODE &&
                    data["IS_CHANGED"] != BenefitTransactionManageActivity.deleted) {
                    determine = true
                }
            }
            return determine
        } else {
            return false
        }
    }

    /**
     * Same duplicate rule as for adding, but the row being edited is left out by RN, and an
     * unchanged key skips the scan entirely.
     */
    private fun checkTransactionBeforeSameWhenUpdated(): Boolean {
        //Get Data Value dari Session
        val benefitTransactionData: SharedPreferences = getSharedPreferences("BTData", Context.MODE_PRIVATE)

        if (benefitTransactionData.getString("BTDetail", null) != null) {
            //Jika transaksi, ACCEPT_BY dan TXN_DATE sama dengan data awal, tidak dianggap duplikat
            if ((BTX_SUB_TXN == bttd_SUB_TXN && BTX_TXN_CODE == bttd_TXN_CODE) && ACCEPT_BY == ufrd_NAME && TXN_DATE == etTransactionDate.text.toString()) {
                // Reached when the type, the recipient and the date all match the loaded row. The
                // update is then allowed without scanning. TXN_DATE is compared whole with the
                // field text here.
                return false
            }

            var determine = false
            //Get Data
            val jsA = JSONArray(benefitTransactionData.getString("BTDetail", null))
            for (i in 0 until jsA.length()) {
                val data = jsA.optJSONObject(i)!!
                // Rows are matched by RN as text, so the edited row never counts as its own
                // duplicate.
                if (data.getString("RN").toString() != RN.toString()) {
                    val txnDate = data.getString("TXN_DATE").toString().substring(0,10)
                    if (txnDate == etTransactionDate.text.toString() &&
                        data.getString("ACCEPT_BY").toString() == ufrd_NAME &&
                        data.getString("BTX_SUB_TXN").toString() == bttd_SUB_TXN &&
                        data.getString("BTX_TXN_CODE").toString() == bttd_TXN_CODE &&
                        data.getString("IS_CHANGED").toString() != BenefitTransactionManageActivity.deleted) {
                        determine = true
                    }
                }
            }
            return determine
        } else {
            return false
        }
    }

    /**
     * Appends a new row to BTDetail with the next RN and IS_CHANGED set to add_new. The row is
     * built from the selection state and the form fields. The whole array is read, extended and
     * written back; a missing list starts empty. It then signals the manage screen through
     * BenefitTransactionManageActivity.result and closes.
     */
    private fun create() {
        //Get Data Value dari Session
        val benefitTransactionData: SharedPreferences = getSharedPreferences("BTData", Context.MODE_PRIVATE)

        var jsons = JSONArray()

        if (benefitTransactionData.getString("BTDetail", null) != null) {
            jsons = JSONArray(benefitTransactionData.getString("BTDetail", null))
        }

        //Create JSON Data
        val btd = JSONObject()
        // getNextRN reads the list before this row is added; for example, a last RN of 3 gives
        // "4", stored as a String.
        btd.put("RN", getNextRN().toString())
        btd.put("BTX_TXN_DESC", bttd_TXN_DESC)
        // TXN_DATES and TXN_DATE both receive the yyyy-MM-dd text from the field.
        btd.put("TXN_DATES", etTransactionDate.text.toString())
        btd.put("TPE_NAME", dd_TPE_NAME)
        btd.put("TXN_DATE", etTransactionDate.text.toString())
        btd.put("ACCEPT_BY", ufrd_NAME)
        // The amounts pass through rupiahKeAngka: AMOUNT from the converted local field, CLAIM
        // from the entered claim and TXN_AMOUNT from the paid field.
        btd.put("AMOUNT", Function().rupiahKeAngka(etClaimInLocation.text.toString()))
        btd.put("TXB_DESC", etDescription.text.toString())
        btd.put("TXB_DR_RS", etDokterRS.text.toString())
        btd.put("BTX_SUB_TXN", bttd_SUB_TXN)
        btd.put("BTX_TXN_CODE", bttd_TXN_CODE)
        btd.put("CLAIM", Function().rupiahKeAngka(etClaim.text.toString()))
        btd.put("CUR_CLAIM", etClaimCurrency.text.toString())
        btd.put("CUR_LOCAL", etClaimInLocationCurrency.text.toString())
        btd.put("ASS", dd_TPE_CODE)
        btd.put("TXN_AMOUNT", Function().rupiahKeAngka(etPaid.text.toString()))
        // The add_new marker is what lets update keep a new row as new, and what delete, sumAmount
        // and the duplicate checks compare against deleted.
        btd.put("IS_CHANGED", BenefitTransactionManageActivity.add_new)
        jsons.put(btd)

        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // a screen reading BTData after finish sees the new list.
        benefitTransactionData.edit().putString("BTDetail", jsons.toString())?.apply()

        // The manage screen can read this companion flag to know the list changed.
        BenefitTransactionManageActivity.result = true
        finish()
    }

    /**
     * Rewrites the row with a matching RN from the current form and selection values, then saves
     * the whole array back. If no RN matches, the list is saved unchanged and the screen still
     * reports a result and closes.
     */
    private fun update() {
        //Get Data Value dari Session
        val benefitTransactionData: SharedPreferences = getSharedPreferences("BTData", Context.MODE_PRIVATE)

        var jsons = JSONArray()

        if (benefitTransactionData.getString("BTDetail", null) != null) {
            jsons = JSONArray(benefitTransactionData.getString("BTDetail", null))
        }

        //Check If Add New
        val fromMode = i.getStringExtra("fromMode").toString()
        // addNew is true only in the cvListBenefitTransactionData mode for a row opened from the
        // list whose IS_CHANGED is add_new; such rows keep that marker. Every other edited row,
        // including those in the btnAddBenefitTransactionData mode, is marked updated.
        val addNew = fromMode.contains("cvListBenefitTransactionData") &&
                i.getStringExtra("fromDetail").toString().contains("cvList") &&
                IS_CHANGED.toString() == BenefitTransactionManageActivity.add_new

        //Updated Create JSON Data
        for (i in 0 until jsons.length()) {
            val data = jsons.optJSONObject(i)!!
            // RN is compared as text on both sides, so an RN stored as a number and one stored as
            // a String still match.
            if (data["RN"].toString() == RN.toString()) {

                data.put("BTX_TXN_DESC", bttd_TXN_DESC)
                data.put("TXN_DATES", etTransactionDate.text.toString())
                data.put("TPE_NAME", dd_TPE_NAME)
                data.put("TXN_DATE", etTransactionDate.text.toString())
                data.put("ACCEPT_BY", ufrd_NAME)
                data.put("AMOUNT", Function().rupiahKeAngka(etClaimInLocation.text.toString()))
                data.put("TXB_DESC", etDescription.text.toString())
                data.put("TXB_DR_RS", etDokterRS.text.toString())
                data.put("BTX_SUB_TXN", bttd_SUB_TXN)
                data.put("BTX_TXN_CODE", bttd_TXN_CODE)
                data.put("CLAIM", Function().rupiahKeAngka(etClaim.text.toString()))
                data.put("CUR_CLAIM", etClaimCurrency.text.toString())
                data.put("CUR_LOCAL", etClaimInLocationCurrency.text.toString())
                data.put("ASS", dd_TPE_CODE)
                data.put("TXN_AMOUNT", Function().rupiahKeAngka(etPaid.text.toString()))
                // The marker set here decides how the row is counted later: add_new or updated
                // rows are still summed, while only deleted rows are skipped.
                data.put("IS_CHANGED", if (addNew) BenefitTransactionManageActivity.add_new else BenefitTransactionManageActivity.updated)

                jsons.put(i, data)

                break
            }
        }

        benefitTransactionData.edit().putString("BTDetail", jsons.toString())?.apply()

        BenefitTransactionManageActivity.result = true
        finish()
    }

    /**
     * Deletes softly by setting IS_CHANGED to deleted on the row with the same RN. The row stays
     * in BTDetail, so sumAmount and both duplicate checks skip rows with that marker, and
     * getNextRN still counts it. If RN matches nothing, the list is saved unchanged.
     */
    fun delete() {
        //Get Data Value dari Session
        val benefitTransactionData: SharedPreferences = getSharedPreferences("BTData", Context.MODE_PRIVATE)

        var jsons = JSONArray()

        if (benefitTransactionData.getString("BTDetail", null) != null) {
            jsons = JSONArray(benefitTransactionData.getString("BTDetail", null))
        }

        //Deleted Create JSON Data
        for (i in 0 until jsons.length()) {
            val data = jsons.optJSONObject(i)!!
            if (data["RN"].toString() == RN.toString()) {

                // Only the marker changes; the row's amounts and keys are kept as they were.
                data.put("IS_CHANGED", BenefitTransactionManageActivity.deleted)
                jsons.put(i, data)

                break
            }
        }

        benefitTransactionData.edit().putString("BTDetail", jsons.toString())?.apply()

        BenefitTransactionManageActivity.result = true
        finish()
    }

    /**
     * Returns the RN of the last array element plus one, or 1 for a missing or empty list. The
     * loop only counts to length, so n-1 is the last index. With RNs 1, 2, 5 the result is 6. The
     * code here only appends and flags rows, so rows it adds keep rising RNs.
     */
    private fun getNextRN(): Int {
        //Get Data Value dari Session
        val benefitTransactionData: SharedPreferences = getSharedPreferences("BTData", Context.MODE_PRIVATE)

        if (benefitTransactionData.getString("BTDetail", null) != null) {
            val jsA = JSONArray(benefitTransactionData.getString("BTDetail", null))
            if (jsA.length() > 0) {
                var n = 0
                for (i in 0 until jsA.length()) {
                    n++
                }

                // The element is re-parsed from its string form, and its RN must parse as an Int,
                // otherwise toInt throws.
                val lastData = JSONObject(jsA[(n-1)].toString())
                return lastData["RN"].toString().toInt() + 1
            } else {
                return 1
            }
        } else {
            return 1
        }


    }

    /**
     * Shows a modal error dialog with a CLOSE button. If httpCode and httpMessage hold the 401
     * Unauthorized pair when CLOSE is tapped, CLOSE clears the Users preferences, restarts at
     * SplashscreenActivity in a fresh task and finishes this activity. Otherwise it only closes
     * the dialog.
     */
    fun errorMessage(message: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Error")
        builder.setIcon(R.drawable.ic_error)
        builder.setMessage(message)
        builder.setPositiveButton("CLOSE",
            DialogInterface.OnClickListener { dialog, which ->
                if (httpMessage == "Unauthorized" && httpCode == "401"){
                    // The dialog is dismissed before the activity finishes, so it is not left
                    // attached to a closing window.
                    dialog.dismiss()

                    val users: SharedPreferences = getSharedPreferences("Users", Context.MODE_PRIVATE)
                    users.edit().clear().apply()

                    val intent = Intent(this, SplashscreenActivity::class.java)
                    // CLEAR_TASK together with NEW_TASK removes every activity in the current
                    // task, so back cannot return to this screen after logout.
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                    finish()
                } else {
                    dialog.dismiss()
                }
            })
        val alertDialog = builder.create()
        // Tapping outside does not close the dialog, but the back key can still cancel it, and
        // then the CLOSE handler, including the logout path, does not run.
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.show()
    }
}
