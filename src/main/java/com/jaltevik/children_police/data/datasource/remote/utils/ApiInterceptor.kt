/*
 * Adds an Accept: application/json header to every request, then reads the whole response body
 * into a string and returns a response rebuilt around that string.
 */
package com.jaltevik.children_police.data.datasource.remote.utils

import javax.inject.Inject

import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

/**
 * httpリクエストとそのレスポンスを監視/修正
 */
class ApiInterceptor @Inject constructor(): Interceptor{
    override fun intercept(chain: Interceptor.Chain): Response {
        // AcceptのRequestを追加
        val request = chain.request().newBuilder()
            .addHeader("Accept", "application/json").build()
        var response = chain.proceed(request)
        // The body can be read only once, so the returned response needs a fresh body with the
        // original content type.
        val rawJson = response.body!!.string()

        response = response.newBuilder().body(rawJson.toResponseBody(response.body!!.contentType())).build()

        return response
    }
}
