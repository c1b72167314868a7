/*
 * Builds the HR main menu screen, where each card either opens a form directly or first asks the
 * server for a notice tied to that menu. onCreateView reads the "Users" preferences and parses the
 * stored "Role" JSON into a permission map; gated cards check one flag in it before calling
 * getMenuNotice. getMenuNotice fetches a notice and, if the notice belongs to the pressed menu,
 * opens NoticeActivity; otherwise it calls moveActivityFromGetMenuNotice to open the form. Failed
 * requests store the status code and message in httpCode and httpMessage, which errorMessage's
 * CLOSE handler reads later to decide whether to log out.
 */
package com.zalmeto.hrsystem

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.zalmeto.hrsystem.Form.Absence.AbsenceActivity
import com.zalmeto.hrsystem.Form.Approval.ApprovalActivity
import com.zalmeto.hrsystem.Form.BenefitTransaction.BenefitTransactionDataActivity
import com.zalmeto.hrsystem.Form.OvertimePlanning.OvertimePlanningDataActivity
import com.zalmeto.hrsystem.Form.PayrollSlip.PayrollSlipActivity
import com.zalmeto.hrsystem.Form.Ticketing.TicketingDataActivity
import com.zalmeto.hrsystem.Form.TravelRequest.TravelRequestDataActivity
import com.zalmeto.hrsystem.Form.UnattendancePlanning.UnattendancePlanningDataActivity
import com.zalmeto.hrsystem.Utility.ApiEndPoint
import com.zalmeto.hrsystem.Utility.ProgressDialog
import com.zalmeto.hrsystem.Utility.UnsafeOkHttpClient
import com.zalmeto.hrsystem.Utility.Function

import org.json.JSONObject

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * Fragment with no arguments; the menu wiring happens in onCreateView, and the network and dialog
 * helpers below need the fragment to still be attached to an activity.
 */
class HRSystemFragment : Fragment() {
    /**
     * Kept as a field but set only in onCreateView, with fixed zero text; no code in this class
     * updates it afterwards.
     */
    var tvQuota : TextView? = null
    /**
     * Written only by the request error callback and read by errorMessage's CLOSE handler, so each
     * keeps the last failure's value until the next error replaces it.
     */
    var httpCode   : String?   = null
    var httpMessage: String?   = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view                          = inflater.inflate(R.layout.fragment_hrsystem, container, false)
        // When the fragment is not attached, activity is null, so shared and every value read from
        // it are null.
        val shared                        = activity?.getSharedPreferences("Users", Context.MODE_PRIVATE)
        val username                      = shared?.getString("Username", null)
        val fullname                      = shared?.getString("Fullname", null)
        val strRole                       = shared?.getString("Role", null)
        // A missing value, the literal text "null", or an empty string all give an empty object,
        // so every flag lookup below finds no key and denies access. Any other text goes to the
        // org.json parser, which throws if it is not a valid JSON object.
        val role                          = if (strRole != null && strRole.toString() != "null" && strRole.toString() != "") {
                                               JSONObject(strRole.toString())
                                            } else {
                                               JSONObject("{}")
                                            }
        val btnBenefitTransaction         = view.findViewById<CardView>(R.id.btnBenefitTransaction)
        val btnOvertimePlanning           = view.findViewById<CardView>(R.id.btnOvertimePlanning)
        val btnUnattendancePlanning       = view.findViewById<CardView>(R.id.btnUnattendancePlanning)
        val btnTravelRequest              = view.findViewById<CardView>(R.id.btnTravelRequest)
        val btnApproval                   = view.findViewById<CardView>(R.id.btnApproval)
        val btnTicketing                  = view.findViewById<CardView>(R.id.btnTicketing)
        val btnProfile                    = view.findViewById<CardView>(R.id.btnProfile)
        val btnAbsence                    = view.findViewById<CardView>(R.id.btnAbsence)
        val btnPayrollSlip                = view.findViewById<CardView>(R.id.btnPayrollSlip)
        val btnTaxForm                    = view.findViewById<CardView>(R.id.btnTaxForm)
        val tvVersion                     = view.findViewById<TextView>(R.id.tvVersion)

