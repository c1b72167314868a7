/*
 * Shows one benefit transaction's header fields and a list of its detail rows, either to build a
 * new transaction or to view and edit an existing one, depending on the "fromMode" intent extra.
 * The detail rows live as a JSON array string under key "BTDetail" in the "BTData" shared
 * preferences: onCreate clears it, edit mode fills it from the server, and
 * loadBenefitTransactionDetailAll turns it into the adapter's list.
 * BenefitTransactionAddDetailActivity is opened from the add button and from each row, and
 * onResume reloads the list only when the companion result flag is true. Saving sends the stored
 * rows by POST for a new transaction or PUT for an existing one. Network failures go through
 * errorBodyOf and errorMessage, where a 401 "Unauthorized" reply logs the user out.
 */
package com.zalmeto.hrsystem.Form.BenefitTransaction

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONArrayRequestListener
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.zalmeto.hrsystem.Form.BenefitTransaction.Data.BTService
import com.zalmeto.hrsystem.Model.BenefitTransactionDetail
import com.zalmeto.hrsystem.R
import com.zalmeto.hrsystem.SplashscreenActivity
import com.zalmeto.hrsystem.Utility.ApiEndPoint
import com.zalmeto.hrsystem.Utility.Function
import com.zalmeto.hrsystem.Utility.ProgressDialog

import java.util.ArrayList
import java.util.Calendar

import kotlinx.android.synthetic.main.activity_benefit_transaction_manage.*

import org.json.JSONArray
import org.json.JSONObject

class BenefitTransactionManageActivity : AppCompatActivity() {
    /**
     * Values shared by every instance. The four strings match the IS_CHANGED codes in the stored
     * detail rows; this class compares IS_CHANGED with the literal "3", which equals deleted.
     */
    companion object {
        /**
         * When true, the next onResume rebuilds the detail list from shared preferences and sets
         * the flag back to false.
         */
        var result = false
        var not_change: String = "0"
        var add_new: String = "1"
        var updated: String = "2"
        var deleted: String = "3"
    }

    //intent
    lateinit var i: Intent

    var cal = Calendar.getInstance()
    /**
     * Backing list handed to each new LVBenefitTransactionDetailAdapter;
     * loadBenefitTransactionDetailAll clears and refills it, so it only holds rows not marked
     * deleted.
     */
    private var arrayList: ArrayList<BenefitTransactionDetail> = ArrayList()
    /**
     * Set to "HIDE_MENU" by mode() for approved or rejected documents; mode() runs in onCreate,
     * before Android first builds the options menu, so onCreateOptionsMenu sees the value.
     */
    var menuItem: String = ""

    //dialog
    var httpCode: String? = null
    /**
     * httpCode and httpMessage are written by every onError handler and read later by the CLOSE
     * button in errorMessage, which logs out only for the pair "401" and "Unauthorized".
     */
    var httpMessage: String? = null
    /**
     * Progress dialog of the detail fetch; syncDataBenefitTransactionDetail shows it and
     * loadBenefitTransactionDetailAll or the fetch's onError dismisses it. Create and update use
     * their own local dialogs instead.
     */
    var pDialog: Dialog? = null

    /**
     * Header values copied from the intent extras in edit mode only; in add mode they all stay
     * null. bt_APR decides the status label, bt_DOC_NUM builds the PUT URL and the detail query.
     */
    var bt_DOC_NUM: String? = null
    var bt_RN: String? = null
    var bt_APR: String? = null
    var bt_APR_BY: String? = null
    var bt_DOC_DATE: String? = null
    var bt_APR_DATE: String? = null
    var bt_EMPLOYEE_ID: String? = null
    var bt_EMPLOYEE_NAME: String? = null
    var bt_PIB_CMP_COMPANY: String? = null
    var bt_CREATE_BY: String? = null
    var bt_CREATE_DATE: String? = null
    var bt_MODIFY_BY: String? = null
    var bt_MODIFY_DATE: String? = null
    var bt_ITEM_DETAIL: String? = null
    var bt_TOTAL_CLAIM: String? = null

    /**
     * True while the header fields are expanded, so the next tap on btnCollapse hides them.
     */
    var collapse: Boolean = true

    /**
     * Prepares the screen: resets stored rows, lays out fields for the mode, and wires the add and
     * collapse buttons.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_benefit_transaction_manage)

        //cek toolbar
        supportActionBar?.title = "Detail Benefit Transaction"
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        i = intent

        val preferences: SharedPreferences =
            getSharedPreferences("BTData", Context.MODE_PRIVATE)
        // Putting null removes the key, so rows left from an earlier visit are neither shown nor
        // saved, and getMaxData reports no data until new rows are stored.
        preferences.edit().putString("BTDetail", null).apply()

        // Must run after i is assigned, because mode() reads the launching intent's extras.
        mode()

        // Opens the detail editor to add a new row, passing the same fromMode so the editor knows
        // whether the transaction is new or existing.
        btnAdd.setOnClickListener {
            val i = Intent(
                this,
                BenefitTransactionAddDetailActivity::class.java
                )
            i.putExtra("fromMode", this.i.getStringExtra("fromMode"))
            i.putExtra("fromDetail", "btnAdd")
            val fromMode = this.i.getStringExtra("fromMode")
            // The "== true" comparison makes a missing fromMode count as false instead of failing
            // on null.
            if (fromMode?.contains("cvListBenefitTransactionData") == true) {
                // Only an existing transaction has a document number to attach to the new row.
                i.putExtra("DOC_NUMBER", etDocumentNo.text.toString())
            }
            i.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(i)
        }

        //collapse function
        btnCollapse.setOnClickListener {
            collapse()
        }
    }

    /**
     * Sends the toolbar's up arrow through onBackPressed so it gets the same discard confirmation
     * as the hardware back button.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Rebuilds the list when returning from another screen, but only if the result flag was
     * raised.
     */
    override fun onResume() {
        super.onResume()

        if (result) {
            loadBenefitTransactionDetailAll()
            // Cleared after the reload so later resumes, such as returning from the background, do
            // not reload again.
            result = false
        }
    }

    /**
     * Leaves at once when nothing is stored; otherwise asks before discarding rows, but only for
     * statuses that can still be edited.
     */
    override fun onBackPressed() {
        if (getMaxData()) {
            super.onBackPressed()
        } else {
            // toString turns a null bt_APR into the text "null", so add mode (bt_APR never set)
            // and a blank status both land in the confirm branch, as does "H"; "A" and "R" leave
            // without asking.
            when (bt_APR.toString()) {
                "", " ", "H", "null" -> {
                    val builder = AlertDialog.Builder(this)
                    builder.setTitle("Confirm")
                    builder.setIcon(R.drawable.ic_warning)
                    builder.setMessage(R.string.confirmOnBackPressed)
                    builder.setPositiveButton("YES") { di, i ->
                        di.dismiss()
                        super.onBackPressed()
                    }
                    builder.setNegativeButton("NO") { di, i ->
                        di.dismiss()
                    }

                    val dialog = builder.create()
                    dialog.show()
                }
                else -> super.onBackPressed()
            }
        }
    }

