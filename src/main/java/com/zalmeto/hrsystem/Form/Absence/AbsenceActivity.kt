/*
 * Records attendance. Each of the three buttons stores its mode in typeAbsence and asks the server
 * to validate it. Later, a front-camera selfie is copied from a picture entry, compressed and
 * uploaded with the current coordinates and address. Location fixes from every enabled provider
 * keep latitude, longitude and tvAddress current, while a mocked fix hands off to ErrorActivity
 * and closes the screen. The camera is launched from onRequestPermissionsResult once
 * PERMISSION_CODE is granted, and its result flows through onActivityResult into
 * uploadFotoAbsence. On creation the screen also loads the server date and the last five days of
 * attendance, and failed requests go through showError and errorMessage, where an expired session
 * logs the user out.
 */
package com.zalmeto.hrsystem.Form.Absence

import android.Manifest
import android.app.Dialog
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.telephony.TelephonyManager
import android.telephony.gsm.GsmCellLocation
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONArrayRequestListener
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.zalmeto.hrsystem.ErrorActivity
import com.zalmeto.hrsystem.R
import com.zalmeto.hrsystem.SplashscreenActivity
import com.zalmeto.hrsystem.Utility.ApiEndPoint
import com.zalmeto.hrsystem.Utility.ProgressDialog
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.android.synthetic.main.activity_absence.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.json.JSONArray
import org.json.JSONObject

// Clock in, checkpoint and clock out with a selfie and the current location
class AbsenceActivity : AppCompatActivity() {
    /**
     * Progress dialog shown by validationAbsence and uploadFotoAbsence; each of those calls
     * replaces it with a new one.
     */
    var loading: Dialog? = null
    /**
     * Picture entry the camera writes into. It is saved in onSaveInstanceState and restored in
     * onCreate, so onActivityResult can still find it if the activity is recreated while the
     * camera is open.
     */
    var image_uri: Uri? = null
    /**
     * Coordinates as text from the last non-mocked fix; null until the first such fix arrives.
     */
    var latitude: String? = null
    var longitude: String? = null
    /**
     * Code and message of the last failed request, set by showError and read again when the error
     * dialog is closed, to decide whether to log out.
     */
    var httpCode: String? = null
    var httpMessage: String? = null
    /**
     * Request code for the camera permission; a granted result opens the camera.
     */
    val PERMISSION_CODE = 1000
    private val IMAGE_CAPTURE_CODE = 1001
    private val LOCATION_PERMISSION_CODE = 1002

    /**
     * Held in the companion, so the values outlive this instance and the mode chosen by a button
     * is still there when the camera result triggers the upload. The buttons here set typeAbsence
     * to CHECKIN, CHECKPOINT or CHECKOUT.
     */
    companion object {
        var typeAbsence: String = "CHECKIN"
        var jawaban_konfirmasi: String = "0"
    }

