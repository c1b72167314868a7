/*
 * Shows one plane-ticket request, named by the launching intent's extras. It loads the requested
 * legs and the issued tickets from the travel-request endpoint and lets the right user act on the
 * request. onCreate copies the extras into the m_ fields and fills the header. It then reads
 * m_approved and the username stored in the "Users" preferences to pick the visible panel, whether
 * the save menu is hidden (menuItem) and which action save runs (typeSave). loadAllPlaneTicket
 * fills arrayList1 and arrayList2 for the two inner adapters, whose checkboxes write tr_select
 * back into arrayList2 for the save handler to read. Each network call reports failures through
 * httpCode, httpMessage and errorMessage, and on success sets
 * TicketingPlaneTicketDataActivity.result and finishes.
 */
package com.zalmeto.hrsystem.Form.Ticketing

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.DownloadListener
import com.androidnetworking.interfaces.DownloadProgressListener
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.zalmeto.hrsystem.Form.Approval.TravelRequest.ApprovalTravelRequestDetailActivity
import com.zalmeto.hrsystem.Model.TravelRequestTicket
import com.zalmeto.hrsystem.Model.TravelRequestTicketR
import com.zalmeto.hrsystem.R
import com.zalmeto.hrsystem.SplashscreenActivity
import com.zalmeto.hrsystem.Utility.ApiEndPoint
import com.zalmeto.hrsystem.Utility.ProgressDialog
import com.zalmeto.hrsystem.Utility.Function

import java.io.File
import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_ticketing_plane_ticket_detail.*

import org.json.JSONArray
import org.json.JSONObject

/**
 * The save action and the network calls all read the m_ fields, so those fields must be filled in
 * onCreate before anything else in the class runs.
 */
class TicketingPlaneTicketDetailActivity : AppCompatActivity() {
    /**
     * Holds the launching intent; it is assigned at the start of onCreate, and reading it earlier
     * throws because it is lateinit.
     */
    lateinit var i : Intent

    /**
     * Both adapters are nullable but are assigned in onCreate before any use, and
     * loadAllPlaneTicket replaces them with new instances over the same lists.
     */
    var adapterTicketReqD: RVAdminAdapterTicketReqD? = null
    var adapterTicketReqR: RVAdminAdapterTicketReqR? = null
    /**
     * Rows parsed from the "TravelRequestPlaneTicketD" array; the D adapter reads this same list
     * object, so it must be filled in place and not reassigned.
     */
    var arrayList1 = ArrayList<TravelRequestTicket>()
    /**
     * Rows parsed from the "TravelRequestPlaneTicketR" array; the R adapter's checkbox listener
     * changes tr_select on these objects in place, and the save handler later reads those values
     * to build the agree-to-issue body.
     */
    var arrayList2 = ArrayList<TravelRequestTicketR>()

    /**
     * Every m_ field is a copy of the intent extra with the matching key and is null when that
     * extra is absent; string templates elsewhere then render it as "null".
     */
    var m_uniq: String? = null
    var m_category:String? = null
    var m_req_date: String? = null
    var m_nik: String? = null
    var m_nama: String? = null
    var m_rpdno: String? = null
    /**
     * m_docno is used as the path suffix for PUT calls, as the doc_num query for the load, as the
     * prefix stripped from download file names, and in the "TRQ" checks.
     */
    var m_docno: String? = null
    var m_tr_date: String? = null
    var m_tr_from: String? = null
    var m_tr_to: String? = null
    var m_approved: String? = null
    var m_proceed: String? = null
    var m_appr_by: String? = null
    var m_appr_date: String? = null
    var m_create_by: String? = null
    var m_create_date: String? = null
    var m_edit_by: String? = null
    var m_edit_date: String? = null
    /**
     * Matched against the current username with contains, so any substring match grants the
     * approval panel in the Hold branch.
     */
    var m_Approver: String? = null
    var m_req_close: String? = null
    var m_Head_Approval: String? = null
    var m_Head_Approved_By: String? = null
    var m_Head_Approved_Date: String? = null
    /**
     * Replaces the leading "~" of a ticket path to form the download URL in downloadPlaneTicket.
     */
    var m_ticketing_url: String? = null

    /**
     * "HIDE_MENU" makes onCreateOptionsMenu hide every item of menu_save. An empty string leaves
     * the items visible, and so does the initial null when m_approved matches no status branch.
     */
    var menuItem: String? = null
    /**
     * True means the request section is collapsed; collapse1 and collapse2 each read both flags to
     * choose the layout weights, and both start false, so both lists begin expanded.
     */
    var collapse1: Boolean = false
    var collapse2: Boolean = false

    /**
     * Written by every onError handler before it calls errorMessage; the CLOSE button reads both
     * values to decide whether to log the user out.
     */
    var httpCode: String? = null
    var httpMessage: String? = null

    /**
     * Selects the save path: "Approval" posts to the approval endpoint, "NeedHeadApproval" calls
     * headApproval, and any other value, including this default, runs the agree-to-issue path.
     */
    var typeSave: String = "NotApproval"

