/*
 * Handles the reply to the location-log request by ignoring it: neither the success nor the error
 * callback does anything.
 */
package com.zalmeto.hrsystem.Form.Absence

import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import org.json.JSONObject

class InsertLocationLogListener : JSONObjectRequestListener {

    override fun onResponse(response: JSONObject) {
    }

    override fun onError(anError: ANError?) {
    }
}
