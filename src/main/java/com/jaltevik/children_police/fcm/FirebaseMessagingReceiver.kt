/*
 * Receives Firebase Cloud Messaging deliveries and turns them into local notifications.
 * handleIntent rebuilds a RemoteMessage from the intent extras, as strings, and passes it directly
 * to onMessageReceived. It falls back to the base handling when there are no extras or the rebuild
 * throws. onMessageReceived checks the data keys with NotificationSafety, maps the data to an
 * FCMNotification through the injected use case and validates that object. It shows a notification
 * only when the message also carries a notification body, which replaces the body in the mapped
 * object.
 */
package com.jaltevik.children_police.fcm

import android.content.Intent
import androidx.core.os.bundleOf
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.jaltevik.children_police.MainActivity
import com.jaltevik.children_police.domain.entity.FCMNotification
import com.jaltevik.children_police.domain.usecases.FCMNotificationUseCase
import com.jaltevik.children_police.utils.NotificationSafety
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class FirebaseMessagingReceiver  : Hilt_FirebaseMessagingReceiver() {

    /**
     * Hilt fills this in when the service is created, so it must not be read before injection has
     * run.
     */
    @Inject
    lateinit var useCase: FCMNotificationUseCase

    override fun handleIntent(intent: Intent) {
        try {
            if (intent.extras != null) {
                val builder = RemoteMessage.Builder("MyFirebaseMessagingService")

                for (key in intent.extras!!.keySet()) {
                    val value = intent.extras?.get(key)

                    // Ensure all values are properly converted to String
                    val stringValue = when (value) {
                        is String -> value
                        is Long -> value.toString()
                        is Int -> value.toString()
                        is Double -> value.toString()
                        is Boolean -> value.toString()
                        // RemoteMessage data holds only strings, so a null extra is stored as an
                        // empty string.
                        null -> ""
                        else -> value.toString() // Catch any other types
                    }

                    builder.addData(key, stringValue)
                }
                val message = builder.build()
                onMessageReceived(message)
            } else
                super.handleIntent(intent)
        } catch (e: Exception) {
            // Any failure while copying the extras hands the original intent to the default
            // handling instead.
            super.handleIntent(intent)
        }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        try {
            val dataValidation = NotificationSafety.validateDataKeys(remoteMessage.data)
            if (!dataValidation.first) {
                // Rejected messages are logged to Analytics as push_rejected, with the reason
                // string from the validation pair, and then dropped.
                Firebase.analytics.logEvent("push_rejected", bundleOf("reason" to dataValidation.second))
                return
            }
            val fcmNotificationDTO = useCase.getFCMNotificationDTO(remoteMessage.data) ?: return
            val validationResult= NotificationSafety.validateNotification(fcmNotificationDTO)
            if (!validationResult.first) {
                Firebase.analytics.logEvent("push_rejected", bundleOf("reason" to validationResult.second))
                return
            }
            // A message without a notification body is parsed and validated but never shown.
            if(remoteMessage.notification?.body != null) {
                fcmNotificationDTO.body = remoteMessage.notification?.body.toString()
                showNotification(fcmNotificationDTO)
            }
        } catch (e: Exception){
            e.printStackTrace()
        }
    }

    private fun showNotification(notificationObject : FCMNotification) {
        val notificationIntent = MainActivity.getNotificationIntent(this , notificationObject)
        pushNotification(notificationObject.title,notificationObject.body,notificationIntent)
    }
    
    private fun pushNotification(title: String, body: String, notificationIntent: Intent) {
        NotificationBuilder.Builder()
            .withContext(this)
            .withPendingIntent(notificationIntent)
            .withTitle(title)
            .withContentText(body).show()
    }
}
