/*
 * Shows the signed-in user's notification feed in a bottom-anchored list and keeps it current.
 * onCreateView first fills the list from notifications cached in preferences, then requests page 1
 * from the server, which replaces the list and refreshes the cache; an endless-scroll listener
 * then requests later pages and appends them. While the fragment is resumed, a socket.io
 * connection emits a ping every ten seconds, and each "new_message" event triggers a fetch from
 * the unread endpoint whose items go to the front of the list. Rows with approve or reject actions
 * post the chosen text back, and a session-expired message clears stored user data and restarts at
 * the splash screen.
 */
package com.zalmeto.hrsystem

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.ANRequest
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.zalmeto.hrsystem.Listener.EndlessRecyclerViewScrollListener
import com.zalmeto.hrsystem.Model.Notifications
import com.zalmeto.hrsystem.Utility.ApiEndPoint
import com.zalmeto.hrsystem.Utility.Function
import com.zalmeto.hrsystem.Utility.ProgressDialog
import com.zalmeto.hrsystem.Utility.UnsafeOkHttpClient

import io.socket.client.IO
import io.socket.client.Socket
import io.socket.emitter.Emitter

import java.net.URI

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.json.JSONArray
import org.json.JSONObject

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class NotificationsFragment : Fragment() {
    var mRecyclerView: RecyclerView? = null
    var ivNoData: ImageView? = null
    var btnScrollToBottom: Button? = null
    var adapter: RVAdapterNotifications? = null
    /**
     * The one list every load path edits: page loads clear or append to it, unread loads insert at
     * index 0, and each new adapter is given this same list rather than a copy.
     */
    var arrayList: ArrayList<Notifications> = ArrayList()
    /**
     * rowCount, numberOfPages and pageLoad come from the last successful page response;
     * numberOfPages caps the pages onLoadMore asks for and stays null until a page response
     * arrives.
     */
    var rowCount: String? = null
    var numberOfPages: String? = null
    var pageLoad: String? = null
    /**
     * Page number last requested by the scroll listener, kept as text because it goes straight
     * into the page query parameter.
     */
    var pageLive: String = "1"
    /**
     * Set to "1" by onCreateView and consumed by the next onResume, so the first resume skips the
     * unread fetch while page 1 is already being requested.
     */
    var onCreate: String = "0"
    /**
     * Scroll position saved while scrolling and before another page is requested, restored after
     * an adapter is replaced so the reading position is kept.
     */
    var recyclerViewState: Parcelable? = null
    var linearLayoutManager: LinearLayoutManager? = null
    var scrollListener: EndlessRecyclerViewScrollListener? = null
    private lateinit var mSocket: Socket
    /**
     * "0" means no ping loop is running. The first run of the ping runnable sets it to "1", and
     * onPause resets it after removing the callbacks, so reconnects while resumed do not start a
     * second loop once the first has run.
     */
    var onMainHandler: String = "0"
    /**
     * Bound to the main looper, so ping runs happen on the UI thread; onPause removes everything
     * posted to it.
     */
    private val pingHandler = Handler(Looper.getMainLooper())

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView: View? = inflater.inflate(R.layout.fragment_notifications, container, false)
        onCreate = "1"
        onMainHandler = "0"
        //set up the recycler view
        mRecyclerView = rootView?.findViewById(R.id.rvMessageList)
        ivNoData = rootView?.findViewById(R.id.ivNoData)
        btnScrollToBottom = rootView?.findViewById(R.id.btnScrollToBottom)
        // Hidden at first; onScrollStateChanged shows it whenever the list can still scroll down
        // toward position 0, and a click scrolls there and resets its icon to ic_cycle_1.
        btnScrollToBottom?.visibility = View.GONE
        btnScrollToBottom?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mRecyclerView?.smoothScrollToPosition(0)
                btnScrollToBottom?.background = ContextCompat.getDrawable(activity!!, R.drawable.ic_cycle_1)
            }
        })
        mRecyclerView?.setHasFixedSize(true)
        linearLayoutManager = LinearLayoutManager(activity)
        // Reversed, position 0 is drawn at the bottom and the list opens there, with higher
        // positions stacked above it.
        linearLayoutManager?.setReverseLayout(true)
        mRecyclerView?.setLayoutManager(linearLayoutManager)

        // Page 1 of the last non-empty load is cached here as raw JSON together with the username
        // it was fetched for.
        val pref = this.activity?.getSharedPreferences("DataNotifications", Context.MODE_PRIVATE)
        val getData = pref?.getString("data", null)
        // the kept notifications are shown only to the user they were kept for
        if (getData != null && pref.getString("username", null) == activity?.getSharedPreferences("Users", Context.MODE_PRIVATE)?.getString("Username", null)) {
            //get offline data
            val jsonArray = JSONArray(getData.toString())
            // Cached items go through the same parsing as network pages, so the list looks the
            // same before the page 1 response arrives.
            for (i in 0 until jsonArray.length()) {
                val jsonObject: JSONObject = jsonArray.optJSONObject(i)
                // A row counts as actionable when its actions array is non-empty. Only APPROVE and
                // REJECT labels are read from it, other labels are skipped, and if a label
                // repeats, the later entry wins.
                if (jsonObject.getJSONArray("actions").length() > 0) {
                    var approve_label: String = ""
                    var approve_text: String = ""
                    var reject_label: String = ""
                    var reject_text: String = ""
                    for (n in 0 until jsonObject.getJSONArray("actions").length()) {
                        val actionObject: JSONObject = jsonObject.getJSONArray("actions").optJSONObject(n)
                        if (actionObject.getString("label").toString() == "APPROVE") {
                            approve_label = actionObject.getString("label").toString()
                            approve_text = actionObject.getString("text").toString()
                        }
                        if (actionObject.getString("label").toString() == "REJECT") {
                            reject_label = actionObject.getString("label").toString()
                            reject_text = actionObject.getString("text").toString()
                        }
                    }
                    // Actionable rows are built with "true" and the APPROVE and REJECT label and
                    // text; other rows get "false" and empty strings, which the adapter checks to
                    // hide the buttons.
                    this.arrayList.add(
                        Notifications(
                            jsonObject.getString("id"),
                            jsonObject.getString("app_id"),
                            jsonObject.getString("type"),
                            jsonObject.getString("data"),
                            "true",
                            approve_label,
                            approve_text,
                            reject_label,
                            reject_text,
                            Function().changeFormatDateTimeFromOracle(jsonObject.getString("date"), "4"),
                            Function().changeFormatDateTimeFromOracle(jsonObject.getString("date"), "5")
                        )
                    )
                } else {
                    this.arrayList.add(
                        Notifications(
                            jsonObject.getString("id"),
                            jsonObject.getString("app_id"),
                            jsonObject.getString("type"),
                            jsonObject.getString("data"),
                            "false",
                            "",
                            "",
                            "",
                            "",
                            Function().changeFormatDateTimeFromOracle(jsonObject.getString("date"), "4"),
                            Function().changeFormatDateTimeFromOracle(jsonObject.getString("date"), "5")
                        )
                    )
                }
                // An adapter is attached only after the last cached item is added; a cached empty
                // array never reaches this line, leaving the list without an adapter until the
                // doAsync block below sets one.
                if (jsonArray.length() - 1 == i) {
                    this.adapter = RVAdapterNotifications(activity!!, arrayList)
                    this.adapter!!.notifyDataSetChanged()
                    mRecyclerView?.setAdapter(this.adapter)
                }
            }
        } else {
            // No cache, or a cache kept for another user: the list starts empty.
            this.arrayList.clear()
            this.adapter = RVAdapterNotifications(activity!!, arrayList)
            this.adapter!!.notifyDataSetChanged()
            mRecyclerView?.setAdapter(this.adapter)
        }
        // The block runs on the main thread after a hop through a background thread, so it runs
        // after this view has been returned. It attaches a fresh adapter, starts the page 1
        // request and only then installs the endless scroll listener.
        doAsync {
            uiThread {
                this@NotificationsFragment.adapter = RVAdapterNotifications(activity!!, arrayList)
                this@NotificationsFragment.adapter!!.notifyDataSetChanged()
                mRecyclerView?.setAdapter(this@NotificationsFragment.adapter)
                loadAllNotifications("1")
                this@NotificationsFragment.scrollListener =
                    object : EndlessRecyclerViewScrollListener(linearLayoutManager!!) {
                        // pageLive becomes page + 1 and is requested only while it does not exceed
                        // numberOfPages. With numberOfPages "3": page 2 asks for page 3 because 3
                        // < 4, while page 3 computes 4 and requests nothing. The scroll state is
                        // saved first so the appended page can restore it.
                        override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                            this@NotificationsFragment.pageLive = (page + 1).toString()
                            if (this@NotificationsFragment.numberOfPages != null && ((page + 1) < Integer.parseInt(this@NotificationsFragment.numberOfPages!!) + 1)) {
                                this@NotificationsFragment.recyclerViewState = mRecyclerView?.layoutManager?.onSaveInstanceState();
                                this@NotificationsFragment.loadAllNotifications(this@NotificationsFragment.pageLive)
                            }
                        }

                        override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
                            super.onScrolled(view, dx, dy)
                            // Saved on every scroll so loads that rebuild the adapter can put the
                            // user back where they were.
                            this@NotificationsFragment.recyclerViewState = mRecyclerView?.layoutManager?.onSaveInstanceState();
                        }

                        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                            super.onScrollStateChanged(recyclerView, newState)
                            // canScrollVertically(1) is false once the list rests at position 0,
                            // so the button is hidden and its icon reset; anywhere else it is
                            // shown.
                            val canScrollDown: Boolean? = mRecyclerView?.canScrollVertically(1)
                            if (!canScrollDown!!) {
                                btnScrollToBottom?.visibility = View.GONE
                                btnScrollToBottom?.background =
                                    ContextCompat.getDrawable(activity!!, R.drawable.ic_cycle_1)
                            } else {
                                btnScrollToBottom?.visibility = View.VISIBLE
                            }
                        }

                    }
                mRecyclerView?.addOnScrollListener(scrollListener!!)
            }
        }
        return rootView
    }

    /**
     * Every resume except the first one after onCreateView fetches from the unread endpoint; each
     * resume then opens a new socket connection.
     */
    override fun onResume() {
        super.onResume()
        if (onCreate == "1") {
            onCreate = "0"
        } else {
            loadAllNotificationsUnread()
        }

        val pref = this.activity?.getSharedPreferences("Users", Context.MODE_PRIVATE)
        val username = pref?.getString("Username", null)
        try {
            // setForceNew(true) asks for a new connection instead of reusing a cached one, and the
            // username travels in the connection query.
            mSocket =
                IO.socket(
                    URI.create(ApiEndPoint.HR_NOTIF_Socket),
                    IO.Options.builder().setForceNew(true).setQuery("username=" + username).build()
                )
            mSocket.on(Socket.EVENT_CONNECT, object : Emitter.Listener {
                override fun call(vararg args: Any?) {
                    // Connect can fire again on reconnect; this check stops a second ping loop
                    // once the first run has set onMainHandler.
                    if (this@NotificationsFragment.onMainHandler.toString() == "0") {
                        val handler = pingHandler
                        val runnable = object : Runnable {
                            override fun run() {
                                this@NotificationsFragment.onMainHandler = "1"
                                mSocket.emit("ping", "")
                                // The runnable reposts itself every 10000 ms, so a ping is emitted
                                // every ten seconds until onPause removes the callbacks.
                                handler.postDelayed(this, 10000)
                            }
                        }
                        handler.post(runnable)
                    }
                    // Removing before adding keeps a single new_message listener on the socket
                    // even when connect fires more than once.
                    mSocket.off("new_message")
                    mSocket.on("new_message", object : Emitter.Listener {
                        override fun call(vararg args: Any?) {
                            // Socket events arrive off the main thread, so the view work is posted
                            // to the UI thread; if the fragment has lost its activity by then,
                            // nothing happens.
                            activity?.runOnUiThread(object : Runnable {
                                override fun run() {
                                    val act = activity ?: return
                                    btnScrollToBottom?.background =
                                        ContextCompat.getDrawable(act, R.drawable.ic_cycle_2)
                                    loadAllNotificationsUnread()
                                }
                            })
                        }
                    })
                }
            })
            mSocket.connect()
        } catch (e: Exception) {
            Log.d("Yoko", "connect " + e.message)
        }
    }

    /**
     * Stops the ping loop, clears the loop flag and drops all socket listeners before
     * disconnecting, so the next onResume starts from scratch.
     */
    override fun onPause() {
        super.onPause()
        pingHandler.removeCallbacksAndMessages(null)
        onMainHandler = "0"
        if (::mSocket.isInitialized) {
            mSocket.off()
            mSocket.disconnect()
        }
    }

    /**
     * Requests one page of notifications. Page "1" replaces the list, resets the scroll listener
     * and refreshes the offline cache; later pages are appended and the saved scroll position
     * restored. Results are applied only while the fragment still has an activity.
     */
    fun loadAllNotifications(loadPage: String) {
        val pref = this.activity?.getSharedPreferences("Users", Context.MODE_PRIVATE)
        val username = pref?.getString("Username", null)
        val token = pref?.getString("Token", null)

        val apiGetRequest: ANRequest.GetRequestBuilder =
            AndroidNetworking.get(ApiEndPoint.HR_NOTIF_Message)
                .addHeaders("Username", username)
                .addHeaders("Token", token)
                .addHeaders("Device", ApiEndPoint.DEVICE_NAME)
                .addQueryParameter("page", loadPage)
        apiGetRequest.setPriority(Priority.HIGH)
            .setOkHttpClient(UnsafeOkHttpClient.okHttpClient)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject) {
                    // The request can outlive the fragment; once it is detached, the response is
                    // dropped.
                    if (activity == null) return
                    val rSuccess: Boolean = response.getBoolean("success")
                    val rMessage: String = response.getString("message")
                    if (rSuccess.toString() == "true") {
                        // total_page is kept as text and parsed by onLoadMore to cap paging.
                        rowCount = response.getJSONObject("information").getString("row_count")
                        numberOfPages = response.getJSONObject("information").getString("total_page")
                        pageLoad = loadPage
                        if (loadPage == "1") {
                            // page 1 takes the place of the notifications kept from the last one
                            this@NotificationsFragment.arrayList.clear()
                            // resetState lets the endless listener count pages from the start
                            // again, matching the cleared list.
                            scrollListener?.resetState()
                        }
                        val rData: JSONArray = response.getJSONArray("data")
                        // An empty data array shows the no-data image in place of the list.
                        if (rData.length() == 0) {
                            this@NotificationsFragment.adapter =
                                RVAdapterNotifications(activity!!, arrayList)
                            this@NotificationsFragment.adapter!!.notifyDataSetChanged()
                            mRecyclerView?.setAdapter(this@NotificationsFragment.adapter)
                            mRecyclerView?.visibility = View.GONE
                            ivNoData?.setImageResource(R.drawable.nodatanotif)
                            ivNoData?.visibility = View.VISIBLE
                        } else {
                            // Only a non-empty page 1 is cached, together with the username, which
                            // onCreateView compares before reusing it.
                            if (this@NotificationsFragment.pageLoad == "1") {
                                //save offline data
                                val pref = activity?.getSharedPreferences(
                                    "DataNotifications",
                                    Context.MODE_PRIVATE
                                )
                                val edit = pref?.edit()
                                edit?.putString("data", rData.toString())?.putString("username", username)?.apply()
                            }
                            for (i in 0 until rData.length()) {
                                val jsonObject: JSONObject = rData.optJSONObject(i)
                                if (jsonObject.getJSONArray("actions").length() > 0) {
                                    var approve_label: String = ""
                                    var approve_text: String = ""
                                    var reject_label: String = ""
                                    var reject_text: String = ""
                                    for (n in 0 until jsonObject.getJSONArray("actions").length()) {
                                        val actionObject: JSONObject =
                                            jsonObject.getJSONArray("actions").optJSONObject(n)
                                        if (actionObject.getString("label").toString() == "APPROVE") {
                                            approve_label = actionObject.getString("label").toString()
                                            approve_text = actionObject.getString("text").toString()
                                        }
                                        if (actionObject.getString("label").toString() == "REJECT") {
                                            reject_label = actionObject.getString("label").toString()
                                            reject_text = actionObject.getString("text").toString()
                                        }
                                    }
                                    this@NotificationsFragment.arrayList.add(
                                        Notifications(
                                            jsonObject.getString("id"),
                                            jsonObject.getString("app_id"),
                                            jsonObject.getString("type"),
                                            jsonObject.getString("data"),
                                            "true",
                                            approve_label,
                                            approve_text,
                                            reject_label,
                                            reject_text,
                                            Function().changeFormatDateTimeFromOracle(
                                                jsonObject.getString("date"),
                                                "4"
                                            ),
                                            Function().changeFormatDateTimeFromOracle(
                                                jsonObject.getString("date"),
                                                "5"
                                            )
                                        )
                                    )
                                } else {
                                    this@NotificationsFragment.arrayList.add(
                                        Notifications(
                                            jsonObject.getString("id"),
                                            jsonObject.getString("app_id"),
                                            jsonObject.getString("type"),
                                            jsonObject.getString("data"),
                                            "false",
                                            "",
                                            "",
                                            "",
                                            "",
                                            Function().changeFormatDateTimeFromOracle(
                                                jsonObject.getString("date"),
                                                "4"
                                            ),
                                            Function().changeFormatDateTimeFromOracle(
                                                jsonObject.getString("date"),
                                                "5"
                                            )
                                        )
                                    )

                                }
                                // The adapter is rebuilt once per response, after the last item of
                                // the page has been added.
                                if (rData.length() - 1 == i) {
                                    this@NotificationsFragment.adapter =
                                        RVAdapterNotifications(activity!!, arrayList)
                                    this@NotificationsFragment.adapter!!.notifyDataSetChanged()
                                    mRecyclerView?.setAdapter(this@NotificationsFragment.adapter)
                                    mRecyclerView?.visibility = View.VISIBLE
                                    ivNoData?.visibility = View.GONE
                                    // For appended pages the state saved in onLoadMore is
                                    // restored, so the reading position is kept after the adapter
                                    // is replaced; page 1 stays where the new adapter puts it.
                                    if (loadPage != "1") {
                                        mRecyclerView?.layoutManager?.onRestoreInstanceState(this@NotificationsFragment.recyclerViewState);
                                    }
                                }
                            }
                        }
                    } else {
                        this@NotificationsFragment.errorMessage(rMessage.toString())
                    }
                }

                override fun onError(anError: ANError?) {
                    if (activity == null) return
                    // A response with no status code and no body is treated as being offline; then
                    // either the kept items stay or the offline image replaces the list, while any
                    // other failure only shows a toast.
                    if (anError?.errorCode.toString() == "0" && anError?.errorBody.toString() == "null") {
                        if (arrayList.size > 0) return // offline, the kept notifications stay shown
                        mRecyclerView?.visibility = View.GONE
                        ivNoData?.setImageResource(R.drawable.offline)
                        ivNoData?.visibility = View.VISIBLE
                    } else {
                        Toast.makeText(activity!!, "Error get messages", Toast.LENGTH_SHORT)
                            .show()
                    }
                }
            })
    }

    /**
     * Fetches from the unread endpoint without paging and puts the results at index 0 of the list,
     * which the reversed layout draws at the bottom. Called on later resumes and on each socket
     * new_message event.
     */
    fun loadAllNotificationsUnread() {
        val pref = this.activity?.getSharedPreferences("Users", Context.MODE_PRIVATE)
        val username = pref?.getString("Username", null)
        val token = pref?.getString("Token", null)

        val apiGetRequest: ANRequest.GetRequestBuilder =
            AndroidNetworking.get(ApiEndPoint.HR_NOTIF_Message_Unread)
                .addHeaders("Username", username)
                .addHeaders("Token", token)
                .addHeaders("Device", ApiEndPoint.DEVICE_NAME)
        apiGetRequest.setPriority(Priority.HIGH)
            .setOkHttpClient(UnsafeOkHttpClient.okHttpClient)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject) {
                    if (activity == null) return
                    val rSuccess: Boolean = response.getBoolean("success")
                    val rMessage: String = response.getString("message")
                    if (rSuccess.toString() == "true") {
                        val rData: JSONArray = response.getJSONArray("data")
                        // The list is made visible if there is anything to show, new or already
                        // loaded; an empty answer with an empty list leaves the views as they
                        // were.
                        if (rData.length() > 0 || arrayList.size > 0) {
                            mRecyclerView?.visibility = View.VISIBLE
                            ivNoData?.visibility = View.GONE
                        }
                        if (rData.length() > 0) {
                            // Items gather in a separate list so they can be inserted in one step
                            // in server order: with existing [A, B] and new [X, Y], the list
                            // becomes [X, Y, A, B].
                            var list = ArrayList<Notifications>()
                            for (i in 0 until rData.length()) {
                                val jsonObject: JSONObject = rData.optJSONObject(i)
                                if (jsonObject.getJSONArray("actions").length() > 0) {
                                    var approve_label: String = ""
                                    var approve_text: String = ""
                                    var reject_label: String = ""
                                    var reject_text: String = ""
                                    for (n in 0 until jsonObject.getJSONArray("actions").length()) {
                                        val actionObject: JSONObject =
                                            jsonObject.getJSONArray("actions").optJSONObject(n)
                                        if (actionObject.getString("label").toString() == "APPROVE") {
                                            approve_label = actionObject.getString("label").toString()
                                            approve_text = actionObject.getString("text").toString()
                                        }
                                        if (actionObject.getString("label").toString() == "REJECT") {
                                            reject_label = actionObject.getString("label").toString()
                                            reject_text = actionObject.getString("text").toString()
                                        }
                                    }
                                    list.add(
                                        Notifications(
                                            jsonObject.getString("id"),
                                            jsonObject.getString("app_id"),
                                            jsonObject.getString("type"),
                                            jsonObject.getString("data"),
                                            "true",
                                            approve_label,
                                            approve_text,
                                            reject_label,
                                            reject_text,
                                            Function().changeFormatDateTimeFromOracle(
                                                jsonObject.getString("date"),
                                                "4"
                                            ),
                                            Function().changeFormatDateTimeFromOracle(
                                                jsonObject.getString("date"),
                                                "5"
                                            )
                                        )
                                    )
                                } else {
                                    list.add(
                                        Notifications(
                                            jsonObject.getString("id"),
                                            jsonObject.getString("app_id"),
                                            jsonObject.getString("type"),
                                            jsonObject.getString("data"),
                                            "false",
                                            "",
                                            "",
                                            "",
                                            "",
                                            Function().changeFormatDateTimeFromOracle(
                                                jsonObject.getString("date"),
                                                "4"
                                            ),
                                            Function().changeFormatDateTimeFromOracle(
                                                jsonObject.getString("date"),
                                                "5"
                                            )
                                        )
                                    )

                                }
                                if (rData.length() - 1 == i) {
                                    this@NotificationsFragment.arrayList.addAll(0, list)
                                    this@NotificationsFragment.adapter =
                                        RVAdapterNotifications(activity!!, arrayList)
                                    this@NotificationsFragment.adapter!!.notifyDataSetChanged()
                                    mRecyclerView?.setAdapter(this@NotificationsFragment.adapter)
                                    // Restores the scroll state saved while scrolling, after the
                                    // adapter has been replaced.
                                    mRecyclerView?.layoutManager?.onRestoreInstanceState(this@NotificationsFragment.recyclerViewState);
                                }
                            }
                        }
                    } else {
                        this@NotificationsFragment.errorMessage(rMessage.toString())
                    }
                }

                // Handled as in loadAllNotifications: offline with items keeps them, offline
                // without items shows the offline image, and any other failure shows a toast.
                override fun onError(anError: ANError?) {
                    if (activity == null) return
                    if (anError?.errorCode.toString() == "0" && anError?.errorBody.toString() == "null") {
                        if (arrayList.size > 0) return // offline, the kept notifications stay shown
                        mRecyclerView?.visibility = View.GONE
                        ivNoData?.setImageResource(R.drawable.offline)
                        ivNoData?.visibility = View.VISIBLE
                    } else {
                        Toast.makeText(activity!!, "Error get messages", Toast.LENGTH_SHORT)
                            .show()
                    }
                }
            })
    }

    /**
     * Posts the chosen action text as {"text": action} with the user's headers, while a progress
     * dialog blocks the screen until either callback. Success shows a toast and leaves the list as
     * it is; an unsuccessful result or a failed request goes to errorMessage.
     */
    fun actionApproval(action: String) {
        val progressDialog = ProgressDialog.progressDialog(activity!!)
        progressDialog.show()

        val pref = this.activity?.getSharedPreferences("Users", Context.MODE_PRIVATE)
        val username = pref?.getString("Username", null)
        val token = pref?.getString("Token", null)

        val jsonObject = JSONObject()
        jsonObject.put("text", action)
        AndroidNetworking.post(ApiEndPoint.HR_NOTIF_ActionApproval)
            .addJSONObjectBody(jsonObject)
            .addHeaders("Username", username)
            .addHeaders("Token", token)
            .addHeaders("Device", ApiEndPoint.DEVICE_NAME)
            .setPriority(Priority.HIGH)
            .setOkHttpClient(UnsafeOkHttpClient.okHttpClient)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject?) {
                    progressDialog.dismiss()
                    // The dialog is dismissed before the activity check, so it is closed even when
                    // the response is dropped.
                    if (activity == null) return
                    val rSuccess: Boolean? = response?.getBoolean("success")
                    val rMessage: String? = response?.getString("message")
                    if (rSuccess!!) {
                        Toast.makeText(activity!!, "Success!", Toast.LENGTH_SHORT).show()
                    } else {
                        this@NotificationsFragment.errorMessage(rMessage!!)
                    }
                }

                override fun onError(anError: ANError?) {
                    progressDialog.dismiss()
                    if (activity == null) return
                    this@NotificationsFragment.errorMessage("Error action approval")
                }
            })
    }

    /**
     * Error dialog that outside touches cannot dismiss. When the message is exactly "Your session
     * has expired.", CLOSE wipes the Users preferences, restarts at SplashscreenActivity in a new
     * task and finishes the hosting activity.
     */
    private fun errorMessage(message: String) {
        val builder = AlertDialog.Builder(this@NotificationsFragment.activity!!)
        builder.setTitle("Error")
        builder.setIcon(R.drawable.ic_error)
        builder.setMessage(message)
        builder.setPositiveButton(
            "CLOSE"
        ) { dialog, id ->
            if (message == "Your session has expired.") {
                dialog.dismiss()
                val pref = this@NotificationsFragment.activity?.getSharedPreferences(
                    "Users",
                    Context.MODE_PRIVATE
                )
                pref?.edit()?.clear()?.apply()

                val intent = Intent(activity!!, SplashscreenActivity::class.java)
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                this@NotificationsFragment.activity?.finish()
            } else {
                dialog.dismiss()
            }

        }
        val alert = builder.create()
        alert.setCanceledOnTouchOutside(false)
        alert.show()
    }


    /**
     * Inner class so row buttons can call the fragment's actionApproval. It keeps the list it is
     * given by reference, so later edits to the fragment's list show up on the next bind.
     */
    inner class RVAdapterNotifications(
        context: Context,
        arrayList: ArrayList<Notifications>
    ) : RecyclerView.Adapter<RVAdapterNotifications.Holder>() {
        private val arrayList: ArrayList<Notifications> = arrayList
        private val context: Context = context


        inner class Holder(val view: View) : RecyclerView.ViewHolder(view) {

        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.list_notifications, parent, false)
            return Holder(view)
        }

        override fun getItemCount(): Int {
            return arrayList.size
        }

        /**
         * Returning the position gives every row its own view type, so a holder is only reused at
         * the position it was created for and visibility changes made for one row do not carry
         * over to others.
         */
        override fun getItemViewType(position: Int): Int {
            return position
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {

            holder.view.findViewById<WebView>(R.id.webViewMessage).visibility = View.GONE
            holder.view.findViewById<TextView>(R.id.tvMessage).visibility = View.GONE

            // Rows of type "flex" carry HTML and go to the WebView; any other type is shown as
            // plain text. Both views are hidden first so exactly one ends up visible.
            if (arrayList[holder.adapterPosition].type == "flex") {
                holder.view.findViewById<WebView>(R.id.webViewMessage).visibility = View.VISIBLE
                holder.view.findViewById<WebView>(R.id.webViewMessage).loadData(
                    arrayList[holder.adapterPosition].message,
                    "text/html; charset=UTF-8", "UTF-8"
                )
            } else {
                holder.view.findViewById<TextView>(R.id.tvMessage).visibility = View.VISIBLE
                holder.view.findViewById<TextView>(R.id.tvMessage).text = arrayList[holder.adapterPosition].message
            }

            // Buttons show when action is neither empty nor "false"; their captions are the
            // APPROVE and REJECT texts, which the click handlers below send back.
            if (arrayList[holder.adapterPosition].action.toString() != "" && arrayList[holder.adapterPosition].action.toString() != "false") {
                holder.view.findViewById<CardView>(R.id.btnApprove).visibility = View.VISIBLE
                holder.view.findViewById<TextView>(R.id.tvApproveAction).text =
                    arrayList[holder.adapterPosition].approve_text.toString()
                holder.view.findViewById<CardView>(R.id.btnReject).visibility = View.VISIBLE
                holder.view.findViewById<TextView>(R.id.tvRejectAction).text =
                    arrayList[holder.adapterPosition].reject_text.toString()
            } else {
                holder.view.findViewById<LinearLayout>(R.id.llAction).visibility = View.GONE
                holder.view.findViewById<CardView>(R.id.btnApprove).visibility = View.GONE
                holder.view.findViewById<CardView>(R.id.btnReject).visibility = View.GONE
            }

            // A row shows its date only when the row at position + 1 has a different date or there
            // is none; position 0 shows it only when the list has more than one item and item 1's
            // date differs. With dates [d1, d1, d2] at positions 0 to 2: position 0 stays hidden
            // because item 1 is also d1, position 1 shows d1 because item 2 is d2, and position 2
            // shows d2 as the last row, so each run of equal dates gets one header at its top.
            holder.view.findViewById<TextView>(R.id.tvDate).visibility = View.GONE
            if (holder.adapterPosition == 0) {
                if (holder.adapterPosition > 0) {

                } else {
                    if (holder.adapterPosition > 0) {
                    } else {
                        if (arrayList.size > 1) {
                            if (arrayList.get(1).date != arrayList.get(holder.adapterPosition).date) {
                                holder.view.findViewById<TextView>(R.id.tvDate).visibility = View.VISIBLE
                                holder.view.findViewById<TextView>(R.id.tvDate).text =
                                    arrayList[holder.adapterPosition].date
                            }
                        }
                    }
                }

            } else {
                if (arrayList.size == holder.adapterPosition + 1) {
                    holder.view.findViewById<TextView>(R.id.tvDate).visibility = View.VISIBLE
                    holder.view.findViewById<TextView>(R.id.tvDate).text =
                        arrayList[holder.adapterPosition].date
                } else {
                    if (arrayList.get(holder.adapterPosition + 1).date != arrayList[holder.adapterPosition].date)
                    {
                        holder.view.findViewById<TextView>(R.id.tvDate).visibility = View.VISIBLE
                        holder.view.findViewById<TextView>(R.id.tvDate).text =
                            arrayList[holder.adapterPosition].date
                    }
                }
            }

            holder.view.findViewById<TextView>(R.id.tvTime).text =
                arrayList[holder.adapterPosition].time

            // The handlers send the text currently shown on the button, which is the action's
            // parsed text, not its label.
            holder.view.findViewById<CardView>(R.id.btnApprove).setOnClickListener {
                actionApproval(holder.view.findViewById<TextView>(R.id.tvApproveAction).text.toString())
            }

            holder.view.findViewById<CardView>(R.id.btnReject).setOnClickListener {
                actionApproval(holder.view.findViewById<TextView>(R.id.tvRejectAction).text.toString())
            }
        }
    }
}