    /**
     * Shared by every provider registered in startLocationUpdates, so the coordinates hold
     * whichever provider reported last.
     */
    private val locationListener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            // A mocked fix returns before latitude and longitude are set, so the coordinates later
            // sent with is_mock_loc 0 come only from non-mocked fixes.
            if (location.isFromMockProvider) {
                mockLocation(location)
                return
            }
            latitude = location.latitude.toString()
            longitude = location.longitude.toString()
            // The address lookup may go to the network, so it runs off the main thread
            doAsync {
                // Asks for at most one result; an IOException or an empty result yields null, and
                // the address label keeps its previous text.
                val address = try {
                    Geocoder(this@AbsenceActivity, Locale.getDefault())
                        .getFromLocation(location.latitude, location.longitude, 1)?.firstOrNull()?.getAddressLine(0)
                } catch (e: IOException) { null }
                // Views may only be changed on the main thread, hence uiThread.
                uiThread { if (address != null) tvAddress.text = address }
            }
        }
        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
        override fun onProviderEnabled(provider: String) {}
        override fun onProviderDisabled(provider: String) {}
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_absence)
        image_uri = savedInstanceState?.getParcelable<Uri>("image_uri")
        supportActionBar?.title = "Attendance"
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Default history range: the end is today and the start is day 1 of the same month, both
        // as yyyy-MM-dd. Locale.US keeps the digits Western whatever the device locale.
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val cal = Calendar.getInstance()
        etEndDate.setText(sdf.format(cal.time))
        cal.set(Calendar.DAY_OF_MONTH, 1)
        etStartDate.setText(sdf.format(cal.time))

        // Each button sets the mode before validating, so validationAbsence and the later upload
        // send the mode of the last button pressed.
        btnClockIn.setOnClickListener { typeAbsence = "CHECKIN"; validationAbsence() }
        btnCheckpoint.setOnClickListener { typeAbsence = "CHECKPOINT"; validationAbsence() }
        btnClockOut.setOnClickListener { typeAbsence = "CHECKOUT"; validationAbsence() }
        // The history screen receives the range as the text currently in the two fields, without
        // any check.
        btnHistory.setOnClickListener {
            val i = Intent(this, AbsenceDataActivity::class.java)
            i.putExtra("start_date", etStartDate.text.toString())
            i.putExtra("end_date", etEndDate.text.toString())
            startActivity(i)
        }

        // Both location permissions are requested together. startLocationUpdates runs here only
        // when the permission is already granted, otherwise from onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), LOCATION_PERMISSION_CODE)
        } else {
            startLocationUpdates()
        }
        // These two loads run on every creation, whether or not location is permitted.
        getDateNow()
        lastDay5Activities()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("image_uri", image_uri)
    }

    override fun onDestroy() {
        (getSystemService(Context.LOCATION_SERVICE) as LocationManager).removeUpdates(locationListener)
        super.onDestroy()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    private fun startLocationUpdates() {
        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // getProviders(true) returns only enabled providers, so a provider enabled later is not
        // registered. Updates come every 5000 ms with no minimum distance.
        for (provider in locationManager.getProviders(true)) {
            locationManager.requestLocationUpdates(provider, 5000L, 0f, locationListener)
        }
    }

    // A mocked location is reported through ErrorActivity, which logs it, and attendance is closed
    private fun mockLocation(location: Location) {
        // Cell details are gathered alongside the mocked coordinates. When cellLocation is not a
        // GsmCellLocation, RADIO_TYPE, CELL_ID and LAC are all null.
        val telephonyManager = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val operator = telephonyManager.networkOperator
        val cell = telephonyManager.cellLocation as? GsmCellLocation
        // Last cached network-provider fix, sent next to the mocked one; null when none is cached.
        val locationGsm = (getSystemService(Context.LOCATION_SERVICE) as LocationManager)
            .getLastKnownLocation(LocationManager.NETWORK_PROVIDER)

        val i = Intent(this, ErrorActivity::class.java)
        i.putExtra("FROM_WHERE", "IsMockLocation")
        i.putExtra("TITLE", "Attendance")
        i.putExtra("TITLE_MESSAGE", "Mock location detected")
        i.putExtra("DETAIL_MESSAGE", "Please turn off the fake GPS / mock location application, then try again.")
        i.putExtra("LATITUDE", location.latitude.toString())
        i.putExtra("LONGITUDE", location.longitude.toString())
        i.putExtra("RADIO_TYPE", if (cell != null) "gsm" else null)
        i.putExtra("CELL_ID", cell?.cid?.toString())
        i.putExtra("LAC", cell?.lac?.toString())
        // networkOperator is the three-digit MCC followed by the MNC: "12345" gives MCC "123" and
        // MNC "45". Three characters or fewer leave both null.
        i.putExtra("MCC", if (operator.length > 3) operator.substring(0, 3) else null)
        i.putExtra("MNC", if (operator.length > 3) operator.substring(3) else null)
        i.putExtra("LATITUDE_GSM", locationGsm?.latitude?.toString())
        i.putExtra("LONGITUDE_GSM", locationGsm?.longitude?.toString())
        startActivity(i)
        // finish() removes this screen, so going back from ErrorActivity does not return here.
        finish()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Any denied entry aborts, so location updates need both fine and coarse granted. An empty
        // result, as from an interrupted request, also aborts.
        if (grantResults.isEmpty() || grantResults.any { it != PackageManager.PERMISSION_GRANTED }) return
        if (requestCode == PERMISSION_CODE) openCamera()
        else if (requestCode == LOCATION_PERMISSION_CODE) startLocationUpdates()
    }

    // The camera writes the selfie into a new picture entry, read back in onActivityResult
    fun openCamera() {
        // Inserting the row first gives the camera a destination URI; the row stays empty until a
        // capture succeeds.
        val values = ContentValues()
        values.put(MediaStore.Images.Media.TITLE, "Attendance")
        image_uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, image_uri)
        // Value 1 asks for the front camera; only camera apps that read this extra act on it.
        cameraIntent.putExtra("android.intent.extras.CAMERA_FACING", 1)
        startActivityForResult(cameraIntent, IMAGE_CAPTURE_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed capture would leave an empty picture entry, so it is deleted and
        // the URI forgotten.
        if (requestCode == IMAGE_CAPTURE_CODE && resultCode != RESULT_OK) {
            image_uri?.let { contentResolver.delete(it, null, null) }
            image_uri = null
        }
        // Other request codes, and the failed capture just cleaned up, stop here.
        if (requestCode != IMAGE_CAPTURE_CODE || resultCode != RESULT_OK) return

        // Fixed cache names, so each capture overwrites the previous files.
        val file = File(cacheDir, "absence.jpg")
        contentResolver.openInputStream(image_uri!!)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
        val compressedImageFile = File(cacheDir, "absence_compressed.jpg")
        compressedImageFile.outputStream().use {
            // Decodes the full bitmap and re-encodes it at JPEG quality 50. Only this copy is
            // uploaded, while both files are handed to the listener.
            BitmapFactory.decodeFile(file.path).compress(Bitmap.CompressFormat.JPEG, 50, it)
        }
        uploadFotoAbsence(file, compressedImageFile)
    }

    private fun uploadFotoAbsence(file: File, compressedImageFile: File) {
        loading = ProgressDialog.progressDialog(this)
        loading?.show()

        // Multipart request to the same HR_ABSENCE endpoint as the other calls, where the Type
        // header selects the operation. latitude.toString() turns a missing fix into the text
        // null, and the address is whatever tvAddress shows at this moment.
        AndroidNetworking.upload(ApiEndPoint.HR_ABSENCE)
            .addHeaders("Type", ApiEndPoint.HR_ABSENCE_UploadFotoAbsence)
            .addHeaders("Token", token())
            .addHeaders("Device", ApiEndPoint.DEVICE_NAME)
            .addMultipartFile("foto", compressedImageFile)
            .addMultipartParameter("type_absence", typeAbsence)
            .addMultipartParameter("jawaban_konfirmasi", jawaban_konfirmasi)
            .addMultipartParameter("latitude", latitude.toString())
            .addMultipartParameter("longitude", longitude.toString())
            .addMultipartParameter("address", tvAddress.text.toString())
            .setPriority(Priority.HIGH)
            .build()
            .getAsJSONObject(UploadFotoAbsenceListener(this, file, compressedImageFile))
    }

    /**
     * Sends the chosen mode and coordinates for a server-side check; the reply goes to
     * ValidationAbsenceListener along with this activity.
     */
    fun validationAbsence() {
        loading = ProgressDialog.progressDialog(this)
        loading?.show()

        // JSONObject.put drops a key whose value is null, so before the first fix this body
        // carries no latitude or longitude at all.
        AndroidNetworking.post(ApiEndPoint.HR_ABSENCE)
            .addHeaders("Type", ApiEndPoint.HR_ABSENCE_ValidationAbsence)
            .addHeaders("Token", token())
            .addHeaders("Device", ApiEndPoint.DEVICE_NAME)
            .addJSONObjectBody(
                JSONObject()
                    .put("type_absence", typeAbsence)
                    .put("jawaban_konfirmasi", jawaban_konfirmasi)
                    .put("latitude", latitude)
                    .put("longitude", longitude)
            )
            .setPriority(Priority.HIGH)
            .build()
            .getAsJSONObject(ValidationAbsenceListener(this))
    }

    // Runs on a background thread after a successful upload
    fun insertLocationLog() {
        // type_action prefixes the mode, so CHECKOUT becomes ATT_CHECKOUT. is_mock_loc is fixed at
        // 0 because mocked fixes never reach latitude and longitude.
        AndroidNetworking.put(ApiEndPoint.HR_ABSENCE)
            .addHeaders("Type", ApiEndPoint.HR_ABSENCE_InsertLocationLog)
            .addHeaders("Token", token())
            .addHeaders("Device", ApiEndPoint.DEVICE_NAME)
            .addJSONObjectBody(
                JSONObject()
                    .put("type_action", "ATT_$typeAbsence")
                    .put("device_name", ApiEndPoint.DEVICE_NAME)
                    .put("is_mock_loc", "0")
                    .put("latitude", latitude)
                    .put("longitude", longitude)
            )
            .setPriority(Priority.HIGH)
            .build()
            .getAsJSONObject(InsertLocationLogListener())
    }

    private fun getDateNow() {
        // Shows the server's date rather than the device clock; a reply without DATE throws in
        // onResponse.
        AndroidNetworking.get(ApiEndPoint.HR_ABSENCE)
            .addHeaders("Type", ApiEndPoint.HR_ABSENCE_GetDateNow)
            .addHeaders("Token", token())
            .addHeaders("Device", ApiEndPoint.DEVICE_NAME)
            .setPriority(Priority.HIGH)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject) {
                    tvDateNow.text = response.getString("DATE")
                }

                override fun onError(anError: ANError?) {
                    showError(anError)
                }
            })
    }

    // My attendance of the last five days, newest first, under the buttons
    fun lastDay5Activities() {
        AndroidNetworking.get(ApiEndPoint.HR_ABSENCE)
            .addHeaders("Type", ApiEndPoint.HR_ABSENCE_GetAbsenceLast5Days)
            .addHeaders("Token", token())
            .addHeaders("Device", ApiEndPoint.DEVICE_NAME)
            .setPriority(Priority.HIGH)
            .build()
            .getAsJSONArray(object : JSONArrayRequestListener {
                override fun onResponse(response: JSONArray) {
                    // Cleared first, so a repeated call replaces the rows instead of appending to
                    // them.
                    llLast5Days.removeAllViews()
                    for (i in 0 until response.length()) {
                        val jsonObject = response.getJSONObject(i)
                        // Inflated with attachToRoot false so the row gets llLast5Days' layout
                        // params, then added explicitly; a missing key in any entry throws at
                        // getString.
                        val row = layoutInflater.inflate(R.layout.list_absence, llLast5Days, false)
                        row.findViewById<TextView>(R.id.tvMode).text = jsonObject.getString("MODE_ATT")
                        row.findViewById<TextView>(R.id.tvDate).text = jsonObject.getString("ACCESSDATE")
                        row.findViewById<TextView>(R.id.tvTime).text = jsonObject.getString("ACCESSTIME")
                        row.findViewById<TextView>(R.id.tvVia).text = jsonObject.getString("TYPE_DEVICE")
                        llLast5Days.addView(row)
                    }
                }

                override fun onError(anError: ANError?) {
                    showError(anError)
                }
            })
    }

    /**
     * Session token saved under Users/Token, read fresh for every request; null when none is
     * stored.
     */
    private fun token(): String? = getSharedPreferences("Users", Context.MODE_PRIVATE).getString("Token", null)

    /**
     * A null error body becomes {}, so the message falls back to errorDetail. With no error object
     * at all, httpCode becomes the text null. Example: code 401 with body
     * {"ErrorMessage":"Unauthorized"} is reported as an expired session.
     */
    private fun showError(anError: ANError?) {
        val jsonObject = JSONObject(anError?.errorBody ?: "{}")
        httpCode = anError?.errorCode.toString()
        httpMessage = jsonObject.optString("ErrorMessage", anError?.errorDetail.toString())
        if (httpMessage == "Unauthorized" && httpCode == "401") errorMessage("Your session has expired.")
        else errorMessage(httpMessage.toString())
    }

    /**
     * CLOSE is handled by AbsenceSuccessDismissListener.
     */
    fun successMessage(message: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Success")
        builder.setIcon(R.drawable.ic_warning)
        builder.setMessage(message)
        builder.setPositiveButton("CLOSE", AbsenceSuccessDismissListener)
        builder.create().show()
    }

    /**
     * httpCode and httpMessage are read when CLOSE is pressed, not when the dialog opens.
     */
    fun errorMessage(message: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Error")
        builder.setIcon(R.drawable.ic_error)
        builder.setMessage(message)
        builder.setPositiveButton("CLOSE") { dialog, _ ->
            dialog.dismiss()
            // An expired session clears every Users preference, token included, and restarts at
            // the splash screen in a fresh task, so back cannot reach the signed-in screens.
            if (httpMessage == "Unauthorized" && httpCode == "401") {
                val sharedpreferences: SharedPreferences? = getSharedPreferences("Users", Context.MODE_PRIVATE)
                sharedpreferences?.edit()?.clear()?.apply()
                val intent = Intent(this, SplashscreenActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
                finish()
            }
        }
        val alertDialog = builder.create()
        // Touching outside does not close it, but back still does, which skips the logout check.
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.show()
    }
}
