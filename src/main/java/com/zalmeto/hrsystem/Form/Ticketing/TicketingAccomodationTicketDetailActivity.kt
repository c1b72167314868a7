/*
 * Shows one accommodation ticket request passed in through Intent extras, loads its accommodation
 * rows from the travel-request endpoint into a RecyclerView, and lets the user act on it through
 * the save menu. onCreate copies the extras into the m_ fields, colours the status, and compares
 * the status and the Username in the "Users" preferences to decide whether the menu is shown
 * (menuItem) and which save path runs (typeSave). onOptionsItemSelected branches on typeSave to
 * one of three PUT requests: approvalTicketing, headApproval or agreedToIssueAccomodationTicket.
 * Each request shows a progress dialog and sends the "Users" Token; on success it sets a flag on
 * TicketingAccomodationTicketDataActivity and finishes. Failures go through errorMessage, which
 * reads httpCode and httpMessage set just before it, while the inner adapter writes checkbox state
 * back into arrayList for the agree path to count.
 */
package com.zalmeto.hrsystem.Form.Ticketing

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.RadioGroup
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.DownloadListener
import com.androidnetworking.interfaces.DownloadProgressListener
import com.androidnetworking.interfaces.JSONArrayRequestListener
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.zalmeto.hrsystem.Form.Approval.TravelRequest.ApprovalTravelRequestDetailActivity
import com.zalmeto.hrsystem.Model.TravelRequestAccomodation
import com.zalmeto.hrsystem.R
import com.zalmeto.hrsystem.SplashscreenActivity
import com.zalmeto.hrsystem.Utility.ApiEndPoint
import com.zalmeto.hrsystem.Utility.ProgressDialog
import com.zalmeto.hrsystem.Utility.Function

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_ticketing_accomodation_ticket_detail.*
import kotlinx.android.synthetic.main.list_travel_request_accomodation.view.*

import org.json.JSONArray
import org.json.JSONObject

/**
 * Nothing here checks the extras, so a missing key leaves its field null; the many toString()
 * comparisons below turn null into the text "null" rather than throwing.
 */
class TicketingAccomodationTicketDetailActivity : AppCompatActivity() {
    companion object {
        /**
         * A companion property, so one value is shared by every instance of this activity for the
         * life of the process.
         */
        var result: Boolean = false
    }

    /**
     * Holds the launching Intent and is assigned at the top of onCreate, before any extra is read;
     * touching it before that throws UninitializedPropertyAccessException.
     */
    lateinit var i: Intent
    /**
     * Replaced with a new adapter each time rows are loaded rather than updated in place.
     */
    var adapter: RVAdminAdapter? =null
    /**
     * Written by each request's onError just before errorMessage is called, and read again by
     * errorMessage's CLOSE handler to decide whether to log the user out.
     */
    var httpCode: String? = null
    var httpMessage: String? = null
    /**
     * "HIDE_MENU" hides every item in onCreateOptionsMenu; "" or null leaves them visible. A
     * status not matched in onCreate leaves it null, so the menu shows.
     */
    var menuItem: String?=null

    /**
     * Each m_ field is filled from the extra with the same name minus the prefix, e.g. m_docno
     * from "docno".
     */
    var m_Uniq: String? = null
    var m_req_type: String? = null
    var m_req_date: String? = null
    var m_coy: String? = null
    var m_nik: String? = null
    var m_nama: String? = null
    var m_dept: String? = null
    var m_coypayee: String? = null
    var m_unit: String? = null
    var m_nohp: String? = null
    var m_gol: String? = null
    var m_rpdno: String? = null
    var m_docno: String? = null
    var m_remark: String? = null
    var m_VCode: String? = null
    var m_CCode: String? = null
    var m_HPrice: String? = null
    var m_Date_In: String? = null
    var m_Date_Out: String? = null
    var m_Tanggungan: String? = null
    var m_category: String? = null
    var m_issue_by: String? = null
    var m_issue_date: String? = null
    var m_appr_by: String? = null
    var m_appr_date: String? = null
    var m_appr_remark: String? = null
    var m_confirm_by: String? = null
    var m_confirm_date: String? = null
    var m_xappr: String? = null
    var m_xappr_reason: String? = null
    var m_xapp_attach: String? = null
    var m_create_by: String? = null
    var m_create_date: String? = null
    var m_edit_by: String? = null
    var m_edit_date: String? = null
    var m_req_close: String? = null
    var m_email: String? = null
    var m_noktp: String? = null
    var m_nmktp: String? = null
    var m_nopassport: String? = null
    var m_nmpassport: String? = null
    var m_homebase: String? = null
    var m_loker: String? = null
    var m_processed_by: String? = null
    var m_processed_date: String? = null
    var m_approved: String? = null
    var m_Approver: String? = null
    var m_Head_Approval: String? = null
    var m_Head_Approved_By: String? = null
    var m_Head_Approved_Date: String? = null
    /**
     * Base URL that replaces "~" in a row's File_Path when a ticket is downloaded.
     */
    var m_ticketing_url: String? = null

    /**
     * The rows shown in the list. The adapter is built with this same list object, so Agreed
     * values changed by the checkboxes are what the agree path counts here.
     */
    var arrayList: ArrayList<TravelRequestAccomodation> = ArrayList()

