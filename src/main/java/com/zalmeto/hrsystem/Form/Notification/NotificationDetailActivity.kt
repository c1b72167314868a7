/*
 * Shows the details of one notification. onCreate hides every field row, sets the toolbar, then
 * requests the notification named by the "id" extra, sending the token stored in "Users"
 * preferences. It passes itself and a progress dialog to LoadDetailNotificationListener, which
 * receives the JSON reply. The httpCode and httpMessage pair, written through the setters, decides
 * in errorMessage whether closing the dialog just dismisses it or clears the stored preferences
 * and restarts at the splash screen. Going up sets NotificationDataActivity.result to true before
 * leaving.
 */
package com.zalmeto.hrsystem.Form.Notification

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.zalmeto.hrsystem.R
import com.zalmeto.hrsystem.SplashscreenActivity
import com.zalmeto.hrsystem.Utility.ApiEndPoint
import com.zalmeto.hrsystem.Utility.ProgressDialog
import com.zalmeto.hrsystem.Utility.UnsafeOkHttpClient

import me.leolin.shortcutbadger.ShortcutBadger

class NotificationDetailActivity : AppCompatActivity() {
    lateinit var i: Intent
    internal var httpCode : String? = null
    internal var httpMessage : String? = null

    fun getHttpCode(): String?{
        return httpCode
    }
    fun setHttpCode(msg: String?){
        this.httpCode = msg
    }
    fun getHttpMessage(): String?{
        return httpMessage
    }
    fun setHttpMessage(msg: String?){
        this.httpMessage = msg
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification_detail)
        setup()

        //Setup Title Toolbar
        supportActionBar?.apply {
            title = "Detail Notification"
        }?.setDisplayHomeAsUpEnabled(true)

        //Get intent
        i = intent;
        // A missing extra gives null, and null.toString() yields "null", so the request is still
        // sent, with notification_id "null".
        loadDetailNotification(i.getStringExtra("id").toString())
    }

    override fun onSupportNavigateUp(): Boolean {
        // Sets the shared flag before onBackPressed so it is already true when this screen closes.
        NotificationDataActivity.result = true
        onBackPressed()
        return true
    }

    /**
     * Every row, the header and the footer start GONE here, whatever the layout declares.
     */
    private fun setup(){
        findViewById<LinearLayout>(R.id.llLv1).visibility = View.GONE
        findViewById<TextView>(R.id.tvHeader).visibility = View.GONE
        findViewById<LinearLayout>(R.id.llField1).visibility = View.GONE
        findViewById<LinearLayout>(R.id.llField2).visibility = View.GONE
        findViewById<LinearLayout>(R.id.llField3).visibility = View.GONE
        findViewById<LinearLayout>(R.id.llField4).visibility = View.GONE
        findViewById<LinearLayout>(R.id.llField5).visibility = View.GONE
        findViewById<LinearLayout>(R.id.llField6).visibility = View.GONE
        findViewById<LinearLayout>(R.id.llField7).visibility = View.GONE
        findViewById<LinearLayout>(R.id.llField8).visibility = View.GONE
        findViewById<LinearLayout>(R.id.llField9).visibility = View.GONE
        findViewById<LinearLayout>(R.id.llField10).visibility = View.GONE
        findViewById<LinearLayout>(R.id.llField11).visibility = View.GONE
        findViewById<LinearLayout>(R.id.llField12).visibility = View.GONE
        findViewById<TextView>(R.id.tvFooter).visibility = View.GONE
    }

    private fun loadDetailNotification(id: String){
        val dialog = ProgressDialog.progressDialog(this)
        dialog.show()

        val mPrefs: SharedPreferences? = this.getSharedPreferences("Users", Context.MODE_PRIVATE)
        // If no token was saved this is null and is still passed as the Token header.
        val strToken = mPrefs?.getString("Token", null)

        //Get data from API
        AndroidNetworking.get(ApiEndPoint.HR_NOTIFICATION)
                .addQueryParameter("notification_id", id)
                .addHeaders("Token", strToken)
                .addHeaders("Type", ApiEndPoint.HR_NOTIFICATION_GetNotificationByID)
                .addHeaders("Device", ApiEndPoint.DEVICE_NAME)
                .setPriority(Priority.HIGH)
                .setOkHttpClient(UnsafeOkHttpClient.okHttpClient)
                .build()
                .getAsJSONObject(LoadDetailNotificationListener(this, dialog))
    }

    /**
     * Marked internal, not private, so other classes in the module can call it. It writes the
     * count onto the launcher icon.
     */
    internal fun updateBadgesLauncher(badgeCount: Int) {
        ShortcutBadger.applyCount(this, badgeCount)
    }

    fun errorMessage(message: String){
        val alertDialog = AlertDialog.Builder(this)
        alertDialog.setTitle("Error")
        alertDialog.setIcon(R.drawable.ic_error)
        alertDialog.setMessage(message)
        alertDialog.setPositiveButton("CLOSE", DialogInterface.OnClickListener {
            dialog, which ->
            if (this.getHttpMessage().toString() == "Unauthorized" && this.getHttpCode().toString() == "401") {
                dialog.dismiss()

                this.getSharedPreferences("Users", Context.MODE_PRIVATE)?.edit()?.clear()?.apply()

                val intent = Intent(this, SplashscreenActivity::class.java)
                // CLEAR_TASK with NEW_TASK empties the back stack, so Back cannot return to this
                // screen after sign-out.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
                finish()
            } else {
                dialog.dismiss()
            }
        })
        val dialog = alertDialog.create()
        // Only touches outside the dialog are ignored. The back key can still cancel it without
        // running the CLOSE handler.
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }
}
