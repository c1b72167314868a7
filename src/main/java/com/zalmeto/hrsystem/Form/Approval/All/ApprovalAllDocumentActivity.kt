/*
 * Shows a paged list of approval documents from the HR approval endpoint. In "Requested" mode it
 * also lets the user mark each document approved, rejected or held, add a remark, and submit every
 * decision in one PUT. onCreate reads the date range and view mode from the intent, wires the
 * RecyclerView, endless scrolling and swipe-to-refresh, and requests page 1.
 * loadAllApprovalBenefitTransaction fetches a page and hands its Data array to loadJsonArray,
 * which appends to the shared arrayList and rebuilds the inner adapter. The adapter writes radio
 * and text edits straight into those same items, and the Save menu reads them back. Network error
 * handlers store httpCode and httpMessage on the activity before calling errorMessage, which reads
 * them to decide whether to log out.
 */
package com.zalmeto.hrsystem.Form.Approval.All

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
import com.zalmeto.hrsystem.Model.ApprovalBenefitTransaction
import com.zalmeto.hrsystem.R
import com.zalmeto.hrsystem.SplashscreenActivity
import com.zalmeto.hrsystem.Utility.ApiEndPoint.Companion.DEVICE_NAME
import com.zalmeto.hrsystem.Utility.ApiEndPoint.Companion.HR_APPROVAL
import com.zalmeto.hrsystem.Utility.ApiEndPoint.Companion.HR_APPROVAL_Approval
import com.zalmeto.hrsystem.Utility.ApiEndPoint.Companion.HR_APPROVAL_GetDataApprovalALL
import com.zalmeto.hrsystem.Utility.ApiEndPoint.Companion.HR_APPROVAL_GetDetailDocumentCCP
import com.zalmeto.hrsystem.Utility.ApiEndPoint.Companion.HR_APPROVAL_GetDetailDocumentOST
import com.zalmeto.hrsystem.Utility.Function
import com.zalmeto.hrsystem.Utility.ProgressDialog
import com.zalmeto.hrsystem.Utility.UnsafeOkHttpClient

import java.util.ArrayList
import java.util.Calendar

import kotlinx.android.synthetic.main.activity_approval_all_document.*

import org.json.JSONArray
import org.json.JSONObject

/**
 * Keeps the loaded rows, paging totals and last HTTP error as mutable state shared by the network
 * callbacks, the inner adapter and the menu handlers.
 */
class ApprovalAllDocumentActivity : AppCompatActivity() {

