// Stand-in for Firebase Instance ID, which needs Google's servers and Play services. The id is made
// on the device: random, and the same for every call in one run.
package com.google.firebase.iid

import com.google.android.gms.tasks.Tasks

import java.util.UUID

class FirebaseInstanceId private constructor() {

    val instanceId = Tasks.forResult(UUID.randomUUID().toString())

    companion object {
        private val instance = FirebaseInstanceId()

        fun getInstance() = instance
    }
}
