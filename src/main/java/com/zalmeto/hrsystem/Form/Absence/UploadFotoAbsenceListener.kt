/*
 * Handles the reply to the absence photo upload for an AbsenceActivity. In both outcomes it first
 * deletes the original photo, its compressed copy and the file behind the activity's image URI,
 * then dismisses the loading dialog. On success it reports the absence type, sends the location
 * log on a new thread, resets the confirmation answer and calls lastDay5Activities. On failure it
 * shows the server's error text.
 */
package com.zalmeto.hrsystem.Form.Absence

import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import org.json.JSONObject
import java.io.File
import com.zalmeto.hrsystem.Utility.Function

class UploadFotoAbsenceListener(
    val activity: AbsenceActivity,
    private val file: File,
    private val compressedImageFile: File
) : JSONObjectRequestListener {

    override fun onResponse(response: JSONObject) {
        if (file.exists()) file.delete()
        if (compressedImageFile.exists()) compressedImageFile.delete()

        // The capture file is found through image_uri, so image_uri and its path must be non-null
        // when this runs, or the call throws.
        val tempPath = File(activity.image_uri!!.path!!)
        if (tempPath.exists()) tempPath.delete()

        activity.loading?.dismiss()

        // Any type other than CHECKIN or CHECKPOINT, including an unset one, reports Clock Out.
        when (AbsenceActivity.typeAbsence) {
            "CHECKIN" -> activity.successMessage("Clock In Success!")
            "CHECKPOINT" -> activity.successMessage("Checkpoint Success!")
            else -> activity.successMessage("Clock Out Success!")
        }

        Thread(UploadFotoRefreshRunnable(this)).start()
        // Setting "0" clears the "1" that ValidationRetryClickListener sets before it revalidates.
        AbsenceActivity.jawaban_konfirmasi = "0"
        activity.lastDay5Activities()
    }

    override fun onError(anError: ANError?) {
        if (file.exists()) file.delete()
        if (compressedImageFile.exists()) compressedImageFile.delete()

        val tempPath = File(activity.image_uri!!.path!!)
        if (tempPath.exists()) tempPath.delete()

        activity.loading?.dismiss()

        // The error body is parsed as JSON; "ErrorMessage" is used when present, else the error detail.
        val jsonObject = Function().errorJson(anError)
        activity.httpCode = anError?.errorCode.toString()
        activity.httpMessage = jsonObject.optString("ErrorMessage", anError?.errorDetail.toString()).toString()

        when {
            activity.httpMessage == "Unauthorized" && activity.httpCode == "401" ->
                activity.errorMessage("Your session has expired.")
            else ->
                activity.errorMessage(activity.httpMessage.toString())
        }
    }
}
