package com.jaltevik.children_police.data.datasource.remote.responsemodel

import android.os.Parcelable

import com.squareup.moshi.JsonClass

import kotlinx.parcelize.Parcelize

/**
 * API　レスポンス data の中身 用
 */
@JsonClass(generateAdapter = true)
@Parcelize
class DataResponse(
    val status: String,
    val results: String
) : Parcelable