    /**
     * Inflates the save menu and hides every item of it when mode() marked the document as
     * approved or rejected.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_save, menu)

        if (menuItem == "HIDE_MENU") {
            for (i in 0 until menu!!.size()) {
                val item: MenuItem = menu.getItem(i)
                item.isVisible = false
            }
        }

        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Handles the save item: with no stored rows shows a toast, otherwise asks for confirmation
     * and then creates or updates depending on fromMode.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item != null) {
            when (item.itemId) {
                R.id.save -> {
                    // getMaxData is true when the "BTDetail" preference is absent; after a
                    // successful fetch in edit mode it is false even if nothing was changed.
                    if (getMaxData()) {
                        Toast.makeText(applicationContext, "No data will be save.", Toast.LENGTH_SHORT)
                            .show()
                    } else {
                        val builder = AlertDialog.Builder(this)
                        builder.setTitle("Confirm")
                        builder.setMessage(R.string.confirmWhenSave)
                        builder.setPositiveButton("YES") { di, i ->
                            if (this.i.hasExtra("fromMode")) {
                                val fromMode = this.i.getStringExtra("fromMode")
                                if (fromMode?.contains("btnAddBenefitTransactionData") == true) {
                                    //inputAdd
                                    createBenefitTransaction()
                                    di.dismiss()
                                } else if (fromMode?.contains("cvListBenefitTransactionData") == true) {
                                    //updateData
                                    updateBenefitTransaction()
                                    di.dismiss()
                                }
                            }
                        }
                        builder.setNegativeButton("NO") { di, i ->
                            di.dismiss()
                        }
                        val dialog = builder.create()
                        dialog.show()
                    }
                }
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Toggles the header block. Collapsing hides every header field and its layout; expanding
     * shows only the fields that suit the current status text.
     */
    private fun collapse() {
        if (collapse) {
            etDocumentNo.visibility = View.GONE
            etDocumentNoLayout.visibility = View.GONE
            etDocumentDate.visibility = View.GONE
            etDocumentDateLayout.visibility = View.GONE
            etEmployeeID.visibility = View.GONE
            etEmployeeIDLayout.visibility = View.GONE
            etEmployeeName.visibility = View.GONE
            etEmployeeNameLayout.visibility = View.GONE
            etApprovalDate.visibility = View.GONE
            etApprovalDateLayout.visibility = View.GONE
            etApprovalBy.visibility = View.GONE
            etApprovalByLayout.visibility = View.GONE
            etRejectedDate.visibility = View.GONE
            etRejectedDateLayout.visibility = View.GONE
            etRejectedBy.visibility = View.GONE
            etRejectedByLayout.visibility = View.GONE
            etCreatedDate.visibility = View.GONE
            etCreatedDateLayout.visibility = View.GONE
            etCreatedBy.visibility = View.GONE
            etCreatedByLayout.visibility = View.GONE
            etDescriptionApproval.visibility = View.GONE
            etDescriptionApprovalLayout.visibility = View.GONE

            btnCollapse.setImageResource(R.drawable.ico_end)
            collapse = false
        } else {
            // Chosen by the label mode() set. For example "Approved" brings back document,
            // employee, approval and created fields while the rejected fields stay hidden; an
            // empty label brings back only employee ID and name, and any other text brings back
            // nothing. The approval description field is never shown again here.
            when (tvStatus.text.toString()) {
                "" -> {
                    etEmployeeID.visibility = View.VISIBLE
                    etEmployeeIDLayout.visibility = View.VISIBLE
                    etEmployeeName.visibility = View.VISIBLE
                    etEmployeeNameLayout.visibility = View.VISIBLE
                }
                "Requested" -> {
                    etDocumentNo.visibility = View.VISIBLE
                    etDocumentNoLayout.visibility = View.VISIBLE
                    etDocumentDate.visibility = View.VISIBLE
                    etDocumentDateLayout.visibility = View.VISIBLE
                    etEmployeeID.visibility = View.VISIBLE
                    etEmployeeIDLayout.visibility = View.VISIBLE
                    etEmployeeName.visibility = View.VISIBLE
                    etEmployeeNameLayout.visibility = View.VISIBLE
                    etCreatedDate.visibility = View.VISIBLE
                    etCreatedDateLayout.visibility = View.VISIBLE
                    etCreatedBy.visibility = View.VISIBLE
                    etCreatedByLayout.visibility = View.VISIBLE
                }
                "Hold" -> {
                    etDocumentNo.visibility = View.VISIBLE
                    etDocumentNoLayout.visibility = View.VISIBLE
                    etDocumentDate.visibility = View.VISIBLE
                    etDocumentDateLayout.visibility = View.VISIBLE
                    etEmployeeID.visibility = View.VISIBLE
                    etEmployeeIDLayout.visibility = View.VISIBLE
                    etEmployeeName.visibility = View.VISIBLE
                    etEmployeeNameLayout.visibility = View.VISIBLE
                    etCreatedDate.visibility = View.VISIBLE
                    etCreatedDateLayout.visibility = View.VISIBLE
                    etCreatedBy.visibility = View.VISIBLE
                    etCreatedByLayout.visibility = View.VISIBLE
                }
                "Approved" -> {
                    etDocumentNo.visibility = View.VISIBLE
                    etDocumentNoLayout.visibility = View.VISIBLE
                    etDocumentDate.visibility = View.VISIBLE
                    etDocumentDateLayout.visibility = View.VISIBLE
                    etEmployeeID.visibility = View.VISIBLE
                    etEmployeeIDLayout.visibility = View.VISIBLE
                    etEmployeeName.visibility = View.VISIBLE
                    etEmployeeNameLayout.visibility = View.VISIBLE
                    etApprovalDate.visibility = View.VISIBLE
                    etApprovalDateLayout.visibility = View.VISIBLE
                    etApprovalBy.visibility = View.VISIBLE
                    etApprovalByLayout.visibility = View.VISIBLE
                    etCreatedDate.visibility = View.VISIBLE
                    etCreatedDateLayout.visibility = View.VISIBLE
                    etCreatedBy.visibility = View.VISIBLE
                    etCreatedByLayout.visibility = View.VISIBLE
                }
                "Rejected" -> {
                    etDocumentNo.visibility = View.VISIBLE
                    etDocumentNoLayout.visibility = View.VISIBLE
                    etDocumentDate.visibility = View.VISIBLE
                    etDocumentDateLayout.visibility = View.VISIBLE
                    etEmployeeID.visibility = View.VISIBLE
                    etEmployeeIDLayout.visibility = View.VISIBLE
                    etEmployeeName.visibility = View.VISIBLE
                    etEmployeeNameLayout.visibility = View.VISIBLE
                    etRejectedDate.visibility = View.VISIBLE
                    etRejectedDateLayout.visibility = View.VISIBLE
                    etRejectedBy.visibility = View.VISIBLE
                    etRejectedByLayout.visibility = View.VISIBLE
                    etCreatedDate.visibility = View.VISIBLE
                    etCreatedDateLayout.visibility = View.VISIBLE
                    etCreatedBy.visibility = View.VISIBLE
                    etCreatedByLayout.visibility = View.VISIBLE
                }
            }

            // Switches the icon and the flag together so the next tap collapses again.
            btnCollapse.setImageResource(R.drawable.ico_bottom)
            collapse = true
        }
    }

