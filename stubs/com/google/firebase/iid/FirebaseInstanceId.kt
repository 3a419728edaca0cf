// Stand-in for Firebase's instance ID, whose push service can't be reached here: it keeps in memory
// the topics that the current instance ID is subscribed to.
package com.google.firebase.iid

import java.util.concurrent.ConcurrentHashMap

class FirebaseInstanceId private constructor() {
    /** Topics of the current instance ID; safe to read from any thread. */
    val topics: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /** A new instance ID has no subscriptions. */
    fun deleteInstanceId() = topics.clear()

    companion object {
        private val instance = FirebaseInstanceId()

        fun getInstance() = instance
    }
}
