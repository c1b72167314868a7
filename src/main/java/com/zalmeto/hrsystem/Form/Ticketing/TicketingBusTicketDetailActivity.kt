/*
 * Shows one bus ticket request passed in through intent extras, loads its ticket rows into a
 * RecyclerView, and lets the user act on them from the save menu item. onCreate copies the extras
 * into the m_ fields. It then colours the status and sets menuItem and typeSave from m_approved;
 * onCreateOptionsMenu and onOptionsItemSelected later read those two flags. In approval mode the
 * save item sends the chosen radio status to the approval endpoint; otherwise it sends the rows
 * whose checkbox was ticked as agreed. The adapter and the save flow share arrayList, so the save
 * flow reads the checkbox changes the adapter writes. Every network error goes through
 * errorMessage, which re-reads the httpCode and httpMessage fields that each onError sets first.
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
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.NonNull
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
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
import com.zalmeto.hrsystem.Model.TravelRequestBus
import com.zalmeto.hrsystem.R
import com.zalmeto.hrsystem.SplashscreenActivity
import com.zalmeto.hrsystem.Utility.ApiEndPoint
import com.zalmeto.hrsystem.Utility.ProgressDialog
import com.zalmeto.hrsystem.Utility.Function
import okhttp3.OkHttpClient

import kotlinx.android.synthetic.main.activity_ticketing_bus_ticket_detail.*

import java.io.File
import java.util.ArrayList

import org.json.JSONArray
import org.json.JSONObject

/**
 * Requires the launching intent to carry the extras read in onCreate; any extra that is absent
 * leaves its m_ field null.
 */
class TicketingBusTicketDetailActivity : AppCompatActivity() {
    /**
     * Each m_ field below holds the intent extra named after it without the m_ prefix, and none is
     * written after onCreate. A null field turns into the text "null" in the toString()
     * comparisons used throughout.
     */
    var m_Uniq : String? = null
    var m_req_type : String? = null
    var m_req_date : String? = null
    var m_coy : String? = null
    var m_nik : String? = null
    var m_nama : String? = null
    var m_dept : String? = null
    var m_coypayee : String? = null
    var m_unit : String? = null
    var m_nohp : String? = null
    var m_gol : String? = null
    var m_rpdno : String? = null
    var m_docno : String? = null
    var m_remark : String? = null
    var m_category : String? = null
    var m_issue_by : String? = null
    var m_issue_date : String? = null
    var m_appr_by : String? = null
    var m_appr_date : String? = null
    var m_appr_remark : String? = null
    var m_confirm_by : String? = null
    var m_confirm_date : String? = null
    var m_xappr : String? = null
    var m_xappr_reason : String? = null
    var m_xapp_attach : String? = null
    var m_create_by : String? = null
    var m_create_date : String? = null
    var m_edit_by : String? = null
    var m_edit_date : String? = null
    var m_req_close : String? = null
    var m_email : String? = null
    var m_noktp : String? = null
    var m_nmktp : String? = null
    var m_nopassport : String? = null
    var m_nmpassport : String? = null
    var m_homebase : String? = null
    var m_loker : String? = null
    var m_processed_by : String? = null
    var m_processed_date : String? = null
    /**
     * Status text that drives the screen: the when block in onCreate, the adapter's checkbox and
     * download rules, and the H/A/R code sent on clicks all branch on it.
     */
    var m_approved : String? = null
    /**
     * Matched against the logged-in username with contains() in the Hold case, so a username found
     * anywhere inside this text counts as a match.
     */
    var m_Approver : String? = null
    /**
     * Replaces every "~" in a row's file_path when downloadBusTicket builds the download URL.
     */
    var m_ticketing_url: String? = null

    /**
     * Code and message of the most recent failed request. Each onError writes both before calling
     * errorMessage, whose CLOSE handler checks them again to decide on logout.
     */
    var httpCode: String? = null
    var httpMessage: String? = null
    /**
     * "HIDE_MENU" hides every save-menu item, while "" or null leaves them visible; only
     * onCreate's status switch sets it.
     */
    var menuItem : String? = null
    /**
     * "Approval" makes the save item send the radio choice through approvalTicketing; any other
     * value takes the agree-to-issue path.
     */
    var typeSave = "NotApproval"
    companion object{
        var result: Boolean = false
        /**
         * A single client shared by every instance of this activity and passed to each request it
         * makes.
         */
        private val httpClient: OkHttpClient = OkHttpClient()
    }

    /**
     * Assigned at the start of onCreate; because it is lateinit, reading it before that throws.
     */
    lateinit var i: Intent
    /**
     * Ticket rows for this request. The adapter holds this same list object, so the agreed flags
     * its checkboxes write are the ones the save flow counts and sends.
     */
    var arrayList: ArrayList<TravelRequestBus> = arrayListOf()
    var adapter: RVAdminAdapter? = null

