/*
 * The login button checks that both fields are filled, then login posts the credentials with the
 * stored FCM token. On success, the returned session fields are saved under "Users", and
 * syncUserNotification sends the username and token on to the notification check. The still-open
 * progress dialog is passed to SyncUserNotificationListener along with this activity. getNotice
 * chooses between NoticeActivity and MainActivity from the server's notice, and logout only clears
 * the saved session.
 */
package com.zalmeto.hrsystem

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.zalmeto.hrsystem.Utility.ApiEndPoint
import com.zalmeto.hrsystem.Utility.ProgressDialog
import com.zalmeto.hrsystem.Utility.Function
import org.json.JSONObject

/**
 * Signs the user in: the server checks the credentials, the session is stored in the "Users"
 * preferences, the user is synced with the notification service, then the main screen opens.
 */
class LoginActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // The networking library is initialized here, before the login button can start any
        // request.
        AndroidNetworking.initialize(this)

        findViewById<Button>(R.id.btnLogin).setOnClickListener {
            val username = findViewById<EditText>(R.id.etUsername).text.toString()
            val password = findViewById<EditText>(R.id.etPassword).text.toString()
            // Only emptiness is checked, so a whitespace-only username or password still reaches
            // the server.
            if (username.isEmpty() || password.isEmpty()) {
                errorMessage("Please fill your username and password!")
            } else {
                login(username, password)
            }
        }
    }

    private fun login(username: String, password: String) {
        // On success this dialog is not dismissed here; it stays open and is handed to
        // syncUserNotification.
        val loading = ProgressDialog.progressDialog(this)
        loading.show()

        val body = JSONObject()
        body.put("username", username)
        body.put("password", password)
        // When no FCM token is stored the value is null, and Android's JSONObject.put then removes
        // the key, so the body carries only username and password.
        body.put("token", getSharedPreferences("FCM", Context.MODE_PRIVATE).getString("Token", null))

        // The employee endpoint is shared; the Type header carries the login value that sets this
        // request apart.
        AndroidNetworking.post(ApiEndPoint.HR_EMPLOYEE)
            .addHeaders("Type", ApiEndPoint.HR_EMPLOYEE_Login)
            .addHeaders("Device", ApiEndPoint.DEVICE_NAME)
            .addJSONObjectBody(body)
            .setPriority(Priority.HIGH)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject) {
                    // All four keys are read with getString, which throws if one is absent; the
                    // exception happens before apply(), so nothing is saved.
                    getSharedPreferences("Users", Context.MODE_PRIVATE).edit()
                        .putString("Token", response.getString("Token"))
                        .putString("Username", response.getString("Username"))
                        .putString("Fullname", response.getString("Fullname"))
                        .putString("Role", response.getString("Role"))
                        .apply()
                    syncUserNotification(loading)
                }

                override fun onError(anError: ANError?) {
                    loading.dismiss()
                    // A missing error body is treated as being offline. Otherwise the server's
                    // ErrorMessage is shown, falling back to errorDetail.
                    if (anError?.errorBody == null) {
                        errorMessage("No Connection Internet.\n\nYou are offline please check your internet connection.")
                    } else {
                        errorMessage(Function().errorJson(anError).optString("ErrorMessage", anError.errorDetail.toString()))
                    }
                }
            })
    }

    /**
     * Reads back the username and token just saved; apply() updates the in-memory preferences at
     * once, so these reads see the new values.
     */
    private fun syncUserNotification(loading: android.app.Dialog) {
        val pref = getSharedPreferences("Users", Context.MODE_PRIVATE)
        val body = JSONObject()
        body.put("username", pref.getString("Username", null))
        body.put("token", getSharedPreferences("FCM", Context.MODE_PRIVATE).getString("Token", null))

        AndroidNetworking.post(ApiEndPoint.HR_NOTIF_Usercheck)
            .addHeaders("Username", pref.getString("Username", null))
            .addHeaders("Token", pref.getString("Token", null))
            .addHeaders("Device", ApiEndPoint.DEVICE_NAME)
            .addJSONObjectBody(body)
            .setPriority(Priority.HIGH)
            .build()
            .getAsJSONObject(SyncUserNotificationListener(this, loading))
    }

    // The login notice, if the server has one, is shown before the main screen; NoticeActivity
    // then greets the user and opens the main screen, or logs out when the notice blocks.
    fun getNotice() {
        val loading = ProgressDialog.progressDialog(this)
        loading.show()
        AndroidNetworking.get(ApiEndPoint.HR_NOTIFICATION)
            .addHeaders("Type", ApiEndPoint.HR_NOTIFICATION_GetListNotice)
            .addHeaders("Token", getSharedPreferences("Users", Context.MODE_PRIVATE).getString("Token", null))
            .addHeaders("Device", ApiEndPoint.DEVICE_NAME)
            .setPriority(Priority.HIGH)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject) {
                    loading.dismiss()
                    val intent: Intent
                    // optString returns "" for a missing key, so the notice screen opens only when
                    // both TITLE and MESSAGE are present and non-empty.
                    if (response.optString("TITLE") != "" && response.optString("MESSAGE") != "") {
                        intent = Intent(this@LoginActivity, NoticeActivity::class.java)
                        // NoticeActivity receives "FromActivity"="LOGIN", while MainActivity below
                        // receives "fromActivity"="login"; keys and values differ in case.
                        intent.putExtra("FromActivity", "LOGIN")
                        intent.putExtra("TCODE", response.optString("TCODE"))
                        intent.putExtra("TYPE", response.optString("TYPE"))
                        intent.putExtra("TITLE", response.optString("TITLE"))
                        intent.putExtra("MESSAGE", response.optString("MESSAGE"))
                        intent.putExtra("IS_BLOCK", response.optString("IS_BLOCK"))
                    } else {
                        intent = Intent(this@LoginActivity, MainActivity::class.java)
                        intent.putExtra("fromActivity", "login")
                    }
                    // Clearing the task and finishing means Back from the next screen does not
                    // return to the login form.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(intent)
                    finish()
                }

                override fun onError(anError: ANError?) {
                    loading.dismiss()
                    // A failed notice request shows the error and then clears the saved session,
                    // so the user stays on this screen signed out. With a null error the fallback
                    // text is "null".
                    errorMessage(Function().errorJson(anError).optString("ErrorMessage", anError?.errorDetail.toString()))
                    logout()
                }
            })
    }

    fun logout() {
        // clear() drops every key under "Users", including the Token that later requests send.
        getSharedPreferences("Users", Context.MODE_PRIVATE).edit().clear().apply()
    }

    fun errorMessage(message: String) {
        val alertDialog = AlertDialog.Builder(this)
        alertDialog.setTitle("Error")
        alertDialog.setIcon(R.drawable.ic_error)
        alertDialog.setMessage(message)
        alertDialog.setPositiveButton("CLOSE") { dialog: DialogInterface, _ -> dialog.dismiss() }
        alertDialog.create().show()
    }
}
