/*
 * Shows one train-ticket request whose header fields arrive as intent extras, loads that request's
 * ticket rows from the travel-request API into a list, and sends one of two save actions. In
 * onCreate the status in m_approved sets the status colour, menuItem (whether the save menu shows)
 * and typeSave (which save path runs); the options menu is built afterwards and reads them. The
 * arrayList of TravelRequestTrain rows is shared by reference with RVAdminAdapter, whose
 * checkboxes write each row's agreed flag, and the save action later reads those flags. Every
 * request copies the "Token" value from the "Users" preferences into a header. Each error handler
 * sets httpCode and httpMessage, which errorMessage's CLOSE button reads again to decide whether
 * to end the session.
 */
package com.zalmeto.hrsystem.Form.Ticketing

import android.annotation.SuppressLint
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
import com.androidnetworking.interfaces.JSONArrayRequestListener
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.zalmeto.hrsystem.Form.Approval.TravelRequest.ApprovalTravelRequestDetailActivity
import com.zalmeto.hrsystem.Model.TravelRequestTrain
import com.zalmeto.hrsystem.R
import com.zalmeto.hrsystem.SplashscreenActivity
import com.zalmeto.hrsystem.Utility.ApiEndPoint
import com.zalmeto.hrsystem.Utility.ProgressDialog
import com.zalmeto.hrsystem.Utility.Function
import okhttp3.OkHttpClient

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_ticketing_train_ticket_detail.*
import kotlinx.android.synthetic.main.list_travel_request_train.view.*

import org.json.JSONArray
import org.json.JSONObject

/**
 * Of the m_ fields, only m_docno, m_approved, m_req_type, m_req_date, m_rpdno, m_nik, m_nama,
 * m_Approver and m_ticketing_url are read after onCreate copies the extras in; the rest are only
 * stored.
 */
@Suppress("CanBeVal")
class TicketingTrainTicketDetailActivity : AppCompatActivity() {

    //init var
    var arrayList = ArrayList<TravelRequestTrain>()
    /**
     * Replaced by a fresh adapter over arrayList after each load, not only notified.
     */
    var adapter: RVAdminAdapter? = null
    lateinit var i: Intent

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
    var m_ticketing_url: String? = null
    /**
     * Written by every onError handler before errorMessage is called; errorMessage's CLOSE button
     * compares them with "401" and "Unauthorized" to decide whether to log out.
     */
    var httpCode: String? = null
    var httpMessage: String? = null

    /**
     * "HIDE_MENU" makes onCreateOptionsMenu hide every item; null or "" leaves the save menu
     * visible, so a status that matches none of the branches in onCreate keeps the menu.
     */
    var menuItem: String? = null
    /**
     * "Approval" sends the save action through the radio-group approval path; any other value uses
     * the agree-to-issue path over the checked ticket rows.
     */
    var typeSave: String = "NotApproval"

    companion object {
        var result: Boolean = false

        /**
         * One client shared by all instances and passed to every request in this class.
         */
        private val httpClient: OkHttpClient = OkHttpClient()
    }

