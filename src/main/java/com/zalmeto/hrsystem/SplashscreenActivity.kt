/*
 * Startup gate that decides which screen the app opens after launch. onCreate sets up the
 * networking library and asks Firebase for an instance token. Once the token is saved, the
 * server's mobile version info is fetched. Only an exact version match goes on to the session
 * check; any other version shows an update dialog that downloads an APK and opens it for install.
 * With a stored user token, a PUT records the login time and opens MainActivity, and without one
 * LoginActivity opens. httpCode and httpMessage carry the last PUT error into errorMessage's CLOSE
 * button, which logs out on a 401.
 */
package com.zalmeto.hrsystem

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.DownloadListener
import com.androidnetworking.interfaces.DownloadProgressListener
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.zalmeto.hrsystem.Utility.ApiEndPoint
import com.zalmeto.hrsystem.Utility.ProgressDialog
import com.zalmeto.hrsystem.Utility.Function
import org.json.JSONObject
import java.io.File

class SplashscreenActivity : AppCompatActivity() {

    /**
     * Assigned only in the login-time PUT's error handler and read by the dialog in errorMessage,
     * so both stay null until that request fails.
     */
    var httpCode: String? = null
    var httpMessage: String? =null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splashscreen)

        // Must run before any AndroidNetworking request in this activity.
        AndroidNetworking.initialize(this)

        // Every later step chains from this asynchronous callback, so the splash layout stays up
        // until Firebase answers.
        getToken()

    }

    private fun getToken() {
        FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener(object : OnCompleteListener<InstanceIdResult?>{
            override fun onComplete(task: Task<InstanceIdResult?>) {

                if (task.isSuccessful){
                    // result can be null even on success, and toString() on a null token stores
                    // the text "null" under the FCM preferences key.
                    val token:String? = task.result?.token

                    //save token
                    getSharedPreferences("FCM", Context.MODE_PRIVATE).edit().putString("Token", token.toString()).apply()

                    // The version check starts only after the token has been written.
                    cekVersionMobile()

                }else{
                    // A Firebase failure is handled as offline. CLEAR_TASK together with NEW_TASK
                    // empties the task, so Back cannot return to the splash screen.
                    val intent = Intent(applicationContext, OfflineActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                    finish()
                }

            }

        })
    }

    private fun cekVersionMobile() {
        // The reply must hold VERSION_CODE, VERSION_NAME and LINK_DOWNLOAD, because org.json
        // getInt and getString throw when a key is missing.
        AndroidNetworking.get(ApiEndPoint.VERSION_MOBILE)
            .setPriority(Priority.HIGH)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject) {

                    val Version_Code = response.getInt("VERSION_CODE")
                    val Version_Name = response.getString("VERSION_NAME")
                    val Link_Download = response.getString("LINK_DOWNLOAD")

                    // Both values must match exactly. A reply with code 28 and name 2.2.0 fails
                    // the first test and shows the update dialog with LINK_DOWNLOAD, and so does
                    // any lower code.
                    if (Version_Code == 27 && Version_Name == "2.2.0"){
                        //cek session
                        val token = getSharedPreferences("Users",Context.MODE_PRIVATE).getString("Token", null)
                        // A stored Users token means a session exists, and the server then has to
                        // accept it through the login-time PUT before MainActivity opens.
                        if (token != null){
                            updateLoginTimeWhenOpenTheApplication()
                        }else{
                            val intent = Intent(applicationContext, LoginActivity::class.java)
                            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                            startActivity(intent)
                            finish()
                        }
                    }else{
                        updateApplication(Link_Download)
                    }

                }
                // Any request error in the version check ends at OfflineActivity, the same exit as
                // a Firebase failure.
                override fun onError(anError: ANError?) {

                        val intent = Intent(applicationContext, OfflineActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                        startActivity(intent)
                        finish()

                }
            })



    }

    /**
     * Everything goes in headers: the request type, the stored Users token and the device name.
     */
    private fun updateLoginTimeWhenOpenTheApplication() {

        val pref = getSharedPreferences("Users",Context.MODE_PRIVATE)
        val token = pref?.getString("Token", null)

        AndroidNetworking.put(ApiEndPoint.HR_EMPLOYEE)
            .addHeaders("Type",ApiEndPoint.HR_EMPLOYEE_UpdateLoginTimeWhenOpenTheApplication)
            .addHeaders("Token",token)
            .addHeaders("Device", ApiEndPoint.DEVICE_NAME)
            .setPriority(Priority.HIGH)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener{
                override fun onResponse(response: JSONObject) {
                    //Get response from server side
                    if (!response.isNull("SuccessMessage") && response.getString("SuccessMessage") == "OK"){

                        val successMessage = response.getString("SuccessMessage").toString()

                        if (successMessage == "OK"){
                            //pindah ke activity MainActivity
                            val intent = Intent(applicationContext, MainActivity::class.java)
                            // Records the launch source as splashScreen in the intent extras.
                            intent.putExtra("fromActivity","splashScreen")

                            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                            startActivity(intent)
                            finish()

                        }

                    }else{
                        val intent = Intent(applicationContext, OfflineActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                        startActivity(intent)
                        finish()
                    }

                }
                override fun onError(anError: ANError?) {
                    // httpMessage takes ErrorMessage from the object that Function().errorJson
                    // builds, and falls back to the library's error detail text.
                    val ob = Function().errorJson(anError)
                    httpCode = anError?.getErrorCode().toString()
                    httpMessage = ob.optString("ErrorMessage", anError?.getErrorDetail().toString())

                    // A 401 with the message Unauthorized is shown as an expired session.
                    // errorMessage later checks the same two fields to decide whether closing the
                    // dialog logs the user out.
                    if (httpMessage == "Unauthorized" && httpCode == "401"){
                        errorMessage("Your session has expired.")
                    }else if (ob.optString("ErrorMessage") != null){
                        errorMessage(httpMessage.toString())
                    }

                }
            })
    }

    /**
     * With setCancelable(false) the dialog has two exits: UPDATE downloads into the public
     * HRSystemApp folder, and CLOSE finishes the activity.
     */
    private fun updateApplication(configDownload: String?) {

        val mDialogApp = AlertDialog.Builder(this)
        mDialogApp.setTitle("New Version Available")
        mDialogApp.setIcon(R.drawable.ic_warning)
        mDialogApp.setMessage("Please, update the application to the new version to continue using this application.")
        mDialogApp.setCancelable(false)

        mDialogApp.setPositiveButton("UPDATE", object : DialogInterface.OnClickListener {

            override fun onClick(di: DialogInterface?, i: Int) {
                di!!.dismiss()

                val dirPath = Environment.getExternalStoragePublicDirectory("HRSystemApp")

                // mkdir creates one directory level. If it returns false, no download starts and a
                // toast reports the failure.
                if (!dirPath.exists()) {
                    val create = dirPath.mkdir()
                    if (create) {
                        downloadRunApk(configDownload!!, dirPath.toString())
                    } else {
                        Toast.makeText(
                            applicationContext,
                            "Create Folder, Failed!",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                } else {
                    downloadRunApk(configDownload!!, dirPath.toString())
                }
            }
        })

        mDialogApp.setNeutralButton("CLOSE", object : DialogInterface.OnClickListener {
            override fun onClick(p0: DialogInterface?, p1: Int) {
                p0!!.dismiss()
                finish()
            }
        })
        val dialog = mDialogApp.create()
        dialog.show()

    }

    /**
     * Shows a progress dialog, downloads configDownload into dirPath under fileName, then hands
     * the file to the package installer.
     */
    private fun downloadRunApk(configDownload: String, dirPath: String) {

        //Loading
        val loading = ProgressDialog.progressDialog(this)
        loading.show()

        var fileName = "HRSystem.apk"

        if ("PRD" == "BETA"){
            fileName = "HRSystemBeta.apk"
        }

        AndroidNetworking.download(configDownload, dirPath, fileName)
            .setTag("downloadTest")
            .setPriority(Priority.HIGH)
            .build()
            .setDownloadProgressListener(object : DownloadProgressListener {
                override fun onProgress(bytesDownloaded: Long, totalBytes: Long) {

                    // Both sizes are divided by 1000, which leaves the ratio unchanged. For
                    // example, 512000 of 2048000 bytes gives 25.0, and the label shows "Loading
                    // ... 25".
                    val persentage = (bytesDownloaded / 1000.0) / (totalBytes /1000.0) * 100
                    val currentPersentage = String.format("%.0f", persentage)
                    val textPersentage = "Loading ... ".plus(currentPersentage)
                    val tvLoading = loading.findViewById<TextView>(R.id.tvLoading)
                    tvLoading.text = textPersentage
                }
            })
            .startDownload(object : DownloadListener {
                override fun onDownloadComplete() {
                    loading.dismiss()
                    // The path is rebuilt from the same folder name and fileName, so it points at
                    // the file the download wrote.
                    val dirPath = Environment.getExternalStoragePublicDirectory("HRSystemApp")
                    val file = File(dirPath, fileName)
                    var uri: Uri? = Uri.fromFile(file)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uri = FileProvider.getUriForFile(
                            applicationContext,
                            "com.zalmeto.hrsystem.provider",
                            file
                        )
                    }
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true)
                    intent.setDataAndType(uri, "application/vnd.android.package-archive")
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

                    // Lets the installer read the FileProvider content URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

                    startActivity(intent)
                }

                override fun onError(error: ANError) {
                    loading.dismiss()
                    // The loading dialog is dismissed first, so the user is left on the splash
                    // screen with only the toast.
                    Toast.makeText(applicationContext, "Download Failed", Toast.LENGTH_LONG).show()
                }
            })
    }

    /**
     * The CLOSE button reads httpMessage and httpCode when it is clicked. For Unauthorized with
     * 401, it clears every Users preference, including the token, and restarts this activity, so
     * the next pass finds no token and opens login after the version check. Any other error only
     * dismisses the dialog.
     */
    fun errorMessage(message: String) {
        val mDialog = AlertDialog.Builder(this)
        mDialog.setTitle("Error")
        mDialog.setIcon(R.drawable.ic_error)
        mDialog.setMessage(message)


        mDialog.setPositiveButton("CLOSE", object : DialogInterface.OnClickListener {
            override fun onClick(p0: DialogInterface?, p1: Int) {
                if (httpMessage == "Unauthorized" && httpCode == "401"){

                    p0!!.dismiss()

                    //clear session
                    val pref: SharedPreferences? = getSharedPreferences("Users", Context.MODE_PRIVATE)
                    pref?.edit()?.clear()?.apply()

                    //ALIHKAN ACTIVITY
                    val intent = Intent(this@SplashscreenActivity, SplashscreenActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                    finish()
                }else{
                    p0!!.dismiss()
                }

            }

        })
        val dialog: AlertDialog = mDialog.create()
        // Outside taps do not close the dialog, but Back still cancels it, and that path skips the
        // logout in CLOSE.
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

}
