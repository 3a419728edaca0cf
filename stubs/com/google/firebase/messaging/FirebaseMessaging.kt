// Stand-in for Firebase Cloud Messaging, whose push service can't be reached here: subscribing
// adds the topic to the current instance ID's topics.
package com.google.firebase.messaging

import com.google.firebase.iid.FirebaseInstanceId

class FirebaseMessaging {
    fun subscribeToTopic(topic: String) {
        FirebaseInstanceId.getInstance().topics.add(topic)
    }

    companion object {
        fun getInstance() = FirebaseMessaging()
    }
}