    /**
     * Order matters here: the adapters are attached to empty lists first, then the extras are
     * read, then the status branch runs, and only then does loading start. The R adapter's bind
     * code reads m_approved, so that field must be set before rows arrive.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ticketing_plane_ticket_detail)

        i = intent

        val ab = supportActionBar
        ab?.setTitle("Detail Plane Ticket")
        ab?.setDisplayHomeAsUpEnabled(true)

        // Both lists keep a fixed size and stack vertically, one with requested legs and one with
        // issued tickets.
        mRecyclerView1.setHasFixedSize(true)
        mRecyclerView1.layoutManager = LinearLayoutManager(this)
        mRecyclerView2.setHasFixedSize(true)
        mRecyclerView2.layoutManager = LinearLayoutManager(this)

        // Clears the lists and attaches adapters so that each RecyclerView has an adapter before
        // the asynchronous load completes.
        arrayList1.clear()
        adapterTicketReqD = RVAdminAdapterTicketReqD(applicationContext,arrayList1)
        adapterTicketReqD!!.notifyDataSetChanged()
        mRecyclerView1.adapter = adapterTicketReqD

        arrayList2.clear()
        adapterTicketReqR = RVAdminAdapterTicketReqR(applicationContext,arrayList2)
        adapterTicketReqR!!.notifyDataSetChanged()
        mRecyclerView2.adapter = adapterTicketReqR


        // Copies the extras into fields so that later click handlers and network callbacks can
        // read them after onCreate returns.
        m_uniq = i.getStringExtra("uniq")
        m_category = i.getStringExtra("category")
        m_req_date = i.getStringExtra("req_date")
        m_nik = i.getStringExtra("nik")
        m_nama = i.getStringExtra("nama")
        m_rpdno = i.getStringExtra("rpdno")
        m_docno = i.getStringExtra("docno")
        m_tr_date = i.getStringExtra("tr_date")
        m_tr_from = i.getStringExtra("tr_from")
        m_tr_to = i.getStringExtra("tr_to")
        m_approved = i.getStringExtra("approved")
        m_proceed = i.getStringExtra("proceed")
        m_appr_by = i.getStringExtra("appr_by")
        m_appr_date = i.getStringExtra("appr_date")
        m_create_by = i.getStringExtra("create_by")
        m_create_date = i.getStringExtra("create_date")
        m_edit_by = i.getStringExtra("edit_by")
        m_edit_date = i.getStringExtra("edit_date")
        m_Approver = i.getStringExtra("Approver")
        m_req_close = i.getStringExtra("req_close")
        m_Head_Approval = i.getStringExtra("Head_Approval")
        m_Head_Approved_By = i.getStringExtra("Head_Approved_By")
        m_Head_Approved_Date = i.getStringExtra("Head_Approved_Date")
        m_ticketing_url = i.getStringExtra("ticketing_url")


        // The underline marks the document number as a link; its click handler below opens the
        // travel-request detail.
        tvDocumentNo.text = m_docno
        tvDocumentNo.paintFlags = tvDocumentNo.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        tvStatus.text = m_approved
        // Keeps the first ten characters, so a value shaped like "yyyy-MM-ddTHH:mm:ss" shows only
        // "yyyy-MM-dd". The check against the text "null" covers both a missing extra and the
        // literal string "null". Any other value shorter than ten characters makes substring
        // throw.
        tvReqDate.text = ":\t"+"${if (m_req_date != null && "$m_req_date" != "null"){ m_req_date?.substring(0,10) }else { m_req_date }}"
        // A missing nik or nama extra shows up as the text "null" in this line.
        tvEmployee.text = ":\t$m_nik - $m_nama"
        tvSPPDNo.text = ":\t$m_rpdno"
        tvTravelDate.text = ":\t"+"${if (m_tr_date != null && "$m_tr_date" != "null"){ m_tr_date?.substring(0,10) }else { m_tr_date }}"

        tvClickHere.paintFlags = tvClickHere.paintFlags or Paint.UNDERLINE_TEXT_FLAG

        // The approval panel starts hidden; only the Hold branch can show it again.
        llApprpoval.visibility = View.GONE
        // Documents without "TRQ" in their number cannot open the travel-request detail: the card
        // and the number are disabled and the link is hidden. The Need Head Approval branch may
        // later make the link visible again.
        if (!"$m_docno".contains("TRQ")){
            cvList.isFocusable = false
            cvList.isEnabled = false

            tvDocumentNo.isEnabled = false
            tvClickHere.isEnabled = false
            tvClickHere.visibility = View.GONE
        }

        // The switch uses the string form, so a null status becomes "null" and matches no branch.
        // In that case menuItem stays null, typeSave stays "NotApproval", and the collapse buttons
        // remain visible.
        when("$m_approved"){
            "Hold"      -> {
                tvStatus.setTextColor(ContextCompat.getColor(this, R.color.black))
                menuItem = "HIDE_MENU"
                btnCollapse1.visibility = View.GONE
                btnCollapse2.visibility = View.GONE
                llRequest.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 2f)
                llIssued.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0f)
                llIssued.visibility = View.GONE
                tvRequest.text = "Detail"

                // The logged-in username comes from the "Users" preferences and is null when none
                // is stored.
                val sessionStation = getSharedPreferences("Users", Context.MODE_PRIVATE)
                val sessionUsername = sessionStation?.getString("Username", null)
                // Only for non-TRQ documents, when the viewer is not the requester and appears in
                // m_Approver, does the approval radio group show, with the menu on and typeSave
                // set to "Approval". rbHold is pre-checked, so saving without a change yields the
                // "No data will be approved." toast.
                if (!"$m_docno".contains("TRQ")){
                    if ("$m_nik" != "$sessionUsername" && "$m_Approver".contains("$sessionUsername")){
                        llApprpoval.visibility = View.VISIBLE
                        menuItem = ""
                        typeSave = "Approval"
                        rbHold.isChecked = true
                    }
                }
            }
            "Approved"  -> {
                tvStatus.setTextColor(ContextCompat.getColor(this, R.color.ticketing_approved))
                menuItem = "HIDE_MENU"
                btnCollapse1.visibility = View.GONE
                btnCollapse2.visibility = View.GONE
                llRequest.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 2f)
                llIssued.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0f)
                llIssued.visibility = View.GONE
                tvRequest.text = "Detail"
            }
            "Rejected"  -> {
                tvStatus.setTextColor(ContextCompat.getColor(this, R.color.ticketing_rejected))
                menuItem = "HIDE_MENU"
                btnCollapse1.visibility = View.GONE
                btnCollapse2.visibility = View.GONE
                llRequest.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 2f)
                llIssued.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0f)
                llIssued.visibility = View.GONE
                tvRequest.text = "Detail"
            }
            "Need Head Approval"  -> {
                tvStatus.setTextColor(ContextCompat.getColor(this, R.color.ticketing_need_head_approval))
                menuItem = "HIDE_MENU"
                btnCollapse1.visibility = View.GONE
                btnCollapse2.visibility = View.GONE
                llRequest.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0f)
                llRequest.visibility = View.GONE
                llIssued.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 2f)
                tvIssued.text = "Detail"

                val sessionStation = getSharedPreferences("Users", Context.MODE_PRIVATE)
                val sessionUsername = sessionStation?.getString("Username", null)
                // Only the named head approver who is not the requester gets the save menu and
                // typeSave "NeedHeadApproval". The link text changes to an instruction, but
                // tapping it still opens the travel-request detail.
                if ("$m_nik" != "$sessionUsername" && "$m_Head_Approved_By" == "$sessionUsername"){
                    tvClickHere.visibility = View.VISIBLE
                    tvClickHere.text = "Click button save to approve this issue."
                    menuItem = ""
                    typeSave = "NeedHeadApproval"
                }
            }
            "Processed" -> {
                tvStatus.setTextColor(ContextCompat.getColor(this, R.color.ticketing_processed))
                menuItem = "HIDE_MENU"
                btnCollapse1.visibility = View.GONE
                btnCollapse2.visibility = View.GONE
                llRequest.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0f)
                llRequest.visibility = View.GONE
                llIssued.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 2f)
                tvIssued.text = "Detail"
            }
            "Issued"    -> {
                tvStatus.setTextColor(ContextCompat.getColor(this, R.color.ticketing_issued))
                menuItem = "HIDE_MENU"
                btnCollapse1.visibility = View.GONE
                btnCollapse2.visibility = View.GONE
                llRequest.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0f)
                llRequest.visibility = View.GONE
                llIssued.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 2f)
                tvIssued.text = "Detail"

                // In the Issued state only the requester gets the menu back. typeSave stays
                // "NotApproval", so save runs the agree-to-issue path over the checked rows.
                val sessionStation = getSharedPreferences("Users", Context.MODE_PRIVATE)
                val sessionUsername = sessionStation?.getString("Username", null)
                if ("$m_nik" == "$sessionUsername"){
                    menuItem = ""
                }
            }
            "Agreed"    -> {
                tvStatus.setTextColor(ContextCompat.getColor(this, R.color.ticketing_agreed_to_issue))
                menuItem = "HIDE_MENU"
                btnCollapse1.visibility = View.GONE
                btnCollapse2.visibility = View.GONE
                llRequest.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0f)
                llRequest.visibility = View.GONE
                llIssued.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 2f)
                tvIssued.text = "Detail"
            }
        }

        // Loading starts last because the R adapter's binding depends on m_approved, which the
        // lines above have already set.
        loadAllPlaneTicket()

        // Opens the travel-request approval detail for this document; the card and the link below
        // start the same screen with the same data.
        tvDocumentNo.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Only Hold, Approved and Rejected map to their own letter; every other status,
                // for example "Issued", is sent as "A".
                var statusPage = when {
                    m_approved == "Hold" -> "H"
                    m_approved == "Approved" -> "A"
                    m_approved == "Rejected" -> "R"
                    else -> "A"
                }
                // The same mode and status are written to the "sessionFromModeTravelRequest"
                // preferences and also passed as extras, using two separate edits that are each
                // applied asynchronously.
                val session = this@TicketingPlaneTicketDetailActivity.getSharedPreferences("sessionFromModeTravelRequest", Context.MODE_PRIVATE)
                session.edit().putString("fromMode", "cvListApprovalTravelRequest").apply()
                session.edit().putString("status", statusPage).apply()

                val mIntent = Intent(this@TicketingPlaneTicketDetailActivity, ApprovalTravelRequestDetailActivity::class.java)
                mIntent.putExtra("fromMode", "cvListApprovalTravelRequest")
                mIntent.putExtra("fromType", "All")
                mIntent.putExtra("RN", "1")
                mIntent.putExtra("DOC_NUM", m_docno)
                // DOC_DATE uses the same ten-character truncation as the header's request date.
                mIntent.putExtra("DOC_DATE", "${if (m_req_date != null && "$m_req_date" != "null"){ m_req_date?.substring(0,10) }else { m_req_date }}")
                mIntent.putExtra("DOC_TYPE", "TRQ")
                mIntent.putExtra("EMPLOYEE_ID", m_nik)
                mIntent.putExtra("EMPLOYEE_NAME", m_nama)
                // NEW_TASK is added to the launch; this screen stays in the back stack under the
                // opened detail.
                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(mIntent)
            }
        })

        // Behaves exactly like the document-number click; the link is hidden for non-TRQ documents
        // unless the Need Head Approval branch shows it.
        tvClickHere.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                var statusPage = when {
                    m_approved == "Hold" -> "H"
                    m_approved == "Approved" -> "A"
                    m_approved == "Rejected" -> "R"
                    else -> "A"
                }
                val session = this@TicketingPlaneTicketDetailActivity.getSharedPreferences("sessionFromModeTravelRequest", Context.MODE_PRIVATE)
                session.edit().putString("fromMode", "cvListApprovalTravelRequest").apply()
                session.edit().putString("status", statusPage).apply()

                val mIntent = Intent(this@TicketingPlaneTicketDetailActivity, ApprovalTravelRequestDetailActivity::class.java)
                mIntent.putExtra("fromMode", "cvListApprovalTravelRequest")
                mIntent.putExtra("fromType", "All")
                mIntent.putExtra("RN", "1")
                mIntent.putExtra("DOC_NUM", m_docno)
                mIntent.putExtra("DOC_DATE", "${if (m_req_date != null && "$m_req_date" != "null"){ m_req_date?.substring(0,10) }else { m_req_date }}")
                mIntent.putExtra("DOC_TYPE", "TRQ")
                mIntent.putExtra("EMPLOYEE_ID", m_nik)
                mIntent.putExtra("EMPLOYEE_NAME", m_nama)
                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(mIntent)
            }
        })

        // Same navigation from the whole card; the card is disabled for non-TRQ documents.
        cvList.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                var statusPage = when {
                    m_approved == "Hold" -> "H"
                    m_approved == "Approved" -> "A"
                    m_approved == "Rejected" -> "R"
                    else -> "A"
                }
                val session = this@TicketingPlaneTicketDetailActivity.getSharedPreferences("sessionFromModeTravelRequest", Context.MODE_PRIVATE)
                session.edit().putString("fromMode", "cvListApprovalTravelRequest").apply()
                session.edit().putString("status", statusPage).apply()

                val mIntent = Intent(this@TicketingPlaneTicketDetailActivity, ApprovalTravelRequestDetailActivity::class.java)
                mIntent.putExtra("fromMode", "cvListApprovalTravelRequest")
                mIntent.putExtra("fromType", "All")
                mIntent.putExtra("RN", "1")
                mIntent.putExtra("DOC_NUM", m_docno)
                mIntent.putExtra("DOC_DATE", "${if (m_req_date != null && "$m_req_date" != "null"){ m_req_date?.substring(0,10) }else { m_req_date }}")
                mIntent.putExtra("DOC_TYPE", "TRQ")
                mIntent.putExtra("EMPLOYEE_ID", m_nik)
                mIntent.putExtra("EMPLOYEE_NAME", m_nama)
                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(mIntent)
            }
        })

        // Every status branch in onCreate hides both collapse buttons, so they can be tapped only
        // when m_approved matches none of those branches.
        btnCollapse1.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                collapse1()
            }
        })

        btnCollapse2.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                collapse2()
            }
        })

    }

    /**
     * The toolbar's up arrow behaves like the back button and ends this screen.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Toggles the request section, with weights picked from both flags. Request open and issued
     * open gives 1/1. Request open and issued collapsed gives 1.9/0.1. Request collapsed and
     * issued open gives 0.1/1.9. Both collapsed gives 0.1/0.1 with both lists hidden. The "OK"
     * return value is not used by the click listener.
     */
    private fun collapse1() : String {
        if (collapse1) {
            if (collapse2){
                // Reopening the request section while the issued one stays collapsed gives it
                // almost the whole height: 1.9 against 0.1.
                llRequest.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.9f)
                llIssued.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.1f)
                mRecyclerView1.visibility = View.VISIBLE
                mRecyclerView2.visibility = View.GONE
            }else{
                // Neither section is collapsed after this toggle, so both share the height
                // equally.
                llRequest.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                llIssued.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                mRecyclerView1.visibility = View.VISIBLE
                mRecyclerView2.visibility = View.VISIBLE
            }
            // ico_bottom marks an expanded section and ico_end a collapsed one; the flag flips
            // only after the layout is applied.
            btnCollapse1.setImageResource(R.drawable.ico_bottom)
            collapse1 = false

