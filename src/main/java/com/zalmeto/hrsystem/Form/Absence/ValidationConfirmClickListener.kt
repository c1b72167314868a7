package com.zalmeto.hrsystem.Form.Absence

import android.Manifest
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Build
import android.widget.TextView
import com.zalmeto.hrsystem.R

// Konfirmasi proses absensi dan buka kamera
class ValidationConfirmClickListener(private val outer: ValidationAbsenceListener) : DialogInterface.OnClickListener {
    /**
     * Opens the camera only when a location is known and the address has finished resolving.
     */
    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()

        // Either coordinate being non-null is enough to pass this check.
        if (outer.activity.latitude != null || outer.activity.longitude != null) {
            val tvAddress = outer.activity.findViewById<TextView>(R.id.tvAddress)
            // This placeholder text means the address lookup has not finished yet.
            if (tvAddress.text.toString() != "Waiting for location...") {
                // Runtime permission checks apply only from API 23. Older versions go straight to
                // the camera.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (outer.activity.checkSelfPermission(Manifest.permission.CAMERA) ==
                        PackageManager.PERMISSION_DENIED ||
                        outer.activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                        PackageManager.PERMISSION_DENIED
                    ) {
                        // Both permissions are requested if either one is denied. The camera is
                        // not opened on this path.
                        val permission = arrayOf(
                            Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        )
                        outer.activity.requestPermissions(permission, outer.activity.PERMISSION_CODE)
                    } else {
                        outer.activity.openCamera()
                    }
                } else {
                    outer.activity.openCamera()
                }
            } else {
                outer.activity.errorMessage("Location / address not found, please try again!")
            }
        } else {
            outer.activity.errorMessage("Location / address not found, please try again!")
        }
    }
}
