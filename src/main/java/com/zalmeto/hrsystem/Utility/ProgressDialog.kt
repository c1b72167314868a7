package com.zalmeto.hrsystem.Utility

import android.app.Dialog
import android.content.Context
import android.view.Window
import com.zalmeto.hrsystem.R

object ProgressDialog {
    // A loading dialog; its text (R.id.tvLoading) shows the download percentage where there is one.
    fun progressDialog(context: Context): Dialog {
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_progress)
        dialog.setCancelable(false)
        return dialog
    }
}
