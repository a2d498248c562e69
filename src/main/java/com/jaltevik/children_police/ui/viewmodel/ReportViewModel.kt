/*
 * Sends a feedback report through ApiServices and exposes its progress as loading, success and
 * error state flows. report adds the country and push token to the caller's JSON and sends it as a
 * string alongside the other text fields. The target URL comes from a system property, with a
 * fixed fallback. Call resetError before a new report, since report clears neither success nor
 * error when it starts.
 */
package com.jaltevik.children_police.ui.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jaltevik.children_police.data.datasource.remote.api.ApiServices
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.json.JSONObject

@HiltViewModel
class ReportViewModel @Inject constructor(
    @ApplicationContext val context: Context,
    private val apiService: ApiServices // Injected from Hilt
) : ViewModel() {

    // Observable UI State
    private val _loading = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = _loading.asStateFlow()
    val _success = MutableStateFlow(false)
    val success: StateFlow<Boolean> = _success.asStateFlow()
    val _error = MutableStateFlow("")
    val error: StateFlow<String> = _error.asStateFlow()


    /**
     * Clears the success and error left by an earlier report, so a reopened dialog starts clean.
     */
    fun resetError() {
        _success.value = false
        _error.value = ""
    }

    fun report(
        info: JSONObject,
        appName: String,
        appVersion: String,
        deviceType: String,
        osVersion: String,
        country: String,
        pnToken: String,
        message: String,
        userId: String,
    ) {
        // This changes the caller's JSONObject, and put replaces any existing country or PN_Token
        // key. The same values are also sent as separate fields.
        info.put("country", country)
        info.put("PN_Token", pnToken)

        val infoString = info.toString()

        val textFields = mapOf(
            "info" to infoString,
            "app_name" to appName,
            "app_version" to appVersion,
            "device_type" to deviceType,
            "os_version" to osVersion,
            "country" to country,
            "PN_Token" to pnToken,
            "message" to message,
            "user_id" to userId,
        )

        // A set system property overrides the default endpoint.
        val url = System.getProperty("kidspolice.feedback.url", "https://feedback.example/v2/api/save_feedback_android")

        viewModelScope.launch {
            _loading.value = true
            try {
                val response = apiService.report(textFields, url)
                // Loading is cleared before the result is checked, so every path ends with it
                // false; the catch block clears it when the call throws.
                _loading.value = false

                if (response.isSuccessful) {
                    val result = response.body()
                    // An HTTP success is not enough, because the body's status must equal 200. A
                    // null body falls to the error branch and reports "Unknown error".
                    if (result?.status == 200) {
                        delay(100)
                        _success.value = true
                    } else {
                        _error.value =
                            result?.status_message ?: "Unknown error"
                    }
                } else {
                    _error.value = response.message() ?: "API request failed"
                }
            } catch (e: Exception) {
                // Exceptions thrown by the request end here and show their message, or "Unknown
                // error" when the exception has no message.
                _loading.value = false
                _error.value = e.message ?: "Unknown error"
            }
        }
    }
}
