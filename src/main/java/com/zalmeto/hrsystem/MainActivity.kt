/*
 * Hosts a two-page ViewPager whose title line shows "Messaging" on page 0 and the activity title
 * elsewhere. Every onResume hands ResumeRefreshTask to Anko's doAsync. getLeaveStockPlanning
 * passes its response, with the "Users" preferences, to LeaveStockPlanningListener.
 * notificationBadge copies the stored unread count to the badge and launcher icon. logout and
 * errorMessage share httpCode and httpMessage: logout's error path sets them, and the CLOSE button
 * of errorMessage reads them to decide whether to wipe the session and restart at
 * SplashscreenActivity.
 */
package com.zalmeto.hrsystem

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.zalmeto.hrsystem.Form.Approval.All.ApprovalAllDocumentActivity
import com.zalmeto.hrsystem.Form.Approval.BenefitTransaction.ApprovalBenefitTransactionActivity
import com.zalmeto.hrsystem.Form.Approval.OvertimePlanning.ApprovalOvertimePlanningActivity
import com.zalmeto.hrsystem.Form.Approval.TravelRequest.ApprovalTravelRequestActivity
import com.zalmeto.hrsystem.Form.Approval.UnattendancePlanning.ApprovalUnattendancePlanningActivity
import com.zalmeto.hrsystem.Form.Notification.NotificationDataActivity
import com.zalmeto.hrsystem.Form.Ticketing.TicketingAccomodationTicketDataActivity
import com.zalmeto.hrsystem.Form.Ticketing.TicketingBusTicketDataActivity
import com.zalmeto.hrsystem.Form.Ticketing.TicketingPlaneTicketDataActivity
import com.zalmeto.hrsystem.Form.Ticketing.TicketingTrainTicketDataActivity
import com.zalmeto.hrsystem.Utility.ApiEndPoint
import com.zalmeto.hrsystem.Utility.ProgressDialog
import com.zalmeto.hrsystem.Utility.Function
import me.leolin.shortcutbadger.ShortcutBadger
import org.jetbrains.anko.doAsync
import org.json.JSONObject

/**
 * The main screen: a pager with the messaging page and the menu, the leave quota in the title,
 * the unread badge, and the approval lists opened from a link.
 */
class MainActivity : AppCompatActivity() {
    /**
     * Set to the launching intent in onCreate; being lateinit, reading it before onCreate throws.
     */
    lateinit var i: Intent
    /**
     * Nullable and assigned in onCreate; the page-change listener writes through it.
     */
    var tvTitle: TextView? = null
    var countCancel = 0
    /**
     * Written only by logout's error path and read by errorMessage's CLOSE button; they keep their
     * last values between requests.
     */
    var httpCode: String? = null
    var httpMessage: String? = null

    /**
     * Each fragment is created once with the adapter, and getItem returns that same instance for
     * its position every time.
     */
    class TabPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        // The pages of viewpager_main, in order; page 0 is "Messaging".
        private val pages = listOf(
                NotificationsFragment(),
                HRSystemFragment()
        )
        override fun getItem(position: Int): Fragment {
            return pages[position]
        }

        override fun getCount(): Int {
            return pages.size
        }

