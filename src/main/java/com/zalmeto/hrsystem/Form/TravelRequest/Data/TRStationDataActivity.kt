/*
 * Shows the station data layout and holds a selection index that starts at -1; nothing else is
 * defined here.
 */
package com.zalmeto.hrsystem.Form.TravelRequest.Data

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.zalmeto.hrsystem.R

class TRStationDataActivity : AppCompatActivity() {

    var positionSelected = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tr_station_data)
    }
}
