// Stand-in for Firebase Instance ID's result (com.google.firebase.iid.InstanceIdResult), written for this
// app because the real one needs Google Play services and Firebase's servers. See FirebaseInstanceId.kt.
package com.google.firebase.iid

interface InstanceIdResult {
    val token: String
}
