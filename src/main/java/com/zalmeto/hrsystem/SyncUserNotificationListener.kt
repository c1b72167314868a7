/*
 * Handles the server reply to a user notification sync during login. The loading dialog closes in
 * every case, and a successful reply moves on to getNotice. A false success flag or a network
 * error shows a message and then logs out on the UI thread.
 */
package com.zalmeto.hrsystem

import android.app.Dialog

import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.json.JSONObject

class SyncUserNotificationListener(private val activity: LoginActivity, private val loading: Dialog) : JSONObjectRequestListener {
    override fun onResponse(response: JSONObject?) {
        loading.dismiss()
        val success = response?.getBoolean("success")
        val message = response?.getString("message")

        if (success!!) {
            activity.getNotice()
        } else {
            activity.errorMessage(message!!)
            // Logout is queued through doAsync and uiThread, so it runs after the error message
            // call has returned.
            doAsync { uiThread { activity.logout() } }
        }
    }

    override fun onError(anError: ANError?) {
        loading.dismiss()
        activity.errorMessage("Error sync user to notification data")
        doAsync {
            uiThread {
                activity.logout()
            }
        }
    }
}
