// Stand-in for Google Maps' CameraUpdateFactory (play-services-maps), written for this app because the
// real library draws through Google Play services, a renderer that cannot run in this build.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng

object CameraUpdateFactory {
    @JvmStatic
    fun newLatLngZoom(latLng: LatLng, zoom: Float): CameraUpdate = CameraUpdate(CameraPosition(latLng, zoom))
}