    /**
     * One of "NotApproval" (the agree-to-issue path), "NeedHeadApproval" or "Approval"; set in
     * onCreate's status switch and read only in onOptionsItemSelected.
     */
    var typeSave: String = "NotApproval";


    /**
     * Makes the action bar Up arrow act like the back button; returning true marks the navigation
     * as handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ticketing_accomodation_ticket_detail)
        i = intent

        val actionbar = supportActionBar
        actionbar?.setTitle("Detail Accomodation Ticket")
        actionbar?.setDisplayHomeAsUpEnabled(true)

        // Rows never change the RecyclerView's own size, so fixed size lets it skip relayout when
        // the adapter changes.
        mRecyclerView.setHasFixedSize(true)
        mRecyclerView.layoutManager = LinearLayoutManager(this)

        // An empty adapter is attached before the request starts so the RecyclerView has one from
        // the start; loadAllAccomodationTicket swaps in a filled one later.
        arrayList.clear()
        adapter = RVAdminAdapter(applicationContext, arrayList)
        adapter!!.notifyDataSetChanged()
        mRecyclerView.adapter = adapter

        m_Uniq = i.getStringExtra("Uniq")
        m_req_type = i.getStringExtra("req_type")
        m_req_date = i.getStringExtra("req_date")
        m_coy = i.getStringExtra("coy")
        m_nik = i.getStringExtra("nik")
        m_nama = i.getStringExtra("nama")
        m_dept = i.getStringExtra("dept")
        m_coypayee = i.getStringExtra("coypayee")
        m_unit = i.getStringExtra("unit")
        m_nohp = i.getStringExtra("nohp")
        m_gol = i.getStringExtra("gol")
        m_rpdno = i.getStringExtra("rpdno")
        m_docno = i.getStringExtra("docno")
        m_remark = i.getStringExtra("remark")
        m_VCode = i.getStringExtra("VCode")
        m_CCode = i.getStringExtra("CCode")
        m_HPrice = i.getStringExtra("HPrice")
        m_Date_In = i.getStringExtra("Date_In")
        m_Date_Out = i.getStringExtra("Date_Out")
        m_Tanggungan = i.getStringExtra("Tanggungan")
        m_category = i.getStringExtra("category")

        m_issue_by = i.getStringExtra("issue_by")
        m_issue_date = i.getStringExtra("issue_date")
        m_appr_by = i.getStringExtra("appr_by")
        m_appr_date = i.getStringExtra("appr_date")
        m_appr_remark = i.getStringExtra("appr_remark")
        m_confirm_by = i.getStringExtra("confirm_by")
        m_confirm_date = i.getStringExtra("confirm_date")
        m_xappr = i.getStringExtra("xappr")
        m_xappr_reason = i.getStringExtra("xappr_reason")
        m_xapp_attach = i.getStringExtra("xapp_attach")
        m_create_by = i.getStringExtra("create_by")
        m_create_date = i.getStringExtra("create_date")
        m_edit_by = i.getStringExtra("edit_by")
        m_edit_date = i.getStringExtra("edit_date")
        m_req_close = i.getStringExtra("req_close")
        m_email = i.getStringExtra("email")
        m_noktp = i.getStringExtra("noktp")
        m_nmktp = i.getStringExtra("nmktp")
        m_nopassport = i.getStringExtra("nopassport")
        m_nmpassport = i.getStringExtra("nmpassport")
        m_homebase = i.getStringExtra("homebase")
        m_loker = i.getStringExtra("loker")
        m_processed_by = i.getStringExtra("processed_by")
        m_processed_date = i.getStringExtra("processed_date")
        m_approved = i.getStringExtra("approved")

        m_Approver = i.getStringExtra("Approver")
        m_Head_Approval = i.getStringExtra("Head_Approval")
        m_Head_Approved_By = i.getStringExtra("Head_Approved_By")
        m_Head_Approved_Date = i.getStringExtra("Head_Approved_Date")

        m_ticketing_url = i.getStringExtra("ticketing_url")

        // The underline marks the document number as tappable; its click listener is set further
        // down.
        tvDocumentNo.text=m_docno
        tvDocumentNo.paintFlags=tvDocumentNo.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        tvStatus.text=m_approved
        tvReqType.text=m_req_type
        // Only the first 10 characters of the request date are shown. A null value, or the text
        // "null", is shown as it is after the ":" and tab.
        tvReqDate.text=":" + "\t"+ if (m_req_date!=null && m_req_date.toString()!="null") m_req_date.toString().substring(0,10) else m_req_date
        tvSPPDNo.text = ":" + "\t" +m_rpdno
        tvEmployee.text = ":" + "\t" +m_nik + " - " + m_nama
        tvClickHere.paintFlags=tvClickHere.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        // Hidden by default; only the "Hold" case below reveals the approve, hold or reject
        // choice.
        llApprpoval.visibility=View.GONE

        // For document numbers without "TRQ", the card and both links are disabled and the
        // click-here text is hidden. Their listeners are still attached below, but disabled views
        // deliver no clicks, so the travel request detail can't be opened from them.
        if (!m_docno.toString().contains("TRQ")) {
            cvList.isFocusable=false
            cvList.isEnabled=false
            tvDocumentNo.isEnabled =false
            tvClickHere.isEnabled =false
            tvClickHere.visibility=View.GONE
        }

        // Each case colours the status and hides the menu first, then some cases re-enable it for
        // a matching user. Statuses not listed leave menuItem null and typeSave "NotApproval".
        when(m_approved.toString()){
            "Issued"->{
                tvStatus.setTextColor(ContextCompat.getColor(this, R.color.ticketing_issued))
                menuItem="HIDE_MENU"
                // The menu comes back only for the employee whose nik equals the stored Username.
                // typeSave stays "NotApproval", so save runs the agree-to-issue path. A missing
                // Username compares as the text "null".
                val settings = getSharedPreferences("Users", Context.MODE_PRIVATE)
                val Username = settings?.getString("Username", null)
                if (m_nik.toString()==Username.toString()){
                    menuItem=""
                }
            }
            "Need Head Approval"->{
                tvStatus.setTextColor(ContextCompat.getColor(this, R.color.ticketing_need_head_approval))
                menuItem="HIDE_MENU"
                val settings = getSharedPreferences("Users", Context.MODE_PRIVATE)
                val Username = settings?.getString("Username", null)
                // Only the named head approver, and never the requester, gets the save menu here,
                // and save then calls headApproval.
                if (m_nik.toString()!=Username.toString() && m_Head_Approved_By.toString()==Username.toString()){
                    tvClickHere.visibility=View.VISIBLE
                    tvClickHere.text="Click button save to approve this issue."
                    menuItem=""
                    typeSave="NeedHeadApproval"
                }
            }
            "Rejected"->{
                tvStatus.setTextColor(ContextCompat.getColor(this, R.color.ticketing_rejected))
                menuItem="HIDE_MENU"
            }
            "Hold"->{
                tvStatus.setTextColor(ContextCompat.getColor(this, R.color.black))
                menuItem="HIDE_MENU"
                val settings = getSharedPreferences("Users", Context.MODE_PRIVATE)
                val Username = settings?.getString("Username", null)
                // All three tests must hold: the number lacks "TRQ", the user is not the
                // requester, and the Approver text contains the Username as a substring. rbHold is
                // pre-checked, so the radio group always has a selection when the Approval path
                // runs.
                if (!m_docno.toString().contains("TRQ") && m_nik.toString()!=Username.toString() && m_Approver.toString().contains(Username.toString())) {
                    llApprpoval.visibility=View.VISIBLE
                    menuItem=""
                    typeSave="Approval"
                    rbHold.isChecked=true
                }
            }
            "Processed"->{
                tvStatus.setTextColor(ContextCompat.getColor(this, R.color.ticketing_processed))
                menuItem="HIDE_MENU"
            }
            "Approved"->{
                tvStatus.setTextColor(ContextCompat.getColor(this, R.color.ticketing_approved))
                menuItem="HIDE_MENU"
            }
            "Agreed"->{
                tvStatus.setTextColor(ContextCompat.getColor(this, R.color.ticketing_agreed_to_issue))
                menuItem="HIDE_MENU"
            }
        }

        // The request is asynchronous, so rows appear after onCreate returns. m_approved and m_nik
        // are already set, which the adapter needs when binding.
        loadAllAccomodationTicket()

        tvDocumentNo.setOnClickListener(object:View.OnClickListener {
            override fun onClick(view: View?) {

                // Maps the status to one letter: "Hold" gives H, "Rejected" gives R, and any other
                // status, "Approved" included, keeps A.
                var status = "A";
                if (m_approved.toString() == "Hold") {
                    status = "H"
                } else if (m_approved.toString() == "Approved") {
                    status = "A"
                } else if (m_approved.toString() == "Rejected") {
                    status = "R"
                }

                // fromMode and status are written to the "sessionFromModeTravelRequest"
                // preferences as two separate apply() calls, and fromMode is also passed as an
                // extra.
                val settings = getSharedPreferences("sessionFromModeTravelRequest", Context.MODE_PRIVATE)
                settings.edit().putString("fromMode", "cvListApprovalTravelRequest").apply()
                settings.edit().putString("status", status).apply()
                var intent = Intent(this@TicketingAccomodationTicketDetailActivity, ApprovalTravelRequestDetailActivity::class.java)
                intent.putExtra("fromMode", "cvListApprovalTravelRequest")
                intent.putExtra("fromType", "All")

                // RN "1" and DOC_TYPE "TRQ" are fixed values; DOC_DATE uses the same 10-character
                // trim as tvReqDate.
                intent.putExtra("RN", "1")
                intent.putExtra("DOC_NUM", m_docno)
                intent.putExtra("DOC_DATE", (if (m_req_date!=null && m_req_date.toString()!="null") m_req_date.toString().substring(0, 10) else m_req_date).toString())
                intent.putExtra("DOC_TYPE", "TRQ")
                intent.putExtra("EMPLOYEE_ID", m_nik)
                intent.putExtra("EMPLOYEE_NAME", m_nama)
                // FLAG_ACTIVITY_NEW_TASK makes the detail screen start as in a new task instead of
                // inside this activity's usual back-stack handling.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent)
            }
        })

        // Same navigation as tapping the document number, so a change to the extras or preference
        // keys must be made in all three listeners.
        tvClickHere.setOnClickListener(object:View.OnClickListener {
            override fun onClick(view: View?) {

                var status = "A";
                if (m_approved.toString() == "Hold") {
                    status = "H"
                } else if (m_approved.toString() == "Approved") {
                    status = "A"
                } else if (m_approved.toString() == "Rejected") {
                    status = "R"
                }

                val settings = getSharedPreferences("sessionFromModeTravelRequest", Context.MODE_PRIVATE)
                settings.edit().putString("fromMode", "cvListApprovalTravelRequest").apply()
                settings.edit().putString("status", status).apply()
                var intent = Intent(this@TicketingAccomodationTicketDetailActivity, ApprovalTravelRequestDetailActivity::class.java)
                intent.putExtra("fromMode", "cvListApprovalTravelRequest")
                intent.putExtra("fromType", "All")

                intent.putExtra("RN", "1")
                intent.putExtra("DOC_NUM", m_docno)
                intent.putExtra("DOC_DATE", (if (m_req_date!=null && m_req_date.toString()!="null") m_req_date.toString().substring(0, 10) else m_req_date).toString())
                intent.putExtra("DOC_TYPE", "TRQ")
                intent.putExtra("EMPLOYEE_ID", m_nik)
                intent.putExtra("EMPLOYEE_NAME", m_nama)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent)
            }
        })

        // A third copy of the same navigation, for the card itself.
        cvList.setOnClickListener(object:View.OnClickListener {
            override fun onClick(view: View?) {

                var status = "A";
                if (m_approved.toString() == "Hold") {
                    status = "H"
                } else if (m_approved.toString() == "Approved") {
                    status = "A"
                } else if (m_approved.toString() == "Rejected") {
                    status = "R"
                }

                val settings = getSharedPreferences("sessionFromModeTravelRequest", Context.MODE_PRIVATE)
                settings.edit().putString("fromMode", "cvListApprovalTravelRequest").apply()
                settings.edit().putString("status", status).apply()
                var intent = Intent(this@TicketingAccomodationTicketDetailActivity, ApprovalTravelRequestDetailActivity::class.java)
                intent.putExtra("fromMode", "cvListApprovalTravelRequest")
                intent.putExtra("fromType", "All")

                intent.putExtra("RN", "1")
                intent.putExtra("DOC_NUM", m_docno)
                intent.putExtra("DOC_DATE", (if (m_req_date!=null && m_req_date.toString()!="null") m_req_date.toString().substring(0, 10) else m_req_date).toString())
                intent.putExtra("DOC_TYPE", "TRQ")
                intent.putExtra("EMPLOYEE_ID", m_nik)
                intent.putExtra("EMPLOYEE_NAME", m_nama)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent)
            }
        })
    }

    /**
     * Runs after onCreate has set menuItem. Nothing in this class changes menuItem later or calls
     * invalidateOptionsMenu, so the items keep the visibility decided here.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_save, menu)

        if (menuItem.toString() == "HIDE_MENU") {
            // menu!! throws if the framework passes a null menu.
            val size = menu!!.size()
            for (i in 0 until size) {
                val item = menu!!.getItem(i)
                item.isVisible = false
            }
        }

        return super.onCreateOptionsMenu(menu)
    }

    @SuppressLint("ResourceType")
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {

        // Only the save item is handled; any other item, and the save item after handling, falls
        // through to super.
        if (item != null && item.itemId==R.id.save)
        {

            if (typeSave.toString()=="Approval") {
                // The checked button's resource entry name, such as "rbApproved", picks the
                // outcome. The lookup needs a checked id, which onCreate ensures by checking
                // rbHold.
                val radioGroup = findViewById<RadioGroup>(R.id.rgApproval)
                val checkedId = radioGroup.checkedRadioButtonId
                val selectedRadioButtonName = resources.getResourceEntryName(checkedId)

                var resultTypeApproval = ""
                // An entry name other than the three listed leaves the outcome as "".
                when (selectedRadioButtonName.toString()) {

                    "rbHold" -> {
                        resultTypeApproval = "Hold"
                    }

                    "rbApproved" -> {
                        resultTypeApproval = "Approved"
                    }

                    "rbRejected" -> {
                        resultTypeApproval = "Rejected"
                    }
                }

                // Only Approved or Rejected reach the confirm dialog. Hold, or no match, shows the
                // "No data will be approved." toast and sends nothing.
                if (resultTypeApproval.toString()!="" && resultTypeApproval.toString()!="Hold") {
                    val builder = AlertDialog.Builder(this)
                    builder.setTitle(R.string.confirmWhenSave)
                    builder.setMessage("Doc num : " + tvDocumentNo.text.toString() + " will be " + resultTypeApproval.toString() + ".")
                    builder.setPositiveButton("YES", DialogInterface.OnClickListener { dialog, which ->

                        val docNum = tvDocumentNo.text.toString()
                        // The document is sent as type "ACCOMODATION", and the status as A for
                        // Approved or R for Rejected.
                        val docType = "ACCOMODATION"
                        val status = if (resultTypeApproval == "Approved") "A" else "R"

                        val jsonarray = JSONArray()

                        val json = JSONObject()
                        json.put("DOC_NUM", docNum)
                        json.put("DOC_TYPE", docType)
                        json.put("STATUS", status)

                        // STATUS_DESC is added only when the description has non-blank text;
                        // otherwise the key is left out entirely.
                        if (etDescriptionApproval.text.isNullOrBlank() || etDescriptionApproval.text?.none() == true){}
                        else{
                            json.put("STATUS_DESC", etDescriptionApproval.text.toString())
                        }

                        // approvalTicketing takes an array body, so this single decision is sent
                        // as a one-element array.
                        jsonarray.put(json)

                        approvalTicketing(jsonarray)
                        dialog.dismiss()
                    })
                    builder.setNegativeButton("NO", DialogInterface.OnClickListener { dialog, which ->
                        dialog.dismiss()
                    })

                    val dialog = builder.create()
                    dialog.show()
                }
                else {
                    Toast.makeText(applicationContext, "No data will be approved.",
                        Toast.LENGTH_SHORT).show()
                }
            }
            else {
                // Head approval needs no body: headApproval identifies the document through
                // m_docno in the URL.
                if (typeSave.toString()=="NeedHeadApproval") {
                    val builder = AlertDialog.Builder(this)
                    builder.setTitle(R.string.confirmWhenSave)
                    builder.setMessage("Doc num : " + tvDocumentNo.text.toString() + " will be approve.")
                    builder.setPositiveButton("YES", DialogInterface.OnClickListener { dialog, which ->
                        dialog.dismiss()
                        headApproval()
                    })
                    builder.setNegativeButton("NO", DialogInterface.OnClickListener { dialog, which ->
                        dialog.dismiss()
                    })

                    val dialog = builder.create()
                    dialog.show()
                }
                else{
                    // Counts rows whose Agreed text is exactly "true", which is what the adapter's
                    // checkbox listener writes when a box is ticked.
                    var totalAgree = 0

                    for (i in 0 until arrayList.size) {
                        if (arrayList.get(i).Agreed.toString() == "true") {
                            totalAgree++
                        }
                    }

                    if (totalAgree == 0) {
                        Toast.makeText(applicationContext, "No data will be agree to issue.",
                            Toast.LENGTH_SHORT).show()
                    } else {

                        // With 2 of 3 rows ticked the message is "You only agree to 2 ticket out
                        // of 3 tickets"; with all 3 ticked it becomes "All tickets will be
                        // agreed".
                        var message = "You only agree to " + totalAgree
                            .toString() + " ticket out of " + arrayList.size.toString() + " tickets"
                        if (arrayList.size == totalAgree) {
                            message = "All tickets will be agreed"
                        }

                        val builder = AlertDialog.Builder(this)
                        builder.setTitle(R.string.confirmWhenSave)
                        builder.setMessage(message.toString())
                        builder.setPositiveButton("YES", DialogInterface.OnClickListener { dialog, which ->

                            val jsonarray = JSONArray()
                            // Builds {"HotelReqR":[{"uniq":…,"is_agreed":"1"},…]} with one entry
                            // per ticked row; unticked rows are left out rather than sent with
                            // another value.
                            for (i in 0 until arrayList.size) {
                                if (arrayList.get(i).Agreed.toString() == "true") {
                                    val json = JSONObject()
                                    json.put("uniq", arrayList.get(i).uniq)
                                    json.put("is_agreed", "1")
                                    jsonarray.put(json)
                                }
                            }

                            val jsonParam = JSONObject()
                            jsonParam.put("HotelReqR", jsonarray)
                            agreedToIssueAccomodationTicket(jsonParam)
                            dialog.dismiss()
                        })
                        builder.setNegativeButton("NO", DialogInterface.OnClickListener { dialog, which ->
                            dialog.dismiss()
                        })

                        val dialog = builder.create()
                        dialog.show()
                    }
                }
            }
        }
        // Returns super's result even after save was handled here.
        return super.onOptionsItemSelected(item)
    }

    /**
     * PUTs the agreed rows to the travel-request URL with the document number appended. The Type
     * header names the operation, and a missing Token is passed as null.
     */
    private fun agreedToIssueAccomodationTicket(jsonObjectFull: JSONObject) {
        val loading = ProgressDialog.progressDialog(this)
        loading.show()

        val settings = getSharedPreferences("Users", Context.MODE_PRIVATE)
        val Token = settings?.getString("Token", null)

        AndroidNetworking.put(ApiEndPoint.HR_TRAVEL_REQUEST + "/" + m_docno)
            .addJSONObjectBody(jsonObjectFull)
            .addHeaders("Token", Token)
            .addHeaders("Type", ApiEndPoint.HR_TRAVEL_REQUEST_AgreedToIssueAccommodationTicket)
            .addHeaders("Device", ApiEndPoint.DEVICE_NAME)
            .setPriority(Priority.HIGH)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject) {
                    loading.dismiss()
                    Toast.makeText(applicationContext, "Success agree to issue.",
                        Toast.LENGTH_SHORT).show()
                    // The flag is set on TicketingAccomodationTicketDataActivity, not on this
                    // class's companion, just before this screen closes.
                    TicketingAccomodationTicketDataActivity.result = true
                    finish()
                }