    /**
     * Order matters here. The empty adapter is attached first and the extras are read. The status
     * switch then sets menuItem and typeSave, and only after that does loadAllBusTicket start,
     * because its binding and the menu rely on those fields.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ticketing_bus_ticket_detail)

        i = intent

        val ab: ActionBar? = supportActionBar
        ab?.title = "Detail Bus Ticket"
        ab?.setDisplayHomeAsUpEnabled(true);

        // Attaching an empty adapter up front gives the list an adapter before the network load
        // replaces it.
        this.findViewById<RecyclerView>(R.id.mRecyclerView)!!.setHasFixedSize(true)
        this.findViewById<RecyclerView>(R.id.mRecyclerView)!!.setLayoutManager(LinearLayoutManager(this))
        // Cleared because loadAllBusTicket only appends to the list.
        arrayList.clear()
        adapter = RVAdminAdapter(this.applicationContext, arrayList)
        adapter!!.notifyDataSetChanged()
        this.findViewById<RecyclerView>(R.id.mRecyclerView)!!.setAdapter(adapter!!)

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
        m_ticketing_url = i.getStringExtra("ticketing_url")

        tvDocumentNo.text = m_docno
        // The OR keeps the view's existing paint flags and adds the underline.
        tvDocumentNo.setPaintFlags(tvDocumentNo.getPaintFlags() or Paint.UNDERLINE_TEXT_FLAG);
        tvStatus.text = m_approved
        tvReqType.text = m_req_type
        // Shows the first ten characters of the request date. A null extra and the literal text
        // "null" both pass through untrimmed, so in either case the label reads ":\tnull".
        tvReqDate.text = ":\t"+(if (m_req_date == null || m_req_date.toString() == "null")m_req_date else m_req_date!!.subSequence(0,10))
        tvSPPDNo.text = ":\t"+m_rpdno
        tvEmployee.text = ":\t"+m_nik+" - "+m_nama
        tvClickHere.setPaintFlags(tvClickHere.getPaintFlags() or Paint.UNDERLINE_TEXT_FLAG);

        // The approval panel starts hidden; only the Hold branch below can show it.
        this.findViewById<LinearLayout>(R.id.llApprpoval)!!.visibility = View.GONE

        // Doc numbers without TRQ disable the card and both links, and hide tvClickHere. Disabled
        // views do not deliver clicks, so the three listeners set at the end of onCreate only act
        // for TRQ documents.
        if(!(m_docno.toString().contains("TRQ"))) {
            this.findViewById<CardView>(R.id.cvList)!!.isFocusable = false
            this.findViewById<CardView>(R.id.cvList)!!.isEnabled = false
            this.findViewById<TextView>(R.id.tvDocumentNo)!!.isEnabled = false
            this.findViewById<TextView>(R.id.tvClickHere)!!.isEnabled = false
            this.findViewById<TextView>(R.id.tvClickHere)!!.visibility = View.GONE
        }

        // Each known status sets its colour and hides the save menu; the Issued and Hold branches
        // can then bring it back. A null or unknown status matches no branch, so menuItem stays
        // null, the menu stays visible and typeSave remains "NotApproval".
        when(m_approved.toString()){
            "Agreed"        -> {
                this.findViewById<TextView>(R.id.tvStatus)!!.setTextColor(ContextCompat.getColor(this@TicketingBusTicketDetailActivity, R.color.ticketing_agreed_to_issue))
                menuItem = "HIDE_MENU"
            }
            "Issued"        -> {
                this.findViewById<TextView>(R.id.tvStatus)!!.setTextColor(ContextCompat.getColor(this@TicketingBusTicketDetailActivity, R.color.ticketing_issued))
                menuItem = "HIDE_MENU"

                // For Issued requests the menu reappears only for the requesting employee, found
                // by comparing the stored Username with m_nik.
                val sharedPreferences = getSharedPreferences(
                    "Users",
                    Context.MODE_PRIVATE); var m_username = sharedPreferences?.getString("Username", null)
                if(m_nik.toString() == m_username.toString()){
                    menuItem = ""
                }
            }
            "Processed"     -> {
                this.findViewById<TextView>(R.id.tvStatus)!!.setTextColor(ContextCompat.getColor(this@TicketingBusTicketDetailActivity, R.color.ticketing_processed))
                menuItem = "HIDE_MENU"
            }
            "Approved"     -> {
                this.findViewById<TextView>(R.id.tvStatus)!!.setTextColor(ContextCompat.getColor(this@TicketingBusTicketDetailActivity, R.color.ticketing_approved))
                menuItem = "HIDE_MENU"
            }
            "Hold"          -> {
                this.findViewById<TextView>(R.id.tvStatus)!!.setTextColor(ContextCompat.getColor(this@TicketingBusTicketDetailActivity, R.color.black))
                menuItem = "HIDE_MENU"

                // Approval mode needs three conditions: the doc number has no TRQ, the viewer is
                // not the requesting employee, and the username appears inside m_Approver. When
                // all hold, the panel shows, the menu returns and rbHold is preselected, so a
                // radio button is checked when save is pressed.
                val sharedPreferences = getSharedPreferences(
                    "Users",
                    Context.MODE_PRIVATE); var m_username = sharedPreferences?.getString("Username", null)
                if(!(m_docno.toString().contains("TRQ"))) {
                    if (m_nik.toString() != m_username.toString()) {
                        if (m_Approver.toString().contains(m_username.toString())) {
                            this.findViewById<LinearLayout>(R.id.llApprpoval)!!.visibility =
                                View.VISIBLE
                            menuItem = ""
                            typeSave = "Approval"

                            this.findViewById<RadioButton>(R.id.rbHold)!!.isChecked = true
                        }
                    }
                }
            }
            "Rejected"      -> {
                this.findViewById<TextView>(R.id.tvStatus)!!.setTextColor(ContextCompat.getColor(this@TicketingBusTicketDetailActivity, R.color.ticketing_rejected))
                menuItem = "HIDE_MENU"
            }
            else            -> null
        }

        // Started after the status switch, so m_approved-based decisions and menuItem are settled
        // before any row is bound.
        loadAllBusTicket()

        // Opens the travel request detail for m_docno. The status maps Hold to H and Rejected to
        // R; Approved and every other value give A. The status and fromMode are stored in the
        // sessionFromModeTravelRequest preferences, and fromMode is also passed as an extra.
        this.findViewById<TextView>(R.id.tvDocumentNo)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var m_Status = "A" // H / A / R
                if(m_approved == "Hold"){
                    m_Status = "H"
                }else if(m_approved == "Approved"){
                    m_Status = "A"
                }else if(m_approved == "Rejected"){
                    m_Status = "R"
                }

                val sharedPreferences2 = getSharedPreferences("sessionFromModeTravelRequest", Context.MODE_PRIVATE)
                sharedPreferences2.edit().putString("fromMode", "cvListApprovalTravelRequest").apply()
                sharedPreferences2.edit().putString("status", m_Status).apply()
                val intent = Intent(this@TicketingBusTicketDetailActivity, ApprovalTravelRequestDetailActivity::class.java)
                intent.putExtra("fromMode", "cvListApprovalTravelRequest")
                intent.putExtra("fromType", "All")
                intent.putExtra("RN", "1")
                intent.putExtra("DOC_NUM", m_docno)
                // DOC_DATE gets the same ten-character trim as tvReqDate; a null date becomes the
                // text "null" through toString().
                intent.putExtra("DOC_DATE",(if (m_req_date == null || m_req_date.toString() == "null")m_req_date else m_req_date!!.subSequence(0,10)).toString())
                intent.putExtra("DOC_TYPE", "TRQ")
                intent.putExtra("EMPLOYEE_ID", m_nik)
                intent.putExtra("EMPLOYEE_NAME", m_nama)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
            }
        })

        // Identical navigation to the document number link, so both open the same detail screen
        // with the same extras.
        this.findViewById<TextView>(R.id.tvClickHere)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var m_Status = "A" // H / A / R
                if(m_approved == "Hold"){
                    m_Status = "H"
                }else if(m_approved == "Approved"){
                    m_Status = "A"
                }else if(m_approved == "Rejected"){
                    m_Status = "R"
                }

                val sharedPreferences2 = getSharedPreferences("sessionFromModeTravelRequest", Context.MODE_PRIVATE)
                sharedPreferences2.edit().putString("fromMode", "cvListApprovalTravelRequest").apply()
                sharedPreferences2.edit().putString("status", m_Status).apply()
                val intent = Intent(this@TicketingBusTicketDetailActivity, ApprovalTravelRequestDetailActivity::class.java)
                intent.putExtra("fromMode", "cvListApprovalTravelRequest")
                intent.putExtra("fromType", "All")
                intent.putExtra("RN", "1")
                intent.putExtra("DOC_NUM", m_docno)
                intent.putExtra("DOC_DATE",(if (m_req_date == null || m_req_date.toString() == "null")m_req_date else m_req_date!!.subSequence(0,10)).toString())
                intent.putExtra("DOC_TYPE", "TRQ")
                intent.putExtra("EMPLOYEE_ID", m_nik)
                intent.putExtra("EMPLOYEE_NAME", m_nama)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
            }
        })

        // A third copy of the same navigation, attached to the whole card; a change to one of
        // these listeners has to be repeated in all three.
        this.findViewById<CardView>(R.id.cvList)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var m_Status = "A" // H / A / R
                if(m_approved == "Hold"){
                    m_Status = "H"
                }else if(m_approved == "Approved"){
                    m_Status = "A"
                }else if(m_approved == "Rejected"){
                    m_Status = "R"
                }

                val sharedPreferences2 = getSharedPreferences("sessionFromModeTravelRequest", Context.MODE_PRIVATE)
                sharedPreferences2.edit().putString("fromMode", "cvListApprovalTravelRequest").apply()
                sharedPreferences2.edit().putString("status", m_Status).apply()
                val intent = Intent(this@TicketingBusTicketDetailActivity, ApprovalTravelRequestDetailActivity::class.java)
                intent.putExtra("fromMode", "cvListApprovalTravelRequest")
                intent.putExtra("fromType", "All")
                intent.putExtra("RN", "1")
                intent.putExtra("DOC_NUM", m_docno)
                intent.putExtra("DOC_DATE",(if (m_req_date == null || m_req_date.toString() == "null")m_req_date else m_req_date!!.subSequence(0,10)).toString())
                intent.putExtra("DOC_TYPE", "TRQ")
                intent.putExtra("EMPLOYEE_ID", m_nik)
                intent.putExtra("EMPLOYEE_NAME", m_nama)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
            }
        })

    }

    /**
     * The toolbar up arrow behaves exactly like the back button.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed();
        return true;
    }

    /**
     * Relies on menuItem having been set by onCreate's status switch. When it is HIDE_MENU, every
     * item of menu_save stays inflated but invisible.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_save, menu)
        if(menuItem=="HIDE_MENU"){
            for(i in 0 until menu!!.size()){
                val menuItem = menu.getItem(i)
                menuItem.isVisible = false
            }
        }
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Handles only the save item. Both branches open a confirmation dialog first, and the network
     * call runs only when the user picks YES; every path returns the superclass result.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {

        if (item != null) {
            when (item.itemId) {
                R.id.save -> {
                    if(typeSave == "Approval"){
                        val rgApproval: RadioGroup = findViewById(R.id.rgApproval)

                        // The resource entry name of the checked radio button (rbHold, rbApproved
                        // or rbRejected) decides the approval type.
                        val radioButtonID: Int = rgApproval.getCheckedRadioButtonId()

                        val selectedRBText: String = getResources().getResourceEntryName(radioButtonID)

                        var approvalType = ""
                        if(selectedRBText == "rbHold"){
                            approvalType = "Hold"
                        }else if(selectedRBText == "rbApproved"){
                            approvalType = "Approved"
                        }else if(selectedRBText == "rbRejected"){
                            approvalType = "Rejected"
                        }
                        // Hold is never submitted. Choosing it, or a checked button with any other
                        // name, shows a toast instead of the dialog.
                        if(approvalType != "" && approvalType != "Hold"){
                            val builder = AlertDialog.Builder(this)
                            builder.setTitle(R.string.confirmWhenSave)
                            builder.setMessage("Doc num : "+tvDocumentNo.text.toString()+" will be "+approvalType+".")
                            builder.setPositiveButton("YES"){ dialog, which ->
                                val m_docNo = tvDocumentNo.text.toString()
                                // Approved sends A and Rejected sends R; the default A applies
                                // only if some other type gets past the check above.
                                var m_Status = "A"
                                if(approvalType == "Approved"){
                                    m_Status = "A"
                                }else if(approvalType == "Rejected"){
                                    m_Status = "R"
                                }

                                // The body is a one-element array holding DOC_NUM, DOC_TYPE
                                // "BUS_TICKET" and STATUS, plus STATUS_DESC only when the
                                // description field holds non-blank text.
                                val jsonArray = JSONArray()
                                val jsonObj = JSONObject()
                                jsonObj.put("DOC_NUM",m_docNo)
                                jsonObj.put("DOC_TYPE","BUS_TICKET")
                                jsonObj.put("STATUS",m_Status)

                                if(false == etDescriptionApproval.getText().isNullOrBlank() &&
                                    etDescriptionApproval.getText()?.isNotEmpty() == true){
                                    jsonObj.put("STATUS_DESC",etDescriptionApproval.getText().toString())
                                }
                                jsonArray.put(jsonObj)
                                approvalTicketing(jsonArray)

                                dialog.dismiss()
                            }
                            builder.setNegativeButton("NO"){dialog, _ ->
                                dialog.dismiss()
                            }
                            val alertDialog: AlertDialog = builder.create()
                            alertDialog.show()
                        }else{
                            Toast.makeText(applicationContext,"No data will be approved.", Toast.LENGTH_SHORT).show()
                        }
                    }else{
                        // Counts only rows whose agreed value is exactly "true", the value the
                        // adapter's checkbox listener writes; a row still holding "1" from the
                        // server is not counted.
                        var counter = 0
                        for(i in 0 until arrayList.size){
                            if(arrayList[i].agreed.toString() == "true"){
                                counter = counter+1

                            }
                        }
                        if(counter == 0){
                            Toast.makeText(applicationContext,"No data will be agree to issue.", Toast.LENGTH_SHORT).show()
                        }else{
                            // Example: with 3 rows and 2 ticked, the dialog reads "You only agree
                            // to 2 ticket out of 3 tickets"; with 3 of 3 ticked, it reads "All
                            // tickets will be agreed".
                            var mText = "You only agree to " + counter +" ticket out of " + arrayList.size.toString() +" tickets"
                            if(arrayList.size == counter) {
                                mText = "All tickets will be agreed"
                            }

                            val builder = AlertDialog.Builder(this)
                            builder.setTitle(R.string.confirmWhenSave)
                            builder.setMessage(mText)
                            builder.setPositiveButton("YES"){ dialog, which ->
                                val jsonArray = JSONArray()
                                for(i in 0 until arrayList.size){
                                    if(arrayList[i].agreed.toString() == "true"){
                                        val jsonObj = JSONObject()
                                        jsonObj.put("uniq",arrayList[i].uniq)
                                        jsonObj.put("is_agreed","1")
                                        jsonArray.put(jsonObj)
                                    }
                                }

                                var m_JSONObject = JSONObject()
                                m_JSONObject.put("BusReqR",jsonArray)
                                agreedToIssueBusTicket(m_JSONObject)

                                dialog.dismiss()
                            }
                            builder.setNegativeButton("NO"){dialog, _ ->
                                dialog.dismiss()
                            }
                            val alertDialog: AlertDialog = builder.create()
                            alertDialog.show()
                        }
                    }
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * PUTs the approval array to HR_APPROVAL with the stored token and the Approval type header.
     * On success it raises TicketingBusTicketDataActivity.result and closes this screen. On
     * failure it shows the server's ErrorMessage, or the error detail when that field is absent.
     */
    private fun approvalTicketing(jsonArray: JSONArray) {
        val loading = ProgressDialog.progressDialog(this@TicketingBusTicketDetailActivity)
        loading.show()

        val sharedPreferences = getSharedPreferences(
            "Users",
            Context.MODE_PRIVATE)
        var m_token = sharedPreferences?.getString("Token", null)
        // Every request in this activity sends the same Token and Device headers; only the Type
        // header and body differ.
        AndroidNetworking.put(ApiEndPoint.HR_APPROVAL)
            .addJSONArrayBody(jsonArray)
            .addHeaders("Token", m_token)
            .addHeaders("Type", ApiEndPoint.HR_APPROVAL_Approval)
            .addHeaders("Device", ApiEndPoint.DEVICE_NAME)
            .setPriority(Priority.HIGH)
            .setOkHttpClient(httpClient)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject) {
                    loading.dismiss()
                    Toast.makeText(this@TicketingBusTicketDetailActivity,"Success", Toast.LENGTH_SHORT).show()

                    // The flag raised here belongs to TicketingBusTicketDataActivity, not to this
                    // class's companion, and it is set before finish().
                    TicketingBusTicketDataActivity.result = true
                    finish()
                }

