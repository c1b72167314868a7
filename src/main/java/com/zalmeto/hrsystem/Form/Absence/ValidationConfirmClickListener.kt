/*
 * Runs when the user confirms an absence. It goes on only if a latitude or longitude is set and
 * the address label no longer shows its waiting text; otherwise it reports that no location was
 * found. It then opens the camera. On Android 6.0 and above it first requests camera and storage
 * permissions if either one is denied.
 */
package com.zalmeto.hrsystem.Form.Absence

import android.Manifest
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Build
import android.widget.TextView
import com.zalmeto.hrsystem.R

// Konfirmasi proses absensi dan buka kamera
class ValidationConfirmClickListener(private val listener: ValidationAbsenceListener) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()

        // One non-null coordinate is enough to pass; both are not required.
        if (listener.activity.latitude != null || listener.activity.longitude != null) {
            val tvAddress = listener.activity.findViewById<TextView>(R.id.tvAddress)
            if (tvAddress.text.toString() != "Waiting for location...") {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (listener.activity.checkSelfPermission(Manifest.permission.CAMERA) ==
                        PackageManager.PERMISSION_DENIED ||
                        listener.activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                        PackageManager.PERMISSION_DENIED
                    ) {
                        val permission = arrayOf(
                            Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        )
                        // The camera is not opened here; the permission result comes back to the
                        // activity under PERMISSION_CODE.
                        listener.activity.requestPermissions(permission, listener.activity.PERMISSION_CODE)
                    } else {
                        listener.activity.openCamera()
                    }
                } else {
                    listener.activity.openCamera()
                }
            } else {
                listener.activity.errorMessage("Location / address not found, please try again!")
            }
        } else {
            listener.activity.errorMessage("Location / address not found, please try again!")
        }
    }
}
