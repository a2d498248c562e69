/*
 * Holds one category's voice-guide delay in minutes and optional gender messages per dialect key;
 * a dialect is null when its key is absent.
 */
package com.jaltevik.children_police.data.model

import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import kotlinx.parcelize.Parcelize

@JsonClass(generateAdapter = true)
@Parcelize
data class CategoryMessages(
    @Json(name = "delayMinutes") val delayMinutes:Int,
    @Json(name = "kuwa") val kuwa: GenderMessages? = null,
    @Json(name = "glf1") @SerializedName("glf1") val gulf: GenderMessages? = null,
    @Json(name = "hija") val hija: GenderMessages? = null,
    @Json(name = "najd") val najd: GenderMessages? = null,
    @Json(name = "sham") val sham: GenderMessages? = null,
    @Json(name = "moro") val moro: GenderMessages? = null,
    @Json(name = "egyp") val egyp: GenderMessages? = null
):Parcelable
