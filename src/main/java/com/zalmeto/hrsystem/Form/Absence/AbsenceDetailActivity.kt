/*
 * Shows the details of one attendance record that arrives as string extras on the launching
 * Intent. onCreate copies the extras into nullable fields and fills the date, time and device
 * views. It then tints the labels by mode, loads the photo with Glide or a placeholder, and wires
 * the close button. When a latitude is present, it requests the map fragment's map asynchronously
 * with a callback that carries the coordinates, and that callback draws the marker and moves the
 * camera.
 */
package com.zalmeto.hrsystem.Form.Absence

import android.content.Intent
import android.os.Bundle
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.zalmeto.hrsystem.R

class AbsenceDetailActivity : AppCompatActivity(), OnMapReadyCallback {
    lateinit var i: Intent
    private lateinit var mMap: GoogleMap

    /**
     * Each of these fields is set from the Intent extra of the same key in onCreate, and stays
     * null when the caller did not supply that key.
     */
    var FOTO_URL: String? = null
    var EMP: String? = null
    var ACCESSDATE: String? = null
    var ACCESSTIME: String? = null
    var MODE_ATT: String? = null
    var LATITUDE: String? = null
    var LONGITUDE: String? = null
    var ADDRESS: String? = null
    var FOTO: String? = null
    var TYPE_DEVICE: String? = null
    var READTICKCOUNT: String? = null
    var httpMessage: String? = null
    var httpCode: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_absence_detail)
    
        i = intent
        EMP = i.getStringExtra("EMP")
        ACCESSDATE = i.getStringExtra("ACCESSDATE")
        ACCESSTIME = i.getStringExtra("ACCESSTIME")
        MODE_ATT = i.getStringExtra("MODE_ATT")
        LATITUDE = i.getStringExtra("LATITUDE")
        LONGITUDE = i.getStringExtra("LONGITUDE")
        ADDRESS = i.getStringExtra("ADDRESS")
        FOTO = i.getStringExtra("FOTO")
        TYPE_DEVICE = i.getStringExtra("TYPE_DEVICE")
        READTICKCOUNT = i.getStringExtra("READTICKCOUNT")
        FOTO_URL = i.getStringExtra("FOTO_URL")

        var tvMode = findViewById<TextView>(R.id.tvTitle)
        // A null mode is inserted as the text "null" by the string template, giving "Detail null
        // Attendance".
        tvMode.text = "Detail ${MODE_ATT} Attendance"

        var tvDetailDate = findViewById<TextView>(R.id.tvDate)
        tvDetailDate.text = ACCESSDATE

        var tvDetailTime = findViewById<TextView>(R.id.tvTime)
        tvDetailTime.text = ACCESSTIME

        var tvDetailVia = findViewById<TextView>(R.id.tvVia)
        tvDetailVia.text = TYPE_DEVICE

        // The comparison is exact and case-sensitive; any other mode leaves the five labels with
        // the background defined in the layout.
        if(MODE_ATT ==  "Checkpoint") {
            var lblDate = findViewById<TextView>(R.id.lblDate).setBackgroundResource(R.color.ptr)
            var lblTime = findViewById<TextView>(R.id.lblTime).setBackgroundResource(R.color.ptr)
            var lblVia = findViewById<TextView>(R.id.lblVia).setBackgroundResource(R.color.ptr)
            var lblLoc = findViewById<TextView>(R.id.tvLocation).setBackgroundResource(R.color.ptr)
            var lblFT = findViewById<TextView>(R.id.tvFoto).setBackgroundResource(R.color.ptr)
        } else if(MODE_ATT ==  "Clock Out") {
            var lblDate = findViewById<TextView>(R.id.lblDate).setBackgroundResource(R.color.ticketing_rejected)
            var lblTime = findViewById<TextView>(R.id.lblTime).setBackgroundResource(R.color.ticketing_rejected)
            var lblVia = findViewById<TextView>(R.id.lblVia).setBackgroundResource(R.color.ticketing_rejected)
            var lblLoc = findViewById<TextView>(R.id.tvLocation).setBackgroundResource(R.color.ticketing_rejected)
            var lblFT = findViewById<TextView>(R.id.tvFoto).setBackgroundResource(R.color.ticketing_rejected)
        }

        // Only show the address and map when a location was recorded
        if(!LATITUDE.isNullOrEmpty()) {
            var tvAddress = findViewById<TextView>(R.id.tvAddress)
            tvAddress.text = ADDRESS

            var mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
            // The coordinates are handed to the callback as strings and are parsed only once the
            // map is ready, not here.
            mapFragment.getMapAsync(onMapReadyCallback(LATITUDE.toString(), LONGITUDE.toString()))
        }

        // Only null selects the placeholder; any other value, including an empty string, is passed
        // to Glide as the image URL.
        if(FOTO_URL != null) {
            Glide.with(this).load(FOTO_URL.toString()).into(findViewById<ImageView>(R.id.ivFoto))
        } else {
            findViewById<ImageView>(R.id.ivFoto).setImageResource(R.drawable.noimageavailable)
        }

        var btnClose = findViewById<ImageButton>(R.id.btnClose)
        // finish closes this screen, which returns the user to the previous activity in the back
        // stack.
        btnClose.setOnClickListener {
            finish()
        }

    }

    /**
     * This method only stores the map; the marker is drawn by the callback built in
     * onMapReadyCallback, because onCreate passes that callback to getMapAsync instead of this
     * activity.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
    }

    /**
     * The returned callback captures both coordinate strings and parses them as doubles, so "-6.2"
     * and "106.8" become LatLng(-6.2, 106.8). It adds a marker at that point and centres the
     * camera there.
     */
    private fun onMapReadyCallback(latitude: String, longitude: String): OnMapReadyCallback {
        return OnMapReadyCallback { googleMap ->
            mMap = googleMap
            val lokasi = LatLng(
                latitude.toDouble(),
                longitude.toDouble()
            )

            mMap.addMarker(
                MarkerOptions()
                    .position(lokasi)
                    .title("Check In Location")
            )

            // On the Google Maps scale, larger zoom values show a closer view.
            val zoomLevel  = 15f
            mMap.moveCamera(
                CameraUpdateFactory.newLatLngZoom(
                    lokasi,
                    zoomLevel
                )
            )
        }
    }
}
