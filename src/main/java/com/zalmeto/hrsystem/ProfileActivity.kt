/*
 * Shows the signed-in user's profile and lets them change a mobile number and a WhatsApp
 * notification opt-in, saving the changes to the HR employee endpoint. onCreate fills the name
 * views from the "Users" preferences and calls getEmpData, which loads the rest and stores the
 * server values in numberPhone and acceptWa as a baseline. The back button, the up arrow and the
 * save menu item compare etPhone and the checkbox against that baseline, then ask for confirmation
 * or pick which PUT to send. Every failed request records httpCode and httpMessage, which
 * errorMessage reads to decide whether closing the dialog logs the user out.
 */
package com.zalmeto.hrsystem

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.amulyakhare.textdrawable.TextDrawable
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONArrayRequestListener
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.zalmeto.hrsystem.Utility.ApiEndPoint
import com.zalmeto.hrsystem.Utility.ProgressDialog
import com.zalmeto.hrsystem.Utility.Function

import kotlinx.android.synthetic.main.activity_profile.*

import org.json.JSONArray
import org.json.JSONObject

@Suppress("NAME_SHADOWING")
class ProfileActivity : AppCompatActivity() {
    /**
     * Incremented once after each profile load in getEmpData that returns at least one record.
     */
    var countChange = 0
    /**
     * httpCode and httpMessage hold the most recent request failure; errorMessage's CLOSE button
     * reads them when it is pressed, not when the dialog is built.
     */
    var httpCode : String? = null
    var httpMessage : String? = null
    /**
     * When this equals "HIDE_MENU", onCreateOptionsMenu hides every item of the save menu; the
     * default empty string leaves the items visible.
     */
    var menuItem = ""
    /**
     * Baseline phone number as last known from the server, with "0" standing in when the server
     * has none; it is replaced only after a successful phone PUT.
     */
    var numberPhone = ""
    /**
     * Baseline opt-in, either the server's raw ACCEPT_WA_NOTIF text or the "Y"/"N" value saved
     * last; it is "" when the server sends null.
     */
    var acceptWa = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)

        // A missing key yields null, and null.toString() is the text "null", so a missing Fullname
        // appears as "null" and yields the initial "n".
        val pref = this.getSharedPreferences("Users", Context.MODE_PRIVATE)
        val username = pref?.getString("Username", null)
        val fullname = pref?.getString("Fullname", null)

        val icon: ImageView = findViewById(R.id.icon_profile)
        val iconText: TextView = findViewById(R.id.icon_text)
        val tvFullName: TextView = findViewById(R.id.tvFullName)
        val tvUsername: TextView = findViewById(R.id.tvUsername)

