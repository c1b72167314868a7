// Stand-in for Google Maps' CameraUpdate (play-services-maps), written for this app because the real
// library draws through Google Play services, a renderer that cannot run in this build.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.CameraPosition

class CameraUpdate internal constructor(internal val position: CameraPosition)