    /**
     * Order matters: the adapter is attached before the async load fills arrayList, and
     * menuItem/typeSave are set before the options menu is inflated.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ticketing_train_ticket_detail)

        i = intent

        //set Title
        val actionBar = supportActionBar
        actionBar?.title = "Detail Train Ticket"
        actionBar?.setDisplayHomeAsUpEnabled(true)

        //set recycler view
        mRecyclerView.setHasFixedSize(true)
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        // An adapter over an empty list is attached now so the RecyclerView has one before
        // loadAllTrainTicket's response arrives.
        arrayList.clear()
        adapter = RVAdminAdapter(applicationContext, arrayList)
        adapter!!.notifyDataSetChanged()
        mRecyclerView.adapter = adapter


        //get data from intent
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

        //set data to view
        tvDocumentNo.text = m_docno
        // The underline marks the document number as a link; its click handler is set further
        // down.
        tvDocumentNo.paintFlags = tvDocumentNo.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        tvStatus.text = m_approved
        tvReqType.text = m_req_type
        // A non-null value other than the text "null" is cut to its first ten characters, e.g. a
        // 19-character timestamp keeps its date part; the value needs at least ten characters. A
        // null value is concatenated and shows as ":\tnull".
        tvReqDate.text = ":\t" + (if (m_req_date != null && "$m_req_date" != "null") m_req_date!!.substring(0, 10) else m_req_date)
        tvSPPDNo.text = ":\t" + m_rpdno
        tvEmployee.text = ":\t$m_nik - $m_nama"
        tvClickHere.paintFlags = tvClickHere.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        // Hidden by default; only the "Hold" branch below can show the approval radio group.
        llApprpoval.visibility = View.GONE
        // For a document number without "TRQ", including a null one (which becomes the text
        // "null"), the card and both links are disabled, and tvClickHere is also hidden.
        if (!"$m_docno".contains("TRQ")) {
            cvList.isFocusable = false
            cvList.isEnabled = false
            tvDocumentNo.isEnabled = false
            tvClickHere.isEnabled = false
            tvClickHere.visibility = View.GONE
        }


        // The string template turns a null status into "null", which matches no branch, so
        // menuItem stays null and the menu shows.
        when ("$m_approved") {
            "Issued" -> {
                tvStatus.setTextColor(ContextCompat.getColor(this@TicketingTrainTicketDetailActivity, R.color.ticketing_issued))
                menuItem = "HIDE_MENU"

                //show menu to the requester
                val hrSharedUser = getSharedPreferences("Users", Context.MODE_PRIVATE)
                val username = hrSharedUser?.getString("Username", null)
                // For "Issued", only the requester (m_nik equal to the stored Username) gets the
                // menu back; typeSave stays "NotApproval", so saving sends the agree-to-issue
                // request.
                if ("$m_nik" == "$username") {
                    menuItem = ""
                }
            }
            "Rejected" -> {
                tvStatus.setTextColor(ContextCompat.getColor(this@TicketingTrainTicketDetailActivity, R.color.ticketing_rejected))
                menuItem = "HIDE_MENU"
            }
            "Hold" -> {
                tvStatus.setTextColor(ContextCompat.getColor(this@TicketingTrainTicketDetailActivity, R.color.black))
                menuItem = "HIDE_MENU"

                //reset type save
                val hrSharedUser = getSharedPreferences("Users", Context.MODE_PRIVATE)
                val username = hrSharedUser?.getString("Username", null)
                // Approval is offered only for a non-TRQ document, to a user who is not the
                // requester and whose username appears inside m_Approver as a substring, e.g.
                // username "B2" passes for m_Approver "A1,B2".
                if ("$m_docno".contains("TRQ") != true && "$m_nik" != "$username" && "$m_Approver".contains("$username") == true) {
                    llApprpoval.visibility = View.VISIBLE
                    menuItem = ""
                    typeSave = "Approval"
                    // Pre-selects Hold, which the save action treats as "nothing to send" until
                    // another option is picked.
                    rbHold.isChecked = true
                }
            }
            "Processed" -> {
                tvStatus.setTextColor(ContextCompat.getColor(this@TicketingTrainTicketDetailActivity, R.color.ticketing_processed))
                menuItem = "HIDE_MENU"
            }
            "Approved" -> {
                tvStatus.setTextColor(ContextCompat.getColor(this@TicketingTrainTicketDetailActivity, R.color.ticketing_approved))
                menuItem = "HIDE_MENU"
            }
            "Agreed" -> {
                tvStatus.setTextColor(ContextCompat.getColor(this@TicketingTrainTicketDetailActivity, R.color.ticketing_agreed_to_issue))
                menuItem = "HIDE_MENU"
            }
        }

        //load all data from api
        loadAllTrainTicket()

        //click
        tvDocumentNo.setOnClickListener {
            //set status parameter
            var status = "A"
            // Maps status to a one-letter code: Hold→H, Approved→A, Rejected→R, any other status
            // (null included) defaults to A.
            if (m_approved == "Hold") {
                status = "H"
            } else if (m_approved == "Approved") {
                status = "A"
            } else if (m_approved == "Rejected") {
                status = "R"
            }

            // Both values are written to "sessionFromModeTravelRequest" before the detail screen
            // opens, with the same fromMode also passed as an extra; apply() updates the in-memory
            // preferences at once and writes to disk later.
            val session = getSharedPreferences("sessionFromModeTravelRequest", Context.MODE_PRIVATE)
            session.edit().putString("fromMode", "cvListApprovalTravelRequest").apply()
            session.edit().putString("status", status).apply()

            val intent = Intent(this, ApprovalTravelRequestDetailActivity::class.java)
            intent.putExtra("fromMode", "cvListApprovalTravelRequest")
            intent.putExtra("fromType", "All")
            intent.putExtra("RN", "1")
            intent.putExtra("DOC_NUM", m_docno)
            // Same ten-character cut as tvReqDate; a null date becomes the text "null" through the
            // "" + concatenation.
            intent.putExtra("DOC_DATE", "" + (if (m_req_date != null && "$m_req_date" != "null") m_req_date!!.substring(0, 10) else m_req_date))
            intent.putExtra("DOC_TYPE", "TRQ")
            intent.putExtra("EMPLOYEE_ID", m_nik)
            intent.putExtra("EMPLOYEE_NAME", m_nama)
            // Opens ApprovalTravelRequestDetailActivity as a TRQ document with RN "1" and fromType
            // "All", keyed by m_docno and the employee.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        }

        // Same status mapping, preferences and intent as the document-number click; this link is
        // disabled and hidden for non-TRQ documents.
        tvClickHere.setOnClickListener {
            //set status parameter
            val status = if (m_approved == "Hold") {
                "H"
            } else if (m_approved == "Approved") {
                "A"
            } else if (m_approved == "Rejected") {
                "R"
            } else {
                "A"
            }

            val session = getSharedPreferences("sessionFromModeTravelRequest", Context.MODE_PRIVATE)
            session.edit().putString("fromMode", "cvListApprovalTravelRequest").apply()
            session.edit().putString("status", status).apply()

            val intent = Intent(this, ApprovalTravelRequestDetailActivity::class.java)
            intent.putExtra("fromMode", "cvListApprovalTravelRequest")
            intent.putExtra("fromType", "All")
            intent.putExtra("RN", "1")
            intent.putExtra("DOC_NUM", m_docno)
            intent.putExtra("DOC_DATE", "" + (if (m_req_date != null && "$m_req_date" != "null") m_req_date!!.substring(0, 10) else m_req_date))
            intent.putExtra("DOC_TYPE", "TRQ")
            intent.putExtra("EMPLOYEE_ID", m_nik)
            intent.putExtra("EMPLOYEE_NAME", m_nama)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        }

        // Third entry point to the same detail screen, disabled in onCreate when the document
        // number lacks "TRQ".
        cvList.setOnClickListener {
            //set status parameter
            val status = if (m_approved == "Hold") {
                "H"
            } else if (m_approved == "Approved") {
                "A"
            } else if (m_approved == "Rejected") {
                "R"
            } else {
                "A"
            }

            val session = getSharedPreferences("sessionFromModeTravelRequest", Context.MODE_PRIVATE)
            session.edit().putString("fromMode", "cvListApprovalTravelRequest").apply()
            session.edit().putString("status", status).apply()

            val intent = Intent(this, ApprovalTravelRequestDetailActivity::class.java)
            intent.putExtra("fromMode", "cvListApprovalTravelRequest")
            intent.putExtra("fromType", "All")
            intent.putExtra("RN", "1")
            intent.putExtra("DOC_NUM", m_docno)
            intent.putExtra("DOC_DATE", "" + (if (m_req_date != null && "$m_req_date" != "null") m_req_date!!.substring(0, 10) else m_req_date))
            intent.putExtra("DOC_TYPE", "TRQ")
            intent.putExtra("EMPLOYEE_ID", m_nik)
            intent.putExtra("EMPLOYEE_NAME", m_nama)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        }
    }

    /**
     * The toolbar up arrow behaves like the back button.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Runs after onCreate, so menuItem already reflects the status and the user check.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        this.menuInflater.inflate(R.menu.menu_save, menu)

        if (menuItem == "HIDE_MENU") {
            // The menu is always inflated and then each item hidden, so R.menu.menu_save's item
            // count does not matter.
            for (i in 0 until menu!!.size()) {
                val item = menu.getItem(i)
                item.isVisible = false
            }
        }
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * R.id.save has two paths chosen by typeSave: an approval decision on the whole document, or
     * agree-to-issue on the ticket rows checked in the list.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.save -> {
                if (typeSave == "Approval") {
                    // The checked radio button is identified by its resource entry name and mapped
                    // to a status word.
                    val idRadioChecked = rgApproval.checkedRadioButtonId
                    val resName = resources.getResourceEntryName(idRadioChecked)

                    var types = ""
                    when ("$resName") {
                        "rbHold" -> {
                            types = "Hold"
                        }
                        "rbApproved" -> {
                            types = "Approved"
                        }
                        "rbRejected" -> {
                            types = "Rejected"
                        }
                    }
                    // Hold, or a name matching none of the three, sends nothing and only shows a
                    // toast; only Approved or Rejected reach the confirmation dialog.
                    if (types != "" && types != "Hold") {
                        val alert = AlertDialog.Builder(this)
                        alert.setTitle(R.string.confirmWhenSave)
                        alert.setMessage("Doc num : " + tvDocumentNo.text.toString() + " will be " + types + ".")
                        alert.setPositiveButton("YES") { dialogInterface, _ ->

                            val docNum = tvDocumentNo.text.toString()
                            // Approved becomes "A"; the only other value that can reach here is
                            // Rejected, which becomes "R".
                            val statusDoc = if (types == "Approved") "A" else "R"


                            val jsonarray = JSONArray()
                            val jsonObject = JSONObject()
                            jsonObject.put("DOC_NUM", docNum)
                            jsonObject.put("DOC_TYPE", "TRAIN_TICKET")
                            jsonObject.put("STATUS", statusDoc)
                            // STATUS_DESC is added only when the description has non-whitespace
                            // text, e.g. "   " is left out.
                            if (etDescriptionApproval.text?.isBlank() == false && !etDescriptionApproval.text.isNullOrEmpty())
                                jsonObject.put("STATUS_DESC", "${etDescriptionApproval.text}")
                            jsonarray.put(jsonObject)
                            // The decision goes as a one-element JSON array with DOC_TYPE
                            // "TRAIN_TICKET".
                            approvalTicketing(jsonarray)
                            dialogInterface.dismiss()
                        };alert.setNegativeButton("NO") { dialogInterface, _ -> dialogInterface.dismiss() };
                        val alertDialog = alert.create()
                        alertDialog.show()

                    } else {
                        Toast.makeText(applicationContext, "No data will be approved.", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    // Counts rows whose agreed text is exactly "true", which is what the adapter's
                    // checkbox listener writes; a row loaded as "1" and never toggled is not
                    // counted.
                    var agreedByUser = 0
                    for (i in 0 until arrayList.size) {
                        if ("${arrayList[i].agreed}" == "true") {
                            agreedByUser++
                        }
                    }

                    if (agreedByUser == 0) {
                        Toast.makeText(applicationContext, "No data will be agree to issue.", Toast.LENGTH_SHORT).show()
                    } else {
                        val alert = AlertDialog.Builder(this)
                        alert.setTitle(R.string.confirmWhenSave)
                        // With 2 of 5 rows checked the text reads "You only agree to 2 ticket out
                        // of 5 tickets"; when every row is checked the shorter "All tickets will
                        // be agreed" replaces it.
                        var messageAlert = "You only agree to " + agreedByUser + " ticket out of " + arrayList.size + " tickets"
                        if (arrayList.size == agreedByUser) {
                            messageAlert = "All tickets will be agreed"
                        }
                        alert.setMessage(messageAlert)
                        alert.setPositiveButton("YES") { dialogInterface, _ ->
                            val jsonArray = JSONArray()
                            // Only checked rows are sent, each as its uniq plus is_agreed "1", all
                            // wrapped under the key "TrainReqR".
                            for (i in 0 until arrayList.size) {
                                if ("${arrayList[i].agreed}" == "true") {
                                    val jsonObject = JSONObject()
                                    jsonObject.put("uniq", arrayList[i].uniq)
                                    jsonObject.put("is_agreed", "1")
                                    jsonArray.put(jsonObject)
                                }
                            }
                            val jsonObjectFull = JSONObject()
                            jsonObjectFull.put("TrainReqR", jsonArray)
                            agreedToIssueTrainTicket(jsonObjectFull)
                            dialogInterface.dismiss()
                        };alert.setNegativeButton("NO") { dialogInterface, _ -> dialogInterface.dismiss() };
                        val alertDialog = alert.create()
                        alertDialog.show()
                    }
                }
            }
        }
        // Returns the superclass result for every item, including save, so the home item is left
        // to the default handling.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Sends a PUT to the travel-request endpoint with m_docno appended to the path; the Type
     * header selects the agree-to-issue operation. On success it sets
     * TicketingTrainTicketDataActivity.result to true and closes this screen; on failure it shows
     * errorMessage.
     */
    private fun agreedToIssueTrainTicket(jsonObjectFull: JSONObject) {
        //show loading
        val loading = ProgressDialog.progressDialog(this)
        loading.show()

        //get shared preferences
        val hrShared = getSharedPreferences("Users", Context.MODE_PRIVATE)
        // A missing token leaves the header value null.
        val hdrToken = hrShared?.getString("Token", null)

        AndroidNetworking.put(ApiEndPoint.HR_TRAVEL_REQUEST + "/" + m_docno)
                .addJSONObjectBody(jsonObjectFull)
                .addHeaders("Token", hdrToken)
                .addHeaders("Type", ApiEndPoint.HR_TRAVEL_REQUEST_AgreedToIssueTrainTicket)
                .addHeaders("Device", ApiEndPoint.DEVICE_NAME)
                .setPriority(Priority.HIGH)
                .setOkHttpClient(httpClient)
                .build()
                .getAsJSONObject(object : JSONObjectRequestListener {
                    override fun onResponse(response: JSONObject) {
                        loading.dismiss()
                        Toast.makeText(applicationContext, "Success agree to issue.", Toast.LENGTH_SHORT).show()
                        // Set before finish() so it is already true when this screen closes.
                        TicketingTrainTicketDataActivity.result = true
                        this@TicketingTrainTicketDetailActivity.finish()
                    }

                    override fun onError(anError: ANError?) {
                        loading.dismiss()

                        //get response
                        val jsonObject = Function().errorJson(anError)
                        // A null error gives the code text "null"; the message falls back to
                        // "Request failed." when the parsed error object has no ErrorMessage.
                        httpCode = "${anError?.errorCode}"
                        httpMessage = jsonObject.optString("ErrorMessage", "Request failed.")

                        // Only the pair 401 plus "Unauthorized" gets the session-expired text, and
                        // errorMessage's CLOSE button then logs out.
                        if (httpMessage == "Unauthorized" && httpCode == "401") {
                            errorMessage("Your session has expired.")
                        } else if (httpMessage != null) {
                            errorMessage("$httpMessage")
                        }
                    }
                })
    }

