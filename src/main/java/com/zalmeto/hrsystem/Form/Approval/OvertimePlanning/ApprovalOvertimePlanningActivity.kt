/*
 * Shows a paged list of overtime planning documents awaiting approval and, in the "Requested"
 * view, lets the user mark each one hold, approved or rejected, add a description and submit the
 * choices. onCreate reads the date range and view mode from the intent, sets up the endless-scroll
 * and swipe-refresh listeners, and loads page 1. loadAllApprovalOvertimePlanning fetches a page
 * and hands its DATA array to loadJsonArray, which appends rows to arrayList and rebinds the inner
 * adapter. The adapter writes radio and text edits straight back into that shared arrayList, and
 * Save reads the same list to build the confirmation text and the PUT body. Failed calls end in
 * errorMessage, which logs the user out when the reply is a 401 Unauthorized.
 */
package com.zalmeto.hrsystem.Form.Approval.OvertimePlanning

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.google.android.material.textfield.TextInputEditText
import com.zalmeto.hrsystem.Listener.EndlessRecyclerViewScrollListener
import com.zalmeto.hrsystem.Model.ApprovalOvertimePlanning
import com.zalmeto.hrsystem.R
import com.zalmeto.hrsystem.SplashscreenActivity
import com.zalmeto.hrsystem.Utility.ApiEndPoint
import com.zalmeto.hrsystem.Utility.Function
import com.zalmeto.hrsystem.Utility.ProgressDialog

import kotlinx.android.synthetic.main.activity_approval_overtime_planning.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.json.JSONArray
import org.json.JSONObject
import java.util.Calendar