                override fun onError(anError: ANError?) {
                    loading.dismiss()
                    // The message comes from the "ErrorMessage" field of the JSON built by
                    // Function().errorJson. When that field is absent, optString falls back to the
                    // error detail text.
                    val jsonObjectError = Function().errorJson(anError)

                    httpCode = anError?.getErrorCode().toString()
                    httpMessage = jsonObjectError.optString("ErrorMessage", anError?.getErrorDetail().toString())

                    // Only the exact pair "Unauthorized" and 401 counts as an expired session;
                    // errorMessage then clears the login when CLOSE is pressed.
                    if (
                        httpMessage.toString()=="Unauthorized" &&
                        httpCode.toString()=="401") {
                        errorMessage("Your session has expired.")
                    }
                    else if (httpMessage != null) {
                        errorMessage("" + httpMessage.toString())
                    }
                }
            })
    }



    /**
     * GETs the accommodation rows for m_docno through the doc_num query parameter. Rows are
     * appended to arrayList without clearing, which onCreate did just before calling this.
     */
    private fun loadAllAccomodationTicket() {
        val loading = ProgressDialog.progressDialog(this)
        loading.show()

        val settings = getSharedPreferences("Users", Context.MODE_PRIVATE)
        val Token = settings?.getString("Token", null)

        AndroidNetworking.get(ApiEndPoint.HR_TRAVEL_REQUEST)
            .addHeaders("Token", Token)
            .addHeaders("Type", ApiEndPoint.HR_TRAVEL_REQUEST_GetListTravelRequestAccomodation)
            .addHeaders("Device", ApiEndPoint.DEVICE_NAME)
            .addQueryParameter("doc_num", m_docno)
            .setPriority(Priority.HIGH)
            .build()
            .getAsJSONArray(object : JSONArrayRequestListener {
                override fun onResponse(response: JSONArray) {

                    // With no rows, a new adapter over the still-empty list is attached and the
                    // loop below does nothing.
                    if (response.length() == 0) {
                        adapter = RVAdminAdapter(applicationContext, arrayList)
                        adapter!!.notifyDataSetChanged()
                        mRecyclerView.adapter = adapter!!
                    }


                    for (i in 0 until response.length()) {
                        // Each key is read with getString, so every key must be present; a JSON
                        // null comes back as the text "null", which is why the adapter compares
                        // fields against "null".
                        val oj = response.optJSONObject(i)
                        arrayList.add(
                            TravelRequestAccomodation(
                            oj.getString("uniq"),
                            oj.getString("rpdno"),
                            oj.getString("docno"),
                            oj.getString("NIK"),
                            oj.getString("Name"),
                            oj.getString("Phone_Number"),
                            oj.getString("coypayee"),
                            oj.getString("coypayee_name"),
                            oj.getString("daerah"),
                            oj.getString("daerah_name"),
                            oj.getString("check_in"),
                            oj.getString("check_out"),
                            oj.getString("remarks"),
                            oj.getString("breakfast"),
                            oj.getString("smoking"),
                            oj.getString("laundry"),
                            oj.getString("fullboard"),
                            oj.getString("Hotel_Code"),
                            oj.getString("Hotel_Name"),
                            oj.getString("Hotel_Name_Text"),
                            oj.getString("Room_Name"),
                            oj.getString("Room_Name_Text"),
                            oj.getString("Room_Price"),
                            oj.getString("Room_Price_Total"),
                            oj.getString("Room_Currency"),
                            oj.getString("Room_Currency_Date"),
                            oj.getString("create_by"),
                            oj.getString("create_date"),
                            oj.getString("edit_by"),
                            oj.getString("edit_date"),
                            oj.getString("item_no"),
                            oj.getString("File_Name"),
                            oj.getString("File_Path"),
                            oj.getString("File_Type"),
                            oj.getString("Processed_By_Admin"),
                            oj.getString("Agreed"),
                            oj.getString("Agreed_By"),
                            oj.getString("Agreed_Date"),
                            oj.getString("Agreed_Email_Sent"),
                            oj.getString("remarks_by_officer"),
                            oj.getString("chargecode"))
                        )

                        // The adapter is rebuilt once, after the last row is added, rather than
                        // after every row.
                        if (response.length() - 1 == i) {

                            adapter = RVAdminAdapter(applicationContext, arrayList)
                            adapter!!.notifyDataSetChanged()
                            mRecyclerView.adapter = adapter!!
                        }
                    }

                    // The progress dialog is dismissed after the list is built, in both the empty
                    // and the non-empty case.
                    loading.dismiss()
                }

                override fun onError(anError: ANError?) {
                    loading.dismiss()

                    val jsonObjectError = Function().errorJson(anError)

                    httpCode = anError?.getErrorCode().toString()
                    httpMessage = jsonObjectError.optString("ErrorMessage", anError?.getErrorDetail().toString())

                    if (
                        httpMessage.toString()=="Unauthorized" &&
                        httpCode.toString()=="401") {
                        errorMessage("Your session has expired.")
                    }
                    else if (httpMessage != null) {
                        errorMessage("" + httpMessage.toString())
                    }
                }
            })
    }

    /**
     * Shows a modal error that a touch outside can't dismiss. When the CLOSE button is pressed, it
     * checks httpMessage and httpCode again at that moment.
     */
    fun errorMessage(message: String) {
        val builder = androidx.appcompat.app.AlertDialog.Builder(this)
        builder.setTitle("Error")
        builder.setIcon(R.drawable.ic_error)
        builder.setMessage(message)
        builder.setPositiveButton("CLOSE") { dialog, which ->

            if (httpMessage.toString() == "Unauthorized" &&
                httpCode.toString() == "401") {

                // On an expired session it clears all of "Users", token and Username included,
                // then restarts at SplashscreenActivity with CLEAR_TASK so no screen from the old
                // session stays in the back stack.
                dialog.dismiss()

                val settings = getSharedPreferences("Users", Context.MODE_PRIVATE)
                settings?.edit()?.clear()?.apply()

                val intent = Intent(this, SplashscreenActivity::class.java)
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                finish()
            } else {
                dialog.dismiss()
            }
        }

        val alertDialog: androidx.appcompat.app.AlertDialog = builder.create()
        // Set other dialog properties
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.show()
    }

    /**
     * Saves a ticket file into the public external directory "HRSystemZalmeto"; mkdir creates only
     * that one directory level.
     */
    fun downloadAccomodationTicket(fileName: String, filePath: String) {
        val settings = getSharedPreferences("Users", Context.MODE_PRIVATE)
        val Token = settings?.getString("Token", null)

        val path = Environment.getExternalStoragePublicDirectory("HRSystemZalmeto")
        if (!path.exists()) path.mkdir()

        val loadingDialogFragment = ProgressDialog.progressDialog(this)
        loadingDialogFragment.show()

        // "~" in the stored path stands for the ticketing base url
        val downloadUrl = filePath.replace("~", m_ticketing_url.toString()) + fileName.replace(" ", "%20")

        // With File_Path "~/files/", ticketing URL BASE and file name "hotel a.pdf", the request
        // goes to "BASE/files/hotel%20a.pdf". Only spaces are encoded, and the file is saved under
        // the unencoded name.
        AndroidNetworking.download(
            downloadUrl,
            path.toString(),
            fileName)
            .addHeaders("Token", Token)
            .addHeaders("Device", ApiEndPoint.DEVICE_NAME)
            .setTag("downloadPDFPayrollSlip")
            .setPriority(Priority.HIGH)
            .doNotCacheResponse()
            .build()
            .setDownloadProgressListener(object : DownloadProgressListener {
                // Progress is ignored; the loading dialog stays up until the download completes or
                // fails.
                override fun onProgress(bytesDownloaded: Long, totalBytes: Long) {
                }
            })
            .startDownload(object : DownloadListener {
                // The toast reports the full saved path built from the same directory and file
                // name passed to download.
                override fun onDownloadComplete() {
                    loadingDialogFragment.dismiss()
                    Toast.makeText(this@TicketingAccomodationTicketDetailActivity,
                        "Saved to " + path.toString() + "/" + fileName, Toast.LENGTH_SHORT).show()
                }

                override fun onError(anError: ANError?) {
                    loadingDialogFragment.dismiss()
                    Toast.makeText(this@TicketingAccomodationTicketDetailActivity,
                        "Download failed.", Toast.LENGTH_SHORT).show()
                }
            })
    }

    /**
     * PUTs the approval array to the approval endpoint. Success and error handling match the other
     * two save requests, including setting the data activity's flag before finishing.
     */
    private fun approvalTicketing(jsonArray: JSONArray) {
        val loading = ProgressDialog.progressDialog(this)
        loading.show()

        val settings = getSharedPreferences("Users", Context.MODE_PRIVATE)
        val Token = settings?.getString("Token", null)

        AndroidNetworking.put(ApiEndPoint.HR_APPROVAL)
            .addJSONArrayBody(jsonArray)
            .addHeaders("Token", Token)
            .addHeaders("Type", ApiEndPoint.HR_APPROVAL_Approval)
            .addHeaders("Device", ApiEndPoint.DEVICE_NAME)
            .setPriority(Priority.HIGH)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject) {
                    loading.dismiss()
                    Toast.makeText(applicationContext, "Success approval.",
                        Toast.LENGTH_SHORT).show()
                    TicketingAccomodationTicketDataActivity.result = true
                    finish()
                }

                override fun onError(anError: ANError?) {
                    loading.dismiss()
                    val jsonObjectError = Function().errorJson(anError)

                    httpCode = anError?.getErrorCode().toString()
                    httpMessage = jsonObjectError.optString("ErrorMessage", anError?.getErrorDetail().toString())

                    if (
                        httpMessage.toString()=="Unauthorized" &&
                        httpCode.toString()=="401") {
                        errorMessage("Your session has expired.")
                    }
                    else if (httpMessage != null) {
                        errorMessage("" + httpMessage.toString())
                    }
                }
            })
    }

    /**
     * A PUT with no body: the document comes from the URL path and the action from the Type
     * header.
     */
    private fun headApproval() {
        val loading = ProgressDialog.progressDialog(this)
        loading.show()

        val settings = getSharedPreferences("Users", Context.MODE_PRIVATE)
        val Token = settings?.getString("Token", null)

        AndroidNetworking.put(ApiEndPoint.HR_TRAVEL_REQUEST + "/" + m_docno)
            .addHeaders("Token", Token)
            .addHeaders("Type", ApiEndPoint.HR_TRAVEL_REQUEST_HeadApproveAccomodation)
            .addHeaders("Device", ApiEndPoint.DEVICE_NAME)
            .setPriority(Priority.HIGH)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                // On success the same flag is set and this screen closes, as in the other two save
                // paths.
                override fun onResponse(response: JSONObject) {
                    loading.dismiss()
                    Toast.makeText(applicationContext, "Success approve.",
                        Toast.LENGTH_SHORT).show()
                    TicketingAccomodationTicketDataActivity.result = true
                    finish()
                }

                override fun onError(anError: ANError?) {
                    loading.dismiss()
                    val jsonObjectError = Function().errorJson(anError)

                    httpCode = anError?.getErrorCode().toString()
                    httpMessage = jsonObjectError.optString("ErrorMessage", anError?.getErrorDetail().toString())

                    if (
                        httpMessage.toString()=="Unauthorized" &&
                        httpCode.toString()=="401") {
                        errorMessage("Your session has expired.")
                    }
                    else if (httpMessage != null) {
                        errorMessage("" + httpMessage.toString())
                    }
                }
            })
    }

    /**
     * An inner class so it can read m_approved and m_nik and call downloadAccomodationTicket. Its
     * arrayList is the activity's own list object, so checkbox changes reach the agree path.
     */
    inner class RVAdminAdapter(
        private val context: Context,
        val arrayList: ArrayList<TravelRequestAccomodation>
    ) :
        RecyclerView.Adapter<RVAdminAdapter.Holder>() {

        /**
         * Holds only the row view; fields are reached through the synthetic view properties of
         * list_travel_request_accomodation.
         */
        inner class Holder(val view: View) : RecyclerView.ViewHolder(view)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.list_travel_request_accomodation,
                parent, false
            )
            return Holder(view)
        }

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(holder: Holder, position: Int) {
            val datrs = arrayList[position]

            // Row numbers are 1-based.
            holder.view.tvNo.text = (position.plus(1)).toString()
            // Check-in and check-out keep their first 10 characters, like the request date; a null
            // or "null" value is shown as it is.
            holder.view.tvCheckIn.text = if (datrs.check_in!=null && datrs.check_in.toString()!="null") datrs.check_in.toString().substring(0, 10) else datrs.check_in
            holder.view.tvCheckOut.text = if (datrs.check_out!=null && datrs.check_out.toString()!="null") datrs.check_out.toString().substring(0, 10) else datrs.check_out
            holder.view.tvLocation.text = datrs.daerah_name
            holder.view.tvChargedCompany.text = datrs.coypayee + " - " + datrs.coypayee_name
            // A charge code or remark stored as null or "null" is shown as empty text.
            holder.view.tvChargedCode.text = if(datrs.chargecode!=null && datrs.chargecode.toString()!="null") datrs.chargecode.toString() else ""
            holder.view.tvRemarks.text = if(datrs.remarks!=null && datrs.remarks.toString()!="null") datrs.remarks.toString() else ""

            holder.view.tvRemarksByOfficer.text = if (datrs.remarks_by_officer!=null && datrs.remarks_by_officer.toString()!="null") datrs.remarks_by_officer.toString() else ""
            holder.view.llRemarksByOfficer.visibility=View.VISIBLE

            // The agree checkbox row appears only when the ticket status is "Issued".
            if (m_approved.toString()=="Issued") {
                holder.view.llAgreed.visibility=View.VISIBLE
                // The old listener is removed first so setting isChecked on a recycled view
                // doesn't write into whatever row it was bound to before.
                holder.view.cbAgreed.setOnCheckedChangeListener(null)
                // Rows already agreed, stored as "true" or "1", are shown ticked and locked so
                // they can't be unticked.
                if (arrayList.get(position).Agreed.toString()=="true" || arrayList.get(position).Agreed.toString()=="1") {
                    holder.view.cbAgreed.isChecked=true
                    holder.view.cbAgreed.isEnabled=false
                } else {
                    holder.view.cbAgreed.isChecked=false
                    holder.view.cbAgreed.isEnabled=true
                }
                val settings = getSharedPreferences("Users", Context.MODE_PRIVATE)
                val Username = settings?.getString("Username", null)
                // Only the requester can tick boxes; for anyone else every box is disabled.
                if (m_nik.toString()!=Username.toString()) {
                    holder.view.cbAgreed.isEnabled=false
                }
            }
            // Writes "true" or "false" into Agreed for the position captured at bind time; the
            // save handler later counts the "true" values.
            holder.view.cbAgreed.setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
                arrayList[position].Agreed = isChecked.toString()
            })

            // The download link is shown only for "Processed" tickets whose File_Name and
            // File_Path are both present and not the text "null".
            if (m_approved.toString()=="Processed" &&  (arrayList.get(position).File_Name!=null && arrayList.get(position).File_Name.toString()!="null") && (arrayList.get(position).File_Path!=null && arrayList.get(position).File_Path.toString()!="null")) {
                holder.view.llDownloadTicket.visibility=View.VISIBLE
                // The underline is built from tvDocumentNo's paint flags plus underline, not from
                // this view's own flags.
                holder.view.tvDownloadTicket.paintFlags=tvDocumentNo.paintFlags or Paint.UNDERLINE_TEXT_FLAG
            }
            // Downloads the file of the row bound at this position, using its File_Name and
            // File_Path.
            holder.view.tvDownloadTicket.setOnClickListener(View.OnClickListener {
                downloadAccomodationTicket(arrayList[position].File_Name.toString(), arrayList[position].File_Path.toString())
            })
        }



        /**
         * The count follows the shared list directly, so rows added to it show up once the adapter
         * is attached or notified.
         */
        override fun getItemCount(): Int = arrayList.size
    }
}
