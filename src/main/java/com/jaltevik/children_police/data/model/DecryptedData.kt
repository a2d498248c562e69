/*
 * Groups the payload's actions, dialects, marketing data, update info, call messages and country
 * code; Moshi builds it from JSON and Parcelize lets it travel in Bundles.
 */
package com.jaltevik.children_police.data.model

import android.os.Parcelable
import com.jaltevik.children_police.data.datasource.remote.api.AppAd
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.Parcelize

@Parcelize
@JsonClass(generateAdapter = true)
class DecryptedData(
    val actions: List<Action>,
    val dialects: List<Dialect>,
    val marketingData: AppAd,
    val forceUpdate: UpdateResponse,
    val callNotificationMessages: CallMessages,
    val countryCode: String
) : Parcelable