        /**
         * Any position other than 0 is titled "Menu", so a third page would also get that title.
         */
        override fun getPageTitle(position: Int): CharSequence? {
            return when (position) {
                0 -> "Messaging"
                else -> "Menu"
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        AndroidNetworking.initialize(this)
        i = intent
        tvTitle = findViewById(R.id.tvTitle)

        findViewById<TextView>(R.id.tvNotificationBadge).setOnClickListener {
            startActivity(Intent(this, NotificationDataActivity::class.java))
        }

        val viewPager = findViewById<ViewPager>(R.id.viewpager_main)
        viewPager.adapter = TabPagerAdapter(supportFragmentManager)
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // Page 0 shows "Messaging"; any other page shows the activity's current title, so
                // leaving page 0 restores it.
                tvTitle?.text = if (position == 0) "Messaging" else title
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first one right after onCreate, on Anko's background
        // executor.
        doAsync(task = ResumeRefreshTask(this))
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Items other than these two fall through to the superclass unchanged.
        when (item.itemId) {
            R.id.changePassword -> startActivity(Intent(this, ChangePasswordActivity::class.java))
            R.id.logout -> logout()
        }
        return super.onOptionsItemSelected(item)
    }

    fun getLeaveStockPlanning(from: String) {
        // from names the caller ("onResume"); the request is the same.
        val shared: SharedPreferences? = getSharedPreferences("Users", Context.MODE_PRIVATE)
        // The token comes from the "Users" preferences; with no saved session the header is sent
        // with a null value.
        AndroidNetworking.get(ApiEndPoint.HR_UNATTENDANCE_PLANNING)
            .addHeaders("Token", shared?.getString("Token", null))
            .addHeaders("Type", ApiEndPoint.HR_UNATTENDANCE_PLANNING_LeaveStockPlanning)
            .addHeaders("Device", ApiEndPoint.DEVICE_NAME)
            .setPriority(Priority.HIGH)
            .build()
            .getAsJSONObject(LeaveStockPlanningListener(this, shared))
    }

    // Shows the unread count saved in the "Notification" preferences on the badge and the launcher icon.
    fun notificationBadge() {
        // The count is stored as a string; "7" gives the badge text "7" and a launcher count of 7,
        // while a non-numeric value makes toInt throw.
        val totalUnRead = getSharedPreferences("Notification", Context.MODE_PRIVATE).getString("TotalUnRead", "0")!!.toInt()
        findViewById<TextView>(R.id.tvNotificationBadge).text = totalUnRead.toString()
        ShortcutBadger.applyCount(applicationContext, totalUnRead)
    }

    // Opens the approval or ticketing list a link names.
    fun moveToApproval(state: String) {
        // Any state not listed, including an empty one, opens the list of all documents.
        val target = when (state) {
            "BEN" -> ApprovalBenefitTransactionActivity::class.java
            "OVP" -> ApprovalOvertimePlanningActivity::class.java
            "UPL" -> ApprovalUnattendancePlanningActivity::class.java
            "TRQ" -> ApprovalTravelRequestActivity::class.java
            "PLANE_TICKET" -> TicketingPlaneTicketDataActivity::class.java
            "TRAIN_TICKET" -> TicketingTrainTicketDataActivity::class.java
            "BUS_TICKET" -> TicketingBusTicketDataActivity::class.java
            "ACCOMODATION" -> TicketingAccomodationTicketDataActivity::class.java
            else -> ApprovalAllDocumentActivity::class.java
        }
        // The approval lists take what ApprovalActivity would send: no date range, requested documents.
        val intent = Intent(this, target)
        intent.putExtra("startDate", "")
        intent.putExtra("endDate", "")
        intent.putExtra("viewDocument", "Requested")
        startActivity(intent)
    }

    private fun logout() {
        val loading = ProgressDialog.progressDialog(this)
        loading.show()
        val shared = getSharedPreferences("Users", Context.MODE_PRIVATE)
        // Logout has no body; the Type header on the shared employee endpoint and the session
        // token carry the request.
        AndroidNetworking.post(ApiEndPoint.HR_EMPLOYEE)
            .addHeaders("Type", ApiEndPoint.HR_EMPLOYEE_Logout)
            .addHeaders("Token", shared.getString("Token", null))
            .addHeaders("Device", ApiEndPoint.DEVICE_NAME)
            .setPriority(Priority.HIGH)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject) {
                    loading.dismiss()
                    // getBoolean throws if BOOL is missing. When BOOL is true, the session is
                    // wiped and the login screen opens in a new task with this one cleared. When
                    // it is false, DATA.MESSAGE is shown with each "<br/>" turned into a line
                    // break.
                    if (response.getBoolean("BOOL")) {
                        shared.edit().clear().apply()
                        val intent = Intent(this@MainActivity, LoginActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        startActivity(intent)
                        finish()
                    } else {
                        errorMessage(response.getJSONObject("DATA").getString("MESSAGE").replace("<br/>", "\n"))
                    }
                }

                override fun onError(error: ANError?) {
                    loading.dismiss()
                    val errorJson = Function().errorJson(error)
                    // errorCode is an Int, so it is compared as text: a 401 whose ErrorMessage is
                    // "Unauthorized" gives httpCode "401" and httpMessage "Unauthorized",
                    // selecting the expired-session message.
                    httpCode = error?.errorCode.toString()
                    httpMessage = errorJson.optString("ErrorMessage", error?.errorDetail.toString())
                    if (httpMessage == "Unauthorized" && httpCode == "401") {
                        errorMessage("Your session has expired.")
                    } else if (error?.errorBody == null) {
                        errorMessage("No Connection Internet.\n\nYou are offline please check your internet connection.")
                    } else {
                        errorMessage(httpMessage.toString())
                    }
                }
            })
    }

    fun errorMessage(message: String) {
        val alertDialog = AlertDialog.Builder(this)
        alertDialog.setTitle("Error")
        alertDialog.setIcon(R.drawable.ic_error)
        alertDialog.setMessage(message)
        alertDialog.setPositiveButton("CLOSE") { dialog: DialogInterface, _ ->
            dialog.dismiss()
            // The check reads the shared fields rather than this message, so it applies to any
            // errorMessage dialog shown while they hold the 401 pair. It clears the session and
            // restarts at the splash screen in a new task.
            if (httpMessage == "Unauthorized" && httpCode == "401") {
                getSharedPreferences("Users", Context.MODE_PRIVATE).edit().clear().apply()
                val intent = Intent(this, SplashscreenActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
                finish()
            }
        }
        val dialog = alertDialog.create()
        // Touching outside does not close the dialog, so the expired-session redirect runs when
        // the user presses CLOSE.
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }
}
