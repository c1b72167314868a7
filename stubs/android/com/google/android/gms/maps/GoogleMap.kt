// Stand-in for Google Maps' GoogleMap (play-services-maps), written for this app because the real
// library draws through Google Play services, a renderer that cannot run in this build. Nothing is drawn:
// the map keeps the markers added, so a test can read them; moving the camera does nothing.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

class GoogleMap internal constructor() {
    private val added = mutableListOf<Marker>()

    /** The markers added so far, oldest first (not in the real API: here so that tests can read them). */
    val markers: List<Marker> get() = added.toList()

    fun addMarker(options: MarkerOptions): Marker = Marker(options.position, options.title).also { added += it }

    fun moveCamera(update: CameraUpdate) {
    }
}