    /**
     * Configures the screen from the "fromMode" extra: "btnAddBenefitTransactionData" prepares an
     * empty new transaction, "cvListBenefitTransactionData" shows an existing one and fetches its
     * detail rows. Without the extra nothing is set up.
     */
    fun mode() {
        val toolbar = supportActionBar
        // The "Users" preferences hold the signed-in user's name, username and the API token used
        // by the requests below.
        val sharedPreference = getSharedPreferences("Users", Context.MODE_PRIVATE)
        val fullname = sharedPreference?.getString("Fullname", null)
        val username = sharedPreference?.getString("Username", null)
        if (i.hasExtra("fromMode")) {
            val fromMode = i.getStringExtra("fromMode")
            if (fromMode?.contains("btnAddBenefitTransactionData") == true) {
                toolbar?.title = "Add Benefit Transaction"

                // A new transaction has no number, approval or creation data yet, so those fields
                // and their layouts are hidden.
                etDocumentNo.visibility = View.GONE
                etDocumentNoLayout.visibility = View.GONE
                etDocumentDate.visibility = View.GONE
                etDocumentDateLayout.visibility = View.GONE
                etApprovalDate.visibility = View.GONE
                etApprovalDateLayout.visibility = View.GONE
                etApprovalBy.visibility = View.GONE
                etApprovalByLayout.visibility = View.GONE
                etRejectedDate.visibility = View.GONE
                etRejectedDateLayout.visibility = View.GONE
                etRejectedBy.visibility = View.GONE
                etRejectedByLayout.visibility = View.GONE
                etCreatedDate.visibility = View.GONE
                etCreatedDateLayout.visibility = View.GONE
                etCreatedBy.visibility = View.GONE
                etCreatedByLayout.visibility = View.GONE
                etDescriptionApproval.visibility = View.GONE
                etDescriptionApprovalLayout.visibility = View.GONE

                // Default values for a new transaction: the current time formatted by
                // Function().getTimeNow with style "1", and the signed-in user as employee.
                etDocumentDate.setText(Function().getTimeNow("1"))
                etEmployeeID.setText(username)
                etEmployeeName.setText(fullname)

                // BTService is started in add mode and for Requested or Hold documents, the cases
                // where the transaction can still change.
                startService(Intent(this, BTService::class.java))
            } else if (fromMode?.contains("cvListBenefitTransactionData") == true) {

                // toString maps a missing extra to "null", which is neither "A" nor "R", so the
                // menu and add button stay available.
                val status = i.getStringExtra("APR").toString()
                if (status == "A" || status == "R") {
                    // Approved and rejected documents are read only: the save menu is hidden and
                    // no rows can be added.
                    menuItem = "HIDE_MENU"

                    btnAdd.visibility = View.GONE
                }

                bt_RN = i.getStringExtra("RN")
                bt_DOC_NUM = i.getStringExtra("DOC_NUM")
                bt_DOC_DATE = i.getStringExtra("DOC_DATE")
                bt_APR = i.getStringExtra("APR")
                bt_APR_DATE = i.getStringExtra("APR_DATE")
                bt_APR_BY = i.getStringExtra("APR_BY")
                bt_EMPLOYEE_ID = i.getStringExtra("EMPLOYEE_ID")
                bt_EMPLOYEE_NAME = i.getStringExtra("EMPLOYEE_NAME")
                bt_PIB_CMP_COMPANY = i.getStringExtra("PIB_CMP_COMPANY")
                bt_CREATE_BY = i.getStringExtra("CREATE_BY")
                bt_CREATE_DATE = i.getStringExtra("CREATE_DATE")
                bt_MODIFY_BY = i.getStringExtra("MODIFY_BY")
                bt_MODIFY_DATE = i.getStringExtra("MODIFY_DATE")
                bt_ITEM_DETAIL = i.getStringExtra("ITEM_DETAIL")
                bt_TOTAL_CLAIM = i.getStringExtra("TOTAL_CLAIM")

                // Approval and rejection fields start hidden; the status branch below reveals only
                // the pair that applies.
                etApprovalDate.visibility = View.GONE
                etApprovalDateLayout.visibility = View.GONE
                etApprovalBy.visibility = View.GONE
                etApprovalByLayout.visibility = View.GONE
                etRejectedDate.visibility = View.GONE
                etRejectedDateLayout.visibility = View.GONE
                etRejectedBy.visibility = View.GONE
                etRejectedByLayout.visibility = View.GONE
                etDescriptionApproval.visibility = View.GONE
                etDescriptionApprovalLayout.visibility = View.GONE

                etDescriptionApproval.setBackgroundResource(R.drawable.rounded_edit_text_disabled)

                // Each value is checked against both Kotlin null and the text "null", so a literal
                // "null" from the sender shows as an empty field.
                etDocumentNo.setText(if (bt_DOC_NUM != null && bt_DOC_NUM.toString() != "null") bt_DOC_NUM else "")
                // Keeps the first ten characters of the document date; a non-null value must be at
                // least that long or substring throws.
                etDocumentDate.setText(
                    if (bt_DOC_DATE != null && bt_DOC_DATE.toString() != "null") bt_DOC_DATE?.substring(
                        0,
                        10
                    ).toString() else ""
                )
                etEmployeeID.setText(if (bt_EMPLOYEE_ID != null && bt_EMPLOYEE_ID.toString() != "null") bt_EMPLOYEE_ID else "")
                etEmployeeName.setText(if (bt_EMPLOYEE_NAME != null && bt_EMPLOYEE_NAME.toString() != "null") bt_EMPLOYEE_NAME else "")
                // Keeps the first 19 characters and swaps "T" for a space, so a value shaped like
                // "YYYY-MM-DDThh:mm:ss.fff" shows as "YYYY-MM-DD hh:mm:ss".
                etCreatedDate.setText(
                    if (bt_CREATE_DATE != null && bt_CREATE_DATE.toString() != "null") bt_CREATE_DATE.toString().substring(0, 19)
                        .replace("T", " ") else ""
                )
                etCreatedBy.setText(if (bt_CREATE_BY != null && bt_CREATE_BY.toString() != "null") bt_CREATE_BY else "")

                // Maps the approval code to a label and colour: blank, a single space, null or
                // "null" mean Requested, "H" Hold, "A" Approved, "R" Rejected. Other codes leave
                // the label unchanged.
                if (bt_APR == "" || bt_APR == " " || bt_APR == null || bt_APR == "null") {
                    tvStatus.text = "Requested"
                    tvStatus.setTextColor(Color.parseColor("#ff7b00"))

                    startService(Intent(this, BTService::class.java))
                } else if (bt_APR == "H") {
                    tvStatus.text = "Hold"
                    tvStatus.setTextColor(Color.parseColor("#ff00a5"))

                    startService(Intent(this, BTService::class.java))
                } else if (bt_APR == "A") {
                    tvStatus.text = "Approved"
                    tvStatus.setTextColor(Color.parseColor("#009e00"))

                    etApprovalDate.visibility = View.VISIBLE
                    etApprovalDateLayout.visibility = View.VISIBLE
                    etApprovalBy.visibility = View.VISIBLE
                    etApprovalByLayout.visibility = View.VISIBLE
                    // Uses the same 19-character trimming as the created date; when the approval
                    // date is null the field gets the text "null".
                    etApprovalDate.setText(
                        if (bt_APR_DATE != null && bt_APR_DATE.toString() != "null") bt_APR_DATE.toString().substring(0, 19)
                            .replace("T", " ") else bt_APR_DATE.toString()
                    )
                    etApprovalBy.setText(bt_APR_BY)
                } else if (bt_APR == "R") {
                    tvStatus.text = "Rejected"
                    tvStatus.setTextColor(Color.parseColor("#ff001d"))

                    etRejectedDate.visibility = View.VISIBLE
                    etRejectedDateLayout.visibility = View.VISIBLE
                    etRejectedBy.visibility = View.VISIBLE
                    etRejectedByLayout.visibility = View.VISIBLE
                    // Rejection reuses the APR_DATE and APR_BY extras, shown in the rejected
                    // fields instead of the approval ones.
                    etRejectedDate.setText(
                        if (bt_APR_DATE != null && bt_APR_DATE.toString() != "null") bt_APR_DATE.toString().substring(0, 19)
                            .replace("T", " ") else bt_APR_DATE.toString()
                    )
                    etRejectedBy.setText(bt_APR_BY)
                }

                // Runs for every existing document whatever its status; a missing number is sent
                // as the text "null".
                syncDataBenefitTransactionDetail(bt_DOC_NUM.toString())
            }
        }
    }

