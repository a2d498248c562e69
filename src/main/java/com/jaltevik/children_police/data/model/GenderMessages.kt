/*
 * Holds one message text per gender, read from the JSON keys boy and girl.
 */
package com.jaltevik.children_police.data.model

import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.Parcelize

@Parcelize
@JsonClass(generateAdapter = true)
data class GenderMessages(
    @Json(name = "boy")
    val boy: String,

    @Json(name = "girl")
    val girl: String
) : Parcelable
