package com.zalmeto.hrsystem.Form.PayrollSlip.Data

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.widget.ImageButton
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.github.barteksc.pdfviewer.PDFView
import com.zalmeto.hrsystem.R
import com.zalmeto.hrsystem.Utility.ProgressDialog
import java.io.File

/**
 * Shows a PDF whose file name is passed in the "FileName" extra. The file is looked up in the
 * public "HRSystemZalmeto" directory.
 */
class PdfPreviewActivity : AppCompatActivity() {
    lateinit var i : Intent
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pdf_preview)
        i = intent
        val fileName = i.getStringExtra("FileName").toString()
        val path = Environment.getExternalStoragePublicDirectory("HRSystemZalmeto")
        val file = File(path, fileName)

        // The progress dialog is shown before loading starts. Both onError and onLoad dismiss it,
        // so it is closed whichever way loading ends.
        val loading: Dialog = ProgressDialog.progressDialog(this)
        loading.show()
        findViewById<PDFView>(R.id.pdfView).fromFile(file)
            .enableSwipe(true) // allows to block changing pages using swipe
            .swipeHorizontal(false)
            .onError {
                loading.dismiss()
                errorMessage(it.message.toString())
            } // called if an error occurs while loading the document
            .onLoad {
                loading.dismiss()
            } // called after document is loaded and starts to be rendered
            .load()

        findViewById<ImageButton>(R.id.btnClose).setOnClickListener { finish() }
    }

    /**
     * The dialog closes only through its CLOSE button. The activity stays open afterwards.
     */
    fun errorMessage(message : String){
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Error")
        builder.setIcon(R.drawable.ic_error) //set alert dialog icon
        builder.setMessage(message)
        builder.setPositiveButton("CLOSE"){ dialogInterface, which ->
            dialogInterface.dismiss()
        }
        val alertDialog: AlertDialog = builder.create()
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.show()
    }
}