                override fun onError(error: ANError?) {
                    loading.dismiss()

                    // httpCode and httpMessage must be assigned before errorMessage runs, because
                    // its CLOSE handler re-reads them to decide whether to log out.
                    var errorBody = Function().errorJson(error)
                    httpCode = error?.errorCode.toString()
                    httpMessage = errorBody.optString("ErrorMessage", error?.errorDetail.toString())
                    // Only the exact pair "Unauthorized" and code 401 counts as an expired
                    // session; any other message is shown as received.
                    if(httpMessage == "Unauthorized" && httpCode == "401"){
                        errorMessage("Your session has expired.")
                    }else{
                        if (httpMessage != null) {
                            errorMessage(httpMessage.toString())
                        }
                    }
                }
            })
    }

    /**
     * PUTs the BusReqR object to HR_TRAVEL_REQUEST/<m_docno> with the agree-to-issue type header;
     * success and error handling match approvalTicketing.
     */
    private fun agreedToIssueBusTicket(jsonObjectFull: JSONObject) {
        val loading = ProgressDialog.progressDialog(this@TicketingBusTicketDetailActivity)
        loading.show()

        val sharedPreferences = getSharedPreferences(
            "Users",
            Context.MODE_PRIVATE); var m_token = sharedPreferences?.getString("Token", null)
        // Here the document number is a path segment, whereas loadAllBusTicket sends it as the
        // doc_num query parameter.
        AndroidNetworking.put(ApiEndPoint.HR_TRAVEL_REQUEST+"/"+m_docno)
            .addJSONObjectBody(jsonObjectFull)
            .addHeaders("Token", m_token)
            .addHeaders("Type", ApiEndPoint.HR_TRAVEL_REQUEST_AgreedToIssueBusTicket)
            .addHeaders("Device", ApiEndPoint.DEVICE_NAME)
            .setPriority(Priority.HIGH)
            .setOkHttpClient(httpClient)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject) {
                    loading.dismiss()

                    Toast.makeText(applicationContext,"Success agree to issue.", Toast.LENGTH_SHORT).show()
                    TicketingBusTicketDataActivity.result = true
                    finish()
                }

                override fun onError(error: ANError?) {
                    loading.dismiss()

                    var errorBody = Function().errorJson(error)
                    httpCode = error?.errorCode.toString()
                    httpMessage = errorBody.optString("ErrorMessage", error?.errorDetail.toString())
                    if(httpMessage == "Unauthorized" && httpCode == "401"){
                        errorMessage("Your session has expired.")
                    }else{
                        if (httpMessage != null) {
                            errorMessage(httpMessage.toString())
                        }
                    }
                }
            })
    }

    /**
     * GETs the bus ticket rows for m_docno, appends them to arrayList and attaches a fresh adapter
     * over that list. The adapter is replaced once per load: straight away for an empty reply,
     * otherwise after the last row is added.
     */
    private fun loadAllBusTicket() {
        val loading = ProgressDialog.progressDialog(this@TicketingBusTicketDetailActivity)
        loading.show()

        val sharedPreferences = getSharedPreferences(
            "Users",
            Context.MODE_PRIVATE); var m_token = sharedPreferences?.getString("Token", null)

        // The Type header selects the bus ticket list operation on the shared HR_TRAVEL_REQUEST
        // endpoint.
        AndroidNetworking.get(ApiEndPoint.HR_TRAVEL_REQUEST)
        .addHeaders("Token", m_token)
        .addHeaders("Type", ApiEndPoint.HR_TRAVEL_REQUEST_GetListTravelRequestBusTicket)
        .addHeaders("Device", ApiEndPoint.DEVICE_NAME)
        .addQueryParameter("doc_num", m_docno)
        .setPriority(Priority.HIGH)
        .setOkHttpClient(httpClient)
        .build()
        .getAsJSONArray(object : JSONArrayRequestListener {
            override fun onResponse(response: JSONArray) {
                // An empty reply still installs an adapter over the empty list; the loop below
                // then runs zero times.
                if(response.length() == 0){
                    adapter = RVAdminAdapter(this@TicketingBusTicketDetailActivity.applicationContext, arrayList)
                    adapter!!.notifyDataSetChanged()
                    this@TicketingBusTicketDetailActivity.findViewById<RecyclerView>(R.id.mRecyclerView)!!.setAdapter(adapter!!)
                }

                for(i in 0 until response.length()){
                    // Each element must be an object carrying every key read below, because
                    // getString throws when a key is missing. The adapter treats the text "null"
                    // in these values like a missing value.
                    val item : JSONObject = response.optJSONObject(i)
                    arrayList.add(TravelRequestBus(
                        item.getString("uniq"),
                        item.getString("rpdno"),
                        item.getString("docno"),
                        item.getString("departure_date"),
                        item.getString("nik"),
                        item.getString("name"),
                        item.getString("phone_number"),
                        item.getString("coypayee"),
                        item.getString("coypayee_name"),
                        item.getString("remarks"),
                        item.getString("loc_from"),
                        item.getString("loc_to"),
                        item.getString("route_code"),
                        item.getString("route_name"),
                        item.getString("bus_route"),
                        item.getString("bus_route_name"),
                        item.getString("route_from"),
                        item.getString("route_from_name"),
                        item.getString("route_to"),
                        item.getString("route_to_name"),
                        item.getString("route_departure"),
                        item.getString("route_arrival"),
                        item.getString("route_price"),
                        item.getString("route_currency"),
                        item.getString("route_currency_date"),
                        item.getString("create_by"),
                        item.getString("create_date"),
                        item.getString("edit_by"),
                        item.getString("edit_date"),
                        item.getString("item_no"),
                        item.getString("file_name"),
                        item.getString("file_path"),
                        item.getString("file_type"),
                        item.getString("processed_by_admin"),
                        item.getString("agreed"),
                        item.getString("agreed_by"),
                        item.getString("agreed_date"),
                        item.getString("agreed_email_sent"),
                        item.getString("agreed_email_sent_status"),
                        item.getString("seq"),
                        item.getString("chargecode")
                    ))

                    // Rebuilding the adapter only at the last index shows the list once all rows
                    // are in, instead of once per row.
                    if(response.length() - 1 == i){
                        adapter = RVAdminAdapter(this@TicketingBusTicketDetailActivity.applicationContext, arrayList)
                        adapter!!.notifyDataSetChanged()
                        this@TicketingBusTicketDetailActivity.findViewById<RecyclerView>(R.id.mRecyclerView)!!.setAdapter(adapter!!)
                    }
                }
                // The progress dialog closes only after every row has been added.
                loading.dismiss()
            }

            // Same error handling as the two PUT requests; a 401 "Unauthorized" reply leads to the
            // logout path in errorMessage.
            override fun onError(error: ANError?) {
                loading.dismiss()

                var errorBody = Function().errorJson(error)
                httpCode = error?.errorCode.toString()
                httpMessage = errorBody.optString("ErrorMessage", error?.errorDetail.toString())
                if(httpMessage == "Unauthorized" && httpCode == "401"){
                    errorMessage("Your session has expired.")
                }else{
                    if (httpMessage != null) {
                        errorMessage(httpMessage.toString())
                    }
                }
            }
        })
    }

    /**
     * Shows an error dialog that an outside tap cannot close. Its CLOSE button logs the user out
     * only when the shared httpMessage and httpCode are "Unauthorized" and "401": it clears all
     * Users preferences and restarts at SplashscreenActivity. Otherwise CLOSE just closes the
     * dialog.
     */
    fun errorMessage(message : String){
        val builder = AlertDialog.Builder(this@TicketingBusTicketDetailActivity)
        builder.setTitle("Error")
        builder.setIcon(R.drawable.ic_error)
        builder.setMessage(message)

        builder.setPositiveButton("CLOSE"){ dialog, which ->
            if(httpMessage == "Unauthorized" && httpCode == "401"){
                dialog.dismiss()
                val sharedPreferences = getSharedPreferences(
                    "Users",
                    Context.MODE_PRIVATE)
                val editor = sharedPreferences?.edit()
                editor?.clear()?.apply()

                val intent = Intent(
                    this@TicketingBusTicketDetailActivity,
                    SplashscreenActivity::class.java
                )
                // CLEAR_TASK together with NEW_TASK removes every activity of the task, so back
                // cannot return to this screen after logout.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
                finish()
            }else{
                dialog.dismiss()
            }
        }

        val alertDialog: AlertDialog = builder.create()
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.show()
    }

    /**
     * Binds each TravelRequestBus to a list_travel_request_bus row. As an inner class it reads
     * m_approved and m_nik from the activity and calls downloadBusTicket, and it writes checkbox
     * state into the list it was given, which is the activity's arrayList.
     */
    inner class RVAdminAdapter(
        private val context: Context,
        val arrayList: ArrayList<TravelRequestBus>
    ) :
        RecyclerView.Adapter<RVAdminAdapter.Holder>() {
        val activity = this@TicketingBusTicketDetailActivity

        @NonNull
        override fun onCreateViewHolder(@NonNull parent: ViewGroup, viewType: Int) : Holder {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.list_travel_request_bus, parent, false)

            return Holder(v)
        }

        override fun onBindViewHolder(@NonNull holder: Holder, position: Int) {
            val item = arrayList.get(position)

            // Rows are numbered from 1, so position 0 shows "1".
            holder.view.findViewById<TextView>(R.id.tvNo).text = (position + 1).toString()
            holder.view.findViewById<TextView>(R.id.tvFrom).text = if (item.route_from_name != null)item.route_from_name.toString() else ""
            holder.view.findViewById<TextView>(R.id.tvTo).text = if (item.route_to_name != null)item.route_to_name.toString() else ""
            holder.view.findViewById<TextView>(R.id.tvBusNumber).text = if (item.bus_route_name != null)item.bus_route_name.toString() else ""
            // Shows the first ten characters of the departure date; null or the text "null" passes
            // through unchanged.
            holder.view.findViewById<TextView>(R.id.tvDepartureDate).text = if (item.departure_date == null || item.departure_date.toString() == "null")item.departure_date else item.departure_date.toString().substring(0,10)
            holder.view.findViewById<TextView>(R.id.tvDepartureTime).text = if (item.route_departure != null)item.route_departure.toString() else ""
            holder.view.findViewById<TextView>(R.id.tvChargedCompany).text = item.coypayee+" - "+item.coypayee_name
            // Charge code and remarks show as empty when null or the text "null".
            holder.view.findViewById<TextView>(R.id.tvChargedCode).text = if (item.chargecode == null || item.chargecode.toString() == "null")"" else item.chargecode.toString()
            holder.view.findViewById<TextView>(R.id.tvRemarks).text = (if (item.remarks == null || item.remarks.toString() == "null")"" else item.remarks).toString()

            // The old listener is removed before isChecked is set. A recycled holder still carries
            // the listener for its previous position, and setting isChecked would fire it and
            // write into that other row.
            holder.view.findViewById<CheckBox>(R.id.cbAgreed).setOnCheckedChangeListener(null)
            // Both "true", written by the listener, and "1" count as checked; the checkbox starts
            // enabled on every row before the Issued rules below.
            holder.view.findViewById<CheckBox>(R.id.cbAgreed).isChecked = arrayList[position].agreed.toString() == "true" || arrayList[position].agreed.toString() == "1"
            holder.view.findViewById<CheckBox>(R.id.cbAgreed).isEnabled = true
            // Only Issued requests show the agree column. Rows already agreed are locked checked,
            // and every row is locked for a user whose stored Username differs from m_nik.
            if(m_approved == "Issued"){
                holder.view.findViewById<LinearLayout>(R.id.llAgreed).visibility = View.VISIBLE
                if(arrayList[position].agreed.toString() == "true" || arrayList[position].agreed.toString() == "1"){
                    holder.view.findViewById<CheckBox>(R.id.cbAgreed).isChecked = true
                    holder.view.findViewById<CheckBox>(R.id.cbAgreed).isEnabled = false
                }
                val sharedPreferences = getSharedPreferences(
                    "Users",
                    Context.MODE_PRIVATE
                ); var m_username = sharedPreferences?.getString("Username", null)
                if(m_nik.toString() != m_username.toString()){
                    holder.view.findViewById<CheckBox>(R.id.cbAgreed).isEnabled = false
                }
            }
            // Captures this position and writes "true" or "false" into the shared list, which is
            // exactly what the save flow counts.
            holder.view.findViewById<CheckBox>(R.id.cbAgreed).setOnCheckedChangeListener { buttonView, isChecked ->
                if(isChecked == true){
                    arrayList[position].agreed = "true"
                }else{
                    arrayList[position].agreed = "false"
                }
            }

            // The download link is made visible only for Processed requests whose row has both
            // file_name and file_path, each neither null nor the text "null".
            if(m_approved == "Processed" &&
                (arrayList[position].file_name != null && arrayList[position].file_name.toString() != "null") &&
                (arrayList[position].file_path != null && arrayList[position].file_path.toString() != "null")){
                holder.view.findViewById<LinearLayout>(R.id.llDownloadTicket).visibility = View.VISIBLE
                // The underline is added to the paint flags taken from the activity's
                // tvDocumentNo, not to the link's own flags.
                holder.view.findViewById<TextView>(R.id.tvDownloadTicket).setPaintFlags(this@TicketingBusTicketDetailActivity.findViewById<TextView>(R.id.tvDocumentNo).getPaintFlags() or Paint.UNDERLINE_TEXT_FLAG);
            }
            // The click listener is attached on every bind, whatever the link's visibility, and
            // downloads the file of this position.
            holder.view.findViewById<TextView>(R.id.tvDownloadTicket).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    downloadBusTicket(arrayList[position].file_name.toString(),arrayList[position].file_path.toString())
                }
            })
        }

        override fun getItemCount(): Int {
            return arrayList.size
        }

        /**
         * Keeps the inflated row view; each bind looks its children up again with findViewById.
         */
        inner class Holder(val view: View): RecyclerView.ViewHolder(view)
    }

    /**
     * Downloads one ticket file into the public HRSystemApp folder, then opens it as a PDF through
     * a content URI from FileProvider.
     */
    fun downloadBusTicket(fileName: String, filePath: String){
        val sharedPreferences = getSharedPreferences(
            "Users",
            Context.MODE_PRIVATE)
        var m_token : String? = null
        if (sharedPreferences != null) {
            m_token = sharedPreferences.getString("Token", null)
        }

        // mkdir creates only the last folder level, so the public storage root must already exist.
        val path = Environment.getExternalStoragePublicDirectory("HRSystemApp")
        if (!path.exists()) path.mkdir()

        val loading = ProgressDialog.progressDialog(this@TicketingBusTicketDetailActivity); loading.show()
        // Every "~" in filePath becomes m_ticketing_url, and spaces in fileName become %20 for the
        // URL only. So "a b.pdf" is fetched as "a%20b.pdf" but saved as "a b.pdf".
        AndroidNetworking.download(filePath.replace("~",m_ticketing_url.toString())+fileName.replace(" ","%20"),
            path.toString(),
            fileName.toString())
            .addHeaders("Token",m_token)
            .addHeaders("Device", ApiEndPoint.DEVICE_NAME)
            .setTag("downloadBusTicket")
            .setPriority(Priority.HIGH)
            .doNotCacheResponse()
            .setOkHttpClient(httpClient)
            .build()
            .setDownloadProgressListener(object : DownloadProgressListener {
                // Progress is not reported; the loading dialog stays up until completion or error.
                override fun onProgress(bytesDownloaded: Long, totalBytes: Long) {
                }
            })
            .startDownload(object : DownloadListener {
                override fun onDownloadComplete() {
                    loading.dismiss()
                    Toast.makeText(this@TicketingBusTicketDetailActivity,"Success download Bus Ticket "+fileName.toString()+".", Toast.LENGTH_SHORT).show()
                    val file = File(path,fileName)
                    val fCan = file.canRead()
                    val fRead = file.canRead()

                    // The authority must match a FileProvider the app declares; the URI is built
                    // before the readability check below.
                    val urii = FileProvider.getUriForFile(this@TicketingBusTicketDetailActivity, "com.zalmeto.hrsystem.provider", file)
                    // When the downloaded file cannot be read, an error dialog replaces the
                    // viewer.
                    if(!fCan || !fRead){
                        errorMessage("File is opened by other apps."); return
                    }

                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.setDataAndType(urii,"application/pdf")
                    // setPackage limits the view intent to one installed app.
                    // FLAG_GRANT_READ_URI_PERMISSION lets that app read the content URI, and
                    // NO_HISTORY keeps the opened viewer out of the history stack.
                    intent.setPackage("com.google.android.apps.docs")
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    startActivity(Intent.createChooser(intent, "Open folder"))
                }

                // A failed download only shows a toast; it never goes through errorMessage, so
                // even a 401 here does not log the user out.
                override fun onError(error: ANError?) {
                    loading.dismiss()
                    Toast.makeText(this@TicketingBusTicketDetailActivity,"Failed download Bus Ticket "+fileName.toString()+".", Toast.LENGTH_SHORT).show()
                }
            });
    }

}
