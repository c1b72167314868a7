/*
 * Shows one benefit transaction for approval. Header values from the launching intent fill the
 * first card and a status label, and then the transaction's detail rows are fetched from the
 * server and listed. onCreate clears the cached list and calls mode, which fills the header and
 * starts the request. The response is written to the BTData preferences and read back by
 * loadBenefitTransactionDetailAll, which builds the adapter. Tapping a row passes every field of
 * that row to BenefitTransactionAddDetailActivity. The progress dialog and the last HTTP code and
 * message are fields shared by the request callbacks and the error dialog, so errorMessage relies
 * on onError having set them first.
 */
package com.zalmeto.hrsystem.Form.Approval.BenefitTransaction

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONArrayRequestListener
import com.zalmeto.hrsystem.Form.BenefitTransaction.BenefitTransactionAddDetailActivity
import com.zalmeto.hrsystem.Model.BenefitTransactionDetail
import com.zalmeto.hrsystem.R
import com.zalmeto.hrsystem.SplashscreenActivity
import com.zalmeto.hrsystem.Utility.ApiEndPoint
import com.zalmeto.hrsystem.Utility.Function
import com.zalmeto.hrsystem.Utility.ProgressDialog

import java.util.Calendar

import kotlinx.android.synthetic.main.activity_approval_benefit_transaction_detail.*

import org.json.JSONArray
import org.json.JSONObject

/**
 * Most state is filled in by mode(). The bt_ fields hold the raw intent extras and are reused
 * later when a row is opened.
 */
class ApprovalBenefitTransactionDetailActivity : AppCompatActivity() {
    /**
     * Progress dialog opened by syncDataBenefitTransactionDetail. It is dismissed either by
     * onError or after the list is built, depending on which path the request takes.
     */
    var pDialog: Dialog? = null
    /**
     * Set by onError and read again inside the error dialog's button handler to decide whether the
     * session is ended.
     */
    var httpCode: String? = null
    var httpMessage: String? = null
    /**
     * Launching intent, captured in onCreate before mode() reads from it. It is lateinit, so
     * calling mode() or lihatData() before onCreate would throw.
     */
    lateinit var i: Intent

    var bt_RN: String? = null
    var bt_DOC_NUM: String? = null
    var bt_DOC_DATE: String? = null
    /**
     * Raw status code from the "STATUS" extra, such as "A", not the label shown in tvStatus.
     * lihatData forwards it unchanged.
     */
    var bt_APR: String? = null
    var bt_EMPLOYEE_ID: String? = null
    var bt_EMPLOYEE_NAME: String? = null

    var cal = Calendar.getInstance()
    /**
     * True while the detail fields are shown, so the next tap on btnCollapse hides them. It starts
     * true because mode() leaves card 1 visible.
     */
    var collapse: Boolean = true