    //get all train ticket by document number
    private fun loadAllTrainTicket() {
        //show loading
        val loading = ProgressDialog.progressDialog(this)
        loading.show()

        //get shared preferences
        val hrShared = getSharedPreferences("Users", Context.MODE_PRIVATE)
        val hdrToken = hrShared?.getString("Token", null)

        AndroidNetworking.get(ApiEndPoint.HR_TRAVEL_REQUEST)
                .addHeaders("Token", hdrToken)
                .addHeaders("Type", ApiEndPoint.HR_TRAVEL_REQUEST_GetListTravelRequestTrainTicket)
                .addHeaders("Device", ApiEndPoint.DEVICE_NAME)
                .addQueryParameter("doc_num", m_docno)
                .setPriority(Priority.HIGH)
                .setOkHttpClient(httpClient)
                .build()
                .getAsJSONArray(object : JSONArrayRequestListener {
                    override fun onResponse(response: JSONArray) {
                        // An empty response skips the loop, so the adapter is rebuilt here to show
                        // the empty list.
                        if (response.length() == 0) {
                            adapter = RVAdminAdapter(applicationContext, arrayList)
                            adapter!!.notifyDataSetChanged()
                            mRecyclerView.adapter = adapter
                        }
                        for (i in 0 until response.length()) {
                            val data = response.optJSONObject(i)
                            // Every key is read with getString, which returns the text "null" for
                            // a JSON null; this is why the adapter treats the text "null" as
                            // empty.
                            arrayList.add(TravelRequestTrain(data.getString("uniq"), data.getString("rpdno"), data.getString("docno"), data.getString("departure_date"), data.getString("nik"), data.getString("name"),
                                    data.getString("phone_number"), data.getString("coypayee"), data.getString("coypayee_name"), data.getString("remarks"), data.getString("loc_from"),
                                    data.getString("loc_to"), data.getString("route_code"), data.getString("route_name"), data.getString("train_route"), data.getString("train_route_name"),
                                    data.getString("route_from"), data.getString("route_from_name"), data.getString("route_to"), data.getString("route_to_name"), data.getString("route_departure"),
                                    data.getString("route_arrival"), data.getString("route_price"), data.getString("route_currency"), data.getString("route_currency_date"), data.getString("create_by"),
                                    data.getString("create_date"), data.getString("edit_by"), data.getString("edit_date"), data.getString("item_no"), data.getString("file_name"),
                                    data.getString("file_path"), data.getString("file_type"), data.getString("processed_by_admin"), data.getString("agreed"), data.getString("agreed_by"),
                                    data.getString("agreed_date"), data.getString("agreed_email_sent"), data.getString("agreed_email_sent_status"), data.getString("seq"), data.getString("chargecode")))

                            // The adapter is rebuilt once, after the last row, e.g. at i == 2 for
                            // a three-row response.
                            if (response.length() - 1 == i) {
                                adapter = RVAdminAdapter(applicationContext, arrayList)
                                adapter!!.notifyDataSetChanged()
                                mRecyclerView.adapter = adapter
                            }
                        }
                        loading.dismiss()
                    }

                    override fun onError(anError: ANError?) {
                        loading.dismiss()

                        //get response
                        val jsonObject = Function().errorJson(anError)
                        httpCode = "${anError?.errorCode}"
                        httpMessage = jsonObject.optString("ErrorMessage", "Request failed.")

                        if (httpMessage == "Unauthorized" && httpCode == "401") {
                            errorMessage("Your session has expired.")
                        } else if (httpMessage != null) {
                            errorMessage("$httpMessage")
                        }

                    }
                })
    }