        tvQuota                           = view.findViewById(R.id.tvQuota)
        // Fixed placeholder text, followed by a thin sans-serif typeface.
        tvQuota?.setText("Definitive : 0, Appreciation(Usage/Remaining) : 0/0, Leave Planned : 0")
        tvQuota?.setTypeface(Typeface.create("sans-serif-thin", Typeface.NORMAL))
        val strVersion = "HRSystem v." + "2.2.0"
        tvVersion.text = strVersion


        /****************************************************************** Button Open Activity START ************************************************************************************************************/
        btnBenefitTransaction.setOnClickListener{
            // isNull is true for a missing key too, so an absent flag means no access. Example:
            // role {"BT05_ESS":true} calls getMenuNotice("BENEFIT_TRANSACTION"), while role {}
            // shows the authorization error. getBoolean also accepts the strings "true" and
            // "false" and throws on other values.
            val menuBT05  = if (role.isNull("BT05_ESS")) false else role.getBoolean("BT05_ESS")

            if (menuBT05) {
                getMenuNotice("BENEFIT_TRANSACTION")

            } else {
                errorMessage("You don't have authorization to this menu.")
            }
        }

        btnOvertimePlanning.setOnClickListener{
            val menuTP03  = if (role.isNull("TP03_ESS")) false else role.getBoolean("TP03_ESS")

            if (menuTP03) {
                getMenuNotice("OVERTIME_PLANNING")

            } else {
                errorMessage("You don't have authorization to this menu.")
            }
        }

        btnUnattendancePlanning.setOnClickListener{
            val menuTP12  = if (role.isNull("TP12_ESS")) false else role.getBoolean("TP12_ESS")

            if (menuTP12) {
                getMenuNotice("UNATTENDANCE_PLANNING")

            } else {
                errorMessage("You don't have authorization to this menu.")
            }
        }

        btnTravelRequest.setOnClickListener{
            val menuTT28  = if (role.isNull("TT28_ESS")) false else role.getBoolean("TT28_ESS")

            if (menuTT28) {
                getMenuNotice("TRAVEL_REQUEST")

            } else {
                errorMessage("You don't have authorization to this menu.")
            }
        }

        // Approval, like Profile, Payroll Slip and Tax Form below, opens without any role check or
        // notice request.
        btnApproval.setOnClickListener{
            val intent: Intent = Intent(activity, ApprovalActivity::class.java)
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
        }

        btnTicketing.setOnClickListener{
            // Ticketing checks the same TT28_ESS flag as Travel Request, so one permission grants
            // both menus.
            val menuTT28  = if (role.isNull("TT28_ESS")) false else role.getBoolean("TT28_ESS")

            if (menuTT28) {
                getMenuNotice("TICKETING")

            } else {
                errorMessage("You don't have authorization to this menu.")
            }
        }

        btnProfile.setOnClickListener{
            val intent: Intent = Intent(activity, ProfileActivity::class.java)
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
        }

        btnAbsence.setOnClickListener {
            val menuTMA14  = if (role.isNull("TMA14_ESS")) false else role.getBoolean("TMA14_ESS")

            if (menuTMA14) {
                getMenuNotice("ABSENCE")

            } else {
                errorMessage("You don't have authorization to this menu.")
            }
        }

        // Payroll Slip and Tax Form open the same activity and differ only in the "from" extra,
        // which tells that activity which card was pressed.
        btnPayrollSlip.setOnClickListener {
            val intent: Intent = Intent(activity, PayrollSlipActivity::class.java)
            intent.putExtra("from", "btnPayrollSlip")
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
        }

        btnTaxForm.setOnClickListener {
            val intent: Intent = Intent(activity, PayrollSlipActivity::class.java)
            intent.putExtra("from", "btnTaxForm")
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
        }
        /****************************************************************** Button Open Activity STOP *************************************************************************************************************/

