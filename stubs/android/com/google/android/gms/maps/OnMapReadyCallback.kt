// Stand-in for Google Maps' OnMapReadyCallback (play-services-maps), written for this app because the
// real library draws through Google Play services, a renderer that cannot run in this build.
package com.google.android.gms.maps

fun interface OnMapReadyCallback {
    fun onMapReady(googleMap: GoogleMap)
}