//        Set profile
        val drawable = TextDrawable.builder()
                .buildRound("", this.let { ContextCompat.getColor(it, R.color.colorPrimaryDark) })
        // The round drawable carries empty text and serves only as the colored background; the
        // initials are written to iconText separately.
        icon.setImageDrawable(drawable)
        val str:String = fullname.toString()
        // Splits on single spaces, so repeated spaces yield empty parts whose take(1) is "": "Ana
        // Lee" gives ["Ana","","Lee"] and the initials "AL". Names with four or more parts fall to
        // the last branch and keep three initials, e.g. "Ana Maria Lee Cruz" gives "AML".
        val strArr = str.split(" ")
        var iconTextVal = ""
        if(strArr.size == 1){
            iconTextVal = strArr[0].take(1)
        }else if(strArr.size == 2){
            iconTextVal = strArr[0].take(1)+strArr[1].take(1)
        }else if(strArr.size == 3){
            iconTextVal = strArr[0].take(1)+strArr[1].take(1)+strArr[2].take(1)
        }else if(strArr.size < 3){
            iconTextVal = ""
        }else{
            iconTextVal = strArr[0].take(1)+strArr[1].take(1)+strArr[2].take(1)
        }
        iconText.text = iconTextVal
        tvFullName.text = fullname.toString()
        tvUsername.text = username.toString()

        // Enters edit mode: the field starts from the displayed number, and the edit icon is
        // swapped for the cancel and save icons.
        ivEdit.setOnClickListener {
            etPhone.setText(tvPhone.text.toString())
            tvPhone.visibility = View.GONE
            etPhone.visibility = View.VISIBLE
            ivEdit.visibility = View.GONE
            ivCancel.visibility = View.VISIBLE
            ivSave.visibility = View.VISIBLE
        }
        // Throws away the edit by reloading etPhone from tvPhone and restoring the read-only
        // views; the keyboard is hidden first, while etPhone is still visible.
        ivCancel.setOnClickListener {
            val imm = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(etPhone.windowToken, 0)
            etPhone.setText(tvPhone.text.toString())
            tvPhone.visibility = View.VISIBLE
            etPhone.visibility = View.GONE
            ivEdit.visibility = View.VISIBLE
            ivCancel.visibility = View.GONE
            ivSave.visibility = View.GONE
        }
        // Commits only to the screen and sends nothing; the network save runs from the options
        // menu, which reads etPhone.
        ivSave.setOnClickListener {
            val imm = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(etPhone.windowToken, 0)
            if(!etPhone.text.isNullOrEmpty()){
                // The first character must be "0": "0812" is accepted and "812" is rejected, with
                // the field left open for correction.
                if(etPhone.text.toString().substring(0, 1) != "0"){
                    errorMessage("First number phone must be 08...")
                }else{
                    tvPhone.text = etPhone.text.toString()
                    tvPhone.visibility = View.VISIBLE
                    etPhone.visibility = View.GONE
                    ivEdit.visibility = View.VISIBLE
                    ivCancel.visibility = View.GONE
                    ivSave.visibility = View.GONE
                }
            }else{
                errorMessage("Can't save number phone with null")
            }
        }

        // The up arrow is routed through onSupportNavigateUp to onBackPressed, so it triggers the
        // same unsaved-change check.
        val actionBar = supportActionBar
        actionBar?.setTitle("Profile")
        actionBar?.setDisplayHomeAsUpEnabled(true)