            return "OK"
        } else {
            if (collapse2){
                // Both sections are now collapsed: each keeps a 0.1 sliver for its header, and
                // both lists are hidden.
                llRequest.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.1f)
                llIssued.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.1f)
                mRecyclerView1.visibility = View.GONE
                mRecyclerView2.visibility = View.GONE
            }else{
                // Only the request section collapses, so the issued list takes 1.9 of the weight.
                llRequest.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.1f)
                llIssued.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.9f)
                mRecyclerView1.visibility = View.GONE
                mRecyclerView2.visibility = View.VISIBLE
            }
            btnCollapse1.setImageResource(R.drawable.ico_end)
            collapse1 = true

            return "OK"
        }
    }

    /**
     * Mirror of collapse1 for the issued section; it uses the same weight table with the roles
     * swapped, so both functions agree on every combination of the two flags.
     */
    private fun collapse2() : String {
        if (collapse2) {
            if (collapse1){
                // Reopening the issued section while the request one stays collapsed gives issued
                // 1.9 and request 0.1.
                llRequest.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.1f)
                llIssued.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.9f)
                mRecyclerView1.visibility = View.GONE
                mRecyclerView2.visibility = View.VISIBLE
            }else{
                llRequest.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                llIssued.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                mRecyclerView1.visibility = View.VISIBLE
                mRecyclerView2.visibility = View.VISIBLE
            }
            btnCollapse2.setImageResource(R.drawable.ico_bottom)
            collapse2 = false

            return "OK"
        } else {
            if (collapse1){
                // Both sections are collapsed now, matching the both-collapsed layout produced by
                // collapse1.
                llRequest.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.1f)
                llIssued.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.1f)
                mRecyclerView1.visibility = View.GONE
                mRecyclerView2.visibility = View.GONE
            }else{
                // Only the issued section collapses, so the request list gets 1.9 of the weight.
                llRequest.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.9f)
                llIssued.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.1f)
                mRecyclerView1.visibility = View.VISIBLE
                mRecyclerView2.visibility = View.GONE
            }
            btnCollapse2.setImageResource(R.drawable.ico_end)
            collapse2 = true

            return "OK"
        }
    }

    /**
     * menuItem has already been set by onCreate when this runs; "HIDE_MENU" hides each inflated
     * item one by one rather than skipping inflation. The code expects a non-null menu.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_save, menu)

        if (menuItem == "HIDE_MENU") {
            for (i in 0 until menu!!.size()) {
                menu.getItem(i).isVisible = false
            }
        }

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {

        // Only the save item triggers an action; the dispatch follows typeSave as fixed in
        // onCreate.
        if (item?.itemId == R.id.save) {
            if(typeSave == "Approval") {
                // The checked radio id is turned into its layout entry name so it can be compared
                // with "rbHold", "rbApproved" and "rbRejected". rbHold is checked in onCreate, so
                // a button is selected by the time this runs.
                val checkedId: Int = rgApproval.checkedRadioButtonId
                val resourceName = resources.getResourceEntryName(checkedId)

                var resultTypeApproval = ""
                when (resourceName) {
                    "rbHold"        -> { resultTypeApproval = "Hold" }
                    "rbApproved"    -> { resultTypeApproval = "Approved" }
                    "rbRejected"    -> { resultTypeApproval = "Rejected" }

                }

                // A Hold choice, or an entry name that matches none of the three, sends nothing
                // and only shows a toast.
                if (resultTypeApproval != "" && resultTypeApproval != "Hold"){
                    val builder = AlertDialog.Builder(this)
                    builder.setTitle(R.string.confirmWhenSave)
                    builder.setMessage("Doc num : ${tvDocumentNo.text} will be $resultTypeApproval.")

                    builder.setPositiveButton("YES") { dialog, which ->

                        val DOC_NUM = tvDocumentNo.text.toString()
                        // The approval endpoint takes a single letter: "A" for Approved and "R"
                        // for Rejected.
                        val STATUS_INIT = if (resultTypeApproval == "Approved") "A" else "R"

                        val jsonArrayApproval = JSONArray()

                        // The body is a one-element array, for example
                        // [{"DOC_NUM":"<doc>","DOC_TYPE":"PLANE_TICKET","STATUS":"R","STATUS_DESC":"<note>"}].
                        // DOC_NUM is read back from the header, which holds m_docno.
                        val gsonA = JSONObject()
                        gsonA.put("DOC_NUM", DOC_NUM)
                        gsonA.put("DOC_TYPE", "PLANE_TICKET")
                        gsonA.put("STATUS", STATUS_INIT)
                        // STATUS_DESC is included only when the note has non-whitespace text; the
                        // blank check already covers empty.
                        if (!etDescriptionApproval.text.isNullOrBlank() && !etDescriptionApproval.text.isNullOrEmpty()){  gsonA.put("STATUS_DESC", "${etDescriptionApproval.text}") }

                        jsonArrayApproval.put(gsonA)

                        // The confirm dialog is dismissed while the request runs;
                        // approvalTicketing shows its own progress dialog and finishes the screen
                        // on success.
                        approvalTicketing(jsonArrayApproval)

                        dialog.dismiss()
                    }
                    builder.setNegativeButton("NO") { dialog, which ->
                    }

                    val alertDialog: AlertDialog = builder.create()
                    alertDialog.show()

                }else{
                    Toast.makeText(applicationContext, "No data will be approved.",Toast.LENGTH_SHORT).show()
                }
            }else if(typeSave == "NeedHeadApproval") {
                // Head approval sends no body: the server is given only the document number in the
                // URL and the operation Type header.
                val builder = AlertDialog.Builder(this)
                builder.setTitle(R.string.confirmWhenSave)
                builder.setMessage("Doc num : ${tvDocumentNo.text} will be approve.")

                builder.setPositiveButton("YES") { dialog, which ->

                    dialog.dismiss()
                    headApproval()
                }
                builder.setNegativeButton("NO") { dialog, which ->
                }

                val alertDialog: AlertDialog = builder.create()
                alertDialog.show()
            }else{

                // Counts the rows whose tr_select is exactly "true". With no rows the range 0..-1
                // is empty, the count stays 0, and the toast appears.
                var agreeCount = 0
                for (i in 0..(arrayList2.size - 1)){
                    if ("${arrayList2[i].tr_select}" == "true"){
                        agreeCount++
                    }
                }

                if (agreeCount == 0){
                    Toast.makeText(applicationContext, "No data will be agree to issue.",Toast.LENGTH_SHORT).show()
                }else{
                    // For example, 2 checked out of 3 gives "You only agree to 2 ticket out of 3
                    // tickets", and 3 of 3 switches to "All tickets will be agreed".
                    var msg = "You only agree to $agreeCount ticket out of ${arrayList2.size} tickets"
                    if (arrayList2.size == agreeCount){
                        msg = "All tickets will be agreed"
                    }

                    val builder = AlertDialog.Builder(this)
                    builder.setTitle(R.string.confirmWhenSave)
                    builder.setMessage(msg)

                    builder.setPositiveButton("YES") { dialog, which ->

                        val jsonArrayTicketReqR = JSONArray()

                        // Builds {"TicketReqR":[{"uniq":"<id>","is_agreed":"1"}, ...]} from the
                        // checked rows only; unchecked rows are left out and are not sent as
                        // refusals.
                        for (i in 0..(arrayList2.size - 1)){
                            if ("${arrayList2[i].tr_select}" == "true"){
                                val TicketReqR =  JSONObject()
                                TicketReqR.put("uniq", arrayList2[i].uniq)
                                TicketReqR.put("is_agreed", "1")

                                jsonArrayTicketReqR.put(TicketReqR)
                            }
                        }

                        val dataFullBody = JSONObject()
                        dataFullBody.put("TicketReqR",jsonArrayTicketReqR)

                        agreedToIssuePlaneTicket(dataFullBody)

                        dialog.dismiss()
                    }
                    builder.setNegativeButton("NO") { dialog, which ->
                    }

                    val alertDialog: AlertDialog = builder.create()
                    alertDialog.show()
                }
            }
        }

        // Every item, including save, is also passed to the superclass handler.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Records the requester's agreement for the checked issued tickets. On success it sets the
     * data screen's result flag and closes; on failure it reports through errorMessage.
     */
    private fun agreedToIssuePlaneTicket(dataFullBody: JSONObject) {
        val progressDialog = ProgressDialog.progressDialog(this@TicketingPlaneTicketDetailActivity)
        progressDialog.show()

        val sessionStation = getSharedPreferences("Users", Context.MODE_PRIVATE)
        val sessionToken = sessionStation?.getString("Token", null)

        // The three PUT and GET calls in this class share the same travel-request base URL and
        // differ by the Type header, which names the operation; this one also appends m_docno to
        // the path.
        AndroidNetworking.put(ApiEndPoint.HR_TRAVEL_REQUEST+"/$m_docno")
            .addJSONObjectBody(dataFullBody)
            .addHeaders("Token", sessionToken)
            .addHeaders("Type", ApiEndPoint.HR_TRAVEL_REQUEST_AgreedToIssuePlaneTicket)
            .addHeaders("Device", ApiEndPoint.DEVICE_NAME)
            .setPriority(Priority.HIGH).build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject) {
                    progressDialog.dismiss()

                    Toast.makeText(applicationContext, "Success agree to issue.",Toast.LENGTH_SHORT).show()
                    // Setting this static flag on TicketingPlaneTicketDataActivity is the only
                    // signal sent back before the screen closes.
                    TicketingPlaneTicketDataActivity.result = true

                    finish()
                }
                override fun onError(error: ANError?) {
                    progressDialog.dismiss()

                    // The message is taken from the error body's "ErrorMessage" field, with
                    // errorDetail as the fallback; the code is stored as text, so a 401 becomes
                    // "401".
                    val errorBody = Function().errorJson(error)
                    httpCode = "${error?.errorCode}"
                    httpMessage = errorBody.optString("ErrorMessage", "${error?.errorDetail}")

                    // Only the pair "Unauthorized" with 401 gets the session-expired text, and the
                    // same pair makes errorMessage's CLOSE button log the user out.
                    if (httpMessage == "Unauthorized" && httpCode == "401") {
                        errorMessage("Your session has expired.")
                    }else {
                        if (httpMessage != null){
                            errorMessage("$httpMessage")
                        }
                    }
                }
            })
    }

    /**
     * Fetches both ticket arrays for m_docno in one GET and appends them to the existing lists
     * without clearing them, so it relies on onCreate having cleared them first and on being
     * called once.
     */
    private fun loadAllPlaneTicket() {
        val progressDialog = ProgressDialog.progressDialog(this@TicketingPlaneTicketDetailActivity)
        progressDialog.show()

        val sessionStation = getSharedPreferences("Users", Context.MODE_PRIVATE)
        val sessionToken = sessionStation?.getString("Token", null)

        AndroidNetworking.get(ApiEndPoint.HR_TRAVEL_REQUEST)
            .addHeaders("Token", sessionToken)
            .addHeaders("Type", ApiEndPoint.HR_TRAVEL_REQUEST_GetPlaneTicketDetail)
            .addHeaders("Device", ApiEndPoint.DEVICE_NAME)
            .addQueryParameter("doc_num", m_docno)
            .setPriority(Priority.HIGH).build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                // The progress dialog stays up until both arrays have been parsed.
                override fun onResponse(response: JSONObject) {
                    //TravelRequestPlaneTicketD
                    val TicketReqD = response.getJSONArray("TravelRequestPlaneTicketD")
                    // An empty array still gets a fresh adapter, so the list is shown empty
                    // instead of waiting for a last-element rebuild that never comes.
                    if (TicketReqD.length() == 0){
                        adapterTicketReqD = RVAdminAdapterTicketReqD(applicationContext,arrayList1)
                        adapterTicketReqD!!.notifyDataSetChanged()
                        mRecyclerView1.adapter = adapterTicketReqD
                    }

                    for (i in 0 until TicketReqD.length()) {
                        val jsonObject = TicketReqD.optJSONObject(i)

                        // getString turns a JSON null into the text "null", which is why the bind
                        // code compares fields against "null" rather than only against null.
                        arrayList1.add(
                            TravelRequestTicket (
                                jsonObject.getString("uniq"),
                                jsonObject.getString("coy"),
                                jsonObject.getString("nik"),
                                jsonObject.getString("TicketName"),
                                jsonObject.getString("NoHP"),
                                jsonObject.getString("docno"),
                                jsonObject.getString("tr_date"),
                                jsonObject.getString("vcode"),
                                jsonObject.getString("tr_from"),
                                jsonObject.getString("tr_from_name"),
                                jsonObject.getString("tr_to"),
                                jsonObject.getString("tr_to_name"),
                                jsonObject.getString("tr_from_time"),
                                jsonObject.getString("tr_to_time"),
                                jsonObject.getString("tr_flightno"),
                                jsonObject.getString("tr_flightno_name"),
                                jsonObject.getString("tr_name"),
                                jsonObject.getString("coypayee"),
                                jsonObject.getString("coypayee_name"),
                                jsonObject.getString("create_by"),
                                jsonObject.getString("create_date"),
                                jsonObject.getString("edit_by"),
                                jsonObject.getString("edit_date"),
                                jsonObject.getString("seq"),
                                jsonObject.getString("remarks"),
                                jsonObject.getString("gff_number"),
                                jsonObject.getString("krisflyer"),
                                jsonObject.getString("chargecode")
                            ))

                        // The adapter is rebuilt once, after the last element, so the list
                        // refreshes a single time per array instead of once per row.
                        if (TicketReqD.length() - 1 == i) {
                            adapterTicketReqD = RVAdminAdapterTicketReqD(applicationContext,arrayList1)
                            adapterTicketReqD!!.notifyDataSetChanged()
                            mRecyclerView1.adapter = adapterTicketReqD
                        }
                    }
                    //TravelRequestPlaneTicketR
                    val TicketReqR = response.getJSONArray("TravelRequestPlaneTicketR")
                    // Same empty-array handling for the issued tickets list.
                    if (TicketReqR.length() == 0){
                        adapterTicketReqR = RVAdminAdapterTicketReqR(applicationContext,arrayList2)
                        adapterTicketReqR!!.notifyDataSetChanged()
                        mRecyclerView2.adapter = adapterTicketReqR
                    }

                    for (i in 0 until TicketReqR.length()) {
                        val jsonObject = TicketReqR.optJSONObject(i)

                        arrayList2.add(
                            TravelRequestTicketR (
                                jsonObject.getString("uniq"),
                                jsonObject.getString("coy"),
                                jsonObject.getString("nik"),
                                jsonObject.getString("TicketName"),
                                jsonObject.getString("docno"),
                                jsonObject.getString("vcode"),
                                jsonObject.getString("ccode"),
                                jsonObject.getString("tr_date"),
                                jsonObject.getString("tr_from"),
                                jsonObject.getString("tr_to"),
                                jsonObject.getString("tr_from_time"),
                                jsonObject.getString("tr_to_time"),
                                jsonObject.getString("tr_status"),
                                jsonObject.getString("tr_bookno"),
                                jsonObject.getString("tr_booklimit"),
                                jsonObject.getString("tr_booklimittime"),
                                jsonObject.getString("tr_vcode"),
                                jsonObject.getString("tr_nopswt"),
                                jsonObject.getString("tr_noticket"),
                                jsonObject.getString("tr_name"),
                                jsonObject.getString("tr_kelas"),
                                jsonObject.getString("tr_harga"),
                                jsonObject.getString("tr_fare"),
                                jsonObject.getString("tr_aptax"),
                                jsonObject.getString("tr_iw"),
                                jsonObject.getString("tr_ppn"),
                                jsonObject.getString("tr_fs"),
                                jsonObject.getString("tr_disc"),
                                jsonObject.getString("tr_void"),
                                jsonObject.getString("tr_invno"),
                                jsonObject.getString("tr_ticket"),
                                jsonObject.getString("tr_close"),
                                jsonObject.getString("tr_select"),
                                jsonObject.getString("tr_refund"),
                                jsonObject.getString("coypayee"),
                                jsonObject.getString("tr_remark"),
                                jsonObject.getString("tr_extended"),
                                jsonObject.getString("tr_extid"),
                                jsonObject.getString("create_by"),
                                jsonObject.getString("create_date"),
                                jsonObject.getString("edit_by"),
                                jsonObject.getString("edit_date"),
                                jsonObject.getString("Seq"),
                                jsonObject.getString("Agreed_Email_Sent"),
                                jsonObject.getString("Agreed_By"),
                                jsonObject.getString("Agreed_Date"),
                                jsonObject.getString("gff_number"),
                                jsonObject.getString("krisflyer")
                            ))

                        // As with the first array, a single rebuild after the last parsed row
                        // refreshes the issued list.
                        if (TicketReqR.length() - 1 == i) {
                            adapterTicketReqR = RVAdminAdapterTicketReqR(applicationContext,arrayList2)
                            adapterTicketReqR!!.notifyDataSetChanged()
                            mRecyclerView2.adapter = adapterTicketReqR
                        }
                    }

                    progressDialog.dismiss()
                }
                // A failed load leaves both lists as they were after onCreate cleared them, that
                // is, empty.
                override fun onError(error: ANError?) {
                    progressDialog.dismiss()

                    val errorBody = Function().errorJson(error)
                    httpCode = "${error?.errorCode}"
                    httpMessage = errorBody.optString("ErrorMessage", "${error?.errorDetail}")

                    if (httpMessage == "Unauthorized" && httpCode == "401") {
                        errorMessage("Your session has expired.")
                    }else{
                        if (httpMessage != null){
                            errorMessage("$httpMessage")
                        }
                    }
                }
            })
    }

    /**
     * Binds each TravelRequestTicket to a row of list_travel_request_ticket, numbered from 1 by
     * position.
     */
    inner class RVAdminAdapterTicketReqD(private val context: Context, private val arrayList1: java.util.ArrayList<TravelRequestTicket>) : RecyclerView.Adapter<RVAdminAdapterTicketReqD.Holder>() {
        override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): Holder {
            val v = LayoutInflater.from(viewGroup.context).inflate(R.layout.list_travel_request_ticket, viewGroup, false)

            return Holder(v)
        }

        override fun getItemCount(): Int {
            return arrayList1.size
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            // The row number is the 1-based position, for example position 0 shows "1".
            holder.view.findViewById<TextView>(R.id.tvNo).setText("${position + 1}")
            holder.view.findViewById<TextView>(R.id.tvFrom).setText(arrayList1[position].tr_from_name)
            holder.view.findViewById<TextView>(R.id.tvTo).setText(arrayList1[position].tr_to_name)
            holder.view.findViewById<TextView>(R.id.tvFlightNumber).setText(arrayList1[position].tr_flightno)
            // Flight dates are cut to their first ten characters unless the value is null or the
            // text "null", which is shown unchanged.
            holder.view.findViewById<TextView>(R.id.tvFlightDate).setText(if (arrayList1[position].tr_date != null && "${arrayList1[position].tr_date}" != "null"){ "${arrayList1[position].tr_date}".substring(0,10) }else { arrayList1[position].tr_date })
            holder.view.findViewById<TextView>(R.id.tvFlightTime).setText(arrayList1[position].tr_from_time)
            holder.view.findViewById<TextView>(R.id.tvChargedCompany).setText(arrayList1[position].coypayee_name)

            // Charge code and remarks show an empty field instead of the text "null" that
            // getString produces for a JSON null.
            holder.view.findViewById<TextView>(R.id.tvChargedCode).setText(if (arrayList1[position].chargecode != null && "${arrayList1[position].chargecode}" != "null"){ "${arrayList1[position].chargecode}" }else { "" })
            holder.view.findViewById<TextView>(R.id.tvRemarks).setText(if (arrayList1[position].remarks != null && "${arrayList1[position].remarks}" != "null"){ "${arrayList1[position].remarks}" }else { "" })
        }

        inner class Holder(val view: View) : RecyclerView.ViewHolder(view)
    }

    /**
     * Binds the issued tickets, managing both the agree checkbox, which only matters in the Issued
     * state, and the ticket download link, which only appears in the Processed state.
     */
    inner class RVAdminAdapterTicketReqR(private val context: Context, val arrayList2: java.util.ArrayList<TravelRequestTicketR>) : RecyclerView.Adapter<RVAdminAdapterTicketReqR.Holder>() {
        val activity = this@TicketingPlaneTicketDetailActivity
        override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): Holder {
            val v = LayoutInflater.from(viewGroup.context).inflate(R.layout.list_travel_request_ticket_r, viewGroup, false)

            return Holder(v)
        }

        override fun getItemCount(): Int {
            return arrayList2.size
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            // Numbers the rows from 1, like the request list.
            holder.view.findViewById<TextView>(R.id.tvNoo).setText("${position + 1}")
            holder.view.findViewById<TextView>(R.id.tvTicketName).setText(arrayList2[position].TicketName)
            holder.view.findViewById<TextView>(R.id.tvChargedCompany).setText(arrayList2[position].coypayee)
            holder.view.findViewById<TextView>(R.id.tvDate).setText(if (arrayList2[position].tr_date != null && "${arrayList2[position].tr_date}" != "null"){ "${arrayList2[position].tr_date}".substring(0,10) }else { arrayList2[position].tr_date })
            holder.view.findViewById<TextView>(R.id.tvFlightNo).setText(arrayList2[position].tr_nopswt)
            holder.view.findViewById<TextView>(R.id.tvDeparture).setText(arrayList2[position].tr_from)
            holder.view.findViewById<TextView>(R.id.tvDepTime).setText(arrayList2[position].tr_from_time)
            holder.view.findViewById<TextView>(R.id.tvArrival).setText(arrayList2[position].tr_to)
            holder.view.findViewById<TextView>(R.id.tvArrTime).setText(arrayList2[position].tr_to_time)

            // The old listener is removed before isChecked is set; otherwise a recycled holder's
            // listener from another row would fire and overwrite that row's tr_select.
            holder.view.findViewById<CheckBox>(R.id.cbAgreed).setOnCheckedChangeListener(null)
            // The agree area is made visible only in the Issued state; in other states it keeps
            // whatever visibility the view already had.
            if (m_approved == "Issued"){
                holder.view.findViewById<LinearLayout>(R.id.llAgreed).visibility = View.VISIBLE

                // A row already agreed, stored as "true" or "1", shows checked and cannot be
                // unchecked; other rows start unchecked and editable.
                if (arrayList2[position].tr_select == "true" || arrayList2[position].tr_select == "1"){
                    holder.view.findViewById<CheckBox>(R.id.cbAgreed).isChecked = true
                    holder.view.findViewById<CheckBox>(R.id.cbAgreed).isEnabled = false
                }else{
                    holder.view.findViewById<CheckBox>(R.id.cbAgreed).isChecked = false
                    holder.view.findViewById<CheckBox>(R.id.cbAgreed).isEnabled = true
                }

                // Anyone other than the requester sees the boxes but cannot change them.
                val sessionStation = getSharedPreferences("Users", Context.MODE_PRIVATE)
                val sessionUsername = sessionStation?.getString("Username", null)
                if ("$m_nik" != "$sessionUsername"){
                    holder.view.findViewById<CheckBox>(R.id.cbAgreed).isEnabled = false
                }

            }

            // Writes the choice into the row object as "true" or "false"; the save handler counts
            // and sends exactly these values.
            holder.view.findViewById<CheckBox>(R.id.cbAgreed).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                    if (isChecked == true){
                        arrayList2[position].tr_select = "true"
                    }else{
                        arrayList2[position].tr_select = "false"
                    }
                }
            })

            // The download link appears only in the Processed state and only when the row has a
            // ticket path that is neither null nor the text "null"; the underline reuses the
            // document number's paint flags.
            if (m_approved == "Processed"){
                if (arrayList2[position].tr_ticket != null && "${arrayList2[position].tr_ticket}" != "null"){
                    holder.view.findViewById<LinearLayout>(R.id.llDownloadTicket).visibility = View.VISIBLE
                    holder.view.findViewById<TextView>(R.id.tvDownloadTicket).paintFlags = tvDocumentNo.paintFlags or Paint.UNDERLINE_TEXT_FLAG
                }
            }

            // The listener is attached on every row, but a tap downloads only when the row's
            // tr_ticket is non-blank.
            holder.view.findViewById<TextView>(R.id.tvDownloadTicket).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (!arrayList2[position].tr_ticket.isNullOrBlank()){
                        downloadPlaneTicket("${arrayList2[position].tr_ticket}")
                    }
                }
            })
        }

        inner class Holder(val view: View) : RecyclerView.ViewHolder(view)
    }

    /**
     * Shows an error that closes only through its button, not by a touch outside. Callers must set
     * httpCode and httpMessage first, because CLOSE reads them: on "Unauthorized" with 401 it
     * clears every "Users" preference and restarts at SplashscreenActivity in a new, cleared task.
     */
    fun errorMessage(msg:String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Error")
        builder.setIcon(R.drawable.ic_error)
        builder.setMessage(msg)

        builder.setPositiveButton("CLOSE") { dialog, which ->
            if (httpMessage == "Unauthorized" && httpCode == "401") {
                dialog.dismiss()
                val sessionStation = getSharedPreferences("Users", Context.MODE_PRIVATE)
                sessionStation?.edit()?.clear()?.apply()

                val mIntent = Intent(this@TicketingPlaneTicketDetailActivity, SplashscreenActivity::class.java)
                mIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(mIntent)
                finish()
            } else {
                dialog.dismiss()
            }
        }

        val dialog: AlertDialog = builder.create()
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()

    }

    /**
     * The name argument is a server path starting with "~". For
     * "~/UploadedFiles/PlaneTicket/<doc>/my ticket.pdf", the URL becomes m_ticketing_url followed
     * by "/UploadedFiles/PlaneTicket/<doc>/my%20ticket.pdf", and the saved name becomes "my
     * ticket.pdf".
     */
    internal fun downloadPlaneTicket(name:String) {
        val sessionStation = getSharedPreferences("Users", Context.MODE_PRIVATE)
        val sessionToken = sessionStation?.getString("Token", null)

        // Files go to the "HRSystemZalmeto" folder of public external storage; mkdir creates only
        // that last folder level.
        val mediaStorageDir = File(Environment.getExternalStoragePublicDirectory("HRSystemZalmeto").toString())

        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdir()
        }

        val progressDialog = ProgressDialog.progressDialog(this@TicketingPlaneTicketDetailActivity)
        progressDialog.show()

        // Every "~" is replaced, not only the first one, and every space is encoded as %20.
        val urlDownloadFile = name.replace("~", "$m_ticketing_url").replace(" ","%20")
        // If the path does not begin with this exact prefix for m_docno, nothing is stripped and
        // the whole path, slashes included, is used as the file name.
        val fileName = name.replace("~/UploadedFiles/PlaneTicket/"+m_docno+"/", "")

        AndroidNetworking.download(urlDownloadFile,mediaStorageDir.toString(),fileName)
            .addHeaders("Token", sessionToken)
            .addHeaders("Device", ApiEndPoint.DEVICE_NAME)
            .setTag("downloadPDFPayrollSlip")
            .setPriority(Priority.HIGH)
            .doNotCacheResponse()
            .build()
            .setDownloadProgressListener(object : DownloadProgressListener {
                // Progress updates are ignored; the spinner stays up until the download completes
                // or fails.
                override fun onProgress(bytesDownloaded: Long, totalBytes: Long) {
                }
            })
            .startDownload(object : DownloadListener {
                override fun onDownloadComplete() {
                    progressDialog.dismiss()

                    // The saved file is wrapped by FileProvider in a content URI with read
                    // permission for the viewer, and it is always opened with the type
                    // application/pdf.
                    val openFile = File("$mediaStorageDir/$fileName")
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.setDataAndType(FileProvider.getUriForFile(this@TicketingPlaneTicketDetailActivity, "com.zalmeto.hrsystem.provider", openFile), "application/pdf")
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION
                    startActivity(intent)
                }
                // A failed download only shows a toast; unlike the other calls, it does not go
                // through errorMessage.
                override fun onError(anError: ANError?) {
                    progressDialog.dismiss()

                    Toast.makeText(this@TicketingPlaneTicketDetailActivity, "Download error", Toast.LENGTH_SHORT).show()
                }
            })
    }

    /**
     * Sends the approve or reject decision built in onOptionsItemSelected to the approval endpoint
     * as a JSON array body; its error handling matches the other calls.
     */
    private fun approvalTicketing(jsonArray: JSONArray){
        val progressDialog = ProgressDialog.progressDialog(this@TicketingPlaneTicketDetailActivity)
        progressDialog.show()

        val sessionStation = getSharedPreferences("Users", Context.MODE_PRIVATE)
        val sessionToken = sessionStation?.getString("Token", null)

        AndroidNetworking.put(ApiEndPoint.HR_APPROVAL)
            .addJSONArrayBody(jsonArray)
            .addHeaders("Token", sessionToken)
            .addHeaders("Type", ApiEndPoint.HR_APPROVAL_Approval)
            .addHeaders("Device", ApiEndPoint.DEVICE_NAME)
            .setPriority(Priority.HIGH).build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject) {
                    progressDialog.dismiss()

                    Toast.makeText(applicationContext, "Success approve.", Toast.LENGTH_SHORT).show()

                    // The data screen's result flag is set and this screen closes on success.
                    TicketingPlaneTicketDataActivity.result = true
                    finish()
                }

                override fun onError(error: ANError) {
                    progressDialog.dismiss()

                    val errorBody = Function().errorJson(error)
                    httpCode = "${error.errorCode}"
                    httpMessage = errorBody.optString("ErrorMessage", "${error.errorDetail}")

                    if (httpMessage == "Unauthorized" && httpCode == "401") {
                        errorMessage("Your session has expired.")
                    }else{
                        if (httpMessage != null){
                            errorMessage("$httpMessage")
                        }
                    }
                }
            })
    }

    /**
     * Approves as head through a PUT with no body, selected by its Type header and identified only
     * by m_docno in the path.
     */
    private fun headApproval() {
        val progressDialog = ProgressDialog.progressDialog(this@TicketingPlaneTicketDetailActivity)
        progressDialog.show()

        val sessionStation = getSharedPreferences("Users", Context.MODE_PRIVATE)
        val sessionToken = sessionStation?.getString("Token", null)

        AndroidNetworking.put(ApiEndPoint.HR_TRAVEL_REQUEST+"/$m_docno")
            .addHeaders("Token", sessionToken)
            .addHeaders("Type", ApiEndPoint.HR_TRAVEL_REQUEST_HeadApprovePlaneTicket)
            .addHeaders("Device", ApiEndPoint.DEVICE_NAME)
            .setPriority(Priority.HIGH).build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject) {
                    progressDialog.dismiss()

                    // On success, the same result flag is set and the screen finishes.
                    Toast.makeText(this@TicketingPlaneTicketDetailActivity, "Success approve.", Toast.LENGTH_SHORT).show()
                    TicketingPlaneTicketDataActivity.result = true
                    finish()
                }
                override fun onError(error: ANError) {
                    progressDialog.dismiss()

                    val errorBody = Function().errorJson(error)
                    httpCode = "${error.errorCode}"
                    httpMessage = errorBody.optString("ErrorMessage", "${error.errorDetail}")

                    if (httpMessage == "Unauthorized" && httpCode == "401") {
                        errorMessage("Your session has expired.")
                    }else{
                        if (httpMessage != null){
                            errorMessage("$httpMessage")
                        }
                    }
                }
            })
    }

    /**
     * One flag shared by every instance for the life of the process; the success handlers in this
     * class write TicketingPlaneTicketDataActivity.result instead.
     */
    companion object{
        var result = false
    }
}
