/*
 * Pairs a good and a bad text, parsed by Moshi and parcelable.
 */
package com.jaltevik.children_police.data.model

import android.os.Parcelable
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.Parcelize

@Parcelize
@JsonClass(generateAdapter = true)
data class Title(
    val good: String,
    val bad: String
) : Parcelable