    /**
     * Shows a dialog that the user cannot dismiss by touching outside it. Its CLOSE button checks
     * the httpCode/httpMessage fields, not the message text; on 401 "Unauthorized" it clears the
     * whole "Users" preferences, restarts at SplashscreenActivity with the task cleared, and
     * finishes this screen.
     */
    fun errorMessage(message: String) {
        // Fire Message error
        val alert = AlertDialog.Builder(this)
        alert.setTitle("Error")
        alert.setIcon(R.drawable.ic_error)
        alert.setMessage(message)
        alert.setPositiveButton("CLOSE") { dialogInterface, _ ->
            if (httpMessage == "Unauthorized" && httpCode == "401") {
                dialogInterface.dismiss()

                val hrShared = getSharedPreferences("Users", Context.MODE_PRIVATE)
                // Clearing "Users" removes both the Token and the Username read elsewhere in this
                // class.
                hrShared?.edit()?.clear()?.apply()

                val intent = Intent(this, SplashscreenActivity::class.java)
                // CLEAR_TASK with NEW_TASK drops the current back stack so the user cannot
                // navigate back into this screen.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
                finish()
            } else {
                dialogInterface.dismiss()
            }
        };

        //show message error
        val alertDialog = alert.create()
        // Only stops touches outside the dialog from closing it; the back key can still cancel it
        // without running the CLOSE handler.
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.show()
    }