    /**
     * Paging totals from the latest page response, kept as the server's strings and set before
     * that page's rows are appended.
     */
    var numberOfPages: String?= null
    var rowCount: String? = null
    /**
     * Created once in onCreate and kept here so the refresh handler can call resetState on the
     * same instance that is attached to the RecyclerView.
     */
    var scrollListener: EndlessRecyclerViewScrollListener? = null
    /**
     * A single list shared by reference with every adapter built in this class. Row edits made
     * through the adapter land in these items, which is where the Save handler reads them.
     */
    var arrayList = ArrayList<ApprovalBenefitTransaction>()
    var adapter: RVAdminAdapterApprovalBenefitTransaction? = null
    /**
     * Written by each error handler just before it calls errorMessage. errorMessage reads these
     * values only when its button is pressed, to choose between logging out and simply closing.
     */
    var httpMessage: String? = null
    var httpCode: String? = null
    /**
     * Layout-manager state that loadJsonArray restores after pages other than the first, so
     * swapping in a new adapter does not throw the list back to the top.
     */
    var recyclerViewState: Parcelable? = null
    lateinit var i: Intent
    /**
     * Set to "HIDE_MENU" in onCreate when not in Requested mode; onCreateOptionsMenu then hides
     * every Save menu item.
     */
    var menuItem: String? = null
    var pageLoad: String? = null
    var alertDialog1: AlertDialog? = null
    var cal = Calendar.getInstance()
    var startDate = ""
    var endDate = ""
    /**
     * View mode from the intent. Only the exact value "Requested" turns on editing, the
     * confirm-on-back dialog, the visible Save menu and the status=request query filter.
     */
    var viewDocument = ""
    var pageLive = "1"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_approval_all_document)
        i = intent
        // An empty startDate tells loadAllApprovalBenefitTransaction to send no date range at all.
        startDate = i.getStringExtra("startDate")
        endDate = i.getStringExtra("endDate")
        viewDocument = i.getStringExtra("viewDocument")

        if (viewDocument != "Requested") {
            menuItem = "HIDE_MENU"
        }

        val actionbar = supportActionBar
        actionbar?.title = "All Document"
        actionbar?.setDisplayHomeAsUpEnabled(true)

        mRecyclerView.setHasFixedSize(true)
        val linearLayoutManager =  LinearLayoutManager(this)
        mRecyclerView.layoutManager = linearLayoutManager
        scrollListener = ApprovalAllDocumentEndlessScrollListener(this, linearLayoutManager, linearLayoutManager)
        mRecyclerView.addOnScrollListener(scrollListener!!)

        // Refresh shows the list again, empties the rows, resets the scroll listener and redraws
        // the empty adapter before refetching page 1, so old rows never mix with the new first
        // page. adapter is non-null here because it is assigned later in onCreate, before any
        // swipe can occur.
        swipeContainer.setOnRefreshListener {
            mRecyclerView.visibility = View.VISIBLE
            ivNoData.visibility = View.GONE
            arrayList.clear()
            scrollListener!!.resetState()
            adapter!!.notifyDataSetChanged()
            loadAllApprovalBenefitTransaction("1")
        }
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
            android.R.color.holo_green_light,
            android.R.color.holo_orange_light,
            android.R.color.holo_red_light)

        // The adapter receives this same arrayList object, so rows that loadJsonArray appends
        // later are the ones it displays and edits.
        arrayList.clear()
        adapter = RVAdminAdapterApprovalBenefitTransaction(applicationContext, arrayList)
        adapter!!.notifyDataSetChanged()
        mRecyclerView.adapter = adapter

        // The first load starts only after the adapter is attached, and page "1" makes it show the
        // refresh spinner.
        loadAllApprovalBenefitTransaction("1")
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * In Requested mode, status and remark choices live only in arrayList until Save, so leaving
     * asks for confirmation first; YES runs the default back handling.
     */
    override fun onBackPressed() {
        if (viewDocument != "Requested") {
            super.onBackPressed()
        } else {
            val builder = AlertDialog.Builder(this)
            builder.setTitle("Confirm")
            builder.setIcon(R.drawable.ic_warning)
            builder.setMessage(R.string.confirmOnBackPressed)
            builder.setPositiveButton("YES") { di, _ ->
                super.onBackPressed()
                di.dismiss()
            }
            builder.setNegativeButton("NO") { di, _ ->
                di.dismiss()
            }
            val dialog = builder.create()
            dialog.show()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_save, menu)
        // menu_save is always inflated, and its items are hidden one by one for read-only views
        // rather than skipping the inflation.
        if (menuItem == "HIDE_MENU") {
            for (i in 0 until menu!!.size()) {
                val item = menu.getItem(i)
                item.isVisible = false
            }
        }
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Save makes two passes over arrayList, and both keep only rows whose STATUS is "A" or "R".
     * The first builds the confirmation text; the second runs only on YES and builds the request
     * body. Held or untouched rows are never sent.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item != null) {
            when(item.itemId) {
                R.id.save -> {
                    var count = 0
                    var message = ""
                    for (i in 0 until arrayList.size) {
                        if (arrayList[i].STATUS.toString() == "A" || arrayList[i].STATUS.toString() == "R") {
                            // Entries after the first are separated by a blank line.
                            if (count > 0) {
                                message += "\n\n"
                            }
                            val docNum = arrayList[i].DOC_NUM.toString()
                            val employeeName = arrayList[i].EMPLOYEE_NAME.toString()
                            val status = if (arrayList[i].STATUS.toString() == "A") "approved" else "rejected"
                            count++
                            if (count >= 10) {
                                message += "$count.\t$docNum\n\t\t\t\t$employeeName\n\t\t\t\twill be $status"
                            } else {
                                message += "$count.\t$docNum\n\t\t\t$employeeName\n\t\t\twill be $status"
                            }
                        }
                    }

                    // With nothing marked A or R, only a toast appears and no request is made.
                    if (count == 0) {
                        Toast.makeText(applicationContext, "No data will be save.", Toast.LENGTH_SHORT).show()
                    } else {
                        val builder = AlertDialog.Builder(this)
                        builder.setTitle(R.string.confirmWhenSave)
                        builder.setMessage(message)
                        builder.setPositiveButton("YES") { di, _ ->
                            val listApprovalBenefitTransaction = JSONArray()
                            for (i in 0 until arrayList.size) {
                                if (arrayList[i].STATUS.toString() == "A" || arrayList[i].STATUS.toString() == "R") {
                                    val jsonObject = JSONObject()
                                    jsonObject.put("DOC_NUM", arrayList[i].DOC_NUM)
                                    jsonObject.put("DOC_TYPE", arrayList[i].DOC_TYPE)
                                    jsonObject.put("STATUS", arrayList[i].STATUS)
                                    // org.json turns a JSON null into the string "null" when read
                                    // with getString, so that text is treated as no remark. With
                                    // Android's JSONObject, putting null removes the key, so such
                                    // rows are sent without STATUS_DESC. An emptied remark is ""
                                    // and is sent as an empty string.
                                    if (arrayList[i].STATUS_DESC.toString() == "null") {
                                        jsonObject.put("STATUS_DESC", null)
                                    } else {
                                        jsonObject.put("STATUS_DESC", arrayList[i].STATUS_DESC)
                                    }
                                    listApprovalBenefitTransaction.put(jsonObject)
                                }
                            }
                            // The body holds one object per decided row, with DOC_NUM, DOC_TYPE,
                            // STATUS and optionally STATUS_DESC.
                            approvalBenefitTransaction(listApprovalBenefitTransaction)
                            di.dismiss()
                        }
                        builder.setNegativeButton("NO") { di, _ ->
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
     * Fetches one page of documents and passes its Data array to loadJsonArray. loadPage must be a
     * numeric string, because toInt throws NumberFormatException otherwise. Internal visibility
     * lets other classes in the module call it.
     */
    internal fun loadAllApprovalBenefitTransaction(loadPage: String) {
        // Only pages below 2 show the pull-to-refresh spinner, so later pages load without it.
        // loadJsonArray or onError turns the spinner off again.
        if (loadPage.toInt() < 2) {
            swipeContainer.isRefreshing = true
        }
        val preferences = this.getSharedPreferences("Users", Context.MODE_PRIVATE)
        // A missing token reads as null and is still passed to addHeaders.
        val token = preferences?.getString("Token", null)

        // Every request in this class goes to the same HR_APPROVAL URL; the Type header selects
        // the operation.
        val builder = AndroidNetworking.get(HR_APPROVAL)
        builder.addHeaders("Token", token)
        builder.addHeaders("Type", HR_APPROVAL_GetDataApprovalALL)
        builder.addHeaders("Device", DEVICE_NAME)

        builder.addQueryParameter("page", loadPage)

        // Both dates are sent only when startDate is non-empty. endDate is converted alongside it
        // without a check of its own.
        if (startDate != "") {
            builder.addQueryParameter("startdate", Function().changeFormatDateTime(startDate, "6"))
            builder.addQueryParameter("enddate", Function().changeFormatDateTime(endDate, "6"))
        }
        if (viewDocument == "Requested") {
            builder.addQueryParameter("status", "request")
        }

        builder.setPriority(Priority.HIGH).setOkHttpClient(UnsafeOkHttpClient.okHttpClient).build().getAsJSONObject(
            object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject) {
                    // The totals are stored before the rows. A missing key makes getString throw
                    // inside this callback, and then no rows from this page are added.
                    rowCount = response.getString("RowCount")
                    numberOfPages = response.getString("NumberOfPages")
                    loadJsonArray(response.getJSONArray("Data"), loadPage)
                }

                override fun onError(error: ANError?) {
                    swipeContainer.isRefreshing = false
                    val json = Function().errorJson(error)
                    // With a null error this becomes the text "null". The message falls back to
                    // the error detail when the JSON from errorJson has no ErrorMessage.
                    httpCode = error?.errorCode.toString()
                    httpMessage = json.optString("ErrorMessage", error?.errorDetail.toString())
                    // Only the exact pair "Unauthorized" and "401" counts as an expired session.
                    // errorMessage then clears the login data when its button is pressed.
                    if (httpMessage == "Unauthorized" && httpCode == "401") {
                        errorMessage("Your session has expired.")
                    } else {
                        errorMessage(httpMessage.toString())
                    }
                }
            }
        )
    }

    /**
     * Appends one ApprovalBenefitTransaction per element of jsonArray to arrayList and then
     * attaches a fresh adapter over that list. On an empty array it instead clears arrayList and
     * swaps the list for the no-data image.
     */
    internal fun loadJsonArray(jsonArray: JSONArray, loadPage: String) {
        // This branch runs for any page number, so an empty response also drops rows that were
        // already loaded.
        if (jsonArray.length() == 0) {
            arrayList.clear()
            adapter = RVAdminAdapterApprovalBenefitTransaction(
                applicationContext,
                arrayList
            )
            adapter!!.notifyDataSetChanged()
            mRecyclerView.adapter = adapter
            swipeContainer.isRefreshing = false
            mRecyclerView.visibility = View.GONE
            ivNoData.setImageResource(R.drawable.nodataapproval)
            ivNoData.visibility = View.VISIBLE
        }
        // Each field is read with getString, which turns JSON nulls into the text "null". That is
        // why the adapter and the Save handler compare fields with "null". A missing key throws
        // JSONException and stops the loop.
        for (i in 0 until jsonArray.length()) {
            val jsonObject = jsonArray.optJSONObject(i)
            arrayList.add(
                ApprovalBenefitTransaction(
                    jsonObject.getString("RN"),
                    jsonObject.getString("DOC_TYPE"),
                    jsonObject.getString("DOC_DATE"),
                    jsonObject.getString("DOC_NUM"),
                    jsonObject.getString("EMPLOYEE_ID"),
                    jsonObject.getString("EMPLOYEE_NAME"),
                    jsonObject.getString("USERID"),
                    jsonObject.getString("STATUS"),
                    jsonObject.getString("STATUS_DESC")
                )
            )

            // The adapter is rebuilt once, after the last element. For example, a 10-row page
            // appends indices 0 to 9 and swaps the adapter at i = 9. Pages other than "1" then
            // restore recyclerViewState so the new adapter does not reset the scroll position.
            if (jsonArray.length() - 1 == i) {
                adapter = RVAdminAdapterApprovalBenefitTransaction(applicationContext, arrayList)
                adapter!!.notifyDataSetChanged()
                mRecyclerView.adapter = adapter
                if (loadPage != "1") {
                    mRecyclerView.layoutManager?.onRestoreInstanceState(recyclerViewState)
                }
            }
        }
        // Runs on every path, including the empty one, so the spinner started for page 1 always
        // stops once rows are handled.
        swipeContainer.isRefreshing = false
    }

    /**
     * Sends the decided rows as a JSON array body in a PUT with the approval Type header, keeping
     * a progress dialog open until the call ends. Success closes this screen; failure shows
     * errorMessage.
     */
    private fun approvalBenefitTransaction(jsonArray: JSONArray) {
        val dialog = ProgressDialog.progressDialog(this)
        dialog.show()

        val preferences = this.getSharedPreferences("Users", Context.MODE_PRIVATE)
        val token = preferences?.getString("Token", null)

        val builder = AndroidNetworking.put(HR_APPROVAL)
        builder.addJSONArrayBody(jsonArray)
        builder.addHeaders("Token", token)
        builder.addHeaders("Type", HR_APPROVAL_Approval)
        builder.addHeaders("Device", DEVICE_NAME)

        builder.setPriority(Priority.HIGH)
            .setOkHttpClient(UnsafeOkHttpClient.okHttpClient).build()
            .getAsJSONObject(
                object : JSONObjectRequestListener {
                    override fun onResponse(response: JSONObject) {
                        dialog.dismiss()
                        // After a successful submit the activity finishes instead of reloading, so
                        // the caller's screen is shown next.
                        finish()
                    }

                    override fun onError(error: ANError?) {
                        dialog.dismiss()
                        val json = Function().errorJson(error)
                        httpCode = error?.errorCode.toString()
                        httpMessage = json.optString("ErrorMessage", error?.errorDetail.toString())
                        if (httpMessage == "Unauthorized" && httpCode == "401") {
                            errorMessage("Your session has expired.")
                        } else {
                            errorMessage(httpMessage.toString())
                        }
                    }
                }
            )
    }

    /**
     * Shows an error dialog that can't be dismissed by touching outside it. On CLOSE it checks the
     * httpMessage and httpCode fields, not the message argument. For the 401 Unauthorized pair it
     * clears every "Users" preference, including Token, and restarts at SplashscreenActivity with
     * a cleared task, so no back-stack screen stays reachable.
     */
    fun errorMessage(message: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Error")
        builder.setIcon(R.drawable.ic_error)
        builder.setMessage(message)
        builder.setPositiveButton("CLOSE") { di, _ ->
            if (httpMessage == "Unauthorized" && httpCode == "401") {
                di.dismiss()
                val preferences = this.getSharedPreferences("Users", Context.MODE_PRIVATE)
                preferences?.edit()?.clear()?.apply()
                val intent = Intent(this, SplashscreenActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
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
     * Loads the detail of one CCP document by doc_num and shows the selected fields in a read-only
     * dialog, one labelled field per paragraph.
     */
    fun detailDocumentCCP(docNum: String) {
        val preferences = this.getSharedPreferences("Users", Context.MODE_PRIVATE)
        val token = preferences?.getString("Token", null)
        val dialog = ProgressDialog.progressDialog(this@ApprovalAllDocumentActivity)
        dialog.show()
        AndroidNetworking.get(HR_APPROVAL)
            .addQueryParameter("doc_num", docNum)
            .addHeaders("Token", token)
            .addHeaders("Type", HR_APPROVAL_GetDetailDocumentCCP)
            .addHeaders("Device", DEVICE_NAME)
            .setPriority(Priority.HIGH).setOkHttpClient(UnsafeOkHttpClient.okHttpClient).build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject) {
                    dialog.dismiss()
                    // A response whose DOCUMENT_TYPE is missing or JSON null shows nothing beyond
                    // closing the progress dialog.
                    if (!response.isNull("DOCUMENT_TYPE")) {
                        val documentType = "Document Type :\n\t\t" + "${response.getString("DOCUMENT_TYPE")}"
                        val employeeNumber = "Employee Number :\n\t\t" + "${response.getString("EMPLOYEE_NUMBER")}"
                        val employeeName = "Employee Name :\n\t\t" + "${response.getString("EMPLOYEE_NAME")}"
                        val documentNumber = "Document Number :\n\t\t" + "${response.getString("DOCUMENT_NUMBER")}"
                        val callCenterType = "Call Center Type :\n\t\t" + "${response.getString("CALL_CENTER_TYPE")}"
                        val instance = "Instance :\n\t\t" + "${response.getString("INSTANCE")}"
                        val startDate = "Start Date :\n\t\t" + "${response.getString("START_DATE")}"
                        val endDate = "End Date :\n\t\t" + "${response.getString("END_DATE")}"
                        val remark = "Remark :\n\t\t" + "${response.getString("REMARK")}"

                        val message = "$documentType\n\n$employeeNumber\n\n$employeeName\n\n$documentNumber" +
                                "\n\n$callCenterType\n\n$instance\n\n$startDate\n\n$endDate\n\n$remark"

                        val builder = AlertDialog.Builder(this@ApprovalAllDocumentActivity)
                        builder.setTitle("Detail Document")
                        builder.setMessage(message)
                        builder.setPositiveButton("CLOSE") { di, _ ->
                            di.dismiss()
                        }
                        // This dialog shadows the outer progress dialog, which was already
                        // dismissed above.
                        val dialog = builder.create()
                        dialog.setCanceledOnTouchOutside(false)
                        dialog.show()
                    }
                }
                // Only the 401 Unauthorized case opens errorMessage; other failures just close the
                // progress dialog after the error fields are recorded.
                override fun onError(error: ANError?) {
                    dialog.dismiss()
                    val json = Function().errorJson(error)
                    httpCode = error?.errorCode.toString()
                    httpMessage = json.optString("ErrorMessage", error?.errorDetail.toString())
                    if (httpMessage == "Unauthorized" && httpCode == "401") {
                        errorMessage("Your session has expired.")
                    }
                }
            })
    }
    /**
     * Same flow as detailDocumentCCP, but it uses the OST Type header and shows overtime date and
     * start and end times instead of the call-center fields. Only a 401 Unauthorized error
     * produces a dialog.
     */
    fun detailDocumentOST(docNum: String) {
        val preferences = this.getSharedPreferences("Users", Context.MODE_PRIVATE)
        val token = preferences?.getString("Token", null)
        val dialog = ProgressDialog.progressDialog(this@ApprovalAllDocumentActivity)
        dialog.show()
        AndroidNetworking.get(HR_APPROVAL)
            .addQueryParameter("doc_num", docNum)
            .addHeaders("Token", token)
            .addHeaders("Type", HR_APPROVAL_GetDetailDocumentOST)
            .addHeaders("Device", DEVICE_NAME)
            .setPriority(Priority.HIGH).setOkHttpClient(UnsafeOkHttpClient.okHttpClient).build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject) {
                    dialog.dismiss()
                    if (!response.isNull("DOCUMENT_TYPE")) {
                        val documentType = "Document Type :\n\t\t" + "${response.getString("DOCUMENT_TYPE")}"
                        val employeeNumber = "Employee Number :\n\t\t" + "${response.getString("EMPLOYEE_NUMBER")}"
                        val employeeName = "Employee Name :\n\t\t" + "${response.getString("EMPLOYEE_NAME")}"
                        val documentNumber = "Document Number :\n\t\t" + "${response.getString("DOCUMENT_NUMBER")}"
                        val startDate = "Overtime Date :\n\t\t" + "${response.getString("OVERTIME_DATE")}"
                        val startTime = "Start From :\n\t\t" + "${response.getString("TIME_STARTS")}"
                        val endTime = "To :\n\t\t" + "${response.getString("TIME_ENDS")}"
                        val remark = "Remark :\n\t\t" + "${response.getString("REMARK")}"

                        val message = "$documentType\n\n$employeeNumber\n\n$employeeName\n\n$documentNumber" +
                                "\n\n$startDate\n\n$startTime\n\n$endTime\n\n$remark"

                        val builder = AlertDialog.Builder(this@ApprovalAllDocumentActivity)
                        builder.setTitle("Detail Document")
                        builder.setMessage(message)
                        builder.setPositiveButton("CLOSE") { di, _ ->
                            di.dismiss()
                        }
                        val dialog = builder.create()
                        dialog.setCanceledOnTouchOutside(false)
                        dialog.show()
                    }
                }
                override fun onError(error: ANError?) {
                    dialog.dismiss()
                    val json = Function().errorJson(error)
                    httpCode = error?.errorCode.toString()
                    httpMessage = json.optString("ErrorMessage", error?.errorDetail.toString())
                    if (httpMessage == "Unauthorized" && httpCode == "401") {
                        errorMessage("Your session has expired.")
                    }
                }
            })
    }

    /**
     * Binds each ApprovalBenefitTransaction to a list_approval_all_document row. In Requested mode
     * its radio group and remark field write straight back into the shared item.
     */
    inner class RVAdminAdapterApprovalBenefitTransaction(val context: Context, var arrayList: ArrayList<ApprovalBenefitTransaction>) : RecyclerView.Adapter<RVAdminAdapterApprovalBenefitTransaction.Holder>() {
        val activity = this@ApprovalAllDocumentActivity

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            val itemView: View = LayoutInflater.from(parent.context).inflate(R.layout.list_approval_all_document, parent, false)
            return Holder(itemView)
        }

        /**
         * Returning the position makes every row its own view type, so RecyclerView only reuses a
         * holder for the same position. The listeners added in onBindViewHolder therefore keep
         * pointing at their own row.
         */
        override fun getItemViewType(position: Int): Int {
            return position
        }

        override fun getItemCount(): Int {
            return arrayList.size
        }

        /**
         * Reads the row through holder.adapterPosition rather than the position argument, and
         * every view is looked up again with findViewById on each bind.
         */
        override fun onBindViewHolder(holder: Holder, position: Int) {
            holder.view.findViewById<TextView>(R.id.tvUsers).text = arrayList[holder.adapterPosition].EMPLOYEE_ID + " (" +
                    arrayList[holder.adapterPosition].EMPLOYEE_NAME + ")"
            // An empty EMPLOYEE_ID blanks the whole line instead of showing " (name)".
            if (arrayList[holder.adapterPosition].EMPLOYEE_ID!!.isEmpty()) {
                holder.view.findViewById<TextView>(R.id.tvUsers).text = ""
            }
            holder.view.findViewById<TextView>(R.id.tvDocumentNo).text = ":\t" + arrayList[holder.adapterPosition].DOC_NUM
            // Underlining marks the document number as the tappable element handled below.
            holder.view.findViewById<TextView>(R.id.tvDocumentNo).paintFlags = holder.view.findViewById<TextView>(R.id.tvDocumentNo).paintFlags or Paint.UNDERLINE_TEXT_FLAG
            // A non-null date keeps its first 10 characters, so a "yyyy-MM-ddTHH:mm:ss" style
            // value shows as "yyyy-MM-dd". A value shorter than 10 characters makes substring
            // throw.
            holder.view.findViewById<TextView>(R.id.tvDocumentDate).text = ":\t" + if (arrayList[holder.adapterPosition].DOC_DATE != null && arrayList[holder.adapterPosition].DOC_DATE.toString() != "null") {
                arrayList[holder.adapterPosition].DOC_DATE?.substring(0, 10)
            } else {
                arrayList[holder.adapterPosition].DOC_DATE
            }
            // Unknown document type codes leave the type text as the layout or an earlier bind set
            // it.
            when(arrayList[holder.adapterPosition].DOC_TYPE.toString()) {
                "BEN" -> holder.view.findViewById<TextView>(R.id.tvDocumentType).text = ":\tBenefit Transaction (BEN)"
                "CCP" -> holder.view.findViewById<TextView>(R.id.tvDocumentType).text = ":\tCall Center Planning (CCP)"
                "OST" -> holder.view.findViewById<TextView>(R.id.tvDocumentType).text = ":\tOffsite Support Planning (OST)"
                "OVP" -> holder.view.findViewById<TextView>(R.id.tvDocumentType).text = ":\tOvertime Planning (OVP)"
                "TRQ" -> holder.view.findViewById<TextView>(R.id.tvDocumentType).text = ":\tTravel Request (TRQ)"
                "UPL" -> holder.view.findViewById<TextView>(R.id.tvDocumentType).text = ":\tUnattendance Planning (UPL)"
            }
            // Blank, null, "null" and "H" all count as still requested and select the hold button.
            // The colours distinguish requested, approved and rejected rows.
            when(arrayList[holder.adapterPosition].STATUS) {
                "", " ", null, "null", "H" -> {
                    holder.view.findViewById<TextView>(R.id.tvStatus).text = "Requested"
                    holder.view.findViewById<TextView>(R.id.tvStatus).setTextColor(Color.parseColor("#ff7b00"))
                    holder.view.findViewById<RadioButton>(R.id.rbHold).isChecked = true
                }
                "A" -> {
                    holder.view.findViewById<TextView>(R.id.tvStatus).text = "Approved"
                    holder.view.findViewById<TextView>(R.id.tvStatus).setTextColor(Color.parseColor("#009e00"))
                    holder.view.findViewById<RadioButton>(R.id.rbApproved).isChecked = true
                }
                "R" -> {
                    holder.view.findViewById<TextView>(R.id.tvStatus).text = "Rejected"
                    holder.view.findViewById<TextView>(R.id.tvStatus).setTextColor(Color.parseColor("#ff001d"))
                    holder.view.findViewById<RadioButton>(R.id.rbRejected).isChecked = true
                }
            }
            // Requested mode shows the editable radio group and remark field. Otherwise every
            // control is disabled and the remark field only displays the stored description.
            if (viewDocument == "Requested") {
                holder.view.findViewById<CardView>(R.id.cvList).isEnabled = false
                holder.view.findViewById<RadioGroup>(R.id.rgApproval).visibility = View.VISIBLE
                holder.view.findViewById<TextInputEditText>(R.id.etDescriptionApproval).visibility = View.VISIBLE
            } else {
                holder.view.findViewById<CardView>(R.id.cvList).isEnabled = false
                holder.view.findViewById<RadioGroup>(R.id.rgApproval).isEnabled = false
                holder.view.findViewById<RadioButton>(R.id.rbHold).isEnabled = false
                holder.view.findViewById<RadioButton>(R.id.rbApproved).isEnabled = false
                holder.view.findViewById<RadioButton>(R.id.rbRejected).isEnabled = false
                holder.view.findViewById<TextInputEditText>(R.id.etDescriptionApproval).isEnabled = false
                holder.view.findViewById<TextInputEditText>(R.id.etDescriptionApproval).visibility = View.VISIBLE
                // Both the "null" text produced by getString and an empty string show as an empty
                // field.
                when(arrayList[holder.adapterPosition].STATUS_DESC.toString()) {
                    "null" -> holder.view.findViewById<TextInputEditText>(R.id.etDescriptionApproval).setText("")
                    "" -> holder.view.findViewById<TextInputEditText>(R.id.etDescriptionApproval).setText("")
                    else -> holder.view.findViewById<TextInputEditText>(R.id.etDescriptionApproval).setText(arrayList[holder.adapterPosition].STATUS_DESC.toString())
                }
            }

            // Keep the chosen approval status on the item
            holder.view.findViewById<RadioGroup>(R.id.rgApproval).setOnCheckedChangeListener { _, checkedId ->
                when (checkedId) {
                    // These writes change the shared item in arrayList that Save reads. "H" keeps
                    // a row out of the submission. The listener is attached after the checked
                    // state is restored above, so that restore does not go through this new
                    // listener.
                    R.id.rbApproved -> arrayList[holder.adapterPosition].STATUS = "A"
                    R.id.rbRejected -> arrayList[holder.adapterPosition].STATUS = "R"
                    R.id.rbHold -> arrayList[holder.adapterPosition].STATUS = "H"
                }
            }

            // Each change stores the whole text as the row's STATUS_DESC. A cleared field
            // therefore holds "" rather than "null", and Save sends it as an empty string.
            holder.view.findViewById<TextInputEditText>(R.id.etDescriptionApproval).addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    arrayList[holder.adapterPosition].STATUS_DESC = s.toString()
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }
            })

            // CCP and OST numbers open the detail dialogs in this activity; every other type is
            // handed to BenefitTransactionClickListener with this adapter and holder.
            holder.view.findViewById<TextView>(R.id.tvDocumentNo).setOnClickListener {
                when (arrayList[holder.adapterPosition].DOC_TYPE.toString()) {
                    "CCP" -> detailDocumentCCP(arrayList[holder.adapterPosition].DOC_NUM.toString())
                    "OST" -> detailDocumentOST(arrayList[holder.adapterPosition].DOC_NUM.toString())
                    else -> BenefitTransactionClickListener(this, holder).onClick(it)
                }
            }

        }

        /**
         * A plain holder that only keeps the row view; onBindViewHolder does all the lookups.
         */
        inner class Holder(val view: View) : RecyclerView.ViewHolder(view)

    }

}
