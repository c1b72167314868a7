/*
 * Shows one image full screen in a zoomable view, with its title and source taken from intent
 * extras. When "from" is "File" it decodes the named file from the HRSystemExampleCo public
 * external folder. Otherwise it maps the filename to a bundled drawable. The close button finishes
 * the screen.
 */
package com.zalmeto.hrsystem.Form.Notification.Tool

import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Environment
import android.widget.ImageButton
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.jsibbold.zoomage.ZoomageView
import com.zalmeto.hrsystem.R

import java.io.File

class ImagePreviewActivity : AppCompatActivity() {
    lateinit var i: Intent

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_preview)

        //Get intent
        i = intent;
        // Missing extras become the string "null", which then falls into the drawable branch.
        var from = i.getStringExtra("from").toString()
        var title = i.getStringExtra("title").toString()
        var FileName = i.getStringExtra("filename").toString()

        findViewById<TextView>(R.id.tvTitle).text = title
        if (from == "File"){
            val mediaFile = File(Environment.getExternalStoragePublicDirectory("HRSystemExampleCo"), FileName)
            // If the file is absent, the view keeps whatever the layout shows.
            if (mediaFile.exists()) {
                val imgFile = BitmapFactory.decodeFile(mediaFile.absolutePath)
                //Access your view element and set the bitmap
                val myImage = findViewById<ZoomageView>(R.id.myZoomageView)
                myImage.setImageBitmap(imgFile)
            }
        } else {
            // Only "tutorial_notification" is mapped. Any other name leaves the view unchanged.
            when(FileName) {
                "tutorial_notification" ->
                    findViewById<ZoomageView>(R.id.myZoomageView).setImageResource(R.drawable.tutorial_notification)
            }
        }

        findViewById<ImageButton>(R.id.btnClose).setOnClickListener { finish() }
    }
}