    /**
     * Builds the POST body for a new transaction from the stored rows, skipping rows marked
     * deleted, and sends it; with no stored rows or only deleted ones it shows a toast instead.
     */
    private fun createBenefitTransaction() {
        val preferences: SharedPreferences =
            getSharedPreferences("BTData", Context.MODE_PRIVATE)
        val BTDetail = preferences.getString("BTDetail", null)

        val jsonArrayCreateBenefitTransaction = JSONArray()

        if (BTDetail != null) {
            val jsonArrayBTDetail = JSONArray(BTDetail)

            // Rows are renumbered from 1 in send order, ignoring any RN they had: with IS_CHANGED
            // values "1", "3", "1" the first row gets RN 1 and the third gets RN 2.
            var rnInsert = 0

            for (i in 0 until jsonArrayBTDetail.length()) {
                val detail = jsonArrayBTDetail.optJSONObject(i)
                // get returns the raw value, so only the string "3" counts as deleted; get and
                // each getString below throw JSONException if the key is absent.
                if (detail.get("IS_CHANGED") != "3") {
                    val objCreateBenefitTransaction = JSONObject()
                    objCreateBenefitTransaction.put("RN", ++rnInsert)
                    objCreateBenefitTransaction.put("BTX_TXN_DESC", detail.getString("BTX_TXN_DESC"))
                    // The transaction date is reformatted with Function().changeFormatDateTime
                    // style "6" before sending.
                    objCreateBenefitTransaction.put("TXN_DATE", Function().changeFormatDateTime(detail.getString("TXN_DATE"), "6"))
                    objCreateBenefitTransaction.put("BTX_TXN_CODE", detail.getString("BTX_TXN_CODE"))
                    objCreateBenefitTransaction.put("BTX_SUB_TXN", detail.getString("BTX_SUB_TXN"))
                    objCreateBenefitTransaction.put("ACCEPT_BY", detail.getString("ACCEPT_BY"))
                    objCreateBenefitTransaction.put("CLAIM", detail.getString("CLAIM"))
                    objCreateBenefitTransaction.put("CUR_CLAIM", detail.getString("CUR_CLAIM"))
                    objCreateBenefitTransaction.put("AMOUNT", detail.getString("AMOUNT"))
                    objCreateBenefitTransaction.put("CUR_LOCAL", detail.getString("CUR_LOCAL"))
                    objCreateBenefitTransaction.put("TXN_AMOUNT", detail.getString("TXN_AMOUNT"))
                    objCreateBenefitTransaction.put("ASS", detail.getString("ASS"))
                    objCreateBenefitTransaction.put("TPE_NAME", detail.getString("TPE_NAME"))
                    objCreateBenefitTransaction.put("TXB_DESC", detail.getString("TXB_DESC"))
                    objCreateBenefitTransaction.put("TXB_DR_RS", detail.getString("TXB_DR_RS"))

                    jsonArrayCreateBenefitTransaction.put(objCreateBenefitTransaction)

                }
            }

            // isNull returns true for an index with no value, so this catches an empty body when
            // every row was deleted.
            if (jsonArrayCreateBenefitTransaction.isNull(0)) {
                Toast.makeText(applicationContext, "No data will be save.", Toast.LENGTH_SHORT)
                    .show()
            } else {
                val pDialog = ProgressDialog.progressDialog(this)
                pDialog.show()

                val sharedPreference = getSharedPreferences("Users", Context.MODE_PRIVATE)
                val tokenKey = sharedPreference?.getString("Token", null)

                // The same endpoint serves create, update and the detail list; the "Type" header
                // selects the operation, and "Token" carries the stored session token.
                AndroidNetworking.post(ApiEndPoint.HR_BENEFIT_TRANSACTION)
                    .addJSONArrayBody(jsonArrayCreateBenefitTransaction)
                    .addHeaders("Token", tokenKey)
                    .addHeaders(
                        "Type",
                        ApiEndPoint.HR_BENEFIT_TRANSACTION_CreateBenefitTransaction
                    )
                    .addHeaders("Device", ApiEndPoint.DEVICE_NAME)
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsJSONObject(object : JSONObjectRequestListener {
                        // On success raises BenefitTransactionDataActivity.result so that screen
                        // can react, shows the server's message and closes this screen.
                        override fun onResponse(response: JSONObject) {
                            pDialog.dismiss()
                            var message = "Success adding unattendance planning."
                            if (response.getString("SuccessMessage") != null) {
                                message = response.getString("SuccessMessage")
                            }
                            BenefitTransactionDataActivity.result = true
                            Toast.makeText(applicationContext, message, Toast.LENGTH_SHORT)
                                .show()
                            finish()
                        }

                        // errorBodyOf guarantees an "ErrorMessage" key, so the getString calls
                        // below cannot fail on a missing key.
                        override fun onError(anError: ANError?) {
                            pDialog.dismiss()
                            val obj = errorBodyOf(anError)
                            httpCode = anError?.errorCode.toString()
                            httpMessage = obj.getString("ErrorMessage").toString()

                            // A 401 with "Unauthorized" shows the session message; errorMessage
                            // then clears the session when the dialog is closed.
                            if (httpMessage == "Unauthorized" && httpCode == "401") {
                                errorMessage("Your session has expired.")
                            } else if (obj.getString("ErrorMessage") != null) {
                                errorMessage("${httpMessage}")
                            }
                        }
                    })
            }
        } else {
            Toast.makeText(applicationContext, "No data will be save.", Toast.LENGTH_SHORT)
                .show()
        }
    }