    /**
     * An inner class, so binding reads the activity's m_approved and m_nik and calls
     * downloadTrainTicket directly; it binds one list_travel_request_train row per item in the
     * shared list.
     */
    inner class RVAdminAdapter(private val context: Context, val arrayList: ArrayList<TravelRequestTrain>) : RecyclerView.Adapter<RVAdminAdapter.Holder>() {
        val activity = this@TicketingTrainTicketDetailActivity

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            val view: View = LayoutInflater.from(parent.context).inflate(R.layout.list_travel_request_train, parent, false)
            return Holder(view)
        }

        override fun getItemCount(): Int {
            return arrayList.size
        }

        /**
         * Numbers rows from 1 and shows the text "null" from the API as empty for charge code and
         * remarks; the checkbox and download link depend on the document status.
         */
        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(holder: Holder, position: Int) {
            val data = arrayList[position]
            holder.view.tvNo.text = "${(position + 1)}"
            holder.view.tvFrom.text = "${data.route_from_name ?: ""}"
            holder.view.tvTo.text = "${data.route_to_name ?: ""}"
            holder.view.tvTrainNumber.text = "${data.train_route_name ?: ""}"
            // Same ten-character date cut as the header date; a null or "null" departure date is
            // shown unchanged.
            holder.view.tvDepartureDate.text = if (data.departure_date != null && "${data.departure_date}" != "null") "${data.departure_date}".substring(0, 10) else data.departure_date;
            holder.view.tvDepartureTime.text = "${data.route_departure ?: ""}"
            holder.view.tvChargedCompany.text = data.coypayee + " - " + data.coypayee_name
            holder.view.tvChargedCode.text = if (data.chargecode != null && "${data.chargecode}" != "null") data.chargecode.toString() else ""
            holder.view.tvRemarks.text = if (data.remarks != null && "${data.remarks}" != "null") data.remarks.toString() else ""

            // The listener is removed first so resetting the recycled checkbox below does not
            // write false into the row this view showed before.
            holder.view.cbAgreed.setOnCheckedChangeListener(null)
            holder.view.cbAgreed.isChecked = false
            holder.view.cbAgreed.isEnabled = true

            // Only "Issued" documents show the agree checkbox; a row already agreed ("true" or
            // "1") is shown checked and locked, and any user other than the requester gets a
            // disabled checkbox.
            if (m_approved == "Issued") {
                holder.view.llAgreed.visibility = View.VISIBLE

                if (arrayList[position].agreed == "true" || arrayList[position].agreed == "1") {
                    holder.view.cbAgreed.isChecked = true
                    holder.view.cbAgreed.isEnabled = false

                }

                val hrSharedUser = getSharedPreferences("Users", Context.MODE_PRIVATE)
                val username = hrSharedUser?.getString("Username", null)
                if ("$m_nik" != "$username") {
                    holder.view.cbAgreed.isEnabled = false
                }
            }

            //keep the agreed state of the ticket in the list
            holder.view.cbAgreed.setOnCheckedChangeListener { _, isChecked ->
                arrayList[position].agreed = "$isChecked"
            }

            // For "Processed" documents, the download link appears only when both file_name and
            // file_path are present and not the text "null".
            if (m_approved == "Processed") {
                if ((arrayList[position].file_name != null && "${arrayList[position].file_name}" != "null")
                        && (arrayList[position].file_path != null && "${arrayList[position].file_path}" != "null")) {
                    holder.view.llDownloadTicket.visibility = View.VISIBLE
                    holder.view.tvDownloadTicket.paintFlags = tvDocumentNo.paintFlags or Paint.UNDERLINE_TEXT_FLAG
                }
            }

            // Set on every row, but it can only be tapped where the link was made visible above.
            holder.view.tvDownloadTicket.setOnClickListener {
                downloadTrainTicket("${arrayList[position].file_name}", "${arrayList[position].file_path}")
            }
        }

