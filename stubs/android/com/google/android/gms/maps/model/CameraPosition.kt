// Stand-in for Google Maps' CameraPosition (play-services-maps), written for this app because the real
// library draws through Google Play services, a renderer that cannot run in this build.
package com.google.android.gms.maps.model

data class CameraPosition(@JvmField val target: LatLng, @JvmField val zoom: Float)