//            getNumberPhone and status
        getEmpData()
    }
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Prompts before leaving whenever etPhone differs from numberPhone or the checkbox value
     * differs from acceptWa; the three branches together cover exactly the case where either one
     * differs. When the server sent a null opt-in, acceptWa is "" and never matches "Y" or "N", so
     * this prompt appears even if the user changed nothing.
     */
    override fun onBackPressed() {
        val cbAgreedNotifWaVal = if(cbAgreedNotifWa.isChecked){
            "Y"
        }else{
            "N"
        }
        if((etPhone.text.toString() != numberPhone && cbAgreedNotifWaVal != acceptWa)){
            AlertDialog.Builder(this)
                    .setTitle("Confirm")
                    .setMessage(R.string.confirmOnBackPressed)
                    .setPositiveButton("YES"){dialog, _ ->
                        dialog.dismiss()
                        // Calls the superclass implementation directly, so leaving after YES skips
                        // this override and does not ask again.
                        super.onBackPressed()
                    }
                    .setNegativeButton("CANCEL"){dialog, _ ->
                        dialog.dismiss()
                    }.show()
        }else if((etPhone.text.toString() != numberPhone && cbAgreedNotifWaVal == acceptWa)){
            AlertDialog.Builder(this)
                    .setTitle("Confirm")
                    .setMessage(R.string.confirmOnBackPressed)
                    .setPositiveButton("YES"){dialog, _ ->
                        dialog.dismiss()
                        super.onBackPressed()
                    }
                    .setNegativeButton("CANCEL"){dialog, _ ->
                        dialog.dismiss()
                    }.show()
        }else if(etPhone.text.toString() == numberPhone && cbAgreedNotifWaVal != acceptWa){
            AlertDialog.Builder(this)
                    .setTitle("Confirm")
                    .setMessage(R.string.confirmOnBackPressed)
                    .setPositiveButton("YES"){dialog, _ ->
                        dialog.dismiss()
                        super.onBackPressed()
                    }
                    .setNegativeButton("CANCEL"){dialog, _ ->
                        dialog.dismiss()
                    }.show()
        }
        else{
            super.onBackPressed()
        }
    }
    /**
     * menu!! throws if the framework passes a null menu, but only on the HIDE_MENU path.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val inflater: MenuInflater = menuInflater
        inflater.inflate(R.menu.menu_save, menu)
        if(menuItem == "HIDE_MENU"){
            for (i in 0 until menu!!.size()) {
                val item = menu.getItem(i)
                item.isVisible = false
            }
        }
        return super.onCreateOptionsMenu(menu)
    }

    @SuppressLint("NonConstantResourceId")
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.save -> {
                val cbAgreedNotifWaVal = if(cbAgreedNotifWa.isChecked){
                    "Y"
                }else{
                    "N"
                }

                // Any change to the phone goes to updatePMTelpEmployee, which repeats this
                // comparison and chains into updateAcceptWaNotif when the opt-in changed too. A
                // change to the opt-in alone goes straight to updateAcceptWaNotif, and with no
                // difference only a toast is shown. Whatever text is in etPhone is compared and
                // sent, even if the inline save icon was never pressed.
                if((etPhone.text.toString() != numberPhone && cbAgreedNotifWaVal != acceptWa)){
                    AlertDialog.Builder(this)
                            .setTitle("Confirm")
                            .setMessage(R.string.confirmWhenSave)
                            .setPositiveButton("Ok"){dialog, _ ->
                                dialog.dismiss()
                                updatePMTelpEmployee()
                            }
                            .setNegativeButton("Cancel"){dialog, _ ->
                                dialog.dismiss()
                            }.show()
                }else if((etPhone.text.toString() != numberPhone && cbAgreedNotifWaVal == acceptWa)){
                    AlertDialog.Builder(this)
                            .setTitle("Confirm")
                            .setMessage(R.string.confirmWhenSave)
                            .setPositiveButton("Ok"){dialog, _ ->
                                dialog.dismiss()
                                updatePMTelpEmployee()
                            }
                            .setNegativeButton("Cancel"){dialog, _ ->
                                dialog.dismiss()
                            }.show()
                }else if(etPhone.text.toString() == numberPhone && cbAgreedNotifWaVal != acceptWa){
                    AlertDialog.Builder(this)
                            .setTitle("Confirm")
                            .setMessage(R.string.confirmWhenSave)
                            .setPositiveButton("Ok"){dialog, _ ->
                                dialog.dismiss()
                                updateAcceptWaNotif()
                            }
                            .setNegativeButton("Cancel"){dialog, _ ->
                                dialog.dismiss()
                            }.show()
                }
                else{
                    Toast.makeText(applicationContext, "No data will be save.", Toast.LENGTH_SHORT).show()
                }

            }
        }
        return super.onOptionsItemSelected(item)
    }

//     Function GET
    private fun getEmpData(){
        // The progress dialog is shown for the whole request and dismissed first in both
        // callbacks.
        val loading = ProgressDialog.progressDialog(this)

        loading.show()

        val pref = this.getSharedPreferences("Users", Context.MODE_PRIVATE)
        val token = pref?.getString("Token", null)

        // The Type header selects the server operation for the shared HR_EMPLOYEE URL. The
        // response must be a JSON array, and only its first element is read.
        AndroidNetworking.get(ApiEndPoint.HR_EMPLOYEE)
                .addHeaders("Token", token)
                .addHeaders("Type", ApiEndPoint.HR_EMPLOYEE_GetEmpData)
                .addHeaders("Device", ApiEndPoint.DEVICE_NAME)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONArray(object : JSONArrayRequestListener{
                    override fun onResponse(response: JSONArray) {
                        loading.dismiss()
                        if(response.length() > 0){
                            val jsonObject = response.optJSONObject(0)
                            // A JSON null in any of these fields becomes "", so the views never
                            // show the text "null".
                            val sdesc: String = if(jsonObject.isNull("SDESC")){
                                ""
                            }else{
                                jsonObject.getString("SDESC").toString()
                            }
                            val payArea: String = if(jsonObject.isNull("PAY_AREA")){
                                ""
                            }else{
                                jsonObject.getString("PAY_AREA").toString()
                            }
                            val email: String = if(jsonObject.isNull("EMAIL")){
                                ""
                            }else{
                                jsonObject.getString("EMAIL").toString()
                            }
                            val pmtelp: String = if(jsonObject.isNull("PMTELP")){
                                ""
                            }else{
                                jsonObject.getString("PMTELP").toString()
                            }
                            val acceptWaVal: String = if(jsonObject.isNull("ACCEPT_WA_NOTIF")){
                                ""
                            }else{
                                jsonObject.getString("ACCEPT_WA_NOTIF").toString()
                            }

                            // An empty phone becomes "0" in the baseline and in both views alike,
                            // so a freshly loaded screen compares as unchanged.
                            numberPhone = if(pmtelp == ""){
                                "0"
                            }else{
                                pmtelp
                            }

                            acceptWa = acceptWaVal

                            tvOffice.text = "$sdesc ($payArea)"
                            tvEmail.text = email
                            tvPhone.text = if(pmtelp == ""){
                                "0"
                            }else{
                                pmtelp
                            }
                            etPhone.setText(
                                if(pmtelp == ""){
                                    "0"
                                }else{
                                    pmtelp
                                }
                            )
                            // The box is checked only for exactly "Y"; any other value, including
                            // "", leaves it unchecked while acceptWa keeps the raw value.
                            cbAgreedNotifWa.isChecked = false
                            if(acceptWaVal == "Y"){
                                cbAgreedNotifWa.isChecked = true
                            }
                            countChange++
                        }else{
                            errorMessage("Data Not Found")
                        }
                    }

                    override fun onError(anError: ANError?) {
                        loading.dismiss()
                        // The server's ErrorMessage is preferred, falling back to the library's
                        // errorDetail text. Storing httpCode and httpMessage here is what arms the
                        // logout in errorMessage.
                        val jsonObject = Function().errorJson(anError)
                        httpCode = anError?.errorCode.toString()
                        httpMessage = jsonObject.optString("ErrorMessage", anError?.errorDetail.toString())

                        if((httpMessage == "Unauthorized") && (httpCode == "401")){
                            errorMessage("Your session has expired.")
                        }else if(jsonObject.optString("ErrorMessage") != null){
                            errorMessage(httpMessage.toString())
                        }
                    }
                })
    }
//     Function PUT
    private fun updatePMTelpEmployee(){
        val loading = ProgressDialog.progressDialog(this)

        loading.show()

        val pref = this.getSharedPreferences("Users", Context.MODE_PRIVATE)
        val token = pref?.getString("Token", null)

        // Sends the current etPhone text as {"PMTELP": ...}; the checkbox is not part of this
        // request.
        AndroidNetworking.put(ApiEndPoint.HR_EMPLOYEE)
                .addHeaders("Type", ApiEndPoint.HR_EMPLOYEE_UpdatePMTelpEmployee)
                .addHeaders("Token", token)
                .addHeaders("Device", ApiEndPoint.DEVICE_NAME)
                .addJSONObjectBody(JSONObject().put("PMTELP", etPhone.text.toString()))
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(object : JSONObjectRequestListener{
                    override fun onResponse(response: JSONObject) {
                        loading.dismiss()
                        val cbAgreedNotifWaVal = if(cbAgreedNotifWa.isChecked){
                            "Y"
                        }else{
                            "N"
                        }

                        // When both values changed, the opt-in PUT is chained here and numberPhone
                        // is left untouched, so the same comparison inside updateAcceptWaNotif's
                        // callback still sees the phone change and can commit both baselines
                        // together.
                        if(etPhone.text.toString() != numberPhone && cbAgreedNotifWaVal != acceptWa){
                            updateAcceptWaNotif()
                        }else{
                            numberPhone = etPhone.text.toString()
                            successMessage(response.getString("SuccessMessage").toString())
                        }
                    }

                    // Failure handling matches getEmpData, and the baselines stay as they were, so
                    // the edits still count as unsaved.
                    override fun onError(anError: ANError?) {
                        loading.dismiss()
                        val jsonObject = Function().errorJson(anError)
                        httpCode = anError?.errorCode.toString()
                        httpMessage = jsonObject.optString("ErrorMessage", anError?.errorDetail.toString())

                        if((httpMessage == "Unauthorized") && (httpCode == "401")){
                            errorMessage("Your session has expired.")
                        }else if(jsonObject.optString("ErrorMessage") != null){
                            errorMessage(httpMessage.toString())
                        }
                    }
                })
    }
//     Function PUT
    private fun updateAcceptWaNotif(){
        val loading = ProgressDialog.progressDialog(this)

        loading.show()

        val pref = this.getSharedPreferences("Users", Context.MODE_PRIVATE)
        val token = pref?.getString("Token", null)

        // The checkbox is read when the request is built, and the body is {"ACCEPT_WA_NOTIF": "Y"}
        // or "N".
        AndroidNetworking.put(ApiEndPoint.HR_EMPLOYEE)
                .addHeaders("Type", ApiEndPoint.HR_EMPLOYEE_UpdateAcceptWaNotif)
                .addHeaders("Token", token)
                .addHeaders("Device", ApiEndPoint.DEVICE_NAME)
                .addJSONObjectBody(JSONObject().put("ACCEPT_WA_NOTIF", if(cbAgreedNotifWa.isChecked){
                    "Y"
                }else{
                    "N"
                }))
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(object : JSONObjectRequestListener{
                    override fun onResponse(response: JSONObject) {
                        loading.dismiss()
                        val cbAgreedNotifWaVal = if(cbAgreedNotifWa.isChecked){
                            "Y"
                        }else{
                            "N"
                        }

                        // This branch is the chained case after a phone save: both baselines are
                        // committed and one generic message covers the two requests. When the
                        // opt-in is saved alone, only acceptWa moves and the server's
                        // SuccessMessage is shown.
                        if(etPhone.text.toString() != numberPhone && cbAgreedNotifWaVal != acceptWa){
                            numberPhone = etPhone.text.toString()
                            acceptWa = cbAgreedNotifWaVal
                            successMessage("Data has been updated.")
                        }else{
                            acceptWa = cbAgreedNotifWaVal
                            successMessage(response.getString("SuccessMessage").toString())
                        }
                    }
                    // A failure after a chained phone save leaves both baselines unchanged, so the
                    // already saved phone still differs from numberPhone and leaving the screen
                    // prompts again.
                    override fun onError(anError: ANError?) {
                        loading.dismiss()
                        val jsonObject = Function().errorJson(anError)
                        httpCode = anError?.errorCode.toString()
                        httpMessage = jsonObject.optString("ErrorMessage", anError?.errorDetail.toString())

                        if((httpMessage == "Unauthorized") && (httpCode == "401")){
                            errorMessage("Your session has expired.")
                        }else if(jsonObject.optString("ErrorMessage") != null){
                            errorMessage(httpMessage.toString())
                        }
                    }
                })
    }

    /**
     * A plain informational dialog with nothing to do after close beyond dismissing it.
     */
    fun successMessage(message:String){
        val alertDialogBuilder = AlertDialog.Builder(this)
        alertDialogBuilder.setTitle("Success")
        alertDialogBuilder.setIcon(R.drawable.ic_warning)
        alertDialogBuilder.setMessage(message)
        alertDialogBuilder.setPositiveButton("CLOSE") { dialog, _ ->
            dialog.dismiss()
        }
        val alertDialog: AlertDialog = alertDialogBuilder.create()
        alertDialog.show()
    }
    /**
     * The CLOSE action depends on the shared httpCode and httpMessage, so any error dialog closed
     * right after a 401 Unauthorized failure logs the user out.
     */
    fun errorMessage(message:String){
        val alertDialogBuilder = AlertDialog.Builder(this)
        alertDialogBuilder.setTitle("Error")
        alertDialogBuilder.setIcon(R.drawable.ic_error)
        alertDialogBuilder.setMessage(message)

        alertDialogBuilder.setPositiveButton(
                "CLOSE"
        ) { dialog, _ ->
            if((httpMessage == "Unauthorized") && (httpCode == "401")){
                dialog.dismiss()
                // Clears every key in the "Users" preferences, including Token, before returning
                // to the splash screen.
                val pref = this.getSharedPreferences("Users", Context.MODE_PRIVATE)
                val editor = pref?.edit()
                editor?.clear()?.apply()
                val intent = Intent(this, SplashscreenActivity::class.java)
                // Starting the splash screen as a new task with the old one cleared removes this
                // activity and everything beneath it from the back stack.
                intent.flags =  Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
                finish()
            }else{
                dialog.dismiss()
            }
        }
        val alertDialog: AlertDialog = alertDialogBuilder.create()
        // Tapping outside does not close this dialog, so the user has to choose CLOSE, which runs
        // the logout check.
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.show()
    }
}
