/*
 * Opens a password-protected PDF from the public HRSystemApp folder in a PDFView while a progress
 * dialog shows. onCreate also builds a sample notification text in body. The loading dialog closes
 * when the document finishes loading, or when the error message is exactly the password error.
 */
package com.zalmeto.hrsystem

import android.os.Bundle
import android.os.Environment
import androidx.appcompat.app.AppCompatActivity
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.listener.OnErrorListener
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener
import com.zalmeto.hrsystem.Utility.ProgressDialog
import java.io.File

class TestActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test)

        // Each line is a label, a run of tabs, a colon and a value, and \n separates the lines.
        var body = "".plus("Dear "+"Bapak JOHN DOE").plus("\n")
        body += "\n"
        body += "This is auto generated notification from HRSystem"
        body += "\n"
        body += "\n"
        body += "Document Type".plus("\t\t\t\t:\t").plus("Overtime Planning(OVP)")
        body += "\n"
        body += "Requested For".plus("\t\t\t\t\t:\t").plus("APPROVAL")
        body += "\n"
        body += "Employee Number".plus("\t\t:\t").plus("1234567890")
        body += "\n"
        body += "Name".plus("\t\t\t\t\t\t\t\t\t\t\t\t:\t").plus("RICHARD ROE")
        body += "\n"
        body += "Start From".plus("\t\t\t\t\t\t\t\t:\t").plus("02/07/2019 17:31:00")
        body += "\n"
        body += "\t\t\t\t\tTo".plus("\t\t\t\t\t\t\t\t\t\t:\t").plus("02/07/2019 20:01:00")
        body += "\n"
        body += "Description".plus("\t\t\t\t\t\t\t\t:\t").plus("Tes")
        body += "\n"
        body += "Meal".plus("\t\t\t\t\t\t\t\t\t\t\t\t\t:\t").plus("Test")
        body += "\n"
        body += "\n"
        body += "This document can also be approved by : ".plus("Bapak JAMES ROE.")
        body += "\n"
        body += "\n"
        body += "Thanks and Regards,"
        body += "\n"
        body += "HR System"


        val loading = ProgressDialog.progressDialog(this)
        loading.show()

        val dirPath = Environment.getExternalStoragePublicDirectory("HRSystemApp")
        // The file name is fixed, and it is read from the same public folder that
        // SplashscreenActivity downloads into.
        val file = File(dirPath,"1234567890_Gaji_Slip_6_2018.pdf")

        findViewById<PDFView>(R.id.pdfView).fromFile(file)
            .enableSwipe(true)
            .swipeHorizontal(false)
            .password ("<PDF_PASSWORD>")
            .onError (object : OnErrorListener {
                override fun onError(t: Throwable) {
                    // Only this exact message dismisses the dialog, and any other error leaves it
                    // showing. Splitting on " or " gives "Password required" and "incorrect
                    // password.", so getDateSubstring holds the second part.
                    if (t.message != null && t.message == "Password required or incorrect password."){
                        loading.dismiss()
                        val getDate = t.message.toString().split(" or ")
                        val getDateSubstring = getDate[1]
                    }
                }
            })
            .onLoad (object : OnLoadCompleteListener {
                // nbPages is the loaded page count. Success only closes the loading dialog.
                override fun loadComplete(nbPages: Int) {
                    loading.dismiss()
                }
            }).load()

    }
}
