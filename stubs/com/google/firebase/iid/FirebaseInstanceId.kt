// Stand-in for Firebase's instance ID (its push service can't be reached here): it keeps the current
// ID's topics in memory; with online false it fails as with no network.
package com.google.firebase.iid

import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

class FirebaseInstanceId {
    val topics: MutableSet<String> = ConcurrentHashMap.newKeySet()

    @Volatile var online = true

    fun deleteInstanceId() {
        if (!online) throw IOException("SERVICE_NOT_AVAILABLE")
        topics.clear()
    }

    companion object {
        private val instance = FirebaseInstanceId()

        fun getInstance() = instance
    }
}
