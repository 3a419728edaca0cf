/*
 * Runnable that deletes the Firebase instance ID and then subscribes to two topics built from the
 * user ID and user type, calling onFailure if an IOException occurs.
 */
package com.tl.kulturonline

import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessaging

import java.io.IOException

class TopicRegistrationTask(private val kullaniciID:String,private val kultip:String,private val onFailure:()->Unit):Runnable {
    override fun run() {
        try {
            FirebaseInstanceId.getInstance().deleteInstanceId()
            FirebaseMessaging.getInstance().subscribeToTopic("ID${kullaniciID}")
            FirebaseMessaging.getInstance().subscribeToTopic("TIP${kultip}")

        } catch (e: IOException) {
            e.printStackTrace()
            // onFailure runs on this worker thread, so callers must post any UI work themselves.
            onFailure()
        }
    }
}
