/*
 * Shows a paged list of notifications fetched from the HR notification endpoint, lets the user
 * select rows to mark them as read or delete them, and mirrors the unread total onto the launcher
 * badge. loadAllNotification appends parsed rows to the shared messages list that MessagesAdapter
 * displays. The endless scroll listener requests the next page, and swipe-to-refresh clears the
 * list and reloads page one. Row callbacks from the adapter drive an ActionMode whose menu calls
 * unreadMessages or deleteMessages; these change the list locally first and then send one PUT
 * through actionUnReadOrDelete. Server errors go to errorMessage, which on a 401 "Unauthorized"
 * clears the stored user preferences and restarts at the splash screen.
 */
package com.zalmeto.hrsystem.Form.Notification

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.zalmeto.hrsystem.Form.Notification.Tool.DividerItemDecoration
import com.zalmeto.hrsystem.Form.Notification.Tool.ImagePreviewActivity
import com.zalmeto.hrsystem.Form.Notification.Tool.MessagesAdapter
import com.zalmeto.hrsystem.Listener.EndlessRecyclerViewScrollListener
import com.zalmeto.hrsystem.Model.Notification
import com.zalmeto.hrsystem.R
import com.zalmeto.hrsystem.SplashscreenActivity
import com.zalmeto.hrsystem.Utility.ApiEndPoint
import com.zalmeto.hrsystem.Utility.ProgressDialog
import kotlinx.android.synthetic.main.activity_notification_data.*
import me.leolin.shortcutbadger.ShortcutBadger
import org.json.JSONArray
import org.json.JSONObject

/**
 * Acts as the adapter's listener, so row taps, long presses and icon taps from MessagesAdapter
 * arrive in the three override methods below.
 */
