// Stand-in for Firebase Instance ID (com.google.firebase.iid.FirebaseInstanceId), written for this app
// because the real one needs Google Play services and Firebase's servers, which this build cannot have.
// The token is made on this device: a random UUID kept for the life of the process.
package com.google.firebase.iid

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseInstanceId private constructor() {
    private val result = object : InstanceIdResult {
        override val token: String = UUID.randomUUID().toString()
    }

    /** An already completed Task (from the served play-services-tasks) holding this process's token. */
    val instanceId: Task<InstanceIdResult>
        get() = Tasks.forResult(result)

    companion object {
        private val shared by lazy { FirebaseInstanceId() }

        @JvmStatic
        fun getInstance(): FirebaseInstanceId = shared
    }
}
