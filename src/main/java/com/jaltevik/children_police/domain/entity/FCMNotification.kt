/*
 * Holds a push notification payload as strings, each defaulting to empty so a partial payload
 * still builds; Parcelable lets it pass between Android components, and Moshi maps it to and from
 * JSON.
 */
package com.jaltevik.children_police.domain.entity

import android.os.Parcelable
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.Parcelize

@Parcelize
@JsonClass(generateAdapter = true)
data class FCMNotification(
    val title: String = "",
    var body: String = "",
    val link: String = "",
    val linkInApp: String = "",
    val pushToApp: String = "",
    val pushToImage: String = "",
    val pushToVideo: String = "",
    val appID: String = "",
    val pushToRate: String = "",
    val RateInApp: String = "",
    val pushToPurchase: String = "",
    val pushToFeedback: String? = "",
    val pushToShare: String? = ""
) : Parcelable
