/*
 * Retrofit interface with two suspend calls: getData fetches config from a fixed path under the
 * base URL, and report posts form fields to a URL the caller passes in.
 */
package com.jaltevik.children_police.data.datasource.remote.api

import com.jaltevik.children_police.data.datasource.remote.responsemodel.DataResponse
import retrofit2.Response
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Url

interface ApiServices {
    @GET("app/config/NclaIK/")
    suspend fun getData(): Response<DataResponse>

    @FormUrlEncoded
    @POST
    suspend fun report(@FieldMap reportData: Map<String, String>, @Url url: String): Response<ReportResponse>

}
