/*
 * Turns a loosely typed map, such as push message data, into an FCMNotification by serializing it
 * to JSON and parsing that with Moshi, returning null when parsing throws.
 */
package com.jaltevik.children_police.domain.usecases

import com.jaltevik.children_police.domain.entity.FCMNotification
import com.squareup.moshi.Moshi
import javax.inject.Inject
import org.json.JSONObject

class FCMNotificationUseCase @Inject constructor(private val mosh : Moshi) {
    fun getFCMNotificationDTO(fcmJsonMap: Map<*, *>): FCMNotification? {
        val json = JSONObject(fcmJsonMap)
        return try {
            mosh.adapter(FCMNotification::class.java).fromJson(json.toString())
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