    /**
     * Rows currently listed. The list is cleared and refilled on each load and handed by reference
     * to the adapter.
     */
    private var arrayList = ArrayList<BenefitTransactionDetail>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_approval_benefit_transaction_detail)
        i = intent

        // Drops any list an earlier screen cached under BTDetail, so the preference holds only the
        // response to this screen's request once it arrives.
        val btDetail = getSharedPreferences("BTData", Context.MODE_PRIVATE)
        btDetail.edit().putString("BTDetail", null).apply()

        // Must run after i is set, because it reads every header value from the intent and then
        // starts the network request.
        mode()

        btnClose.setOnClickListener {
            finish()
        }

        btnCollapse.setOnClickListener {
            collapse()
        }
    }

    /**
     * Toggles the header fields. Collapsing hides the card 1 and card 2 fields and swaps the icon.
     * Expanding brings back only card 1 fields, chosen by the status label, so card 2 fields stay
     * hidden as mode() left them.
     */
    private fun collapse() {
        if(collapse == true) {
            // ----- CARD 1 -----
            etDocumentNo.visibility = View.GONE
            etDocumentNoLayout.visibility = View.GONE
            etDocumentDate.visibility = View.GONE
            etDocumentDateLayout.visibility = View.GONE
            etEmployeeID.visibility = View.GONE
            etEmployeeIDLayout.visibility = View.GONE
            etEmployeeName.visibility = View.GONE
            etEmployeeNameLayout.visibility = View.GONE
            // ----- CARD 1 -----

            // ----- CARD 2 -----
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
            // ----- CARD 2 -----

            btnCollapse.setImageResource(R.drawable.ico_end)
            collapse = false
        }
        else {
            // Keyed on the displayed label. Requested, Rejected, Hold and Approved re-show all
            // four card 1 fields. An empty label re-shows only the employee ID and name, and a
            // label matching none of these re-shows nothing.
            val status = tvStatus.text.toString()
            when (status) {
                "Requested" -> {
                    // ----- CARD 1 -----
                    etDocumentNo.visibility = View.VISIBLE
                    etDocumentNoLayout.visibility = View.VISIBLE
                    etDocumentDate.visibility = View.VISIBLE
                    etDocumentDateLayout.visibility = View.VISIBLE
                    etEmployeeID.visibility = View.VISIBLE
                    etEmployeeIDLayout.visibility = View.VISIBLE
                    etEmployeeName.visibility = View.VISIBLE
                    etEmployeeNameLayout.visibility = View.VISIBLE
                    // ----- CARD 1 -----
                }
                "Rejected" -> {
                    // ----- CARD 1 -----
                    etDocumentNo.visibility = View.VISIBLE
                    etDocumentNoLayout.visibility = View.VISIBLE
                    etDocumentDate.visibility = View.VISIBLE
                    etDocumentDateLayout.visibility = View.VISIBLE
                    etEmployeeID.visibility = View.VISIBLE
                    etEmployeeIDLayout.visibility = View.VISIBLE
                    etEmployeeName.visibility = View.VISIBLE
                    etEmployeeNameLayout.visibility = View.VISIBLE
                    // ----- CARD 1 -----
                }
                "" -> {
                    // ----- CARD 1 -----
                    etEmployeeID.visibility = View.VISIBLE
                    etEmployeeIDLayout.visibility = View.VISIBLE
                    etEmployeeName.visibility = View.VISIBLE
                    etEmployeeNameLayout.visibility = View.VISIBLE
                    // ----- CARD 1 -----
                }
                "Hold" -> {
                    // ----- CARD 1 -----
                    etDocumentNo.visibility = View.VISIBLE
                    etDocumentNoLayout.visibility = View.VISIBLE
                    etDocumentDate.visibility = View.VISIBLE
                    etDocumentDateLayout.visibility = View.VISIBLE
                    etEmployeeID.visibility = View.VISIBLE
                    etEmployeeIDLayout.visibility = View.VISIBLE
                    etEmployeeName.visibility = View.VISIBLE
                    etEmployeeNameLayout.visibility = View.VISIBLE
                    // ----- CARD 1 -----
                }
                "Approved" -> {
                    // ----- CARD 1 -----
                    etDocumentNo.visibility = View.VISIBLE
                    etDocumentNoLayout.visibility = View.VISIBLE
                    etDocumentDate.visibility = View.VISIBLE
                    etDocumentDateLayout.visibility = View.VISIBLE
                    etEmployeeID.visibility = View.VISIBLE
                    etEmployeeIDLayout.visibility = View.VISIBLE
                    etEmployeeName.visibility = View.VISIBLE
                    etEmployeeNameLayout.visibility = View.VISIBLE
                    // ----- CARD 1 -----
                }
            }
            // The icon and flag are reset for every label, even one that matched no branch, so the
            // next tap collapses again.
            btnCollapse.setImageResource(R.drawable.ico_bottom)
            collapse = true
        }
    }

    /**
     * Fills the header from the intent, hides all card 2 fields and maps the status code to a
     * label and colour. It then starts fetching the rows for the document number, so each call
     * issues a new request.
     */
    fun mode() {
        // ======================================== CARD 1 ========================================
        bt_RN = i.getStringExtra("RN")
        bt_DOC_NUM = i.getStringExtra("DOC_NUM")
        bt_DOC_DATE = i.getStringExtra("DOC_DATE")
        bt_APR = i.getStringExtra("STATUS")
        bt_EMPLOYEE_ID = i.getStringExtra("EMPLOYEE_ID")
        bt_EMPLOYEE_NAME = i.getStringExtra("EMPLOYEE_NAME")
        // ======================================== CARD 1 ========================================

        // ======================================== CARD 2 ========================================
        etCreatedDate.visibility = View.GONE
        etCreatedDateLayout.visibility = View.GONE
        etCreatedBy.visibility = View.GONE
        etCreatedByLayout.visibility = View.GONE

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
        // ======================================== CARD 2 ========================================

        // ======================================== EDIT TEXT ========================================
        etDocumentNo.setText(bt_DOC_NUM)

        // The extra may hold the text "null" as well as a real null, and both are shown as they
        // are. Otherwise only the first ten characters are kept, so a date with a time part is cut
        // to the date. A shorter value would make substring throw.
        if(bt_DOC_DATE != null && bt_DOC_DATE != "null") {
            etDocumentDate.setText(bt_DOC_DATE!!.substring(0,10))
        }
        else {
            etDocumentDate.setText(bt_DOC_DATE)
        }

        etEmployeeID.setText(bt_EMPLOYEE_ID)
        etEmployeeName.setText(bt_EMPLOYEE_NAME)

        // Status mapping: "H" gives Hold, "A" gives Approved and "R" gives Rejected. Null, empty,
        // a single space or "null" gives Requested. Any other code leaves tvStatus untouched.
        if(bt_APR != "" && bt_APR != " " && bt_APR != null && bt_APR != "null") {
            when(bt_APR) {
                "H" -> {
                    tvStatus.text = "Hold"
                    tvStatus.setTextColor(Color.parseColor("#ff00a5"))
                }
                "A" -> {
                    tvStatus.text = "Approved"
                    tvStatus.setTextColor(Color.parseColor("#009e00"))
                }
                "R" -> {
                    tvStatus.text = "Rejected"
                    tvStatus.setTextColor(Color.parseColor("#ff001d"))
                }
            }
        }
        else {
            tvStatus.text = "Requested"
            tvStatus.setTextColor(Color.parseColor("#ff7b00"))
        }
        // ======================================== EDIT TEXT ========================================

        syncDataBenefitTransactionDetail(
            bt_DOC_NUM.toString()
        )
    }

    /**
     * Shows the progress dialog, then issues an authenticated GET for the detail rows of
     * doc_number. A missing document number arrives here as the text "null" produced by
     * toString(). The token comes from the Users preferences, and the Type header carries the
     * detail-list constant from ApiEndPoint.
     */
    private fun syncDataBenefitTransactionDetail(doc_number: String) {
        pDialog = ProgressDialog.progressDialog(this)
        pDialog?.show()

        val sharePref = getSharedPreferences("Users", Context.MODE_PRIVATE)
        val token = sharePref?.getString("Token", null)

        // The listener is called asynchronously. This method returns at once with the dialog still
        // open.
        AndroidNetworking.get(ApiEndPoint.HR_BENEFIT_TRANSACTION)
            .addQueryParameter("doc_number_ben", doc_number)
            .addHeaders("Token", token)
            .addHeaders("Type", ApiEndPoint.HR_BENEFIT_TRANSACTION_GetListBenefitTransactionDetail)
            .addHeaders("Device", ApiEndPoint.DEVICE_NAME)
            .setPriority(Priority.HIGH)
            .build()
            .getAsJSONArray(object : JSONArrayRequestListener {
                // The response is stored as text in BTData and then reparsed by
                // loadBenefitTransactionDetailAll instead of being parsed here, so the list always
                // comes from the cached copy.
                override fun onResponse(response: JSONArray) {
                    val btDetail = getSharedPreferences("BTData", Context.MODE_PRIVATE)
                    btDetail.edit().putString("BTDetail", response.toString()).apply()
                    loadBenefitTransactionDetailAll()
                }
                // Dismisses the dialog first, then builds the message. It uses the ErrorMessage
                // field of the parsed error body when present, otherwise the error detail. Both
                // values are kept in fields because the dialog's button reads them later.
                override fun onError(anError: ANError?) {
                    pDialog?.dismiss()

                    val jsonObjects = Function().errorJson(anError)
                    httpCode = anError?.errorCode.toString()
                    httpMessage = jsonObjects.optString("ErrorMessage", anError?.errorDetail.toString())

                    // Only the exact pair of code 401 and message Unauthorized counts as an
                    // expired session. errorMessage repeats the same test to log out.
                    if(httpMessage == "Unauthorized" && httpCode == "401")
                        errorMessage("Your session has expired.")
                    else {
                        if (httpMessage != null)
                            errorMessage(httpMessage.toString())
                    }
                }
            }
            )
    }

    /**
     * Rebuilds arrayList from the cached BTDetail JSON, then attaches a new adapter and closes the
     * progress dialog. If nothing is cached, the list and the dialog are left as they are.
     */
    fun loadBenefitTransactionDetailAll() {
        val btDetail = getSharedPreferences("BTData", Context.MODE_PRIVATE)
        val string = btDetail?.getString("BTDetail", null)

        // Cleared first so that a repeated load replaces rows instead of appending duplicates.
        arrayList.clear()

        if (string != null) {
            val array = JSONArray(string)
            // Inside this loop, i is the index and shadows the intent field of the same name.
            for (i in 0 until array.length()) {
                val data = array.optJSONObject(i)
                // Rows whose IS_CHANGED value equals the string "3" are left out of the list.
                if(data.get("IS_CHANGED") != "3") {
                    // Every field follows the same rule. isNull is true for a JSON null or a
                    // missing key and yields a Kotlin null. Otherwise getString is used, which
                    // also turns numbers into their text.
                    val RN = if (data.isNull("RN")) null else data.getString("RN")
                    val BTX_TXN_DESC = if (data.isNull("BTX_TXN_DESC")) null else data.getString("BTX_TXN_DESC")
                    val TXN_DATES = if (data.isNull("TXN_DATES")) null else data.getString("TXN_DATES")
                    val TPE_NAME = if (data.isNull("TPE_NAME")) null else data.getString("TPE_NAME")
                    val TXN_DATE = if (data.isNull("TXN_DATE")) null else data.getString("TXN_DATE")
                    val ACCEPT_BY = if (data.isNull("ACCEPT_BY")) null else data.getString("ACCEPT_BY")
                    val AMOUNT = if (data.isNull("AMOUNT")) null else data.getString("AMOUNT")
                    val TXB_DESC = if (data.isNull("TXB_DESC")) null else data.getString("TXB_DESC")
                    val TXB_DR_RS = if (data.isNull("TXB_DR_RS")) null else data.getString("TXB_DR_RS")
                    // The JSON key has a trailing # that the Kotlin name and the later intent key
                    // both drop.
                    val PIB_EMP = if (data.isNull("PIB_EMP#")) null else data.getString("PIB_EMP#")
                    val PIB_CMP_COMPANY = if (data.isNull("PIB_CMP_COMPANY")) null else data.getString("PIB_CMP_COMPANY")
                    val BTX_SUB_TXN = if (data.isNull("BTX_SUB_TXN")) null else data.getString("BTX_SUB_TXN")
                    val BTX_TXN_CODE = if (data.isNull("BTX_TXN_CODE")) null else data.getString("BTX_TXN_CODE")
                    val HPT_CODE = if (data.isNull("HPT_CODE")) null else data.getString("HPT_CODE")
                    val CREATE_BY = if (data.isNull("CREATE_BY")) null else data.getString("CREATE_BY")
                    val CREATE_DATE = if (data.isNull("CREATE_DATE")) null else data.getString("CREATE_DATE")
                    val MODIFY_BY = if (data.isNull("MODIFY_BY")) null else data.getString("MODIFY_BY")
                    val MODIFY_DATE = if (data.isNull("MODIFY_DATE")) null else data.getString("MODIFY_DATE")
                    val BTX_CMP_COMPANY = if (data.isNull("BTX_CMP_COMPANY")) null else data.getString("BTX_CMP_COMPANY")
                    val PAYROLL_ITEM = if (data.isNull("PAYROLL_ITEM")) null else data.getString("PAYROLL_ITEM")
                    val APPROVED = if (data.isNull("APPROVED")) null else data.getString("APPROVED")
                    val APP_BY = if (data.isNull("APP_BY")) null else data.getString("APP_BY")
                    val APP_DATE = if (data.isNull("APP_DATE")) null else data.getString("APP_DATE")
                    val PAID = if (data.isNull("PAID")) null else data.getString("PAID")
                    val TXN_AMOUNT = if (data.isNull("TXN_AMOUNT")) null else data.getString("TXN_AMOUNT")
                    val PROCODE = if (data.isNull("PROCODE")) null else data.getString("PROCODE")
                    val VM = if (data.isNull("VM")) null else data.getString("VM")
                    val VY = if (data.isNull("VY")) null else data.getString("VY")
                    val SAL_STAT = if (data.isNull("SAL_STAT")) null else data.getString("SAL_STAT")
                    val CLAIM = if (data.isNull("CLAIM")) null else data.getString("CLAIM")
                    val CUR_CLAIM = if (data.isNull("CUR_CLAIM")) null else data.getString("CUR_CLAIM")
                    val CUR_LOCAL = if (data.isNull("CUR_LOCAL")) null else data.getString("CUR_LOCAL")
                    val RATES = if (data.isNull("RATES")) null else data.getString("RATES")
                    val PTX_AM = if (data.isNull("PTX_AM")) null else data.getString("PTX_AM")
                    val PPL_AM = if (data.isNull("PPL_AM")) null else data.getString("PPL_AM")
                    val RELATION_CODE = if (data.isNull("RELATION_CODE")) null else data.getString("RELATION_CODE")
                    val DOC_NUMBER = if (data.isNull("DOC_NUMBER")) null else data.getString("DOC_NUMBER")
                    val APPROVED_BY = if (data.isNull("APPROVED_BY")) null else data.getString("APPROVED_BY")
                    val APPROVED_DATE = if (data.isNull("APPROVED_DATE")) null else data.getString("APPROVED_DATE")
                    val COST_CENTER = if (data.isNull("COST_CENTER")) null else data.getString("COST_CENTER")
                    val FORCE_TXN = if (data.isNull("FORCE_TXN")) null else data.getString("FORCE_TXN")
                    val PRO_ID = if (data.isNull("PRO_ID")) null else data.getString("PRO_ID")
                    val ASS = if (data.isNull("ASS")) null else data.getString("ASS")
                    val CTC_SEQ = if (data.isNull("CTC_SEQ")) null else data.getString("CTC_SEQ")
                    val TXN_CLAIM = if (data.isNull("TXN_CLAIM")) null else data.getString("TXN_CLAIM")
                    val PAR_AREA = if (data.isNull("PAR_AREA")) null else data.getString("PAR_AREA")
                    val PSA_SUBAREA = if (data.isNull("PSA_SUBAREA")) null else data.getString("PSA_SUBAREA")
                    val VIA = if (data.isNull("VIA")) null else data.getString("VIA")
                    val RVK_CODE = if (data.isNull("RVK_CODE")) null else data.getString("RVK_CODE")
                    val RVK_ACC_NM = if (data.isNull("RVK_ACC_NM")) null else data.getString("RVK_ACC_NM")
                    val RVK_CODE_BANK = if (data.isNull("RVK_CODE_BANK")) null else data.getString("RVK_CODE_BANK")
                    val RVK_NO_REK = if (data.isNull("RVK_NO_REK")) null else data.getString("RVK_NO_REK")
                    val TXB_GRADE = if (data.isNull("TXB_GRADE")) null else data.getString("TXB_GRADE")
                    val TXB_UNIT = if (data.isNull("TXB_UNIT")) null else data.getString("TXB_UNIT")
                    val IS_CHANGED = if (data.isNull("IS_CHANGED")) null else data.getString("IS_CHANGED")
                    // Arguments are positional, so their order must match the parameter order of
                    // BenefitTransactionDetail. Adding a field means updating this call, the reads
                    // above and lihatData.
                    arrayList.add(BenefitTransactionDetail(RN, BTX_TXN_DESC, TXN_DATES, TPE_NAME, TXN_DATE, ACCEPT_BY, AMOUNT, TXB_DESC, TXB_DR_RS, PIB_EMP, PIB_CMP_COMPANY, BTX_SUB_TXN, BTX_TXN_CODE, HPT_CODE, CREATE_BY, CREATE_DATE, MODIFY_BY, MODIFY_DATE, BTX_CMP_COMPANY, PAYROLL_ITEM, APPROVED, APP_BY, APP_DATE, PAID, TXN_AMOUNT, PROCODE, VM, VY, SAL_STAT, CLAIM, CUR_CLAIM, CUR_LOCAL, RATES, PTX_AM, PPL_AM, RELATION_CODE, DOC_NUMBER, APPROVED_BY, APPROVED_DATE, COST_CENTER, FORCE_TXN, PRO_ID, ASS, CTC_SEQ, TXN_CLAIM, PAR_AREA, PSA_SUBAREA, VIA, RVK_CODE, RVK_ACC_NM, RVK_CODE_BANK, RVK_NO_REK, TXB_GRADE, TXB_UNIT, IS_CHANGED))
                }
            }
            // A fresh adapter is made for each load. It shares arrayList rather than copying it.
            val adapters = LVBenefitTransactionDetailAdapter(this@ApprovalBenefitTransactionDetailActivity, applicationContext, arrayList)
            listView?.adapter = adapters
            // On this path the dialog is dismissed only after rows were parsed from the cache.
            pDialog?.dismiss()
        }

    }

    /**
     * Shows a modal error dialog. Its CLOSE button checks the httpMessage and httpCode fields, not
     * the message passed in. For 401 Unauthorized it clears all Users preferences, including the
     * token, and restarts at SplashscreenActivity in a new task with the old one cleared, so back
     * cannot return here.
     */
    fun errorMessage(message: String) {
        val alertDialog = AlertDialog.Builder(this)
        alertDialog.setTitle("Error")
        alertDialog.setIcon(R.drawable.ic_error)
        alertDialog.setMessage(message)
        alertDialog.setPositiveButton("CLOSE", DialogInterface.OnClickListener { dialog, which ->
            if(httpMessage == "Unauthorized" && httpCode == "401") {
                dialog.dismiss()

                val sharePref = getSharedPreferences("Users", Context.MODE_PRIVATE)
                sharePref?.edit()?.clear()?.apply()

                val intent = Intent(this, SplashscreenActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
                finish()
            }
            else
                dialog.dismiss()
        })
        // Tapping outside does not close the dialog, so the logout path cannot be skipped that
        // way.
        alertDialog.create().apply {
            setCanceledOnTouchOutside(false)
        }.show()
    }

    /**
     * Binds each BenefitTransactionDetail to a row card. Rows are recycled through the ViewHolder
     * stored in the view tag. The activity reference is used to inflate rows and to open a row
     * when it is tapped.
     */
    class LVBenefitTransactionDetailAdapter(private val activity: ApprovalBenefitTransactionDetailActivity, private val context: Context, private var arrayList: ArrayList<BenefitTransactionDetail>): BaseAdapter() {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val view: View
            val holder: ViewHolder
            // A row is inflated only when there is no view to recycle. Otherwise its cached holder
            // is reused, so every field below must be set on each bind to overwrite the previous
            // row's text.
            if (convertView == null) {
                val layoutInflater = activity.layoutInflater
                view = layoutInflater.inflate(R.layout.list_benefit_transaction_detail, parent, false)
                holder = ViewHolder(view)
                view.tag = holder
            }
            else {
                view = convertView
                holder = convertView.tag as ViewHolder
            }

            val mDetail = arrayList[position]
            // Uses the same ten-character cut as the header date. Null values print as the text
            // "null" through the string template.
            if(mDetail.TXN_DATE != null && mDetail.TXN_DATE != "null") {
                holder.tvTransactionDate.text = ":\t${mDetail.TXN_DATE.substring(0, 10)}"
            }
            else {
                holder.tvTransactionDate.text = ":\t${mDetail.TXN_DATE}"
            }
            holder.tvTransactionCode.text = ":\t${mDetail.BTX_TXN_CODE}"
            holder.tvTransactionName.text = ":\t${mDetail.BTX_TXN_DESC}"
            holder.tvAcceptedBy.text = ":\t${mDetail.ACCEPT_BY}"

            // Amounts are formatted by Function().angkaKeRupiah and followed by a currency code in
            // brackets. CLAIM uses CUR_CLAIM, while AMOUNT and TXN_AMOUNT both use CUR_LOCAL. A
            // null or "null" amount is shown raw.
            if(mDetail.CLAIM != null && mDetail.CLAIM != "null") {
                holder.tvClaim.text = ":\t${Function().angkaKeRupiah(mDetail.CLAIM)} (${mDetail.CUR_CLAIM})"
            }
            else {
                holder.tvClaim.text = ":\t${mDetail.CLAIM}"
            }

            if(mDetail.AMOUNT != null && mDetail.AMOUNT != "null") {
                holder.tvClaimInLocation.text = ":\t${Function().angkaKeRupiah(mDetail.AMOUNT)} (${mDetail.CUR_LOCAL})"
            }
            else {
                holder.tvClaimInLocation.text = ":\t${mDetail.AMOUNT}"
            }

            if(mDetail.TXN_AMOUNT != null && mDetail.TXN_AMOUNT != "null") {
                holder.tvPaid.text = ":\t${Function().angkaKeRupiah(mDetail.TXN_AMOUNT)} (${mDetail.CUR_LOCAL})"
            }
            else {
                holder.tvPaid.text = ":\t${mDetail.TXN_AMOUNT}"
            }

            holder.tvDiagnose.text = ":\t${mDetail.TPE_NAME}"
            holder.tvDescription.text = ":\t${mDetail.TXB_DESC}"
            holder.tvDokterRS.text = ":\t${mDetail.TXB_DR_RS}"

            // The listener is set on every bind so that a recycled card opens the row it now
            // shows.
            holder.cvList.setOnClickListener {
                activity.lihatData(mDetail)
            }

            return view
        }

        /**
         * The position doubles as the item id, so ids change when the list is reloaded.
         */
        override fun getItem(position: Int): Any = arrayList[position]
        override fun getCount(): Int = arrayList.size
        override fun getItemId(position: Int): Long = position.toLong()
    }

    /**
     * Opens BenefitTransactionAddDetailActivity for one row. It forwards fromMode from the
     * launching intent, a fixed "cvListApproval" marker, the raw status code and the document
     * number. It then passes every field of the row under its JSON key name, except PIB_EMP, which
     * drops the # of its JSON key.
     */
    private fun lihatData(detail: BenefitTransactionDetail) {
        val intent = Intent(this, BenefitTransactionAddDetailActivity::class.java)
        intent.putExtra("fromMode", i.getStringExtra("fromMode"))
        intent.putExtra("fromDetail", "cvListApproval")
        intent.putExtra("Status", bt_APR)
        intent.putExtra("bt_DOC_NUM", bt_DOC_NUM)
        intent.putExtra("RN", detail.RN)
        intent.putExtra("BTX_TXN_DESC", detail.BTX_TXN_DESC)
        intent.putExtra("TXN_DATES", detail.TXN_DATES)
        intent.putExtra("TPE_NAME", detail.TPE_NAME)
        intent.putExtra("TXN_DATE", detail.TXN_DATE)
        intent.putExtra("ACCEPT_BY", detail.ACCEPT_BY)
        intent.putExtra("AMOUNT", detail.AMOUNT)
        intent.putExtra("TXB_DESC", detail.TXB_DESC)
        intent.putExtra("TXB_DR_RS", detail.TXB_DR_RS)
        intent.putExtra("PIB_EMP", detail.PIB_EMP)
        intent.putExtra("PIB_CMP_COMPANY", detail.PIB_CMP_COMPANY)
        intent.putExtra("BTX_SUB_TXN", detail.BTX_SUB_TXN)
        intent.putExtra("BTX_TXN_CODE", detail.BTX_TXN_CODE)
        intent.putExtra("HPT_CODE", detail.HPT_CODE)
        intent.putExtra("CREATE_BY", detail.CREATE_BY)
        intent.putExtra("CREATE_DATE", detail.CREATE_DATE)
        intent.putExtra("MODIFY_BY", detail.MODIFY_BY)
        intent.putExtra("MODIFY_DATE", detail.MODIFY_DATE)
        intent.putExtra("BTX_CMP_COMPANY", detail.BTX_CMP_COMPANY)
        intent.putExtra("PAYROLL_ITEM", detail.PAYROLL_ITEM)
        intent.putExtra("APPROVED", detail.APPROVED)
        intent.putExtra("APP_BY", detail.APP_BY)
        intent.putExtra("APP_DATE", detail.APP_DATE)
        intent.putExtra("PAID", detail.PAID)
        intent.putExtra("TXN_AMOUNT", detail.TXN_AMOUNT)
        intent.putExtra("PROCODE", detail.PROCODE)
        intent.putExtra("VM", detail.VM)
        intent.putExtra("VY", detail.VY)
        intent.putExtra("SAL_STAT", detail.SAL_STAT)
        intent.putExtra("CLAIM", detail.CLAIM)
        intent.putExtra("CUR_CLAIM", detail.CUR_CLAIM)
        intent.putExtra("CUR_LOCAL", detail.CUR_LOCAL)
        intent.putExtra("RATES", detail.RATES)
        intent.putExtra("PTX_AM", detail.PTX_AM)
        intent.putExtra("PPL_AM", detail.PPL_AM)
        intent.putExtra("RELATION_CODE", detail.RELATION_CODE)
        intent.putExtra("DOC_NUMBER", detail.DOC_NUMBER)
        intent.putExtra("APPROVED_BY", detail.APPROVED_BY)
        intent.putExtra("APPROVED_DATE", detail.APPROVED_DATE)
        intent.putExtra("COST_CENTER", detail.COST_CENTER)
        intent.putExtra("FORCE_TXN", detail.FORCE_TXN)
        intent.putExtra("PRO_ID", detail.PRO_ID)
        intent.putExtra("ASS", detail.ASS)
        intent.putExtra("CTC_SEQ", detail.CTC_SEQ)
        intent.putExtra("TXN_CLAIM", detail.TXN_CLAIM)
        intent.putExtra("PAR_AREA", detail.PAR_AREA)
        intent.putExtra("PSA_SUBAREA", detail.PSA_SUBAREA)
        intent.putExtra("VIA", detail.VIA)
        intent.putExtra("RVK_CODE", detail.RVK_CODE)
        intent.putExtra("RVK_ACC_NM", detail.RVK_ACC_NM)
        intent.putExtra("RVK_CODE_BANK", detail.RVK_CODE_BANK)
        intent.putExtra("RVK_NO_REK", detail.RVK_NO_REK)
        intent.putExtra("TXB_GRADE", detail.TXB_GRADE)
        intent.putExtra("TXB_UNIT", detail.TXB_UNIT)
        intent.putExtra("IS_CHANGED", detail.IS_CHANGED)
        startActivity(intent)
    }

    /**
     * Looks up each row's views once, when the row is inflated, so binding a recycled row needs no
     * findViewById calls.
     */
    private class ViewHolder(view: View) {
        val tvTransactionDate: TextView = view.findViewById(R.id.tvTransactionDate)
        val tvTransactionCode: TextView = view.findViewById(R.id.tvTransactionCode)
        val tvTransactionName: TextView = view.findViewById(R.id.tvTransactionName)
        val tvAcceptedBy: TextView = view.findViewById(R.id.tvAcceptedBy)
        val tvDiagnose: TextView = view.findViewById(R.id.tvDiagnose)
        val tvClaim: TextView = view.findViewById(R.id.tvClaim)
        val tvClaimInLocation: TextView = view.findViewById(R.id.tvClaimInLocation)
        val tvPaid: TextView = view.findViewById(R.id.tvPaid)
        val tvDescription: TextView = view.findViewById(R.id.tvDescription)
        val tvDokterRS: TextView = view.findViewById(R.id.tvDokterRS)

        val cvList: CardView = view.findViewById(R.id.cvList)
    }
}
