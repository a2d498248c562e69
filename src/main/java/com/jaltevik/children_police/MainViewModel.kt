/*
 * Holds the UI state for a multi-step selection flow (language, gender, type, action, time and
 * background) as StateFlows, maps push notifications to a navigation route, and loads an encrypted
 * configuration payload. getData fetches a Base64 payload from the API, decrypts it with
 * CryptoHelper and parses it into DecryptedData. It publishes that data through FlowData, exposes
 * its forceUpdate value, and caches the raw payload to a file. When the request fails or decoding
 * throws, loadFallbackData tries the cached file and then a bundled data.json asset. The reset
 * methods clear the selections that depend on an earlier one.
 */
package com.jaltevik.children_police

import dagger.hilt.android.lifecycle.HiltViewModel
import android.content.Context
import android.util.Base64
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.GsonBuilder
import com.jaltevik.children_police.data.datasource.remote.api.ApiServices
import com.jaltevik.children_police.data.datasource.remote.responsemodel.DataResponse
import com.jaltevik.children_police.data.model.DecryptedData
import com.jaltevik.children_police.data.model.UpdateResponse
import com.jaltevik.children_police.domain.entity.FCMNotification
import com.jaltevik.children_police.utils.FlowData
import com.jaltevik.children_police.utils.NotificationSafety
import com.jaltevik.children_police.utils.managers.CryptoHelper
import com.jaltevik.children_police.utils.managers.PrefsManager
import com.squareup.moshi.Moshi
import java.io.File
import java.io.IOException
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONException
import org.json.JSONObject

/**
 * Hilt supplies the dependencies: apiServices for the remote fetch, and moshi for parsing the
 * wrapper JSON of the asset fallback.
 */
@HiltViewModel
class MainViewModel @Inject constructor(val apiServices: ApiServices, val moshi: Moshi) : ViewModel() {

    /**
     * Holds which dialog the UI should show. It starts at None and changes only through
     * setDialogState; resolveNotificationRoute builds DialogState values but does not set them
     * here.
     */
    private val _dialogState = MutableStateFlow<DialogState>(DialogState.None)

    val dialogState: StateFlow<DialogState> = _dialogState.asStateFlow()

    fun setDialogState(state: DialogState) {
        _dialogState.value = state
    }
    /**
     * Holds the forceUpdate field of the last payload that decoded, whether from network, cache or
     * asset, and stays null until one does.
     */
    private val _updateResponse = MutableStateFlow<UpdateResponse?>(null)
    val updateResponse = _updateResponse.asStateFlow()

    /**
     * Set to true when getData catches an IllegalArgumentException; no method here sets it back to
     * false.
     */
    val _invalidPort = MutableStateFlow<Boolean>(false)
    val invalidPort = _invalidPort.asStateFlow()


    // Stored value, or the default when the preference is missing or holds another type
    private val _selectedLanguage = MutableStateFlow(
        try {
            PrefsManager.preferences.getString("SELECTED_LANGUAGE", "") as String
        } catch (e: ClassCastException) {
            ""
        }
    )
    val selectedLanguage = _selectedLanguage.asStateFlow()
    fun setSelectedLanguage(value: String) { _selectedLanguage.value = value }

    /* ============================
       Gender Page
       ============================ */

    private val _selectedGender = MutableStateFlow("")
    val selectedGender = _selectedGender.asStateFlow()
    fun setSelectedGender(value: String) { _selectedGender.value = value }

    /* ============================
       Type Page
       ============================ */

    private val _selectedType = MutableStateFlow("")
    val selectedType = _selectedType.asStateFlow()
    fun setSelectedType(value: String) { _selectedType.value = value }

    /* ============================
       Action Page
       ============================ */

    private val _selectedAction = MutableStateFlow("")
    val selectedAction = _selectedAction.asStateFlow()
    fun setSelectedAction(value: String) { _selectedAction.value = value }

    /**
     * 0 means no time is chosen, and both reset methods return it to 0.
     */
    private val _selectedTime = MutableStateFlow(0)
    val selectedTime = _selectedTime.asStateFlow()
    fun setSelectedTime(value: Int) { _selectedTime.value = value }

    private val _selectedBackground = MutableStateFlow(
        try {
            PrefsManager.preferences.getInt("SELECTED_BACKGROUND", 0)
        } catch (e: ClassCastException) {
            0
        }
    )
    val selectedBackground = _selectedBackground.asStateFlow()
    fun setSelectedBackground(value: Int) { _selectedBackground.value = value }

    /* ============================
       Actions
       ============================ */

    fun resetSelectionAfterGender() {
        // A new gender clears type, action and time, so none of them carries over from a previous
        // gender, while gender itself is kept.
        _selectedType.value = ""
        _selectedAction.value = ""
        _selectedTime.value = 0
    }

    /**
     * The same cascade one step later: a new type clears action and time but keeps gender and
     * type.
     */
    fun resetSelectionAfterType() {
        _selectedAction.value = ""
        _selectedTime.value = 0
    }

