// Stand-in for Google Maps' MarkerOptions (play-services-maps), written for this app because the real
// library draws through Google Play services, a renderer that cannot run in this build.
package com.google.android.gms.maps.model

class MarkerOptions {
    internal var position: LatLng? = null
        private set
    internal var title: String? = null
        private set

    fun position(latLng: LatLng): MarkerOptions = apply { position = latLng }

    fun title(title: String?): MarkerOptions = apply { this.title = title }
}
