/*
 * Shows a paged list of unattendance-planning requests for approval, lets the user mark each one
 * approved, rejected or held with a note, and sends those choices back to the HR approval
 * endpoint. onCreate sets up the list, paging and pull-to-refresh, then
 * loadAllApprpovalUnattendancePlanning fetches a page and loadJsonArray turns its DATA into rows
 * in the shared arrayList. The inner adapter both shows that list and writes the user's choices
 * back into its items. The save menu item reads those items, confirms, and hands the chosen ones
 * to approvalUnattendancePlanning for a PUT. When viewDocument is not "Requested", the screen is
 * read-only and the save menu is hidden.
 */
package com.zalmeto.hrsystem.Form.Approval.UnattendancePlanning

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
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.zalmeto.hrsystem.Listener.EndlessRecyclerViewScrollListener
import com.zalmeto.hrsystem.Model.ApprovalUnattendancePlanning
import com.zalmeto.hrsystem.R
import com.zalmeto.hrsystem.SplashscreenActivity
import com.zalmeto.hrsystem.Utility.ApiEndPoint
import com.zalmeto.hrsystem.Utility.Function
import com.zalmeto.hrsystem.Utility.ProgressDialog

import java.util.Calendar

import kotlinx.android.synthetic.main.activity_approval_unattendance_planning.*
import kotlinx.android.synthetic.main.list_approval_unattendance_planning.view.*

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.json.JSONArray
import org.json.JSONObject

class ApprovalUnattendancePlanningActivity : AppCompatActivity() {
    /**
     * Kept from onCreate so the filter extras (startDate, endDate, viewDocument) are read from the
     * intent that launched this screen.
     */
    lateinit var i: Intent
    /**
     * The adapter and this activity share arrayList, so edits made in the rows are what the save
     * action later reads.
     */
    var adapter: RVAdminAdapterApprovalUnattendancePlanning? = null
    var alertDialog1: AlertDialog? = null
    var arrayList = ArrayList<ApprovalUnattendancePlanning>()
    /**
     * Set to "HIDE_MENU" in read-only mode; onCreateOptionsMenu checks it to hide every menu item.
     */
    var menuItem: String? = null
    var scrollListener: EndlessRecyclerViewScrollListener? = null

    /**
     * Set by both error handlers just before errorMessage is called, because that dialog's CLOSE
     * button reads these fields to decide whether to end the session.
     */
    var httpCode: String? = null
    var httpMessage: String? = null