class NotificationDataActivity : AppCompatActivity(),
    MessagesAdapter.MessageAdapterListener {
    var scrollListener: EndlessRecyclerViewScrollListener? = null
    private var mAdapter: MessagesAdapter? = null
    /**
     * This same list instance is handed to the adapter, so it is only ever changed in place
     * (clear, add, set) and never reassigned.
     */
    private val messages: ArrayList<Notification> = ArrayList()

    private var actionModeCallback: ActionModeCallback? = null
    /**
     * Null whenever no selection mode is active; enableActionMode and onIconClicked start it
     * lazily, and onDestroyActionMode sets it back to null.
     */
    private var actionMode: ActionMode? = null
    /**
     * These four strings hold the INFORMATION block of the most recent list response;
     * numberOfPages is read by the scroll listener to stop paging.
     */
    var totalUnRead:String? = null
    var rowCount:String? = null
    var numberOfPages:String? = null
    var pageLoad:String? = null
    /**
     * The last page number the scroll listener asked for, kept as a string because it is sent as a
     * query parameter.
     */
    var pageLive:String = "1"
    /**
     * Layout manager state captured just before a later page is requested, so onResponse can
     * restore the scroll position after re-setting the adapter.
     */
    var recyclerViewState: Parcelable? = null
    /**
     * httpCode and httpMessage are written by both error handlers and read later, when the error
     * dialog's button is pressed, to decide whether to log out.
     */
    var httpCode:String? = null
    var httpMessage:String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification_data)
        setSupportActionBar(findViewById<View>(R.id.toolbar) as Toolbar)
        supportActionBar?.title = "Notification"
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        messages.clear()
        // The activity is passed both as the context and as the MessageAdapterListener.
        mAdapter = MessagesAdapter(this, messages, this)
        val mLayoutManager = LinearLayoutManager(applicationContext)
        mRecyclerView.layoutManager = mLayoutManager
        mRecyclerView.itemAnimator = DefaultItemAnimator()
        mRecyclerView.addItemDecoration(DividerItemDecoration(this, LinearLayoutManager.VERTICAL))
        mRecyclerView.adapter = mAdapter

        scrollListener = object : EndlessRecyclerViewScrollListener(mLayoutManager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                // With numberOfPages "3", page 1 gives pageLive "2" and 2 < 4 loads it, while page
                // 3 gives "4" and 4 < 4 stops, so the check means page+1 <= numberOfPages.
                // pageLive is updated even when nothing is loaded, and the check expects the first
                // response to have already set numberOfPages.
                pageLive = (page+1).toString()
                if((page+1) < numberOfPages!!.toInt() + 1) {
                    recyclerViewState = mRecyclerView.layoutManager?.onSaveInstanceState()
                    loadAllNotification(pageLive)
                }
            }
        }

        mRecyclerView.addOnScrollListener(scrollListener!!)

        val swipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.swipeContainer)
        swipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // A refresh restores the list view, empties the rows and resets the paging counter
                // so scrolling starts again from page one. It notifies the adapter before
                // reloading so stale rows do not linger while the request is in flight.
                mRecyclerView.visibility = View.VISIBLE
                ivNoData.visibility = View.GONE
                messages.clear()
                scrollListener!!.resetState()
                mAdapter!!.notifyDataSetChanged()
                loadAllNotification("1")
            }
        })
        swipeRefreshLayout.setColorSchemeResources(
            android.R.color.holo_blue_bright,
            android.R.color.holo_green_light,
            android.R.color.holo_orange_light,
            android.R.color.holo_red_light
        )

        // Created before the first load so that any row callback can start the action mode.
        actionModeCallback = ActionModeCallback()
        loadAllNotification("1")
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_notification, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item != null) {
            val intent: Intent

            when (item.itemId) {
                R.id.selectall -> {
                    // Relies on adapter positions matching indexes in messages, which holds
                    // because the adapter was built on this same list.
                    val itemSize = messages.size
                    // enableActionMode toggles each row, so only rows not yet selected are
                    // passed to it.
                    for(i in 0 until itemSize) {
                        if(!mAdapter!!.selectedItems.contains(i)) {
                            enableActionMode(i)
                        }
                    }
                }
                R.id.info ->  {
                    // Opens the image preview on a drawable resource named by "filename" rather
                    // than on a remote image.
                    intent = Intent(this, ImagePreviewActivity::class.java)
                    intent.putExtra("from", "Drawable")
                    intent.putExtra("title", "Information About Notification")
                    intent.putExtra("filename", "tutorial_notification")
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(intent)
                }
            }
        }

        // Returns super's result even for the items handled above.
        return super.onOptionsItemSelected(item)
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    private fun loadAllNotification(loadPage: String) {
        // Only the first page ("1", or anything below 2) shows the swipe spinner; later pages load
        // without it. toInt assumes callers pass numeric strings, which every caller here does.
        if(loadPage.toInt() < 2) {
            swipeContainer.setRefreshing(true)
        }

        val preferences = getSharedPreferences("Users", MODE_PRIVATE)
        // The token is null if none was stored; it is still sent as the Token header.
        val tokenKey = preferences?.getString("Token", null)

        AndroidNetworking.get(ApiEndPoint.HR_NOTIFICATION)
            .addHeaders("Token", tokenKey)
            .addHeaders("Type", ApiEndPoint.HR_NOTIFICATION_GetListNotification)
            .addHeaders("Device", ApiEndPoint.DEVICE_NAME)
            .addQueryParameter("page", loadPage)
            .setPriority(Priority.HIGH)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject) {
                    // The response must carry an INFORMATION object with ROW_COUNT,
                    // NUMBER_OF_PAGES, PAGE and TOTAL_UNREAD, plus a DATA array; org.json's
                    // getters throw when a key is absent.
                    val jsonPartial = response.getJSONObject("INFORMATION")
                    rowCount = jsonPartial.getString("ROW_COUNT")
                    numberOfPages = jsonPartial.getString("NUMBER_OF_PAGES")
                    pageLoad = jsonPartial.getString("PAGE")
                    totalUnRead = jsonPartial.getString("TOTAL_UNREAD").toString()

                    // The unread total is persisted under "TotalUnRead" in the "Notification"
                    // preferences each time any page loads.
                    val sharedPreferences = getSharedPreferences("Notification", MODE_PRIVATE)
                    sharedPreferences.edit().putString("TotalUnRead", totalUnRead).apply()

                    // The badge takes an integer, so TOTAL_UNREAD must parse as a whole number,
                    // e.g. "5".
                    updateBadgesLauncher(totalUnRead.toString().toInt())
                    val jsonArray = response.getJSONArray("DATA")
                    // An empty DATA array hides the list and shows the no-data image, on later
                    // pages as well as on the first.
                    if (jsonArray.length() == 0) {
                        mRecyclerView.visibility = View.GONE
                        ivNoData.setImageResource(R.drawable.nodatanotif)
                        ivNoData.visibility = View.VISIBLE
                    }

                    // Each DATA element is mapped to a Notification by passing its thirteen string
                    // fields to the constructor in a fixed order.
                    for (i in 0 until jsonArray.length()) {
                        val jsonObject = jsonArray.optJSONObject(i)
                        messages.add(
                            Notification(
                                jsonObject.getString("RN"),
                                jsonObject.getString("ID"),
                                jsonObject.getString("DOC_NUM"),
                                jsonObject.getString("DOC_TYPE"),
                                jsonObject.getString("USER_ID"),
                                jsonObject.getString("EMPLOYEE_ID"),
                                jsonObject.getString("EMPLOYEE_NAME"),
                                jsonObject.getString("TITLE"),
                                jsonObject.getString("MESSAGE"),
                                jsonObject.getString("IS_READ"),
                                jsonObject.getString("READ_AT"),
                                jsonObject.getString("CREATED_AT"),
                                jsonObject.getString("DELETED_AT")
                            )
                        )

                        // The adapter is notified once, after the last row of this page, rather
                        // than once per row. When DATA is empty this block never runs, but the
                        // spinner is still stopped below.
                        if ((jsonArray.length() - 1) == i) {
                            mAdapter!!.notifyDataSetChanged()
                            mRecyclerView.adapter = mAdapter!!
                            // keep the scroll position when a later page is appended
                            if(loadPage != "1") {
                                mRecyclerView.layoutManager?.onRestoreInstanceState(recyclerViewState)
                            }
                        }
                    }
                    swipeContainer.setRefreshing(false)
                }

                override fun onError(anError: ANError?) {
                    swipeContainer.setRefreshing(false)

                    // An error code of 0 together with no error body is treated as being offline.
                    // errorBody.toString() yields "null" when the body is null, which is why it is
                    // compared with that string.
                    if(anError?.errorCode.toString() == "0" && anError?.errorBody.toString() == "null"){
                        mRecyclerView.visibility = View.GONE
                        ivNoData.setImageResource(R.drawable.offline)
                        ivNoData.visibility = View.VISIBLE
                    }
                    else{
                        // Any other error is expected to carry a JSON body with an ErrorMessage
                        // key, which is toasted and then shown in a dialog.
                        val errorBody = JSONObject(anError?.errorBody.toString())
                        Toast.makeText(
                            applicationContext,
                            errorBody.getString("ErrorMessage"),
                            Toast.LENGTH_SHORT
                        ).show()
                        // Stored as a string, e.g. "401", for the comparison below and for
                        // errorMessage's button.
                        httpCode = (anError?.errorCode?:null).toString()
                        httpMessage = errorBody.getString("ErrorMessage").toString()

                        // Both fields must match for the session-expired text; errorMessage
                        // rechecks the same two fields when its button is pressed.
                        if(httpMessage == "Unauthorized" && httpCode == "401") {
                            errorMessage("Your session has expired.")
                        }
                        else {
                            if(errorBody.getString("ErrorMessage") != null) {
                                errorMessage(httpMessage.toString())
                            }
                        }
                    }
                }
            })
    }

    private fun updateBadgesLauncher(badgeCount: Int) {
        ShortcutBadger.applyCount(this, badgeCount)
    }

    /**
     * The dialog cannot be dismissed by touching outside it, so the user must press CLOSE. Whether
     * that logs out depends on httpMessage and httpCode at the moment of the press, not when the
     * dialog was built.
     */
    fun errorMessage(message: String) {
        val alertDialog = AlertDialog.Builder(this)
        alertDialog.setTitle("Error")
        alertDialog.setIcon(R.drawable.ic_error)
        alertDialog.setMessage(message)
        alertDialog.setPositiveButton("CLOSE") { di: DialogInterface, it: Int ->
            if(httpMessage == "Unauthorized" && httpCode == "401"){
                di.dismiss()
                val preferences = getSharedPreferences("Users", MODE_PRIVATE)
                // Clearing "Users" removes the stored Token. NEW_TASK with CLEAR_TASK leaves the
                // splash screen as the only activity in a fresh task.
                preferences?.edit()?.clear()?.apply()
                val intent = Intent(this, SplashscreenActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
                finish()
            }else {
                di.dismiss()
            }
        }

        val alert: AlertDialog = alertDialog.create()
        alert.setCanceledOnTouchOutside(false)
        alert.show()
    }

    /**
     * Starts selection mode if needed and toggles the tapped row, the same path as
     * enableActionMode.
     */
    override fun onIconClicked(position: Int) {
        if (actionMode == null) {
            actionMode = startSupportActionMode(actionModeCallback!!)
        }
        toggleSelection(position)
    }

    override fun onMessageRowClicked(position: Int, id: String) {
        // While any row is selected, a tap extends or shrinks the selection instead of opening the
        // row.
        if (mAdapter!!.selectedItemCount > 0) {
            enableActionMode(position)
        } else {
            val notification: Notification = messages[position]
            // The row is marked read only in the local list before the detail screen opens; no
            // request is sent from here.
            notification.IS_READ = "1"

            messages[position] = notification
            mAdapter!!.notifyDataSetChanged()

            val intent = Intent(this, NotificationDetailActivity::class.java)
            intent.putExtra("id", id)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
        }
    }

    override fun onRowLongClicked(position: Int) {
        enableActionMode(position)
    }

    /**
     * Lazily starts the action mode with the shared callback, then toggles the row.
     */
    private fun enableActionMode(position: Int) {
        if (actionMode == null) {
            actionMode = startSupportActionMode(actionModeCallback!!)
        }
        toggleSelection(position)
    }

    /**
     * When the count drops to 0 the mode is finished, which runs onDestroyActionMode and clears
     * the selections. Otherwise the title shows the count, e.g. "3".
     */
    private fun toggleSelection(position: Int) {
        mAdapter!!.toggleSelection(position)
        val count: Int = mAdapter!!.selectedItemCount
        if (count == 0) {
            actionMode!!.finish()
        } else {
            actionMode!!.title = count.toString()
            actionMode!!.invalidate()
        }
    }

    /**
     * Sets IS_READ to "1" on every selected row and sends those IDs with the "unread" type.
     */
    fun unreadMessages() {
        val jsonArray = JSONArray()
        mAdapter!!.resetAnimationIndex()
        val selectedItemPositions: List<Int> = mAdapter!!.selectedItems
        for (i in selectedItemPositions.size - 1 downTo 0) {
            val message: Notification = messages[selectedItemPositions[i]]
            message.IS_READ = "1"

            messages[selectedItemPositions[i]] = message
            val jsonObject = JSONObject()
            // Each payload element looks like {"ID": <id>, "IS_READ": "1"}.
            jsonObject.put("ID", message.ID.toString()).put("IS_READ", "1")
            jsonArray.put(jsonObject)
        }
        mAdapter!!.notifyDataSetChanged()
        actionUnReadOrDelete(jsonArray, "unread")
    }

    fun deleteMessages() {
        val jsonArray = JSONArray()
        mAdapter!!.resetAnimationIndex()
        val selectedItemPositions: List<Int> = mAdapter!!.selectedItems
        // Walks selectedItems from the end. If those positions are ascending, e.g. [1, 4],
        // position 4 is handled before 1, so each removal leaves the positions still to be handled
        // unchanged.
        for (i in selectedItemPositions.size - 1 downTo 0) {
            val message: Notification = messages[selectedItemPositions[i]]
            val jsonObject = JSONObject()
            // The ID is captured before removeData is called for this position.
            jsonObject.put("ID", message.ID.toString())
            jsonArray.put(jsonObject)

            mAdapter!!.removeData(selectedItemPositions[i])
        }
        mAdapter!!.notifyDataSetChanged()
        actionUnReadOrDelete(jsonArray, "delete")
    }

    /**
     * Drives the selection toolbar. Finishing the mode always passes through onDestroyActionMode,
     * which resets selection state.
     */
    private inner class ActionModeCallback : ActionMode.Callback {
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            mode.menuInflater.inflate(R.menu.menu_action_mode, menu)
            // Swipe-to-refresh is disabled while rows are selected, so a refresh cannot clear
            // messages out from under the selected positions.
            swipeContainer.isEnabled = false
            return true
        }

        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            // Returning false tells the framework the menu needed no update.
            return false
        }

        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.action_unread -> {
                    val alertDialog = AlertDialog.Builder(this@NotificationDataActivity)
                    alertDialog.setTitle("Confirm")
                    alertDialog.setIcon(R.drawable.ic_warning)
                    alertDialog.setMessage(R.string.confirmReadNotification)
                    // unreadMessages runs before mode.finish because finishing clears the
                    // adapter's selections, which the method reads.
                    alertDialog.setPositiveButton("YES") { di: DialogInterface, it: Int ->
                        di.dismiss()
                        unreadMessages()
                        mode.finish()
                    }

                    alertDialog.setNegativeButton("NO") { di: DialogInterface, it: Int ->
                        di.dismiss()
                    }

                    val alert: AlertDialog = alertDialog.create()
                    alert.show()

                    return true
                }
                R.id.action_delete -> {
                    val alertDialog = AlertDialog.Builder(this@NotificationDataActivity)
                    alertDialog.setTitle("Confirm")
                    alertDialog.setIcon(R.drawable.ic_warning)
                    alertDialog.setMessage(R.string.confirmDeleteNotification)
                    // deleteMessages runs before mode.finish for the same reason: it needs the
                    // selections that finishing clears.
                    alertDialog.setPositiveButton("YES") { di: DialogInterface, it: Int ->
                        di.dismiss()
                        deleteMessages()
                        mode.finish()
                    }

                    alertDialog.setNegativeButton("NO") { di: DialogInterface, it: Int ->
                        di.dismiss()
                    }

                    val alert: AlertDialog = alertDialog.create()
                    alert.show()

                    return true
                }
                else -> return false
            }
        }

        /**
         * Clears the selections, re-enables refresh and nulls actionMode so the next selection
         * starts a new mode. The animation reset is posted to run later on the view's message
         * queue.
         */
        override fun onDestroyActionMode(mode: ActionMode) {
            mAdapter!!.clearSelections()
            swipeContainer.isEnabled = true
            actionMode = null
            mRecyclerView.post {
                mAdapter!!.resetAnimationIndex()
            }
        }
    }

    /**
     * Sends the collected JSON array in one PUT to the notification endpoint, with the Type header
     * chosen by type. Any type other than "unread" or "delete" returns before the request is
     * built.
     */
    private fun actionUnReadOrDelete(jsonArray: JSONArray, type: String) {
        val loading = ProgressDialog.progressDialog(this)
        loading.show()

        val preferences = getSharedPreferences("Users", MODE_PRIVATE)
        val tokenKey = preferences?.getString("Token", null)

        val request = AndroidNetworking.put(ApiEndPoint.HR_NOTIFICATION)
            .addHeaders("Token", tokenKey)
            .addHeaders("Device", ApiEndPoint.DEVICE_NAME)

        when (type) {
            "unread" -> request.addHeaders("Type", ApiEndPoint.HR_NOTIFICATION_MarkAsReadAndUnread)
            "delete" -> request.addHeaders("Type", ApiEndPoint.HR_NOTIFICATION_DeleteNotification)
            else -> return
        }

        request.addJSONArrayBody(jsonArray)
            .setPriority(Priority.HIGH)
            .build()
            .getAsJSONObject(object: JSONObjectRequestListener {
                override fun onResponse(response: JSONObject) {
                    loading.dismiss()
                    // After deletions the list may be empty; the no-data view then shows whichever
                    // image was last set on it.
                    if(messages.isEmpty()) {
                        mRecyclerView.visibility = View.GONE
                        ivNoData.visibility = View.VISIBLE
                    }
                }
                override fun onError(anError: ANError?) {
                    loading.dismiss()
                    // Without an error body there is no JSON to parse, so the library's error
                    // detail is toasted and the handler stops.
                    if(anError?.errorBody == null) {
                        Toast.makeText(
                            applicationContext,
                            anError?.errorDetail.toString(),
                            Toast.LENGTH_SHORT
                        ).show()
                        return
                    }
                    // anError is non-null here because the check above returned when the body was
                    // null.
                    val errorBody = JSONObject(anError.errorBody.toString())
                    httpCode = (anError.errorCode).toString()
                    httpMessage = errorBody.getString("ErrorMessage").toString()

                    if(httpMessage == "Unauthorized" && httpCode == "401") {
                        errorMessage("Your session has expired.")
                    }
                    else {
                        if(errorBody.getString("ErrorMessage") != null) {
                            errorMessage(httpMessage.toString())
                        }
                    }
                }

            })
    }
    companion object {
        var result = false
    }
}
