/*
 * Shows the offline screen; its retry button restarts at SplashscreenActivity in a fresh task,
 * clearing the activities behind it, and finishes this one.
 */
package com.zalmeto.hrsystem

import android.content.Intent
import android.os.Bundle
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity

class OfflineActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_offline)
        val btnRetry: Button = findViewById(R.id.btnRetry)
        btnRetry.setOnClickListener {
            val page = Intent(applicationContext, SplashscreenActivity::class.java)
            page.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(page)
            finish()
        }
    }
}