    /**
     * The outcome of routing a notification is a dialog to show, the share flow, an external URL,
     * or a rejection with a reason string; notiType names the payload field that won.
     */
    sealed class NotificationRoute {
        data class ShowDialog(val state: DialogState, val notiType: String) : NotificationRoute()
        data object ShareApp : NotificationRoute()
        data class OpenExternal(val url: String, val notiType: String) : NotificationRoute()
        data class Rejected(val reason: String) : NotificationRoute()
    }

    /**
     * Routes a notification only after NotificationSafety accepts it; its pair gives a pass flag
     * and a rejection reason. Fields are tried in a fixed priority, so a payload carrying both
     * link and pushToImage opens the image dialog, and link wins only when no dialog or share
     * field is set.
     */
    fun resolveNotificationRoute(notification: FCMNotification): NotificationRoute {
        val validation = NotificationSafety.validateNotification(notification)
        if (!validation.first) return NotificationRoute.Rejected(validation.second)

        // Rejects up front when every routing field is empty; pushToFeedback and pushToShare are
        // nullable, so they are checked with isNullOrEmpty.
        if (notification.link.isEmpty() &&
            notification.pushToApp.isEmpty() &&
            notification.pushToImage.isEmpty() &&
            notification.pushToVideo.isEmpty() &&
            notification.pushToRate.isEmpty() &&
            notification.RateInApp.isEmpty() &&
            notification.pushToPurchase.isEmpty() &&
            notification.pushToFeedback.isNullOrEmpty() &&
            notification.pushToShare.isNullOrEmpty()
        ) {
            return NotificationRoute.Rejected("empty_payload")
        }

        return when {
            notification.pushToImage.isNotEmpty() ->
                NotificationRoute.ShowDialog(
                    DialogState.Image(notification.pushToImage, notification.appID),
                    "pushToImage"
                )
            notification.pushToVideo.isNotEmpty() ->
                NotificationRoute.ShowDialog(
                    DialogState.Video(notification.pushToVideo, notification.appID),
                    "pushToVideo"
                )
            notification.RateInApp.isNotEmpty() ->
                NotificationRoute.ShowDialog(DialogState.Rate("notification"), "RateInApp")
            notification.pushToPurchase.isNotEmpty() ->
                NotificationRoute.ShowDialog(DialogState.Subscribe("notification"), "pushToPurchase")
            !notification.pushToFeedback.isNullOrEmpty() ->
                NotificationRoute.ShowDialog(DialogState.Report, "pushToFeedback")
            !notification.pushToShare.isNullOrEmpty() ->
                NotificationRoute.ShareApp
            notification.link.isNotEmpty() ->
                NotificationRoute.OpenExternal(notification.link, "link")
            notification.pushToApp.isNotEmpty() ->
                NotificationRoute.OpenExternal(notification.pushToApp, "pushToApp")
            // pushToRate opens an external target, unlike RateInApp, which shows the in-app Rate
            // dialog.
            notification.pushToRate.isNotEmpty() ->
                NotificationRoute.OpenExternal(notification.pushToRate, "pushToRate")
            else ->
                NotificationRoute.Rejected("unknown_route")
        }
    }

    private val cryptoHelper = CryptoHelper()
    /**
     * These key bytes are handed to CryptoHelper on every decrypt and decoded once per ViewModel
     * instance.
     */
    private val keyBytes = Base64.decode(
        "jSz2P6ibcTf1ciEIhgkBWKWxQcdmIMLs5LugWUeVX1Q=",
        Base64.DEFAULT
    )

    /**
     * Trims surrounding whitespace and builds a JSONObject, which throws JSONException when the
     * text is not a JSON object, so malformed text fails before Gson sees it.
     */
    private fun cleanJson(rawJson: String): JSONObject = JSONObject(rawJson.trim())

    private suspend fun parseDecryptedData(rawJson: String): DecryptedData = withContext(Dispatchers.Default) {
        val cleanedJsonObject = cleanJson(rawJson)
        val gson = GsonBuilder()
            .setLenient() // allows slightly malformed JSON
            .create()

        // A null result from Gson becomes a JSONException, which the general catch in getData
        // sends down the fallback path.
        gson.fromJson(cleanedJsonObject.toString(), DecryptedData::class.java)
            ?: throw JSONException("Failed to parse decrypted payload")
    }

    private suspend fun decodeEncryptedPayload(encryptedBase64: String): DecryptedData {
        // Decryption runs on the Default dispatcher. A null or blank result becomes an
        // IllegalStateException, so callers never parse an empty string.
        val decrypted = withContext(Dispatchers.Default) {
            cryptoHelper.decryptResponse(encryptedBase64, keyBytes)
        }
        val normalizedPayload = decrypted?.takeIf { it.isNotBlank() }
            ?: throw IllegalStateException("Empty decrypted payload")
        return parseDecryptedData(normalizedPayload)
    }


