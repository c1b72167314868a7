/*
 * Lets a signed-in user change their password. On creation it shows the stored name and username,
 * with initials in a round badge, then asks the HR employee endpoint which account type the user
 * has. The reply reveals one of two layouts and decides, through the shared menuItem flag and
 * invalidateOptionsMenu, whether the save menu is visible. Saving checks the three fields, asks
 * for confirmation, then posts the old and new passwords. httpCode and httpMessage are written by
 * each request's error handler and read when the error dialog closes, where a 401 Unauthorized
 * clears the stored user and restarts at the splash screen.
 */
package com.zalmeto.hrsystem

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.amulyakhare.textdrawable.TextDrawable
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.google.android.material.textfield.TextInputEditText
import com.zalmeto.hrsystem.Utility.ApiEndPoint
import com.zalmeto.hrsystem.Utility.ProgressDialog
import com.zalmeto.hrsystem.Utility.Function
import org.json.JSONObject

class ChangePasswordActivity : AppCompatActivity() {

    /**
     * HTTP code of the last failed request, as text. Together with httpMessage it decides in
     * errorMessage's CLOSE handler whether to log out.
     */
    var httpCode:String? = null
    var httpMessage:String? = null
    /**
     * When it holds "HIDE_MENU", every item of the save menu is hidden. onCreateOptionsMenu reads
     * it each time the menu is rebuilt.
     */
    var menuItem:String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)

        // Both layouts start hidden until getAccountType's reply picks one. The menu flag is set
        // too, so saving cannot start before the account type is known.
        findViewById<LinearLayout>(R.id.llNonAD).visibility = View.GONE
        findViewById<LinearLayout>(R.id.llAD).visibility = View.GONE
        menuItem = "HIDE_MENU"

        val pref :SharedPreferences? = this.getSharedPreferences("Users", Context.MODE_PRIVATE)
        val usernameValue = pref?.getString("Username", null)
        val fullnameValue = pref?.getString("Fullname", null)
        // The badge is drawn with empty text; its letters go into icon_text, which is set
        // separately.
        val icon = TextDrawable.builder()
            .buildRound("", ContextCompat.getColor(this, R.color.colorPrimaryDark))
        findViewById<ImageView>(R.id.icon_profile).setImageDrawable(icon)
        // Splitting on single spaces and dropping empty pieces turns "Ann  Lee" into ["Ann",
        // "Lee"] and then "AL". Names of more than three words use only the first three initials.
        val initial = fullnameValue.toString().split(" ").filter { it.isNotEmpty() }
        val initialFullName = findViewById<TextView>(R.id.icon_text)
        if (initial.size == 1) {
            initialFullName.text = initial[0].substring(0, 1)
        }else if (initial.size == 2) {
            initialFullName.text = initial[0].substring(0, 1) + initial[1].substring(0, 1)
        }else if (initial.size == 3) {
            initialFullName.text = initial[0].substring(0, 1) + initial[1].substring(0, 1) + initial[2].substring(0, 1)
        }else if (initial.size < 3){
            initialFullName.text = ""
        }else {
            initialFullName.text = initial[0].substring(0, 1) + initial[1].substring(0, 1) + initial[2].substring(0, 1)
        }
        findViewById<TextView>(R.id.tvFullName).text = fullnameValue.toString()
        findViewById<TextView>(R.id.tvUsername).text = usernameValue.toString()

        val actionBar = supportActionBar
        actionBar?.title = "Change Password"
        actionBar?.setDisplayHomeAsUpEnabled(true)

        // This must run after tvUsername is filled, because the request reads the username back
        // from that view.
        getAccountType()
    }

    /**
     * Makes the action bar's up arrow act like the back button.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_save, menu)

        // Items are inflated and then hidden rather than left out, so a later
        // invalidateOptionsMenu with the flag cleared can show them.
        if (menuItem == "HIDE_MENU") {
            for (i in 0 until menu!!.size()) {
                menu.getItem(i).isVisible = false
            }
        }

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.save -> {
                // All three fields must be non-empty. Only the new and confirmation passwords are
                // compared; the old one is sent as typed.
                if (!findViewById<TextInputEditText>(R.id.etOldPassword).text.isNullOrEmpty()
                    && !findViewById<TextInputEditText>(R.id.etNewPassword).text.isNullOrEmpty()
                    && !findViewById<TextInputEditText>(R.id.etConfirmPassword).text.isNullOrEmpty()
                ) {

                    val newPass = findViewById<TextInputEditText>(R.id.etNewPassword).text.toString()
                    val confirmPass = findViewById<TextInputEditText>(R.id.etConfirmPassword).text.toString()
                    if (newPass != confirmPass) {
                        errorMessage("The new password and confirmation password are not the same. please check again!")
                    }else {
                        AlertDialog.Builder(this)
                            .setTitle("Confirm")
                            .setMessage(R.string.confirmChangePassword)
                            .setPositiveButton("Yes"){dialog, _ ->
                                dialog.dismiss()
                                // The request starts only after the user taps Yes; Cancel leaves
                                // the fields as they are.
                                changePassword()
                            }
                            .setNegativeButton("Cancel"){dialog, _ ->
                                dialog.dismiss()
                            }
                            .show()
                    }
                }else{
                    errorMessage("Please fill all text box!")
                }
            }
        }
        // The super result is returned for every item, including save.
        return super.onOptionsItemSelected(item)
    }

    private fun getAccountType() {
        // The progress dialog stays up until one of the two callbacks dismisses it.
        val loading = ProgressDialog.progressDialog(this)
        loading.show()
        val request = AndroidNetworking.post(ApiEndPoint.HR_EMPLOYEE)
            .addHeaders("Type", ApiEndPoint.HR_EMPLOYEE_AccountType)
            .addJSONObjectBody(JSONObject()
                .put("username", findViewById<TextView>(R.id.tvUsername).text.toString())
            )
            .setPriority(Priority.HIGH)
            .build()
        request.getAsJSONObject(object: JSONObjectRequestListener{
            override fun onResponse(response: JSONObject) {
                loading.dismiss()
                // If AD is true, llAD is shown and the save menu stays hidden. If it is false,
                // llNonAD is shown and the flag is cleared, so the rebuilt menu offers save. The
                // only change request here is the NonAd one.
                if (response.getBoolean("AD")) {
                    findViewById<LinearLayout>(R.id.llAD).visibility = View.VISIBLE
                    menuItem = "HIDE_MENU"
                    invalidateOptionsMenu()
                }else {
                    findViewById<LinearLayout>(R.id.llNonAD).visibility = View.VISIBLE
                    menuItem = ""
                    invalidateOptionsMenu()
                }
            }

            override fun onError(anError: ANError?) {
                loading.dismiss()
                // The error body is parsed as JSON that carries an ErrorMessage field; otherwise
                // the error detail is shown.
                val obj = Function().errorJson(anError)
                // errorCode is an Int, so a 401 response stores "401". If anError is null, the
                // stored text is "null".
                httpCode = anError?.errorCode.toString()
                httpMessage = obj.optString("ErrorMessage", anError?.errorDetail.toString())

                // Session expiry needs both the message "Unauthorized" and the code 401.
                // errorMessage reads these same fields later, when its button is pressed.
                if (httpMessage == "Unauthorized" && httpCode == "401") {
                    errorMessage("Your session has expired.")
                }else if (obj.optString("ErrorMessage") != null) {
                    errorMessage(httpMessage.toString())
                }
            }
        })
    }

    /**
     * Sends the username from the view and both typed passwords; the confirmation field is not
     * sent.
     */
    private fun changePassword() {
        val loading = ProgressDialog.progressDialog(this)
        loading.show()
        val request = AndroidNetworking.post(ApiEndPoint.HR_EMPLOYEE)
            .addHeaders("Type", ApiEndPoint.HR_EMPLOYEE_ChangePasswordNonAd)
            .addJSONObjectBody(JSONObject()
                .put("username", findViewById<TextView>(R.id.tvUsername).text.toString())
                .put("oldPass", findViewById<TextInputEditText>(R.id.etOldPassword).text.toString())
                .put("newPass", findViewById<TextInputEditText>(R.id.etNewPassword).text.toString())
            )
            .setPriority(Priority.HIGH)
            .build()
        request.getAsJSONObject(object : JSONObjectRequestListener{
            override fun onResponse(response: JSONObject) {
                loading.dismiss()
                // The fields are cleared only on success. On error they keep the input, so the
                // user can retry.
                findViewById<TextInputEditText>(R.id.etOldPassword).setText("")
                findViewById<TextInputEditText>(R.id.etNewPassword).setText("")
                findViewById<TextInputEditText>(R.id.etConfirmPassword).setText("")
                // A missing or JSON-null SuccessMessage falls back to the text "Success".
                val msg = if (response.isNull("SuccessMessage")) {
                    "Success"
                }else {
                    response.getString("SuccessMessage").toString()
                }
                successMessage(msg)
            }

            override fun onError(anError: ANError?) {
                loading.dismiss()
                val obj = Function().errorJson(anError)
                httpCode = anError?.errorCode.toString()
                httpMessage = obj.optString("ErrorMessage", anError?.errorDetail.toString())

                if (httpMessage == "Unauthorized" && httpCode == "401") {
                    errorMessage("Your session has expired.")
                }else if (obj.optString("ErrorMessage") != null) {
                    errorMessage(httpMessage.toString())
                }
            }
        })
    }

    /**
     * Shows a dialog whose CLOSE button only dismisses it; unlike errorMessage, it reads no shared
     * state.
     */
    fun successMessage(message: String) {
        val alertDialogBuilder = AlertDialog.Builder(this)
        alertDialogBuilder.setTitle("Success")
        alertDialogBuilder.setIcon(R.drawable.ic_warning)
        alertDialogBuilder.setMessage(message)
        alertDialogBuilder.setPositiveButton("CLOSE"
        ) { dialog: DialogInterface, _: Int -> dialog.dismiss() }

        val alertDialog = alertDialogBuilder.create()
        alertDialog.show()
    }

    /**
     * Shows an error dialog. Closing it logs the user out only when the last failure was 401
     * Unauthorized.
     */
    fun errorMessage(message: String) {
        val alertDialogBuilder = AlertDialog.Builder(this)
        alertDialogBuilder.setTitle("Error")
        alertDialogBuilder.setIcon(R.drawable.ic_error)
        alertDialogBuilder.setMessage(message)
        alertDialogBuilder.setPositiveButton("CLOSE"){ dialog: DialogInterface, _ ->
            if (httpMessage == "Unauthorized" && httpCode == "401") {
                dialog.dismiss()
                val editUser = this.getSharedPreferences("Users", Context.MODE_PRIVATE)
                // Clearing removes every value in the Users preferences, including Username and
                // Fullname.
                editUser?.edit()?.clear()?.apply()
                val intent = Intent(this, SplashscreenActivity::class.java)
                // NEW_TASK together with CLEAR_TASK makes the splash screen the only activity in
                // the new task; finish also ends this one.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
                finish()
            }else {
                dialog.dismiss()
            }
        }

        val alertDialog = alertDialogBuilder.create()
        // A touch outside the dialog does not dismiss it, so closing goes through CLOSE and its
        // logout check.
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.show()
    }

}
