package com.jaltevik.children_police.data.model

import android.os.Parcelable

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import kotlinx.parcelize.Parcelize

/**
 * 音声ガイドのメッセージ
 */
@JsonClass(generateAdapter = true)
@Parcelize
data class CallMessages(
    @Json(name = "messages") val messages:Map<String,CategoryMessages>
):Parcelable