    var pageLoad: String? = null
    /**
     * Filled from the INFORMATION block of each list response; the scroll listener reads it to
     * stop paging after the last page.
     */
    var numberOfPages: String? = null
    var rowCount: String? = null
    /**
     * Scroll position saved before a later page is requested and restored once that page's rows
     * are shown.
     */
    var recyclerViewState: Parcelable? = null
    var cal = Calendar.getInstance()
    /**
     * An empty startDate means the list request carries no date filter.
     */
    var startDate = ""
    var endDate = ""
    var viewDocument = ""
    /**
     * Page number last asked for by the scroll listener, kept as a string because the request
     * takes it as a query value.
     */
    var pageLive = "1"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_approval_unattendance_planning)

        i = intent
        // viewDocument "Requested" selects edit mode (pending items, radio buttons and save); any
        // other value gives a read-only history view.
        startDate = i.getStringExtra("startDate")
        endDate = i.getStringExtra("endDate")
        viewDocument = i.getStringExtra("viewDocument")

        if (viewDocument != "Requested") menuItem = "HIDE_MENU"

        val actionBar = supportActionBar
        actionBar?.title = "Unattendance Planning"
        actionBar?.setDisplayHomeAsUpEnabled(true)

        mRecyclerView.setHasFixedSize(true)
        val llm = LinearLayoutManager(this)
        mRecyclerView.layoutManager = llm

        // The listener's page plus one is requested. With NUMBER_OF_PAGES "3": page 1 loads "2",
        // page 2 loads "3", page 3 gives 4 < 4, so no request is made.
        scrollListener = object : EndlessRecyclerViewScrollListener(llm) {
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                pageLive = "${page+1}"
                if (page+1 < numberOfPages!!.toInt()+1) {
                    // Saved here because loadJsonArray replaces the adapter, which would otherwise
                    // send the list back to the top.
                    recyclerViewState = mRecyclerView.layoutManager?.onSaveInstanceState()
                    // The block goes straight back to the UI thread, so the load runs there.
                    doAsync {
                        uiThread {
                            loadAllApprpovalUnattendancePlanning(pageLive)
                        }
                    }
                }
            }
        }
        mRecyclerView.addOnScrollListener(scrollListener!!)

        //swipe refresh listener
        swipeContainer.setOnRefreshListener(object: SwipeRefreshLayout.OnRefreshListener {
            // A refresh empties the shared list and resets the scroll listener's page count, so
            // paging starts over from page 1 after the reload.
            override fun onRefresh() {
                mRecyclerView.visibility = View.VISIBLE
                ivNoData.visibility = View.GONE
                arrayList.clear()
                scrollListener!!.resetState()
                // Notified right after clearing, so the RecyclerView does not keep showing rows
                // for items that are gone.
                adapter!!.notifyDataSetChanged()

                loadAllApprpovalUnattendancePlanning("1")
            }
        })
        swipeContainer.setColorSchemeResources(
            android.R.color.holo_blue_bright,
            android.R.color.holo_green_light,
            android.R.color.holo_orange_light,
            android.R.color.holo_red_light)

        // The adapter gets the same arrayList object that loadJsonArray fills, so adding to the
        // field is enough for the rows to show once the adapter is notified or replaced.
        arrayList.clear()
        adapter = RVAdminAdapterApprovalUnattendancePlanning(applicationContext, arrayList)
        adapter!!.notifyDataSetChanged()
        mRecyclerView.adapter = adapter!!

        // The first page is loaded here; later pages come from the scroll listener.
        loadAllApprpovalUnattendancePlanning("1")
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onBackPressed() {
        // Only in edit mode, where unsaved choices may exist, is leaving guarded by a YES/NO
        // dialog; read-only mode leaves at once.
        if(viewDocument != "Requested") super.onBackPressed()
        else {
            val builder = AlertDialog.Builder(this)

            builder.setTitle("Confirm")
            builder.setIcon(R.drawable.ic_warning)
            builder.setMessage(R.string.confirmOnBackPressed)

            builder.setPositiveButton("YES"){dialog, which ->
                super.onBackPressed()
                dialog.dismiss()
            }

            builder.setNegativeButton("NO"){dialog, which ->
                dialog.dismiss()
            }
            val dialog: AlertDialog = builder.create()

            dialog.show()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_save, menu)
        // The save item is hidden in read-only mode, so the save branch of onOptionsItemSelected
        // can only run in edit mode.
        if(menuItem == "HIDE_MENU") { for (i in 0 until menu!!.size()) { menu.getItem(i).isVisible = false } }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.save -> {
                // Only items marked A or R are listed and sent; held or untouched items (STATUS H,
                // blank or null) are left out.
                var flagNumber = 0
                var listDoc = ""
                for (i in 0 until arrayList.size) {
                    if (arrayList[i].STATUS == "A" || arrayList[i].STATUS == "R") {
                        if (flagNumber > 0) {
                            // A blank line goes between entries but not before the first one.
                            listDoc = listDoc + "\n\n"
                        }
                        val docNo = "${arrayList[i].DOCUMENT_NO}"
                        val employeeName = "${arrayList[i].EMPLOYEE_NAME}"
                        val status = if (arrayList[i].STATUS == "A") {
                            "approved"
                        } else {
                            "rejected"
                        }

                        // Numbers of ten or more get one more tab so the lines under them stay
                        // aligned, e.g. entry 1 gives "1.\tDOC\n\t\t\tName\n\t\t\twill be
                        // approved", while entry 10 indents with four tabs.
                        flagNumber++
                        if (flagNumber >= 10) listDoc =
                            "$listDoc" + "$flagNumber.\t$docNo\n\t\t\t\t$employeeName\n\t\t\t\twill be $status"
                        else listDoc =
                            "$listDoc" + "$flagNumber.\t$docNo\n\t\t\t$employeeName\n\t\t\twill be $status"
                    }
                }

                // With nothing marked A or R, only a toast is shown and no request is sent.
                if (flagNumber == 0) {
                    Toast.makeText(applicationContext, "No data will be save.", Toast.LENGTH_SHORT).show()
                } else {
                    val builder = AlertDialog.Builder(this)

                    builder.setTitle(R.string.confirmWhenSave)
                    builder.setMessage("$listDoc")

                    builder.setPositiveButton("YES"){dialog, which ->
                        val array = JSONArray()
                        for (i in 0 until arrayList.size) {
                            if (arrayList[i].STATUS == "A" || arrayList[i].STATUS == "R") {
                                val jsonObject = JSONObject()
                                jsonObject.put("DOC_NUM", arrayList[i].DOCUMENT_NO)
                                jsonObject.put("DOC_TYPE", arrayList[i].DOC_TYPE)
                                jsonObject.put("STATUS", arrayList[i].STATUS)
                                // The text watcher stores an empty note as the string "null"; here
                                // that case, and a real null, become a JSON null. Android's
                                // JSONObject.put with a null value removes the key, so STATUS_DESC
                                // is left out of that object.
                                if ("${arrayList[i].STATUS_DESC}" == "null") jsonObject.put("STATUS_DESC", null)
                                else jsonObject.put("STATUS_DESC", arrayList[i].STATUS_DESC)

                                array.put(jsonObject)
                            }
                        }
                        // The request runs asynchronously; its result dialog, not this callback,
                        // closes the screen.
                        approvalUnattendancePlanning(array)
                        dialog.dismiss()
                    }

                    builder.setNegativeButton("NO"){dialog, which ->
                        dialog.dismiss()
                    }
                    val dialog: AlertDialog = builder.create()

                    dialog.show()
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    fun loadAllApprpovalUnattendancePlanning(loadPage: String) {
        // The refresh spinner is shown only for page 1; later pages load while the user scrolls,
        // with no spinner.
        if (loadPage.toInt() < 2) {
            swipeContainer.isRefreshing = true
        }

        val sharedPreferences = this.getSharedPreferences("Users", Context.MODE_PRIVATE)
        // The session token saved in the "Users" preferences is sent as a header on every request
        // from this screen.
        val token = sharedPreferences?.getString("Token", null)

        val request = AndroidNetworking.get(ApiEndPoint.HR_APPROVAL)
            .addHeaders("Token", token)
            .addHeaders("Type", ApiEndPoint.HR_APPROVAL_GetDataApprovalUPL)
            .addHeaders("Device", ApiEndPoint.DEVICE_NAME)
            .addQueryParameter("page", loadPage)

        // Both dates are sent only when startDate is set; each is converted by
        // changeFormatDateTime with format "6".
        if (startDate != "") {
            request.addQueryParameter("startdate", Function().changeFormatDateTime(startDate, "6"))
            request.addQueryParameter("enddate", Function().changeFormatDateTime(endDate, "6"))
        }
        // Edit mode asks the server only for items still waiting for a decision.
        if (viewDocument == "Requested") {
            request.addQueryParameter("status", "request")
        }

        request.setPriority(Priority.HIGH)
            .build()
            .getAsJSONObject(object: JSONObjectRequestListener {
                override fun onResponse(response: JSONObject) {
                    // The paging values are stored before the rows are built, so numberOfPages is
                    // set by the time the scroll listener next fires.
                    val information = response.getJSONObject("INFORMATION")

                    rowCount = information.getString("ROW_COUNT")
                    numberOfPages = information.getString("NUMBER_OF_PAGES")
                    pageLoad = information.getString("PAGE")

                    val jsonArray = response.getJSONArray("DATA")
                    doAsync {
                        uiThread {
                            // loadPage is passed on so loadJsonArray knows whether to restore the
                            // saved scroll position.
                            loadJsonArray(jsonArray, loadPage)
                        }
                    }

                    swipeContainer.isRefreshing = false
                }

                override fun onError(anError: ANError?) {
                    swipeContainer.isRefreshing = false

                    // An error code of 0 with no body is treated as having no connection, and the
                    // offline image replaces the list.
                    if ("${anError?.errorCode}" == "0" && "${anError?.errorBody}" == "null") {
                        mRecyclerView.visibility = View.GONE
                        ivNoData.setImageResource(R.drawable.offline)
                        ivNoData.visibility = View.VISIBLE
                    } else {
                        // Any other error is read as a JSON body with an ErrorMessage field when
                        // it has one.
                        val jsonObject = Function().errorJson(anError)
                        httpCode = "${anError?.errorCode}"
                        httpMessage = jsonObject.optString("ErrorMessage", "${anError?.errorDetail}")

                        if (httpMessage == "Unauthorized" && httpCode == "401") errorMessage("Your session has expired.")
                        else if (httpMessage != null) errorMessage("$httpMessage")
                    }
                }
            })
    }

    /**
     * Appends each DATA entry to arrayList as an ApprovalUnattendancePlanning. Every field is read
     * with getString, so an entry missing any of these keys throws a JSONException.
     */
    fun loadJsonArray(jsonArray: JSONArray, loadPage: String) {
        // An empty DATA array clears the list, installs a fresh empty adapter and shows the
        // no-data image in place of the list.
        if (jsonArray.length() == 0) {
            arrayList.clear()
            adapter = RVAdminAdapterApprovalUnattendancePlanning(applicationContext, arrayList)
            adapter!!.notifyDataSetChanged()
            mRecyclerView.adapter = adapter!!

            swipeContainer.isRefreshing = false
            mRecyclerView.visibility = View.GONE
            ivNoData.setImageResource(R.drawable.nodataapproval)
            ivNoData.visibility = View.VISIBLE
        }

        for (i in 0 until jsonArray.length()) {
            val jsonObject = jsonArray.optJSONObject(i)

            val rn = jsonObject.getString("RN")
            val doc_type = jsonObject.getString("DOC_TYPE")
            val doc_date = jsonObject.getString("DOC_DATE")
            val document_no = jsonObject.getString("DOCUMENT_NO")
            val employee_id = jsonObject.getString("EMPLOYEE_ID")
            val employee_name = jsonObject.getString("EMPLOYEE_NAME")
            val userId = jsonObject.getString("USERID")
            val status = jsonObject.getString("STATUS")
            val status_desc = jsonObject.getString("STATUS_DESC")
            val flag_status = jsonObject.getString("FLAG_STATUS")
            val cdesc = jsonObject.getString("CDESC")
            val unattend_type = jsonObject.getString("UNATTEND_TYPE")
            val unattend_name = jsonObject.getString("UNATTEND_NAME")
            val unattend_timevar = jsonObject.getString("UNATTEND_TIMEVAR")
            val startdate = jsonObject.getString("TIME_START")
            val enddate = jsonObject.getString("TIME_END")
            val instance = jsonObject.getString("INSTANCE")
            val reason = jsonObject.getString("REASON")

            arrayList.add(
                ApprovalUnattendancePlanning(
                    rn,
                    doc_type,
                    doc_date,
                    document_no,
                    employee_id,
                    employee_name,
                    userId,
                    status,
                    status_desc,
                    flag_status,
                    cdesc,
                    unattend_type,
                    unattend_name,
                    unattend_timevar,
                    startdate,
                    enddate,
                    instance,
                    reason
                )
            )

            // The adapter is replaced once, after the last entry of the page is added, not once
            // per entry.
            if (jsonArray.length()-1 == i) {
                adapter = RVAdminAdapterApprovalUnattendancePlanning(applicationContext, arrayList)
                adapter!!.notifyDataSetChanged()
                mRecyclerView.adapter = adapter!!

                // Page 1 starts at the top; for later pages the position saved in onLoadMore is
                // restored so the view stays where the user was reading.
                if (loadPage != "1") {
                    mRecyclerView.layoutManager?.onRestoreInstanceState(recyclerViewState)
                }
            }
        }
        // The spinner is also turned off here, covering the empty and non-empty paths alike.
        swipeContainer.isRefreshing = false
    }

    /**
     * Sends the chosen decisions as a JSON array body in a PUT to the approval endpoint, with a
     * progress dialog shown until the request ends either way.
     */
    fun approvalUnattendancePlanning(jsonArray: JSONArray)
    {
        val pDialog = ProgressDialog.progressDialog(this)
        pDialog.show()

        val sharedPreferences = this.getSharedPreferences("Users", Context.MODE_PRIVATE)
        val token = sharedPreferences?.getString("Token", null)

        AndroidNetworking.put(ApiEndPoint.HR_APPROVAL)
            .addJSONArrayBody(jsonArray)
            .addHeaders("Token", token)
            .addHeaders("Type", ApiEndPoint.HR_APPROVAL_Approval)
            .addHeaders("Device", ApiEndPoint.DEVICE_NAME)
            .setPriority(Priority.HIGH)
            .build()
            .getAsJSONObject(object: JSONObjectRequestListener {
                override fun onResponse(response: JSONObject?) {
                    pDialog.dismiss()
                    // Success means the SuccessMessage text contains "OK"; any other message is
                    // shown as a toast, and the screen stays open.
                    if (response?.getString("SuccessMessage")?.contains("OK")!!) {

                        // Each Data entry carries the server's RESULT for one DOC_NUM, listed with
                        // the same numbering and tab alignment as the confirmation summary.
                        val jsonArray = response.getJSONArray("Data")
                        var listDoc = ""
                        var flagNumber = 0
                        for (i in 0 until jsonArray.length()) {
                            val jsonObject = jsonArray.optJSONObject(i)
                            if (i > 0) {
                                listDoc = listDoc + "\n\n"
                            }
                            val docNo = jsonObject.getString("DOC_NUM")
                            val result = jsonObject.getString("RESULT")

                            flagNumber++
                            if (flagNumber >= 10) listDoc = "$listDoc" + "$flagNumber.\t$docNo\n\t\t\t\t$result"
                            else listDoc = "$listDoc" + "$flagNumber.\t$docNo\n\t\t\t$result"
                        }

                        // An OK response with an empty Data array shows only a toast and leaves
                        // the screen open.
                        if (flagNumber == 0) {
                            Toast.makeText(applicationContext, "No data has save.", Toast.LENGTH_SHORT).show()
                        } else {
                            val builder = AlertDialog.Builder(this@ApprovalUnattendancePlanningActivity)

                            builder.setTitle("Success")
                            builder.setMessage("$listDoc")

                            // Close finishes the activity, so the user returns to the previous
                            // screen after saving.
                            builder.setPositiveButton("Close"){dialog, which ->
                                dialog.dismiss()
                                finish()
                            }

                            val dialog: AlertDialog = builder.create()
                            // Not cancelable, so the only way out is Close, which also finishes
                            // the activity.
                            dialog.setCancelable(false)
                            dialog.show()
                        }
                    } else {
                        Toast.makeText(applicationContext, response?.optString("SuccessMessage"), Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onError(anError: ANError?) {
                    pDialog.dismiss()
                    // The error body is read as JSON with an ErrorMessage field when it has one.
                    val jsonObject = Function().errorJson(anError)
                    httpCode = "${anError?.errorCode}"
                    httpMessage = jsonObject.optString("ErrorMessage", "${anError?.errorDetail}")

                    // The message is shown both as a toast and in the error dialog below.
                    Toast.makeText(applicationContext, httpMessage, Toast.LENGTH_SHORT).show()

                    if (httpMessage == "Unauthorized" && httpCode == "401") errorMessage("Your session has expired.")
                    else if (httpMessage != null) errorMessage("$httpMessage")
                }
            })
    }

    /**
     * Shows an error dialog. Its CLOSE button uses httpMessage and httpCode as they stand when
     * pressed, so callers must set those fields first.
     */
    fun errorMessage(message: String) {
        val builder = AlertDialog.Builder(this)

        builder.setTitle("Error")
        builder.setIcon(R.drawable.ic_error)
        builder.setMessage(message)

        builder.setPositiveButton("CLOSE"){dialog, which ->
            if (httpMessage == "Unauthorized" && httpCode == "401") {
                dialog.dismiss()

                // Clear the saved session
                val sharedPreferences = this.getSharedPreferences("Users", Context.MODE_PRIVATE)
                // Clearing the whole "Users" file removes the token, so the next request will not
                // reuse the expired session.
                sharedPreferences?.edit()?.clear()?.apply()

                val intent = Intent(this, SplashscreenActivity::class.java)
                // CLEAR_TASK together with NEW_TASK removes this screen and everything under it,
                // so Back cannot return here after logging out.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
                finish()
            }
            else dialog.dismiss()
        }

        val dialog: AlertDialog = builder.create()
        // Touching outside does not dismiss the dialog, so in the session-expired case the user
        // goes through CLOSE and its logout path.
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    /**
     * Inner class so that binding can read the activity's viewDocument and use its findViewById.
     * The arrayList parameter is the activity's list passed in by reference.
     */
    inner class RVAdminAdapterApprovalUnattendancePlanning(private val context: Context, var arrayList: ArrayList<ApprovalUnattendancePlanning>) : RecyclerView.Adapter<RVAdminAdapterApprovalUnattendancePlanning.Holder>()
    {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.list_approval_unattendance_planning, parent, false)
            return Holder(v)
        }

        override fun getItemCount(): Int {
            return arrayList.count()
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            // Rows are read through holder.adapterPosition rather than the position argument.
            holder.view.tvUsers.text = "${arrayList[holder.adapterPosition].EMPLOYEE_ID} (${arrayList[holder.adapterPosition].EMPLOYEE_NAME})"
            holder.view.tvDocumentNo.text = ":\t${arrayList[holder.adapterPosition].DOCUMENT_NO}"
            // The document number is underlined because tapping it opens the detail screen.
            holder.view.tvDocumentNo.paintFlags = (holder.view.tvDocumentNo.paintFlags or Paint.UNDERLINE_TEXT_FLAG)
            holder.view.tvDocumentDate.text = ":\t${Function().changeFormatDateTimeFromOracle("${arrayList[holder.adapterPosition].DOC_DATE}", "1")}"

            holder.view.tvUnattendanceType.text = ":\t${arrayList[holder.adapterPosition].UNATTEND_NAME}"
            holder.view.tvReason.text = ":\t${arrayList[holder.adapterPosition].REASON}"

            // UNATTEND_TIMEVAR "T" is shown in whole days using only the first ten characters of
            // each time; "F" is shown in hours with the full time, its "T" replaced by a space.
            // Any other value leaves those three views unchanged.
            if (arrayList[holder.adapterPosition].UNATTEND_TIMEVAR == "T") {
                holder.view.tvStartDate.text = ":\t${arrayList[holder.adapterPosition].TIME_START?.substring(0, 10)}"
                holder.view.tvEndDate.text = ":\t${arrayList[holder.adapterPosition].TIME_END?.substring(0, 10)}"
                // INSTANCE is parsed as a decimal and cut down to an integer, so "1.5" is shown as
                // 1.
                holder.view.tvInstance.text = ":\t${"${arrayList[holder.adapterPosition].INSTANCE}".toDouble().toInt()} day(s)"
            } else if (arrayList[holder.adapterPosition].UNATTEND_TIMEVAR == "F"){
                holder.view.tvStartDate.text = ":\t${arrayList[holder.adapterPosition].TIME_START?.replace("T", " ")}"
                holder.view.tvEndDate.text = ":\t${arrayList[holder.adapterPosition].TIME_END?.replace("T", " ")}"
                holder.view.tvInstance.text = ":\t${"${arrayList[holder.adapterPosition].INSTANCE}".toDouble().toInt()} hour(s)"
            }

            // A blank, null or "null" status is shown the same as "H": Requested in orange, with
            // Hold checked.
            if (arrayList[holder.adapterPosition].STATUS == "" ||
                arrayList[holder.adapterPosition].STATUS == " " ||
                arrayList[holder.adapterPosition].STATUS == null ||
                arrayList[holder.adapterPosition].STATUS == "null") {
                holder.view.tvStatus.text = "Requested"
                holder.view.tvStatus.setTextColor(Color.parseColor("#ff7b00"))
                holder.view.rbHold.isChecked = true
            } else {
                if (arrayList[holder.adapterPosition].STATUS == "H") {
                    holder.view.tvStatus.text = "Requested"
                    holder.view.tvStatus.setTextColor(Color.parseColor("#ff7b00"))
                    holder.view.rbHold.isChecked = true
                }
                else if (arrayList[holder.adapterPosition].STATUS == "A") {
                    holder.view.tvStatus.text = "Approved"
                    holder.view.tvStatus.setTextColor(Color.parseColor("#009e00"))
                    holder.view.rbApproved.isChecked = true
                }
                else if (arrayList[holder.adapterPosition].STATUS == "R") {
                    holder.view.tvStatus.text = "Rejected"
                    holder.view.tvStatus.setTextColor(Color.parseColor("#ff001d"))
                    holder.view.rbRejected.isChecked = true
                }
            }

            // In edit mode the radio group and note field stay usable, and an empty note shows
            // blank text rather than "null".
            if (viewDocument == "Requested") {
                holder.view.cvList.isEnabled = false
                holder.view.rgApproval.visibility = View.VISIBLE
                holder.view.etDescriptionApproval.visibility = View.VISIBLE
                holder.view.etDescriptionApproval.setText(if ("${arrayList[holder.adapterPosition].STATUS_DESC}" == "null") "" else "${arrayList[holder.adapterPosition].STATUS_DESC}")
            }
            else {
                // In read-only mode every input is disabled, so the user can see the recorded
                // decision and note but cannot change them.
                holder.view.cvList.isEnabled = false
                holder.view.rgApproval.isEnabled = false
                holder.view.rbHold.isEnabled = false
                holder.view.rbApproved.isEnabled = false
                holder.view.rbRejected.isEnabled = false
                holder.view.etDescriptionApproval.isEnabled = false
                holder.view.etDescriptionApproval.visibility = View.VISIBLE

                when {
                    arrayList[holder.adapterPosition].STATUS_DESC == null -> holder.view.etDescriptionApproval.setText("")
                    arrayList[holder.adapterPosition].STATUS_DESC == "null" -> holder.view.etDescriptionApproval.setText("")
                    else -> holder.view.etDescriptionApproval.setText("${arrayList[holder.adapterPosition].STATUS_DESC}")
                }
            }

            // The checked button's label is turned into the status code stored on the item. The
            // save action reads these codes later, so the labels must match "Rejected", "Approved"
            // and "Hold" exactly.
            holder.view.rgApproval.setOnCheckedChangeListener { group, checkedId ->
                val radio: RadioButton = findViewById(checkedId)
                when (radio.text.toString()) {
                    "Rejected" -> arrayList[holder.adapterPosition].STATUS = "R"
                    "Approved" -> arrayList[holder.adapterPosition].STATUS = "A"
                    "Hold"-> arrayList[holder.adapterPosition].STATUS = "H"
                }
            }

            holder.view.etDescriptionApproval.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable) {
                    // The watcher can fire after the holder has left the list, when there is no
                    // valid position; such changes are ignored.
                    val pos = holder.adapterPosition
                    if (pos == RecyclerView.NO_POSITION) return
                    if (s.toString() == "") {
                        // An empty note is stored as the string "null", the same marker the save
                        // action and binding check for.
                        arrayList[pos].STATUS_DESC = "null"
                    }
                    else {
                        arrayList[pos].STATUS_DESC = s.toString()
                    }
                }
                override fun beforeTextChanged(s: CharSequence, start: Int,
                                               count: Int, after: Int) {
                }
                override fun onTextChanged(s: CharSequence, start: Int,
                                           before: Int, count: Int) {
                }
            })

            // Opens the detail screen, passing every field of the item plus fromMode so that
            // screen can tell where it was opened from.
            holder.view.tvDocumentNo.setOnClickListener(object: View.OnClickListener{
                override fun onClick(v: View?) {
                    val intent = Intent(context, ApprovalUnattendancePlanningDetailActivity::class.java)
                    intent.putExtra("fromMode", "cvListApprovalUnattendancePlanning")
                    intent.putExtra("RN", arrayList[holder.adapterPosition].RN)
                    intent.putExtra("DOC_TYPE", arrayList[holder.adapterPosition].DOC_TYPE)
                    intent.putExtra("DOC_DATE", arrayList[holder.adapterPosition].DOC_DATE)
                    intent.putExtra("DOCUMENT_NO", arrayList[holder.adapterPosition].DOCUMENT_NO)
                    intent.putExtra("EMPLOYEE_ID", arrayList[holder.adapterPosition].EMPLOYEE_ID)
                    intent.putExtra("EMPLOYEE_NAME", arrayList[holder.adapterPosition].EMPLOYEE_NAME)
                    intent.putExtra("USERID", arrayList[holder.adapterPosition].USERID)
                    intent.putExtra("STATUS", arrayList[holder.adapterPosition].STATUS)
                    intent.putExtra("STATUS_DESC", arrayList[holder.adapterPosition].STATUS_DESC)
                    intent.putExtra("FLAG_STATUS", arrayList[holder.adapterPosition].FLAG_STATUS)
                    intent.putExtra("CDESC", arrayList[holder.adapterPosition].CDESC)
                    intent.putExtra("UNATTEND_TYPE", arrayList[holder.adapterPosition].UNATTEND_TYPE)
                    intent.putExtra("UNATTEND_NAME", arrayList[holder.adapterPosition].UNATTEND_NAME)
                    intent.putExtra("UNATTEND_TIMEVAR", arrayList[holder.adapterPosition].UNATTEND_TIMEVAR)
                    intent.putExtra("TIME_START", arrayList[holder.adapterPosition].TIME_START)
                    intent.putExtra("TIME_END", arrayList[holder.adapterPosition].TIME_END)
                    intent.putExtra("INSTANCE", arrayList[holder.adapterPosition].INSTANCE)
                    intent.putExtra("REASON", arrayList[holder.adapterPosition].REASON)
                    // NEW_TASK is needed because context is the application context, not an
                    // activity, and Android requires this flag to start an activity from such a
                    // context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(intent)
                }
            })
        }

        /**
         * Each position gets its own view type, so a holder is only reused for the same row. This
         * keeps the listeners added in onBindViewHolder tied to that row's item.
         */
        override fun getItemViewType(position: Int): Int {
            return position
        }

        inner class Holder(val view: View):RecyclerView.ViewHolder(view)
    }
}
