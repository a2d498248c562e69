package com.jaltevik.children_police.data.model

import android.os.Parcelable

import com.squareup.moshi.JsonClass

import kotlinx.parcelize.Parcelize

/**
 * “action” フィールドが保持するオブジェクト
 */
@JsonClass(generateAdapter = true)
@Parcelize
data class Action(
    val id:String,
    val title: Title,
    val supportedDialects: List<String>
):Parcelable