    /**
     * Runs in viewModelScope, so the load is cancelled together with the ViewModel; file is the
     * cache location and context supplies the asset fallback.
     */
    fun getData(file: File, context: Context) {
        viewModelScope.launch {
            try {
                // 1️⃣ Fetch encrypted data
                val response = apiServices.getData()
                // A non-2xx response does not throw, so it goes straight to the fallback. A blank
                // body instead throws and reaches the general catch, which also falls back.
                if (response.isSuccessful) {
                    val encryptedBase64 = response.body()?.results
                    if (encryptedBase64.isNullOrBlank()) {
                        throw IllegalStateException("Empty encrypted payload")
                    }

                    // Cached only once it decodes, so a payload that fails to decode never
                    // replaces the last good cache. The write is launched as its own coroutine
                    // and not awaited.
                    val decryptedData = decodeEncryptedPayload(encryptedBase64)
                    saveEncryptedData(encryptedBase64, file)
                    FlowData.setDecryptedData(decryptedData)
                    _updateResponse.value = decryptedData.forceUpdate

                } else {
                    loadFallbackData(context, file)
                }

            }
            catch (e: IllegalArgumentException) {
                // Catches are tried in order: an IllegalArgumentException, logged as an invalid
                // port in the URL, flags invalidPort and skips the fallback.
                e.printStackTrace()
                Log.e("GET_DATA", "Invalid port in URL: ${e.message}")
                _invalidPort.value = true
            }
            catch (e: CancellationException) {
                // Cancellation is logged but not rethrown and triggers no fallback, so a cancelled
                // load leaves the state as it was.
                e.printStackTrace()
                Log.e("GET_DATA", "${e.message}")
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e("GET_DATA", "${e.message}")
                // Any other failure, including decrypt and parse errors, tries the cached data and
                // then the bundled data.
                loadFallbackData(context, file)
            }
        }
    }

    /**
     * Tries the cache file first, then the bundled data.json asset; if both fail, the error is
     * only logged and updateResponse and FlowData stay unchanged. The cache holds the bare Base64
     * string written by saveEncryptedData, while the asset is a DataResponse wrapper, so the two
     * enter at different steps.
     */
    private suspend fun loadFallbackData(context: Context, file: File): Unit = withContext(Dispatchers.IO) {
        try {
            // An empty file is skipped, because it would only fail later as an empty payload.
            if (file.exists() && file.length() > 0L) {
                try {
                    loadLocalDataOrThrow(file.readText())
                    // Leaves the withContext block, so a cache that decodes skips the asset read
                    // entirely.
                    return@withContext
                } catch (cacheError: Exception) {
                    Log.w("FALLBACK_DATA", "Cached data invalid, falling back to asset data", cacheError)
                }
            }

            val localJson = context.assets.open("data.json")
                .bufferedReader()
                .use { it.readText() }

            parseLocalDataOrThrow(localJson)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("FALLBACK_DATA", "Failed to load fallback data: ${e.message}")
        }
    }

    /**
     * A fire-and-forget entry point for a DataResponse JSON string; errors are logged and not
     * surfaced to callers.
     */
    fun parseLocalData(jsonString: String) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                parseLocalDataOrThrow(jsonString)
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e("PARSE_DATA", "Error parsing DataResponse: ${e.message}")
            }
        }
    }


    /**
     * Like parseLocalData, but takes the bare encrypted Base64 string, the same format as the
     * cache file.
     */
    fun loadLocalData(jsonString: String) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                loadLocalDataOrThrow(jsonString)

            } catch (e: Exception) {
                e.printStackTrace()
                Log.e("LOAD_LOCAL_DATA", "Error reading local data: ${e.message}")
            }
        }
    }

    /**
     * Unwraps a DataResponse parsed by Moshi on the Default dispatcher and passes its results
     * field on to decryption.
     */
    private suspend fun parseLocalDataOrThrow(jsonString: String) {
        val dataResponse = withContext(Dispatchers.Default) {
            moshi.adapter(DataResponse::class.java).fromJson(jsonString)
                ?: throw IllegalStateException("Failed to parse JSON into DataResponse")
        }

        val encryptedBase64 = dataResponse.results
        loadLocalDataOrThrow(encryptedBase64)
    }

    /**
     * The final step shared by every source: decode, publish to FlowData, then expose forceUpdate,
     * so observers of updateResponse see a value only after FlowData holds the data.
     */
    private suspend fun loadLocalDataOrThrow(encryptedBase64: String) {
        val decryptedData = decodeEncryptedPayload(encryptedBase64)
        FlowData.setDecryptedData(decryptedData)
        _updateResponse.value = decryptedData.forceUpdate
    }


    /**
     * Writes on the IO dispatcher in a separate coroutine and skips the write when the contents
     * are identical. Only IOException is caught, so any other error ends that coroutine.
     */
    private fun saveEncryptedData(encryptedBase64: String, file: File) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                if (file.exists()) {
                    val existingData = file.readText()
                    // Compares the whole cached string; for example, an unchanged API response
                    // leaves the file untouched.
                    if (existingData == encryptedBase64) {
                        Log.d("SAVE_DATA", "No changes in data, skipping save")
                        return@launch
                    }
                }
                file.writeText(encryptedBase64)
                Log.d("SAVE_DATA", "Encrypted data saved to ${file.absolutePath}, size: ${file.length()} bytes")
            } catch (e: IOException) {
                e.printStackTrace()
                Log.e("SAVE_DATA", "Error saving encrypted data: ${e.message}")
            }
        }
    }

}
