/*
 * Describes one dialect entry; only zipURL is optional and becomes null when the JSON omits it.
 */
package com.jaltevik.children_police.data.model

import android.os.Parcelable
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.Parcelize

@Parcelize
@JsonClass(generateAdapter = true)
data class Dialect(
    val id: String,
    val displayName: String,
    val isBundled: Boolean,
    val zipURL: String? = null,
    val previewURL: String
) : Parcelable