        return view
    }

    /**
     * Shows a loading dialog, then sends a GET carrying the request type, session token and device
     * name as headers. activity!! throws if the fragment has been detached, so this must only run
     * from a live click handler. The fromButton string must be one of the six names that the tcode
     * match and moveActivityFromGetMenuNotice recognise.
     */
    private fun getMenuNotice(fromButton: String){
        val dialogLoading           = ProgressDialog.progressDialog(activity!!)
        dialogLoading.show()

        val shared                  = activity?.getSharedPreferences("Users", Context.MODE_PRIVATE)
        // If no token is stored, this is null and is passed to the request header as null.
        val token                   = shared?.getString("Token", null)

        AndroidNetworking.get(ApiEndPoint.HR_NOTIFICATION)
            .addHeaders("Type", ApiEndPoint.HR_NOTIFICATION_GetMenuNotice)
            .addHeaders("Token", token)
            .addHeaders("Device", ApiEndPoint.DEVICE_NAME)
            .setPriority(Priority.HIGH)
            .setOkHttpClient(UnsafeOkHttpClient.getOkHttpClient())
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                // Both callbacks dismiss the loading dialog first, so it closes whatever the
                // outcome.
                override fun onResponse(response: JSONObject) {
                    dialogLoading.dismiss()

                    var id          = ""
                    var tcode       = ""
                    var type        = ""
                    var title       = ""
                    var message     = ""

                    // An empty response leaves all five fields empty, which leads to the direct
                    // navigation branch below.
                    if (response.length() > 0) {
                        id           = if (!response.isNull("ID")) response.getString("ID").toString() else ""
                        tcode        = if (!response.isNull("TCODE")) response.getString("TCODE").toString() else ""
                        type         = if (!response.isNull("TYPE")) response.getString("TYPE").toString() else ""
                        title        = if (!response.isNull("TITLE")) response.getString("TITLE").toString() else ""
                        message      = if (!response.isNull("MESSAGE")) response.getString("MESSAGE").toString() else ""
                    }

                    // A notice is shown only when all five fields are non-empty; if any one is
                    // missing, the user goes straight to the form.
                    if (!(id == "" || tcode == "" || type == "" || title == "" || message == "")) {
                        // Example: tcode "TT28_ESS" with fromButton "TICKETING" opens
                        // NoticeActivity, but tcode "BT05_ESS" with fromButton "ABSENCE" fails the
                        // inner match and opens AbsenceActivity directly. Any tcode outside these
                        // five also goes straight to the form.
                        if (tcode == "BT05_ESS"
                            || tcode == "TP03_ESS"
                            || tcode == "TP12_ESS"
                            || tcode == "TT28_ESS"
                            || tcode == "TMA14_ESS"){
                            // The notice is shown only when it belongs to the menu that was pressed
                            if ((tcode == "BT05_ESS" && fromButton == "BENEFIT_TRANSACTION")
                                || (tcode == "TP03_ESS" && fromButton == "OVERTIME_PLANNING")
                                || (tcode == "TP12_ESS" && fromButton == "UNATTENDANCE_PLANNING")
                                || (tcode == "TT28_ESS" && fromButton == "TRAVEL_REQUEST")
                                || (tcode == "TT28_ESS" && fromButton == "TICKETING")
                                || (tcode == "TMA14_ESS" && fromButton == "ABSENCE")
                                ) {

                                // The extras tell NoticeActivity which menu and button started it
                                // and carry the notice content; IS_BLOCK is always sent as "0"
                                // from this screen.
                                val intent: Intent = Intent(activity, NoticeActivity::class.java)
                                intent.putExtra("FromActivity", "MAINMENU")
                                intent.putExtra("FromButton", fromButton)
                                intent.putExtra("TCODE", tcode)
                                intent.putExtra("TYPE", type)
                                intent.putExtra("TITLE", title)
                                intent.putExtra("MESSAGE", message)
                                intent.putExtra("IS_BLOCK", "0")
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                startActivity(intent)

                            } else {
                                moveActivityFromGetMenuNotice(fromButton)
                            }

                        } else {
                            moveActivityFromGetMenuNotice(fromButton)
                        }

                    } else {
                        moveActivityFromGetMenuNotice(fromButton)
                    }
                }

                // The user stays on the menu after an error. A dialog appears only for a 401
                // Unauthorized or for a code 0 with no body, and any other failure ends silently.
                override fun onError(error: ANError?) {
                    dialogLoading.dismiss()

                    // optString returns an empty string when "ErrorMessage" is absent, so such
                    // errors never match the 401 branch.
                    val jsonObject  = Function().errorJson(error)
                    httpCode        = error?.errorCode.toString()
                    httpMessage     = jsonObject.optString("ErrorMessage").toString()

                    // Both values are checked together. Stored preferences are cleared before the
                    // dialog opens, and because httpCode and httpMessage are still set, the
                    // dialog's CLOSE button also sends the user to the splash screen.
                    if (httpMessage == "Unauthorized" && httpCode == "401") {
                        shared?.edit()?.clear()?.apply()
                        errorMessage("Your session has expired.")
                    }

                    // The network library reports a failure with no HTTP response as code 0 with a
                    // null body, so this case is treated as offline.
                    if (error?.errorBody.toString() == "null" && error?.errorCode.toString() == "0") {
                        errorMessage("No Connection Internet.\n\nYou are offline please check your internet connection.")

                    }
                }

            })
    }

    /**
     * Maps each fromButton name to its form activity; any other name starts nothing.
     */
    private fun moveActivityFromGetMenuNotice(fromButton: String){
        if (fromButton == "BENEFIT_TRANSACTION") {
            val intent: Intent = Intent(activity, BenefitTransactionDataActivity::class.java)
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)

        } else if (fromButton == "OVERTIME_PLANNING") {
            val intent: Intent = Intent(activity, OvertimePlanningDataActivity::class.java)
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)

        } else if (fromButton == "UNATTENDANCE_PLANNING") {
            val intent: Intent = Intent(activity, UnattendancePlanningDataActivity::class.java)
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)

        } else if (fromButton == "TRAVEL_REQUEST") {
            val intent: Intent = Intent(activity, TravelRequestDataActivity::class.java)
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)

        } else if (fromButton == "TICKETING") {
            val intent: Intent = Intent(activity, TicketingDataActivity::class.java)
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)

        } else if (fromButton == "ABSENCE") {
            val intent: Intent = Intent(activity, AbsenceActivity::class.java)
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
        }
    }

    /**
     * The Elvis throw makes a detached fragment fail here at once, instead of crashing later
     * inside the dialog builder.
     */
    fun errorMessage(message: String) {

        var context                  =  activity ?: throw NullPointerException()
        var alertDialogBuilder       = AlertDialog.Builder(context)
        alertDialogBuilder.setTitle("Error")
        alertDialogBuilder.setIcon(R.drawable.ic_error)
        alertDialogBuilder.setMessage(message)
        // On CLOSE after a 401 Unauthorized, this clears the stored user data again and restarts
        // at the splash screen as the root of a new task, then finishes the current activity. Any
        // other error just dismisses the dialog.
        alertDialogBuilder.setPositiveButton("CLOSE") { dialogInterface: DialogInterface, _: Int ->
            if (httpMessage == "Unauthorized" && httpCode == "401") {
                dialogInterface.dismiss()
                val shared                  = activity?.getSharedPreferences("Users", Context.MODE_PRIVATE)
                shared?.edit()?.clear()?.apply()

                val intent: Intent = Intent(activity, SplashscreenActivity::class.java)
                // NEW_TASK together with CLEAR_TASK removes every activity in the existing task,
                // so back cannot return to the menu after logout.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                activity?.finish()

            } else {
                dialogInterface.dismiss()
            }
        }

        val alertDialog              = alertDialogBuilder.create()
        // Touches outside the dialog do not dismiss it.
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.show()

    }


}