class ApprovalOvertimePlanningActivity : AppCompatActivity() {
    /**
     * One list shared with every adapter instance. Pages are appended here, and the adapter
     * changes STATUS and STATUS_DESC on these same objects, so Save sees the user's choices.
     */
    var arrayList: ArrayList<ApprovalOvertimePlanning> =
        ArrayList<ApprovalOvertimePlanning>()
    /**
     * A new adapter is created after each page is loaded and when a page comes back empty. Each
     * one wraps arrayList.
     */
    var adapter: ApprovalOvertimePlanningActivity.RVAdminAdapterApprovalOvertimePlanning? =
        null
    var alertDialog1: AlertDialog? = null
    var cal = Calendar.getInstance()
    var startDate = ""
    var endDate = ""
    /**
     * Mode switch. "Requested" turns on the editable status controls, the Save menu, the back
     * confirmation and the status=request query. Any other value gives a read-only list.
     */
    var viewDocument = ""
    /**
     * Layout manager state is captured before a later page is fetched and restored after the
     * adapter is replaced, so appending rows does not throw the list back to the top.
     */
    var recyclerViewState: Parcelable? = null
    var scrollListener: EndlessRecyclerViewScrollListener? = null
    var rowCount: String? = null
    /**
     * Page total taken from the INFORMATION block of the last response. onLoadMore unwraps it with
     * !!, so a response must arrive before the user scrolls.
     */
    var numberOfPages: String? = null
    var pageLoad: String? = null
    /**
     * Page number last requested by the scroll listener, kept as a string because that is what the
     * load method takes.
     */
    var pageLive = "1"
    /**
     * Status code and message of the last failed call, as strings. The pair "401" and
     * "Unauthorized" sends errorMessage down its logout path.
     */
    var httpCode: String? = null
    var httpMessage: String? = null
    lateinit var i: Intent
    /**
     * Holds "HIDE_MENU" when the view is not "Requested". onCreateOptionsMenu then hides every
     * inflated menu item.
     */
    var menuItem: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_approval_overtime_planning)
        i = this.intent

        startDate = i.getStringExtra("startDate")
        endDate = i.getStringExtra("endDate")
        viewDocument = i.getStringExtra("viewDocument")
        if (viewDocument != "Requested"){
            menuItem = "HIDE_MENU"
        }

        val actionBar = supportActionBar
        if (actionBar != null){
            actionBar.title = "Overtime Planning"
        }
        if (actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true)
        }
        mRecyclerView.setHasFixedSize(true)
        val mLayoutManager =  LinearLayoutManager(this)
        mRecyclerView.layoutManager = mLayoutManager
        scrollListener = object : EndlessRecyclerViewScrollListener(mLayoutManager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                // The listener's page counter is bumped by one to get the server page. With
                // NUMBER_OF_PAGES "3", nextPage takes 2 and then 3, and stops at 4. numberOfPages
                // comes from the last response.
                val nextPage = page+1
                // pageLive is assigned before the range check, so it can hold a number past the
                // last page even when nothing is fetched.
                pageLive = nextPage.toString()
                if (nextPage < numberOfPages!!.toInt()+1) {
                    recyclerViewState = mRecyclerView.layoutManager?.onSaveInstanceState()
                    // The load is posted through Anko's doAsync and uiThread, so it runs on the
                    // main thread, where its view updates must happen.
                    doAsync {
                        uiThread {
                            loadAllApprovalOvertimePlanning(pageLive)
                        }
                    }
                }
            }
        }
        mRecyclerView.addOnScrollListener(scrollListener!!)
        // Refresh starts over. The list is emptied and the scroll listener reset before page 1 is
        // requested, because loadJsonArray only appends and would otherwise add the same rows
        // twice. The handler unwraps adapter, which is assigned further down in onCreate before
        // any gesture can reach it.
        swipeContainer.setOnRefreshListener{
            mRecyclerView.visibility = View.VISIBLE
            ivNoData.visibility = View.GONE
            arrayList.clear()
            scrollListener!!.resetState()
            adapter!!.notifyDataSetChanged()
            loadAllApprovalOvertimePlanning("1")
        }
        swipeContainer.setColorSchemeResources(
            android.R.color.holo_blue_bright,
            android.R.color.holo_green_light,
            android.R.color.holo_orange_light,
            android.R.color.holo_red_light
        )
        // An empty adapter is attached before the first request, so the list and the refresh
        // handler already have an adapter when the first response arrives.
        arrayList.clear()
        adapter = RVAdminAdapterApprovalOvertimePlanning(applicationContext, arrayList)
        adapter!!.notifyDataSetChanged()
        mRecyclerView.adapter = adapter
        loadAllApprovalOvertimePlanning("1")
    }

    /*GO TO PREVIOUS PAGE*/
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()

        return true
    }
    /**
     * In the Requested view the choices made on the cards exist only in memory until Save sends
     * them, so leaving asks for confirmation first. Other views go straight back.
     */
    override fun onBackPressed() {
        when {
            viewDocument != "Requested" -> super.onBackPressed()
            else -> {
                val builder = AlertDialog.Builder(this)
                builder.setTitle("Confirm")
                builder.setIcon(R.drawable.ic_warning)
                builder.setMessage(R.string.confirmOnBackPressed)
                // YES calls the superclass back handling directly, which skips this override so
                // the dialog does not open again.
                builder.setPositiveButton("YES"
                ) { dialog, _ ->
                    super.onBackPressed()
                    dialog.dismiss()
                }
                builder.setNegativeButton("NO"
                ) { dialog, _ ->
                    dialog.dismiss()
                }
                val alert = builder.create()
                alert.show()
            }
        }
    }

    /*SAVE*/
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_save, menu)
        if (menuItem == "HIDE_MENU"){
            for (i in 0 until menu!!.size()){
                val item = menu.getItem(i)
                item.isVisible = false
            }
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when(item?.itemId){
            R.id.save -> {
                var itemNotification = ""
                var notificationNumber = 0
                // Only rows marked A or R are summarised; rows on hold or untouched are skipped.
                // Example: with D1 approved and D2 rejected, the message lists "1.\tD1", its
                // employee and "will be approved", then a blank line, then the same three lines
                // for D2 ending in "will be rejected".
                for (j in 0 until arrayList.size){
                    if (arrayList[j].STATUS.toString() == "A" || arrayList[j].STATUS.toString() == "R"){
                        if (notificationNumber > 0){
                            itemNotification += "\n\n"
                        }
                        val docNo = arrayList[j].DOC_NUM
                        val employeeName = arrayList[j].EMPLOYEE_NAME
                        val approvalStatus = if (arrayList[j].STATUS.toString() == "A"){
                            "approved"
                        } else{
                            "rejected"
                        }
                        notificationNumber += 1
                        // From the tenth entry on, the number has two digits, so one extra tab
                        // keeps the name and status lines aligned under the document number.
                        if (notificationNumber >= 10){
                            itemNotification += "$notificationNumber.\t$docNo\n\t\t\t\t$employeeName\n\t\t\t\twill be $approvalStatus"
                        } else {
                            itemNotification += "$notificationNumber.\t$docNo\n\t\t\t$employeeName\n\t\t\twill be $approvalStatus"
                        }
                    }
                }
                // When nothing is marked, no dialog is shown and no request is sent.
                if (notificationNumber == 0){
                    Toast.makeText(applicationContext, "No data will be save.", Toast.LENGTH_SHORT).show()
                } else{
                    val builder = AlertDialog.Builder(this)
                    builder.setTitle(R.string.confirmWhenSave)
                    builder.setMessage(itemNotification)
                    builder.setPositiveButton("YES"
                    ) { dialog, _ ->
                        val jsonArray = JSONArray()
                        for (id in 0 until arrayList.size) {
                            if (arrayList[id].STATUS.toString() == "A" || arrayList[id].STATUS.toString() == "R") {
                                val jsonObject = JSONObject()
                                jsonObject.put("DOC_NUM", arrayList[id].DOC_NUM)
                                jsonObject.put("DOC_TYPE", arrayList[id].DOC_TYPE)
                                jsonObject.put("STATUS", arrayList[id].STATUS)
                                // STATUS_DESC is null, or the text "null", when no description was
                                // typed. org.json's put with a null value removes the key, so
                                // those rows are sent without STATUS_DESC.
                                when (arrayList[id].STATUS_DESC.toString()) {
                                    "null" -> jsonObject.put("STATUS_DESC", null)
                                    else -> jsonObject.put("STATUS_DESC", arrayList[id].STATUS_DESC)
                                }
                                jsonArray.put(jsonObject)
                            }
                        }
                        approvalOvertimePlanning(jsonArray)
                        dialog.dismiss()
                    }
                    builder.setNegativeButton("NO"
                    ) { dialog, _ ->
                        dialog.dismiss()
                    }
                    val alertDialog = builder.create()
                    alertDialog.show()
                }
            }
        }
        // Every item is passed on to the superclass, including Save after its dialog is shown.
        return super.onOptionsItemSelected(item)
    }

    /*GET ALL OT PLANNING*/
    fun loadAllApprovalOvertimePlanning(page: String) {
        // Only the first page shows the swipe spinner; later pages load quietly while the user
        // scrolls.
        if (page.toInt() < 2){
            swipeContainer.isRefreshing = true
        }
        val sharedPreferences = getSharedPreferences("Users", Context.MODE_PRIVATE)
        // The login token is read from the "Users" preferences and sent in the headers along with
        // the request type and device name.
        val token = sharedPreferences?.getString("Token", null)
        val getData = AndroidNetworking.get(ApiEndPoint.HR_APPROVAL)
        getData.addHeaders("Token", token)
        getData.addHeaders("Type", ApiEndPoint.HR_APPROVAL_GetDataApprovalOVP)
        getData.addHeaders("Device", ApiEndPoint.DEVICE_NAME)
        getData.addQueryParameter("page", page)
        // An empty startDate means no date filter. When it is set, both dates are reformatted with
        // changeFormatDateTime and sent together.
        if (startDate != "") {
            getData.addQueryParameter("startdate", Function().changeFormatDateTime(startDate, "6"))
            getData.addQueryParameter("enddate", Function().changeFormatDateTime(endDate, "6"))
        }
        // Only the Requested view adds status=request to the query.
        if (viewDocument == "Requested"){
            getData.addQueryParameter("status", "request")
        }
        getData.setPriority(Priority.HIGH)
        getData.build().getAsJSONObject(object : JSONObjectRequestListener {
            override fun onResponse(response: JSONObject) {
                // The paging figures are stored from every response. Of these, numberOfPages
                // limits which pages the scroll listener will request next.
                val information = response.getJSONObject("INFORMATION")
                rowCount = information.getString("ROW_COUNT")
                numberOfPages = information.getString("NUMBER_OF_PAGES")
                pageLoad = information.getString("PAGE")
                val jsonArray = response.getJSONArray("DATA")
                // Parsing is posted back to the UI thread because loadJsonArray replaces the
                // adapter and changes views.
                doAsync {
                    uiThread {
                        loadJsonArray(jsonArray, page)
                    }
                }
                swipeContainer.isRefreshing = false
            }
            override fun onError(anError: ANError?) {
                swipeContainer.isRefreshing = false
                // An error code of 0 with no error body is treated as being offline. The list is
                // replaced by the offline image instead of an error dialog.
                if (anError?.errorCode.toString() == "0" && anError?.errorBody.toString() == "null"){
                    mRecyclerView.visibility = View.GONE
                    ivNoData.setImageResource(R.drawable.offline)
                    ivNoData.visibility = View.VISIBLE
                } else{
                    // The error body's ErrorMessage is shown, or the error detail when the body
                    // is not JSON. httpCode and httpMessage must be set before errorMessage is
                    // called, because its CLOSE button reads them to decide whether to log out.
                    val jsonErr = Function().errorJson(anError, anError?.errorDetail.toString())
                    httpCode = anError?.errorCode.toString()
                    httpMessage = jsonErr.getString("ErrorMessage").toString()
                    when {
                        // A 401 with the message Unauthorized shows a fixed session-expired text,
                        // and its CLOSE button then logs the user out.
                        httpMessage == "Unauthorized" && httpCode == "401" -> errorMessage("Your session has expired.")
                        jsonErr.getString("ErrorMessage") != null -> errorMessage(httpMessage.toString())
                    }
                }
            }
        })
    }

    /**
     * Appends one page of rows to arrayList. An empty array on any page clears the whole list and
     * shows the no-data image instead.
     */
    fun loadJsonArray(jsonArray: JSONArray, page: String) {
        if (jsonArray.length() == 0){
            arrayList.clear()
            adapter = RVAdminAdapterApprovalOvertimePlanning(applicationContext, arrayList)
            adapter!!.notifyDataSetChanged()
            mRecyclerView.adapter = adapter
            swipeContainer.isRefreshing = false
            mRecyclerView.visibility = View.GONE
            ivNoData.setImageResource(R.drawable.nodataapproval)
            ivNoData.visibility = View.VISIBLE
        }
        for (i in 0 until jsonArray.length()) {
            // Every field is read with getString, which throws if a key is missing and returns a
            // JSON null as the text "null". That is why the adapter checks for "null".
            val explrObject = (jsonArray.optJSONObject(i))
            val getRn = explrObject.getString("RN")
            val getDocType = explrObject.getString("DOC_TYPE")
            val getDocDate = explrObject.getString("DOC_DATE")
            val getDocNum = explrObject.getString("DOC_NUM")
            val getEmployeeId = explrObject.getString("EMPLOYEE_ID")
            val getEmployeeName = explrObject.getString("EMPLOYEE_NAME")
            val getUserId = explrObject.getString("USERID")
            val getStatus = explrObject.getString("STATUS")
            val getStatusDesc = explrObject.getString("STATUS_DESC")
            val getCmpCompany = explrObject.getString("CMP_COMPANY")
            val getUnit = explrObject.getString("UNIT")
            val getUnitName = explrObject.getString("UNIT_NAME")
            val getOrgId = explrObject.getString("ORG_ID")
            val getArea = explrObject.getString("AREA")
            val getSubArea = explrObject.getString("SUB_AREA")
            val getOtDate = explrObject.getString("OT_DATE")
            val getTimeStart = explrObject.getString("TIME_START")
            val getTimeEnd = explrObject.getString("TIME_END")
            val getHour = explrObject.getString("HOUR")
            val getReason = explrObject.getString("REASON")
            val getFullDay = explrObject.getString("FULL_DAY")
            val getMeal = explrObject.getString("MEAL")
            val getMealDescription = explrObject.getString("MEAL_DESCRIPTION")
            val getTransport = explrObject.getString("TRANSPORT")
            val getTransportDescription = explrObject.getString("TRANSPORT_DESCRIPTION")
            val getCreateBy = explrObject.getString("CREATE_BY")
            val getCreateDate = explrObject.getString("CREATE_DATE")
            val getApproved = explrObject.getString("APPROVED")
            val getApprovedBy = explrObject.getString("APPROVED_BY")
            val getApprovedDate = explrObject.getString("APPROVED_DATE")
            arrayList.add(
                                ApprovalOvertimePlanning(
                                    getRn,
                                    getDocType,
                                    getDocDate,
                                    getDocNum,
                                    getEmployeeId,
                                    getEmployeeName,
                                    getUserId,
                                    getStatus,
                                    getStatusDesc,
                                    getCmpCompany,
                                    getUnit,
                                    getUnitName,
                                    getOrgId,
                                    getArea,
                                    getSubArea,
                                    getOtDate,
                                    getTimeStart,
                                    getTimeEnd,
                                    getHour,
                                    getReason,
                                    getFullDay,
                                    getMeal,
                                    getMealDescription,
                                    getTransport,
                                    getTransportDescription,
                                    getCreateBy,
                                    getCreateDate,
                                    getApproved,
                                    getApprovedBy,
                                    getApprovedDate
                                )
            )
            // Once the last row of the page is added, a new adapter over the same list is
            // attached. For pages after the first, the saved scroll position is put back so the
            // view stays where the user was.
            if (jsonArray.length() - 1 == i){
                adapter = RVAdminAdapterApprovalOvertimePlanning(applicationContext, arrayList)
                adapter!!.notifyDataSetChanged()
                mRecyclerView.adapter = adapter
                if (page != "1"){
                    mRecyclerView.layoutManager?.onRestoreInstanceState(recyclerViewState)
                }
            }
        }
        // The spinner is stopped whether or not the page had rows.
        swipeContainer.isRefreshing = false
    }

    /*APPROVAL OVERTIME PLANNING*/
    private fun approvalOvertimePlanning(jsonArray: JSONArray) {
        // Sends the chosen statuses in a PUT request. A progress dialog covers the screen until
        // either callback dismisses it.
        val progressDialog = ProgressDialog.progressDialog(this)
        progressDialog.show()
        val sharedPreferences = getSharedPreferences("Users", Context.MODE_PRIVATE)
        val token = sharedPreferences?.getString("Token", null)
        AndroidNetworking.put(ApiEndPoint.HR_APPROVAL)
            .addJSONArrayBody(jsonArray)
            .addHeaders("Token", token)
            .addHeaders("Type", ApiEndPoint.HR_APPROVAL_Approval)
            .addHeaders("Device", ApiEndPoint.DEVICE_NAME)
            .setPriority(Priority.HIGH)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject?) {
                    progressDialog.dismiss()
                    when {
                        // A SuccessMessage containing "OK" counts as success. Data then holds one
                        // RESULT text for each submitted document.
                        response?.getString("SuccessMessage")?.contains("OK")!! -> {
                            var itemNotification = ""
                            val jsonArrayNotification = response.getJSONArray("Data")
                            var notificationNumber = 0
                            // The results are numbered like the confirmation list, with the same
                            // extra tab from the tenth entry on.
                            for (i in 0 until jsonArrayNotification.length()) {
                                val jObjectNotification = (jsonArrayNotification.optJSONObject(i))
                                if (i > 0){
                                    itemNotification += "\n\n"
                                }
                                val docNoNotification = jObjectNotification.getString("DOC_NUM")
                                val notification = jObjectNotification.getString("RESULT")
                                notificationNumber += 1
                                if (notificationNumber >= 10){
                                    itemNotification += "$notificationNumber.\t$docNoNotification\n\t\t\t\t$notification"
                                } else{
                                    itemNotification += "$notificationNumber.\t$docNoNotification\n\t\t\t$notification"
                                }
                            }
                            if (notificationNumber == 0){
                                Toast.makeText(applicationContext, "No data has save.", Toast.LENGTH_SHORT).show()
                            } else{
                                val builder = AlertDialog.Builder(this@ApprovalOvertimePlanningActivity)
                                builder.setTitle("Success")
                                builder.setMessage(itemNotification)
                                // Close finishes the activity. Because the dialog cannot be
                                // cancelled, a successful save leaves the screen through this
                                // button.
                                builder.setPositiveButton("Close"
                                ) { dialog, _ ->
                                    dialog.dismiss()
                                    finish()
                                }
                                val alertDialog = builder.create()
                                alertDialog.setCancelable(false)
                                alertDialog.show()
                            }
                        }
                        else -> Toast.makeText(applicationContext, response?.optString("SuccessMessage"), Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onError(anError: ANError?) {
                    progressDialog.dismiss()
                    // The error body's ErrorMessage, or the error detail when the body is not
                    // JSON, is shown both as a toast and in the error dialog.
                    val result = Function().errorJson(anError, anError?.errorDetail.toString())
                    Toast.makeText(applicationContext, result.getString("ErrorMessage"), Toast.LENGTH_SHORT).show()
                    httpCode = anError?.errorCode.toString()
                    httpMessage = result.getString("ErrorMessage").toString()
                    when {
                        httpMessage == "Unauthorized" && httpCode == "401" -> errorMessage("Your session has expired.")
                        result.getString("ErrorMessage") != null -> errorMessage(httpMessage.toString())
                    }
                }
            })
    }

    /*ERROR MESSAGE DIALOG*/
    fun errorMessage(message: String) {
        // Shows the message in a dialog. What CLOSE does is decided when it is pressed, from the
        // httpCode and httpMessage values at that moment.
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Error")
        builder.setIcon(R.drawable.ic_error)
        builder.setMessage(message)
        builder.setPositiveButton("CLOSE"
        ) { dialog, _ ->
            when {
                // On an expired session, all saved "Users" preferences, including the Token, are
                // wiped. The splash screen then starts in a new task with the old task cleared, so
                // back cannot return here.
                httpMessage == "Unauthorized" && httpCode == "401" -> {
                    dialog.dismiss()
                    val sharedPreferences = getSharedPreferences("Users", Context.MODE_PRIVATE)
                    if (sharedPreferences != null) {
                        sharedPreferences.edit()?.clear()?.apply()
                    }
                    val intent = Intent(
                        this,
                        SplashscreenActivity::class.java
                    )
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    this.startActivity(intent)
                    finish()
                }
                else -> dialog.dismiss()
            }
        }
        val alert = builder.create()
        // A touch outside the dialog does not close it.
        alert.setCanceledOnTouchOutside(false)

        alert.show()
    }

    /*CLASS APPROVAL OVERTIME PLANNING*/
    inner class RVAdminAdapterApprovalOvertimePlanning(val context: Context, private var arrayList: ArrayList<ApprovalOvertimePlanning>) : RecyclerView.Adapter<RVAdminAdapterApprovalOvertimePlanning.Holder>() {
        /**
         * Using the position as the view type gives every row its own type. RecyclerView only
         * reuses a holder for a row of the same type, so each holder stays tied to one position.
         */
        override fun getItemViewType(position: Int): Int {
            return position
        }
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.list_approval_overtime_planning, parent, false)
            return Holder(v)
        }

        override fun getItemCount(): Int {
            return arrayList.size
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            (holder.view.findViewById(R.id.tvUsers) as TextView).text = "${arrayList[holder.adapterPosition].EMPLOYEE_ID} (${arrayList[holder.adapterPosition].EMPLOYEE_NAME})"
            (holder.view.findViewById(R.id.tvDocumentNo) as TextView).text = ":\t"+arrayList[holder.adapterPosition].DOC_NUM
            (holder.view.findViewById(R.id.tvDocumentNo) as TextView).paintFlags =
                (holder.view.findViewById(R.id.tvDocumentNo) as TextView).paintFlags or Paint.UNDERLINE_TEXT_FLAG
            (holder.view.findViewById(R.id.tvDocumentDate) as TextView).text = ":\t"+arrayList[holder.adapterPosition].DOC_DATE?.substring(0, 10).toString()
            (holder.view.findViewById(R.id.tvOTDate) as TextView).text = ":\t"+arrayList[holder.adapterPosition].OT_DATE?.substring(0, 10).toString()
            (holder.view.findViewById(R.id.tvStartDate) as TextView).text = ":\t"+arrayList[holder.adapterPosition].TIME_START?.replace("T", " ")
            (holder.view.findViewById(R.id.tvEndDate) as TextView).text = ":\t"+arrayList[holder.adapterPosition].TIME_END?.replace("T", " ")
            // HOUR is parsed as a number and shown without decimals when it is whole: "8.0" shows
            // as 8, while "1.5" stays 1.5. A HOUR that is not a number, including the text "null",
            // throws here.
            val hourDouble = arrayList[holder.adapterPosition].HOUR.toString().toDouble()
            val hour = if (hourDouble%1 == 0.0){
                hourDouble.toInt().toString()
            } else{
                hourDouble.toString()
            }
            (holder.view.findViewById(R.id.tvHours) as TextView).text = ":\t$hour hour(s)"
            (holder.view.findViewById(R.id.tvReason) as TextView).text = ":\t"+arrayList[holder.adapterPosition].REASON
            // Blank, missing, "null" and "H" all count as pending and check Hold; A and R check
            // their own buttons. Any other code leaves the status text and radio buttons as the
            // layout set them.
            if (arrayList[holder.adapterPosition].STATUS == "" || arrayList[holder.adapterPosition].STATUS == " " || arrayList[holder.adapterPosition].STATUS == null || arrayList[holder.adapterPosition].STATUS == "null" || arrayList[holder.adapterPosition].STATUS == "H") {
                (holder.view.findViewById(R.id.tvStatus) as TextView).text = "Requested"
                (holder.view.findViewById(R.id.tvStatus) as TextView).setTextColor(Color.parseColor("#ff7b00"))
                (holder.view.findViewById(R.id.rbHold) as RadioButton).isChecked = true
            } else if (arrayList[holder.adapterPosition].STATUS == "A") {
                (holder.view.findViewById(R.id.tvStatus) as TextView).text = "Approved"
                (holder.view.findViewById(R.id.tvStatus) as TextView).setTextColor(Color.parseColor("#009e00"))
                (holder.view.findViewById(R.id.rbApproved) as RadioButton).isChecked = true
            } else if (arrayList[holder.adapterPosition].STATUS == "R") {
                (holder.view.findViewById(R.id.tvStatus) as TextView).text = "Rejected"
                (holder.view.findViewById(R.id.tvStatus) as TextView).setTextColor(Color.parseColor("#ff001d"))
                (holder.view.findViewById(R.id.rbRejected) as RadioButton).isChecked = true
            }

            // Only the "Requested" view shows editable status buttons. Other views disable them.
            // Both show the saved description.
            if (viewDocument == "Requested"){
                (holder.view.findViewById(R.id.cvList) as CardView).isEnabled = false
                (holder.view.findViewById(R.id.rgApproval) as RadioGroup).visibility = View.VISIBLE
                (holder.view.findViewById(R.id.etDescriptionApproval) as TextInputEditText).visibility = View.VISIBLE
                // A real null and the text "null" from the JSON both mean no description, so the
                // box is emptied.
                when (arrayList[holder.adapterPosition].STATUS_DESC) {
                    null, "null" -> (holder.view.findViewById(R.id.etDescriptionApproval) as TextInputEditText).setText("")
                    else -> (holder.view.findViewById(R.id.etDescriptionApproval) as TextInputEditText).setText(arrayList[holder.adapterPosition].STATUS_DESC.toString())
                }
            } else {
                (holder.view.findViewById(R.id.cvList) as CardView).isEnabled = false
                (holder.view.findViewById(R.id.rgApproval) as RadioGroup).isEnabled = false
                (holder.view.findViewById(R.id.rbHold) as RadioButton).isEnabled = false
                (holder.view.findViewById(R.id.rbApproved) as RadioButton).isEnabled = false
                (holder.view.findViewById(R.id.rbRejected) as RadioButton).isEnabled = false
                (holder.view.findViewById(R.id.etDescriptionApproval) as TextInputEditText).isEnabled = false
                (holder.view.findViewById(R.id.etDescriptionApproval) as TextInputEditText).visibility = View.VISIBLE
                when (arrayList[holder.adapterPosition].STATUS_DESC) {
                    null -> (holder.view.findViewById(R.id.etDescriptionApproval) as TextInputEditText).setText("")
                    "null" -> (holder.view.findViewById(R.id.etDescriptionApproval) as TextInputEditText).setText("")
                    else -> (holder.view.findViewById(R.id.etDescriptionApproval) as TextInputEditText).setText(arrayList[holder.adapterPosition].STATUS_DESC.toString())
                }
            }
            (holder.view.findViewById(R.id.rgApproval) as RadioGroup).setOnCheckedChangeListener { _, checkedId ->
                val findRadioButton = findViewById<RadioButton>(checkedId)
                // The checked button's label is mapped back to a status code on the list item.
                // Nothing is sent to the server until Save.
                when (findRadioButton.text.toString()) {
                    "Hold" -> {
                        arrayList[holder.adapterPosition].STATUS = "H"
                    }
                    "Approved" -> {
                        arrayList[holder.adapterPosition].STATUS = "A"
                    }
                    "Rejected" -> {
                        arrayList[holder.adapterPosition].STATUS = "R"
                    }
                }
            }
            (holder.view.findViewById(R.id.etDescriptionApproval) as TextInputEditText).addTextChangedListener(object : TextWatcher {
                // An emptied box stores the text "null", the same value a missing description
                // arrives as, so Save treats both the same way.
                override fun afterTextChanged(s: Editable) {
                    val pos = holder.adapterPosition
                    // Skips a holder that is no longer bound to a row; its position would be
                    // NO_POSITION (-1).
                    if (pos == RecyclerView.NO_POSITION) return
                    if (s.toString() == ""){
                        arrayList[pos].STATUS_DESC = "null"
                    } else{
                        arrayList[pos].STATUS_DESC = s.toString()
                    }
                }
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                }
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                }
            })
            (holder.view.findViewById(R.id.tvDocumentNo) as TextView).setOnClickListener {
                // Opens the detail screen with every field of the row as a string extra, plus a
                // fromMode tag.
                val movePage = Intent(context,
                    ApprovalOvertimePlanningDetailActivity::class.java)
                movePage.putExtra("fromMode", "cvListApprovalOvertimePlanning")
                movePage.putExtra("RN", arrayList[holder.adapterPosition].RN)
                movePage.putExtra("DOC_NUM", arrayList[holder.adapterPosition].DOC_NUM)
                movePage.putExtra("DOC_DATE", arrayList[holder.adapterPosition].DOC_DATE)
                movePage.putExtra("EMPLOYEE_ID", arrayList[holder.adapterPosition].EMPLOYEE_ID)
                movePage.putExtra("EMPLOYEE_NAME", arrayList[holder.adapterPosition].EMPLOYEE_NAME)
                movePage.putExtra("CMP_COMPANY", arrayList[holder.adapterPosition].CMP_COMPANY)
                movePage.putExtra("UNIT", arrayList[holder.adapterPosition].UNIT)
                movePage.putExtra("UNIT_NAME", arrayList[holder.adapterPosition].UNIT_NAME)
                movePage.putExtra("ORG_ID", arrayList[holder.adapterPosition].ORG_ID)
                movePage.putExtra("AREA", arrayList[holder.adapterPosition].AREA)
                movePage.putExtra("SUB_AREA", arrayList[holder.adapterPosition].SUB_AREA)
                movePage.putExtra("OT_DATE", arrayList[holder.adapterPosition].OT_DATE)
                movePage.putExtra("TIME_START", arrayList[holder.adapterPosition].TIME_START)
                movePage.putExtra("TIME_END", arrayList[holder.adapterPosition].TIME_END)
                movePage.putExtra("HOUR", arrayList[holder.adapterPosition].HOUR)
                movePage.putExtra("REASON", arrayList[holder.adapterPosition].REASON)
                movePage.putExtra("FULL_DAY", arrayList[holder.adapterPosition].FULL_DAY)
                movePage.putExtra("MEAL", arrayList[holder.adapterPosition].MEAL)
                movePage.putExtra("MEAL_DESCRIPTION", arrayList[holder.adapterPosition].MEAL_DESCRIPTION)
                movePage.putExtra("TRANSPORT", arrayList[holder.adapterPosition].TRANSPORT)
                movePage.putExtra("TRANSPORT_DESCRIPTION", arrayList[holder.adapterPosition].TRANSPORT_DESCRIPTION)
                movePage.putExtra("CREATE_BY", arrayList[holder.adapterPosition].CREATE_BY)
                movePage.putExtra("CREATE_DATE", arrayList[holder.adapterPosition].CREATE_DATE)
                movePage.putExtra("APPROVED", arrayList[holder.adapterPosition].APPROVED)
                movePage.putExtra("APPROVED_BY", arrayList[holder.adapterPosition].APPROVED_BY)
                movePage.putExtra("APPROVED_DATE", arrayList[holder.adapterPosition].APPROVED_DATE)
                // NEW_TASK is needed because context here is the application context, which cannot
                // start an activity into the current task.
                movePage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(movePage)
            }
        }
        /**
         * Plain wrapper; bind looks up each view with findViewById every time it runs.
         */
        inner class Holder (val view: View): RecyclerView.ViewHolder(view)
    }
}