    /**
     * Builds the PUT body for an existing transaction. Every stored row is sent, deleted ones
     * included, with its own RN and IS_CHANGED code, so the server receives the change type of
     * each row.
     */
    private fun updateBenefitTransaction() {
        val preferences: SharedPreferences =
            getSharedPreferences("BTData", Context.MODE_PRIVATE)
        val BTDetail = preferences.getString("BTDetail", null)

        val jsonArrayUpdateBenefitTransaction = JSONArray()

        if (BTDetail != null) {
            val jsonArrayUpdateBTDetail = JSONArray(BTDetail)

            // Counts rows marked "3" to refuse a save that would delete every detail of the
            // document.
            var countChecker = 0

            for (i in 0 until jsonArrayUpdateBTDetail.length()) {
                val detail = jsonArrayUpdateBTDetail.optJSONObject(i)

                if (detail.get("IS_CHANGED") == "3") {
                    countChecker++
                }

                val objUpdateBenefitTransaction = JSONObject()
                objUpdateBenefitTransaction.put("RN", detail.getString("RN"))
                objUpdateBenefitTransaction.put("BTX_TXN_DESC", detail.getString("BTX_TXN_DESC"))
                objUpdateBenefitTransaction.put("TXN_DATE", Function().changeFormatDateTime(detail.getString("TXN_DATE"), "6"))
                objUpdateBenefitTransaction.put("BTX_TXN_CODE", detail.getString("BTX_TXN_CODE"))
                objUpdateBenefitTransaction.put("BTX_SUB_TXN", detail.getString("BTX_SUB_TXN"))
                objUpdateBenefitTransaction.put("ACCEPT_BY", detail.getString("ACCEPT_BY"))
                objUpdateBenefitTransaction.put("CLAIM", detail.getString("CLAIM"))
                objUpdateBenefitTransaction.put("CUR_CLAIM", detail.getString("CUR_CLAIM"))
                objUpdateBenefitTransaction.put("AMOUNT", detail.getString("AMOUNT"))
                objUpdateBenefitTransaction.put("CUR_LOCAL", detail.getString("CUR_LOCAL"))
                objUpdateBenefitTransaction.put("TXN_AMOUNT", detail.getString("TXN_AMOUNT"))
                objUpdateBenefitTransaction.put("ASS", detail.getString("ASS"))
                objUpdateBenefitTransaction.put("TPE_NAME", detail.getString("TPE_NAME"))
                objUpdateBenefitTransaction.put("TXB_DESC", detail.getString("TXB_DESC"))
                objUpdateBenefitTransaction.put("TXB_DR_RS", detail.getString("TXB_DR_RS"))
                objUpdateBenefitTransaction.put("IS_CHANGED", detail.getString("IS_CHANGED"))

                jsonArrayUpdateBenefitTransaction.put(objUpdateBenefitTransaction)
            }

            // For example three rows all marked "3" give 3 == 3 and the error is shown; an empty
            // stored array also matches, since 0 == 0.
            if (countChecker == jsonArrayUpdateBTDetail.length()) {
                // The stored rows are not restored here, which is why the message asks the user to
                // reopen the screen.
                errorMessage("Cannot delete all benefit details!!\n" +
                        "\nPlease exit this page, and enter this page again to restore data.")
            } else {
                val pDialog = ProgressDialog.progressDialog(this)
                pDialog.show()

                val sharedPreference = getSharedPreferences("Users", Context.MODE_PRIVATE)
                val tokenKey = sharedPreference?.getString("Token", null)

                // The document number is appended to the endpoint path to address the transaction
                // being updated.
                AndroidNetworking.put(ApiEndPoint.HR_BENEFIT_TRANSACTION+"/"+bt_DOC_NUM)
                    .addJSONArrayBody(jsonArrayUpdateBenefitTransaction)
                    .addHeaders("Token", tokenKey)
                    .addHeaders(
                        "Type",
                        ApiEndPoint.HR_BENEFIT_TRANSACTION_UpdateBenefitTransaction
                    )
                    .addHeaders("Device", ApiEndPoint.DEVICE_NAME)
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsJSONObject(object : JSONObjectRequestListener {
                        // Same success handling as create: raise the list screen's flag, show the
                        // message, close.
                        override fun onResponse(response: JSONObject) {
                            pDialog.dismiss()
                            var message = "Success updating unattendance planning."
                            if (response.getString("SuccessMessage") != null) {
                                message = response.getString("SuccessMessage")
                            }
                            BenefitTransactionDataActivity.result = true
                            Toast.makeText(applicationContext, message, Toast.LENGTH_SHORT)
                                .show()
                            finish()
                        }

                        override fun onError(anError: ANError?) {
                            pDialog.dismiss()
                            val obj = errorBodyOf(anError)
                            httpCode = anError?.errorCode.toString()
                            httpMessage = obj.getString("ErrorMessage").toString()

                            if (httpMessage == "Unauthorized" && httpCode == "401") {
                                errorMessage("Your session has expired.")
                            } else if (obj.getString("ErrorMessage") != null) {
                                errorMessage("${httpMessage}")
                            }
                        }
                    })
            }
        } else {
            Toast.makeText(
                applicationContext,
                "No data will be save.",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Fetches the detail rows of one document, stores the raw response as "BTDetail" and lets
     * loadBenefitTransactionDetailAll build the list and close the progress dialog.
     */
    private fun syncDataBenefitTransactionDetail(doc_NUMBER: String) {
        pDialog = ProgressDialog.progressDialog(this)
        pDialog?.show()

        val sharedPreference = getSharedPreferences("Users", Context.MODE_PRIVATE)
        val tokenKey = sharedPreference?.getString("Token", null)

        // The document number goes in the "doc_number_ben" query parameter; the "Type" header asks
        // for the detail list.
        AndroidNetworking.get(ApiEndPoint.HR_BENEFIT_TRANSACTION)
            .addQueryParameter("doc_number_ben", doc_NUMBER)
            .addHeaders("Token", tokenKey)
            .addHeaders(
                "Type",
                ApiEndPoint.HR_BENEFIT_TRANSACTION_GetListBenefitTransactionDetail
            )
            .addHeaders("Device", ApiEndPoint.DEVICE_NAME)
            .setPriority(Priority.HIGH)
            .build()
            .getAsJSONArray(object : JSONArrayRequestListener {
                override fun onResponse(response: JSONArray) {

                    val preferences: SharedPreferences =
                        getSharedPreferences("BTData", Context.MODE_PRIVATE)
                    // Storing the response unchanged keeps the server's own IS_CHANGED values, so
                    // update later sends them back as they are unless the detail editor changed
                    // them.
                    preferences.edit().putString("BTDetail", response.toString()).apply()

                    // The progress dialog is dismissed inside loadBenefitTransactionDetailAll, not
                    // here.
                    loadBenefitTransactionDetailAll()
                }

                // On failure the dialog must be closed here because no list load follows.
                override fun onError(anError: ANError?) {
                    pDialog?.dismiss()
                    val obj = errorBodyOf(anError)
                    httpCode = anError?.errorCode.toString()
                    httpMessage = obj.getString("ErrorMessage").toString()

                    if (httpMessage == "Unauthorized" && httpCode == "401") {
                        errorMessage("Your session has expired.")
                    } else if (obj.getString("ErrorMessage") != null) {
                        errorMessage("${httpMessage}")
                    }
                }
            })
    }

    /**
     * Rebuilds the displayed list from the "BTDetail" preference, leaving out rows marked "3", and
     * attaches a new adapter. Called after the fetch and from onResume.
     */
    fun loadBenefitTransactionDetailAll() {
        val preferences: SharedPreferences =
            getSharedPreferences(
                "BTData",
                Context.MODE_PRIVATE
            )
        val BTDetail = preferences.getString("BTDetail", null)

        // Cleared first so rows from an earlier load never stay in the list; when nothing is
        // stored the list stays empty but the old adapter is not replaced.
        arrayList.clear()

        if (BTDetail != null) {
            val jsonArrayBTDetail = JSONArray(BTDetail)

            for (i in 0 until jsonArrayBTDetail.length()) {
                val detail = jsonArrayBTDetail.optJSONObject(i)
                // Same string comparison as in create: only IS_CHANGED equal to the text "3" hides
                // a row.
                if (detail.get("IS_CHANGED") != "3") {
                    // isNull is true both for a missing key and for JSON null, so each absent
                    // field becomes Kotlin null instead of throwing. The PIB_EMP property is read
                    // from the key "PIB_EMP#".
                    arrayList.add(
                        BenefitTransactionDetail(
                            RN = if (detail.isNull("RN")) null else detail.getString("RN"),
                            BTX_TXN_DESC = if (detail.isNull("BTX_TXN_DESC")) null else detail.getString(
                                "BTX_TXN_DESC"
                            ),
                            TXN_DATES = if (detail.isNull("TXN_DATES")) null else detail.getString("TXN_DATES"),
                            TPE_NAME = if (detail.isNull("TPE_NAME")) null else detail.getString("TPE_NAME"),
                            TXN_DATE = if (detail.isNull("TXN_DATE")) null else detail.getString("TXN_DATE"),
                            ACCEPT_BY = if (detail.isNull("ACCEPT_BY")) null else detail.getString("ACCEPT_BY"),
                            AMOUNT = if (detail.isNull("AMOUNT")) null else detail.getString("AMOUNT"),
                            TXB_DESC = if (detail.isNull("TXB_DESC")) null else detail.getString("TXB_DESC"),
                            TXB_DR_RS = if (detail.isNull("TXB_DR_RS")) null else detail.getString("TXB_DR_RS"),
                            PIB_EMP = if (detail.isNull("PIB_EMP#")) null else detail.getString("PIB_EMP#"),
                            PIB_CMP_COMPANY = if (detail.isNull("PIB_CMP_COMPANY")) null else detail.getString(
                                "PIB_CMP_COMPANY"
                            ),
                            BTX_SUB_TXN = if (detail.isNull("BTX_SUB_TXN")) null else detail.getString("BTX_SUB_TXN"),
                            BTX_TXN_CODE = if (detail.isNull("BTX_TXN_CODE")) null else detail.getString("BTX_TXN_CODE"),
                            HPT_CODE = if (detail.isNull("HPT_CODE")) null else detail.getString("HPT_CODE"),
                            CREATE_BY = if (detail.isNull("CREATE_BY")) null else detail.getString("CREATE_BY"),
                            CREATE_DATE = if (detail.isNull("CREATE_DATE")) null else detail.getString(
                                "CREATE_DATE"
                            ),
                            MODIFY_BY = if (detail.isNull("MODIFY_BY")) null else detail.getString("MODIFY_BY"),
                            MODIFY_DATE = if (detail.isNull("MODIFY_DATE")) null else detail.getString("MODIFY_DATE"),
                            BTX_CMP_COMPANY = if (detail.isNull("BTX_CMP_COMPANY")) null else detail.getString(
                                "BTX_CMP_COMPANY"
                            ),
                            PAYROLL_ITEM = if (detail.isNull("PAYROLL_ITEM")) null else detail.getString(
                                "PAYROLL_ITEM"
                            ),
                            APPROVED = if (detail.isNull("APPROVED")) null else detail.getString("APPROVED"),
                            APP_BY = if (detail.isNull("APP_BY")) null else detail.getString("APP_BY"),
                            APP_DATE = if (detail.isNull("APP_DATE")) null else detail.getString("APP_DATE"),
                            PAID = if (detail.isNull("PAID")) null else detail.getString("PAID"),
                            TXN_AMOUNT = if (detail.isNull("TXN_AMOUNT")) null else detail.getString("TXN_AMOUNT"),
                            PROCODE = if (detail.isNull("PROCODE")) null else detail.getString("PROCODE"),
                            VM = if (detail.isNull("VM")) null else detail.getString("VM"),
                            VY = if (detail.isNull("VY")) null else detail.getString("VY"),
                            SAL_STAT = if (detail.isNull("SAL_STAT")) null else detail.getString("SAL_STAT"),
                            CLAIM = if (detail.isNull("CLAIM")) null else detail.getString("CLAIM"),
                            CUR_CLAIM = if (detail.isNull("CUR_CLAIM")) null else detail.getString("CUR_CLAIM"),
                            CUR_LOCAL = if (detail.isNull("CUR_LOCAL")) null else detail.getString("CUR_LOCAL"),
                            RATES = if (detail.isNull("RATES")) null else detail.getString("RATES"),
                            PTX_AM = if (detail.isNull("PTX_AM")) null else detail.getString("PTX_AM"),
                            PPL_AM = if (detail.isNull("PPL_AM")) null else detail.getString("PPL_AM"),
                            RELATION_CODE = if (detail.isNull("RELATION_CODE")) null else detail.getString("RELATION_CODE"),
                            DOC_NUMBER = if (detail.isNull("DOC_NUMBER")) null else detail.getString("DOC_NUMBER"),
                            APPROVED_BY = if (detail.isNull("APPROVED_BY")) null else detail.getString("APPROVED_BY"),
                            APPROVED_DATE = if (detail.isNull("APPROVED_DATE")) null else detail.getString("APPROVED_DATE"),
                            COST_CENTER = if (detail.isNull("COST_CENTER")) null else detail.getString("COST_CENTER"),
                            FORCE_TXN = if (detail.isNull("FORCE_TXN")) null else detail.getString("FORCE_TXN"),
                            PRO_ID = if (detail.isNull("PRO_ID")) null else detail.getString("PRO_ID"),
                            ASS = if (detail.isNull("ASS")) null else detail.getString("ASS"),
                            CTC_SEQ = if (detail.isNull("CTC_SEQ")) null else detail.getString("CTC_SEQ"),
                            TXN_CLAIM = if (detail.isNull("TXN_CLAIM")) null else detail.getString("TXN_CLAIM"),
                            PAR_AREA = if (detail.isNull("PAR_AREA")) null else detail.getString("PAR_AREA"),
                            PSA_SUBAREA = if (detail.isNull("PSA_SUBAREA")) null else detail.getString("PSA_SUBAREA"),
                            VIA = if (detail.isNull("VIA")) null else detail.getString("VIA"),
                            RVK_CODE = if (detail.isNull("RVK_CODE")) null else detail.getString("RVK_CODE"),
                            RVK_ACC_NM = if (detail.isNull("RVK_ACC_NM")) null else detail.getString("RVK_ACC_NM"),
                            RVK_CODE_BANK = if (detail.isNull("RVK_CODE_BANK")) null else detail.getString("RVK_CODE_BANK"),
                            RVK_NO_REK = if (detail.isNull("RVK_NO_REK")) null else detail.getString("RVK_NO_REK"),
                            TXB_GRADE = if (detail.isNull("TXB_GRADE")) null else detail.getString("TXB_GRADE"),
                            TXB_UNIT = if (detail.isNull("TXB_UNIT")) null else detail.getString("TXB_UNIT"),
                            IS_CHANGED = if (detail.isNull("IS_CHANGED")) null else detail.getString("IS_CHANGED")
                        )
                    )
                }
            }

            // A fresh adapter is built on every load rather than notifying the old one, so the
            // ListView always reflects the current arrayList.
            val lvAdapter =
                LVBenefitTransactionDetailAdapter(
                    this,
                    applicationContext,
                    arrayList
                )
            val lvMain = findViewById<ListView>(R.id.listView)
            lvMain?.adapter = lvAdapter

            // Closes the fetch dialog if one was shown; when reached from onResume the field may
            // hold an already closed dialog or null.
            pDialog?.dismiss()
        }
    }

    /**
     * List adapter for the detail rows. It keeps the activity to inflate row layouts and to call
     * lihatData, which a nested class may reach even though it is private.
     */
    class LVBenefitTransactionDetailAdapter(
        private val activity: BenefitTransactionManageActivity,
        context: Context,
        arrayList: ArrayList<BenefitTransactionDetail>
    ) :
        BaseAdapter() {
        private var arrayList: ArrayList<BenefitTransactionDetail>
        private var context: Context

        init {
            this.arrayList = arrayList
            this.context = context
        }

        override fun getCount(): Int {
            return arrayList.size
        }

        override fun getItem(position: Int): Any {
            return arrayList[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * Reuses a recycled row when given one, keeping its views in a ViewHolder stored as the
         * tag so findViewById runs once per inflated row.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
            val view: View?
            val holder: ViewHolder
            if (convertView == null) {
                view = this.activity.layoutInflater.inflate(
                    R.layout.list_benefit_transaction_detail,
                    parent,
                    false
                )
                holder = ViewHolder(view)
                view?.tag = holder
            } else {
                view = convertView
                holder = convertView.tag as ViewHolder
            }

            val mDetail = arrayList[position]

            // Every value is prefixed with a colon and a tab. When a value is null the
            // concatenation shows ":\tnull". Non-null dates are cut to their first ten characters.
            holder.tvTransactionDate.text = ":\t" +
                    if (mDetail.TXN_DATE != null && mDetail.TXN_DATE.toString() != "null") mDetail.TXN_DATE.toString().substring(0, 10) else mDetail.TXN_DATE

            holder.tvTransactionCode.text = ":\t" +
                    if (mDetail.BTX_TXN_CODE != null && mDetail.BTX_TXN_CODE.toString() != "null") mDetail.BTX_TXN_CODE else mDetail.BTX_TXN_CODE

            holder.tvTransactionName.text = ":\t" +
                    if (mDetail.BTX_TXN_DESC != null && mDetail.BTX_TXN_DESC.toString() != "null") mDetail.BTX_TXN_DESC else mDetail.BTX_TXN_DESC

            holder.tvAcceptedBy.text = ":\t" +
                    if (mDetail.ACCEPT_BY != null && mDetail.ACCEPT_BY.toString() != "null") mDetail.ACCEPT_BY else mDetail.ACCEPT_BY

            // Money fields pass through Function().angkaKeRupiah and are followed by their
            // currency code in parentheses: CUR_CLAIM for the claim, CUR_LOCAL for the local
            // amount and the paid amount.
            holder.tvClaim.text = ":\t" +
                    if (mDetail.CLAIM != null && mDetail.CLAIM.toString() != "null") Function().angkaKeRupiah(mDetail.CLAIM.toString()) + " (${mDetail.CUR_CLAIM})" else mDetail.CLAIM

            holder.tvClaimInLocation.text = ":\t" +
                    if (mDetail.AMOUNT != null && mDetail.AMOUNT.toString() != "null") Function().angkaKeRupiah(mDetail.AMOUNT.toString()) + " (${mDetail.CUR_LOCAL})" else mDetail.AMOUNT

            holder.tvPaid.text = ":\t" +
                    if (mDetail.TXN_AMOUNT != null && mDetail.TXN_AMOUNT.toString() != "null") Function().angkaKeRupiah(mDetail.TXN_AMOUNT.toString()) + " (${mDetail.CUR_LOCAL})" else mDetail.TXN_AMOUNT

            holder.tvDiagnose.text = ":\t" +
                    if (mDetail.TPE_NAME != null && mDetail.TPE_NAME.toString() != "null") mDetail.TPE_NAME else mDetail.TPE_NAME

            holder.tvDescription.text = ":\t" +
                    if (mDetail.TXB_DESC != null && mDetail.TXB_DESC.toString() != "null") mDetail.TXB_DESC else mDetail.TXB_DESC

            holder.tvDokterRS.text = ":\t" +
                    if (mDetail.TXB_DR_RS != null && mDetail.TXB_DR_RS.toString() != "null") mDetail.TXB_DR_RS else mDetail.TXB_DR_RS

            // Tapping the card opens the detail editor for this row through the activity.
            holder.cvList.setOnClickListener {
                activity.lihatData(mDetail)
            }

            return view
        }

    }

    /**
     * Caches the views of one row layout; each cast throws if the inflated layout lacks the id or
     * the view is null.
     */
    private class ViewHolder(view: View?) {
        val tvTransactionDate: TextView
        val tvTransactionCode: TextView
        val tvTransactionName: TextView
        val tvAcceptedBy: TextView
        val tvDiagnose: TextView
        val tvClaim: TextView
        val tvClaimInLocation: TextView
        val tvPaid: TextView
        val tvDescription: TextView
        val tvDokterRS: TextView
        val cvList: CardView


        init {
            tvTransactionDate = view?.findViewById(R.id.tvTransactionDate) as TextView
            tvTransactionCode = view?.findViewById(R.id.tvTransactionCode) as TextView
            tvTransactionName = view?.findViewById(R.id.tvTransactionName) as TextView
            tvAcceptedBy = view?.findViewById(R.id.tvAcceptedBy) as TextView
            tvDiagnose = view?.findViewById(R.id.tvDiagnose) as TextView
            tvClaim = view?.findViewById(R.id.tvClaim) as TextView
            tvClaimInLocation = view?.findViewById(R.id.tvClaimInLocation) as TextView
            tvPaid = view?.findViewById(R.id.tvPaid) as TextView
            tvDescription = view?.findViewById(R.id.tvDescription) as TextView
            tvDokterRS = view?.findViewById(R.id.tvDokterRS) as TextView
            cvList = view?.findViewById(R.id.cvList) as CardView
        }
    }

    /**
     * Wraps Function().errorJson so the result always has "ErrorMessage", falling back to the
     * library's errorDetail text (or "null" when anError is null).
     */
    private fun errorBodyOf(anError: ANError?): JSONObject {
        val obj = Function().errorJson(anError)
        if (!obj.has("ErrorMessage")) obj.put("ErrorMessage", anError?.errorDetail.toString())
        return obj
    }

    /**
     * Shows an error that touching outside cannot dismiss. CLOSE checks the last HTTP code and
     * message: for 401 "Unauthorized" it clears every "Users" preference, token included, and
     * restarts at the splash screen in a fresh task; otherwise it only closes.
     */
    fun errorMessage(message: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Error")
        builder.setIcon(R.drawable.ic_error)
        builder.setMessage(message)
        builder.setPositiveButton("CLOSE") { di, i ->
            if (httpMessage == "Unauthorized" && httpCode == "401") {
                di.dismiss()

                val sharedPreference =
                    getSharedPreferences(
                        "Users",
                        Context.MODE_PRIVATE
                    )
                sharedPreference?.edit()?.clear()?.apply()

                val intent =
                    Intent(
                        this,
                        SplashscreenActivity::class.java
                        )
                intent.flags =
                    Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
                finish()
            } else {
                di.dismiss()
            }
        }

        val dialog = builder.create()
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    /**
     * True when no detail JSON is stored, meaning nothing to save or discard. An empty array that
     * is still stored counts as data.
     */
    private fun getMaxData(): Boolean {
        val preferences: SharedPreferences =
            getSharedPreferences(
                "BTData",
                Context.MODE_PRIVATE
            )
        val BTDetail = preferences.getString("BTDetail", null)
        return BTDetail == null
    }

    /**
     * Opens the detail editor for an existing row, passing every field of the row plus the
     * header's status and document number; "fromDetail" is "cvList" to tell it apart from the add
     * button.
     */
    private fun lihatData(detail: BenefitTransactionDetail) {
        val i = Intent(
            this,
            BenefitTransactionAddDetailActivity::class.java
        )
        i.putExtra("fromMode", this.i.getStringExtra("fromMode"))
        i.putExtra("fromDetail", "cvList")
        // bt_APR is null in add mode, so the editor receives no status there.
        i.putExtra("Status", bt_APR)
        i.putExtra("bt_DOC_NUM", bt_DOC_NUM)
        i.putExtra("RN", detail.RN)
        i.putExtra("BTX_TXN_DESC", detail.BTX_TXN_DESC)
        i.putExtra("TXN_DATES", detail.TXN_DATES)
        i.putExtra("TPE_NAME", detail.TPE_NAME)
        i.putExtra("TXN_DATE", detail.TXN_DATE)
        i.putExtra("ACCEPT_BY", detail.ACCEPT_BY)
        i.putExtra("AMOUNT", detail.AMOUNT)
        i.putExtra("TXB_DESC", detail.TXB_DESC)
        i.putExtra("TXB_DR_RS", detail.TXB_DR_RS)
        i.putExtra("PIB_EMP", detail.PIB_EMP)
        i.putExtra("PIB_CMP_COMPANY", detail.PIB_CMP_COMPANY)
        i.putExtra("BTX_SUB_TXN", detail.BTX_SUB_TXN)
        i.putExtra("BTX_TXN_CODE", detail.BTX_TXN_CODE)
        i.putExtra("HPT_CODE", detail.HPT_CODE)
        i.putExtra("CREATE_BY", detail.CREATE_BY)
        i.putExtra("CREATE_DATE", detail.CREATE_DATE)
        i.putExtra("MODIFY_BY", detail.MODIFY_BY)
        i.putExtra("MODIFY_DATE", detail.MODIFY_DATE)
        i.putExtra("BTX_CMP_COMPANY", detail.BTX_CMP_COMPANY)
        i.putExtra("PAYROLL_ITEM", detail.PAYROLL_ITEM)
        i.putExtra("APPROVED", detail.APPROVED)
        i.putExtra("APP_BY", detail.APP_BY)
        i.putExtra("APP_DATE", detail.APP_DATE)
        i.putExtra("PAID", detail.PAID)
        i.putExtra("TXN_AMOUNT", detail.TXN_AMOUNT)
        i.putExtra("PROCODE", detail.PROCODE)
        i.putExtra("VM", detail.VM)
        i.putExtra("VY", detail.VY)
        i.putExtra("SAL_STAT", detail.SAL_STAT)
        i.putExtra("CLAIM", detail.CLAIM)
        i.putExtra("CUR_CLAIM", detail.CUR_CLAIM)
        i.putExtra("CUR_LOCAL", detail.CUR_LOCAL)
        i.putExtra("RATES", detail.RATES)
        i.putExtra("PTX_AM", detail.PTX_AM)
        i.putExtra("PPL_AM", detail.PPL_AM)
        i.putExtra("RELATION_CODE", detail.RELATION_CODE)
        val fromMode = this.i.getStringExtra("fromMode")
        // For an existing document a row with no document number, or the text "null", takes the
        // number shown in the header; in add mode the row's own value is passed, which may be
        // null.
        if (fromMode?.contains("cvListBenefitTransactionData") == true) {
            i.putExtra("DOC_NUMBER", if (detail.DOC_NUMBER != null && detail.DOC_NUMBER.toString() != "null") detail.DOC_NUMBER else etDocumentNo.text.toString())
        } else {
            i.putExtra("DOC_NUMBER", detail.DOC_NUMBER)
        }

        i.putExtra("APPROVED_BY", detail.APPROVED_BY)
        i.putExtra("APPROVED_DATE", detail.APPROVED_DATE)
        i.putExtra("COST_CENTER", detail.COST_CENTER)
        i.putExtra("FORCE_TXN", detail.FORCE_TXN)
        i.putExtra("PRO_ID", detail.PRO_ID)
        i.putExtra("ASS", detail.ASS)
        i.putExtra("CTC_SEQ", detail.CTC_SEQ)
        i.putExtra("TXN_CLAIM", detail.TXN_CLAIM)
        i.putExtra("PAR_AREA", detail.PAR_AREA)
        i.putExtra("PSA_SUBAREA", detail.PSA_SUBAREA)
        i.putExtra("VIA", detail.VIA)
        i.putExtra("RVK_CODE", detail.RVK_CODE)
        i.putExtra("RVK_ACC_NM", detail.RVK_ACC_NM)
        i.putExtra("RVK_CODE_BANK", detail.RVK_CODE_BANK)
        i.putExtra("RVK_NO_REK", detail.RVK_NO_REK)
        i.putExtra("TXB_GRADE", detail.TXB_GRADE)
        i.putExtra("TXB_UNIT", detail.TXB_UNIT)
        i.putExtra("IS_CHANGED", detail.IS_CHANGED)

        startActivity(i)
    }
}
