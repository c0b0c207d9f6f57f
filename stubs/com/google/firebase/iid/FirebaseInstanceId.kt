// Stand-in for Firebase Instance ID, under the shrunk names that GermanActivity calls; the real
// service needs Google's servers and Play services. The id is made on the device: random, and the
// same for every call in one run.
package com.google.firebase.iid

import java.util.UUID
import java.util.concurrent.Executor

class FirebaseInstanceId private constructor() {

    val instanceId = IdTask(UUID.randomUUID().toString())

    class IdTask(private val id: String) {
        fun a(executor: Executor, listener: (String) -> Unit) = executor.execute { listener(id) }
    }

    companion object {
        private val instance = FirebaseInstanceId()

        fun getInstance() = instance
    }
}
