// Stand-in for Google Maps' Marker (play-services-maps), written for this app because the real library
// draws through Google Play services, a renderer that cannot run in this build.
package com.google.android.gms.maps.model

class Marker internal constructor(val position: LatLng?, val title: String?)
