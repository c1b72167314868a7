/*
 * Handles the reply to the main screen's leave stock request. On success it fills the title and
 * quota text, splits definitive leave above 12 into carry over, and stores the unread count. It
 * then sends any pending launch link to the matching approval list and prompts for a missing phone
 * number. On error it records the HTTP code and message on the activity.
 */
package com.zalmeto.hrsystem

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.viewpager.widget.ViewPager

import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener

import org.json.JSONObject
import com.zalmeto.hrsystem.Utility.Function

class LeaveStockPlanningListener(private val activity: MainActivity, private val shared: SharedPreferences?) : JSONObjectRequestListener {
    override fun onResponse(response: JSONObject) {
        // Each field falls back to "0" when it is absent or JSON null, so later checks treat "0"
        // as missing, as the phone number test does.
        var definitive = if (response.isNull("Definitive")) { "0" } else { response.getString("Definitive").toString() }
        val appreciation = if (response.isNull("Appreciation")) { "0" } else { response.getString("Appreciation").toString() }
        val remaindingAppreciation = if (response.isNull("RemainingAppreciation")) { "0" } else { response.getString("RemainingAppreciation").toString() }
        val leavePlanned = if (response.isNull("LeavePlanned")) { "0" } else { response.getString("LeavePlanned").toString() }
        val totalLeaveAvailable = if (response.isNull("TotalLeaveAvailable")) { "0" } else { response.getString("TotalLeaveAvailable").toString() }
        var totalUnRead = if (response.isNull("TOTAL_UNREAD")) { "0" } else { response.getString("TOTAL_UNREAD").toString()}
        val phoneNumber = if (response.isNull("PMTELP")) { "0" } else { response.getString("PMTELP").toString()}
        var overTime = "0"
        // Definitive must parse as a number, or toFloat throws. Above 12 the excess becomes carry
        // over, computed with BigDecimal so the text stays exact: "15.5" gives overTime "3.5" and
        // definitive "12".
        if (definitive.toFloat() > 12) {
            overTime = (definitive.toBigDecimal() - 12.toBigDecimal()).toPlainString()
            definitive = "12"
        }

        activity.tvTitle?.text = "Total Leave Available : $totalLeaveAvailable (per today)"
        activity.title = activity.tvTitle?.text.toString()

        activity.findViewById<TextView>(R.id.tvQuota)?.text = "Definitive : $definitive, Carry Over: $overTime, Appreciation: $appreciation, Leave Planned : $leavePlanned"
        // The window title has already copied the leave text, so on the first pager page the
        // visible title reads "Messaging" while the window title keeps the leave total.
        if (activity.findViewById<ViewPager>(R.id.viewpager_main).currentItem == 0) activity.tvTitle?.text = "Messaging"

        // The unread count is written to the Notification preferences before notificationBadge()
        // is called.
        val sp = activity.getSharedPreferences("Notification", Context.MODE_PRIVATE)
        sp.edit().putString("TotalUnRead", totalUnRead).apply()
        activity.notificationBadge()

        // Open the matching approval list when the activity was started from a link
        var isOpening = false
        if (activity.i.data?.host != null) {
            val uri = activity.i.data?.toString()
            if (uri.toString().contains("staff.portal.example")) {
                if (uri.toString().contains("ed07") or uri.toString().contains("ED07")) {
                    // The first matching code wins, so a URI containing both "ben" and "ovp"
                    // yields "BEN"; a URI with none of these codes gives "ALL".
                    val state = when {
                        uri.toString().contains("ben") or uri.toString().contains("BEN") -> "BEN"
                        uri.toString().contains("ovp") or uri.toString().contains("OVP") -> "OVP"
                        uri.toString().contains("upl") or uri.toString().contains("UPL") -> "UPL"
                        (uri.toString().contains("trq") or uri.toString().contains("TRQ")) -> "TRQ"
                        else -> "ALL"
                    }
                    activity.moveToApproval(state)

                    // In the staff branch isOpening is set only when that code check matched,
                    // while the booking branch below sets it for every booking URI.
                    isOpening = true
                }
            } else if (uri.toString().contains("booking.portal.example")) {
                if (uri.toString().contains("planeticket") or uri.toString().contains("PlaneTicket") or
                    uri.toString().contains("documentapproval") or uri.toString().contains("DocumentApproval")) {
                    activity.moveToApproval("PLANE_TICKET")
                } else if (uri.toString().contains("trainticket") or uri.toString().contains("TrainTicket")) {
                    activity.moveToApproval("TRAIN_TICKET")
                } else if (uri.toString().contains("busticket") or uri.toString().contains("BusTicket")) {
                    activity.moveToApproval("BUS_TICKET")
                } else if (uri.toString().contains("accomodation") or uri.toString().contains("accommodation") or
                           uri.toString().contains("Accomodation") or uri.toString().contains("Accommodation")) {
                    activity.moveToApproval("ACCOMODATION")
                } else {
                    activity.moveToApproval("ALL")
                }
                isOpening = true
            }
            // Clearing the intent data means a later response through this listener finds no host
            // and does not reopen the approval list.
            activity.i.data = null
        }

        // Missing phone values arrive as "0" from the fallback above, and "" and "null" are also
        // treated as missing.
        if (phoneNumber == "0" || phoneNumber == "" || phoneNumber == "null") {
            //Alert your phone number is empty
            if (activity.countCancel == 0) {
                if (isOpening == false) {
                    val builder = AlertDialog.Builder(activity)
                    builder.setTitle("Your Phone Number Is Not Available Or Null")
                    builder.setIcon(R.drawable.ic_warning)
                    builder.setMessage("Please, update your phone number according to WhatsApp number so you can get updated notifications about HRSystem.")
                    // The dialog cannot be cancelled, so the user can leave it only through UPDATE
                    // or CLOSE.
                    builder.setCancelable(false)

                    builder.setPositiveButton("UPDATE") { dialog: DialogInterface, which: Int ->
                        dialog.dismiss()

                        val change = Intent(activity, ProfileActivity::class.java)
                        change.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
                        activity.startActivity(change)
                    }

                    builder.setNeutralButton("CLOSE") { dialog: DialogInterface, which: Int ->
                        dialog.dismiss()
                        activity.countCancel = activity.countCancel + 1
                    }

                    val alert: AlertDialog = builder.create()
                    alert.show()
                }
            }
        }
    }

    override fun onError(anError: ANError?) {
        val jsonObject = Function().errorJson(anError)
        activity.httpCode = anError?.errorCode.toString()
        activity.httpMessage = jsonObject.optString("ErrorMessage")

        // An expired session clears the preferences passed to this listener before the message is
        // shown.
        if (activity.httpMessage == "Unauthorized" && activity.httpCode == "401") {
            shared?.edit()?.clear()?.apply()
            activity.errorMessage("Your session has expired.")
        }
        // A zero error code with no error body is reported as being offline.
        if (anError?.errorBody.toString() == "null" && anError?.errorCode.toString() == "0") {
            activity.errorMessage("No Connection Internet.\n\nYou are offline please check your internet connection.")
        }
    }
}
