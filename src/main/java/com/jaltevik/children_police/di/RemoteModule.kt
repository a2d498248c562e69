/*
 * Gives Dagger a singleton network stack. One Moshi instance feeds both the Retrofit converter and
 * FCMNotificationUseCase. One OkHttpClient carrying both interceptors backs the Retrofit that
 * creates ApiServices. Dagger resolves the chain from the method parameters, so Moshi and the
 * interceptors exist before the client, and the client before Retrofit.
 */
package com.jaltevik.children_police.di

import com.google.gson.Gson
import com.jaltevik.children_police.data.datasource.remote.api.ApiServices
import com.jaltevik.children_police.data.datasource.remote.utils.ApiInterceptor
import com.jaltevik.children_police.domain.usecases.FCMNotificationUseCase
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import dagger.Module
import dagger.Provides

import java.util.concurrent.TimeUnit

import javax.inject.Singleton

import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

@Module
object RemoteModule {
  /**
   * These values are in seconds, applied through TimeUnit.SECONDS in provideOkHttpClient: 20 to
   * connect and 45 for each read or write.
   */
  private const val CONNECTION_TIMEOUT = 20L
  private const val READ_TIMEOUT = 45L
  private const val WRITE_TIMEOUT = 45L

  @Provides
  @Singleton
  fun provideMoshi(): Moshi {
    return Moshi.Builder()
      .add(KotlinJsonAdapterFactory())
      .build()
  }

  @Provides
  @Singleton
  fun provideGson(): Gson = Gson()

  @Provides
  @Singleton
  fun provideInnerInterceptor(): HttpLoggingInterceptor = HttpLoggingInterceptor().apply {
      // Level NONE keeps the logging interceptor in the chain but logs nothing.
      level = HttpLoggingInterceptor.Level.NONE
  }

  @Provides
  @Singleton
  fun provideOkHttpClient(
    interceptor: HttpLoggingInterceptor,
    apiInterceptor: ApiInterceptor
  ): OkHttpClient {
    return OkHttpClient.Builder()
      .connectTimeout(CONNECTION_TIMEOUT, TimeUnit.SECONDS)
      .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
      .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
      .addInterceptor(interceptor)
      .addInterceptor(apiInterceptor)
      .protocols(listOf(Protocol.HTTP_1_1))
      .retryOnConnectionFailure(true)
      .build()
  }

  @Provides
  @Singleton
  fun provideRetrofitClient(client: OkHttpClient, moshi: Moshi): Retrofit {
    return Retrofit.Builder()
      .baseUrl(System.getProperty("kidspolice.api.url", "https://app-backend.example/kidspolice/api/"))
      .client(client)
      .addConverterFactory(MoshiConverterFactory.create(moshi).asLenient())
      .build()
  }

  @Provides
  @Singleton
  fun provideApiServices(builder: Retrofit): ApiServices = builder.create(ApiServices::class.java)

  @Provides
  @Singleton
  fun provideFCMNotificationUseCase(moshi: Moshi): FCMNotificationUseCase
          = FCMNotificationUseCase(moshi)
}