        inner class Holder(val view: View) : RecyclerView.ViewHolder(view)
    }

    /**
     * Builds the URL by replacing each "~" in filePath with m_ticketing_url and each space in
     * fileName with %20, e.g. path "~/docs/", base "BASE" and name "my ticket.pdf" give
     * "BASE/docs/my%20ticket.pdf". The file is saved under its original name in the public
     * "HRSystemExample" directory.
     */
    fun downloadTrainTicket(fileName: String, filePath: String) {
        //get shared preferences
        val hrShared = getSharedPreferences("Users", Context.MODE_PRIVATE)
        val hdrToken = hrShared?.getString("Token", null)

        // mkdir creates only this one directory level.
        val dir = Environment.getExternalStoragePublicDirectory("HRSystemExample")
        if (!dir.exists()) {
            dir.mkdir()
        }

        //show progress dialog
        val progressDialog = ProgressDialog.progressDialog(this)
        progressDialog.show()

        AndroidNetworking.download(filePath.replace("~", "$m_ticketing_url") + fileName.replace(" ", "%20"), "" + dir.toString(), fileName)
                .addHeaders("Token", hdrToken)
                .addHeaders("Device", ApiEndPoint.DEVICE_NAME)
                .setTag("downloadTrainTicket")
                .setPriority(Priority.HIGH)
                .doNotCacheResponse()
                .setOkHttpClient(httpClient)
                .build()
                .setDownloadProgressListener { _, _ -> }
                .startDownload(object : DownloadListener {
                    override fun onDownloadComplete() {
                        progressDialog.dismiss()
                        // Reports the full saved path, built from the directory and the unencoded
                        // file name.
                        Toast.makeText(applicationContext, "File saved to $dir/$fileName", Toast.LENGTH_SHORT).show()
                    }

                    override fun onError(anError: ANError?) {
                        progressDialog.dismiss()
                        Toast.makeText(applicationContext, "Download failed.", Toast.LENGTH_SHORT).show()
                    }
                })
    }

    /**
     * Sends the approval array as a PUT to the approval endpoint, with the Type header selecting
     * the approval operation. Success sets TicketingTrainTicketDataActivity.result and closes this
     * screen; errors go through the same 401 check and errorMessage as the other requests.
     */
    private fun approvalTicketing(jsonarray: JSONArray) {
        val progressDialog = ProgressDialog.progressDialog(this)
        progressDialog.show()

        //get shared preferences
        val hrShared = getSharedPreferences("Users", Context.MODE_PRIVATE)
        val hdrToken = hrShared?.getString("Token", null)

        AndroidNetworking.put(ApiEndPoint.HR_APPROVAL)
                .addJSONArrayBody(jsonarray)
                .addHeaders("Token", hdrToken)
                .addHeaders("Type", ApiEndPoint.HR_APPROVAL_Approval)
                .addHeaders("Device", ApiEndPoint.DEVICE_NAME)
                .setPriority(Priority.HIGH)
                .setOkHttpClient(httpClient)
                .build().getAsJSONObject(object : JSONObjectRequestListener {
                    override fun onResponse(response: JSONObject) {
                        progressDialog.dismiss()
                        Toast.makeText(applicationContext, "Success.", Toast.LENGTH_SHORT).show()
                        TicketingTrainTicketDataActivity.result = true
                        this@TicketingTrainTicketDetailActivity.finish()
                    }

                    override fun onError(anError: ANError?) {
                        progressDialog.dismiss()

                        //get response
                        val jsonObject = Function().errorJson(anError)
                        httpCode = "${anError?.errorCode}"
                        httpMessage = jsonObject.optString("ErrorMessage", "Request failed.")

                        if (httpMessage == "Unauthorized" && httpCode == "401") {
                            errorMessage("Your session has expired.")
                        } else if (httpMessage != null) {
                            errorMessage("$httpMessage")
                        }
                    }
                })
    }
}
