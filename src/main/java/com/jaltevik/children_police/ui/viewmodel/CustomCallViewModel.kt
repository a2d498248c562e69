/*
 * Holds the custom call screen's choices (an image Uri, an audio name and a background index) as
 * Compose state, restores them from PrefsManager on creation and writes each change back through
 * the setters. The audio list is a fixed in-memory list. A picked image is first shown as picked,
 * then copied on the IO dispatcher into one file in app-internal storage. The copy's file Uri
 * replaces the pick only if the selection has not changed meanwhile. Clearing deletes that file,
 * and background changes are also pushed to FlowData.
 */
package com.jaltevik.children_police.ui.viewmodel

import dagger.hilt.android.lifecycle.HiltViewModel
import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jaltevik.children_police.R
import com.jaltevik.children_police.utils.FlowData
import com.jaltevik.children_police.utils.managers.PrefsManager
import java.io.File
import java.io.FileOutputStream
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

@HiltViewModel
class CustomCallViewModel @Inject constructor(
) : ViewModel() {

    companion object {
        /**
         * Keys for PrefsManager. The background uses the literal key "SELECTED_BACKGROUND" in both
         * the setter and the loader.
         */
        const val SELECTED_IMAGE_URI = "SELECTED_CUSTOM_IMAGE"
        const val SELECTED_AUDIO = "SELECTED_AUDIO"
    }

    // Selected image URI state
    private val _selectedImageUri = mutableStateOf<Uri?>(null)
    /**
     * Exposed as MutableState, so UI code can assign it directly, but such assignments are not
     * written to PrefsManager; only the setters persist.
     */
    val selectedImageUri: MutableState<Uri?> = _selectedImageUri

    // Selected audio state - store just the name
    private val _selectedAudio = mutableStateOf<String>("ringtone")
    val selectedAudio: MutableState<String> = _selectedAudio

    private val _selectedBackground = mutableIntStateOf(0)
    val selectedBackground: MutableIntState = _selectedBackground

    // List of available audio files
    private val _audioList = MutableStateFlow<List<AudioFile>>(emptyList())
    val audioList: StateFlow<List<AudioFile>> = _audioList

    /**
     * The audio list is filled first, then saved choices are restored; neither step reads the
     * other's result.
     */
    init {
        loadAudioFiles()
        loadSavedPreferences()
    }

    fun setSelectedImage(context: Context, uri: Uri?) {
        // The raw pick is shown at once so the UI updates while the copy runs.
        _selectedImageUri.value = uri
        if (uri == null) {
            clearSelectedImage(context)
            return
        }

        // If the copy fails, persistImageToInternalStorage returns null and the original picked
        // Uri is kept and stored instead.
        viewModelScope.launch {
            val persistedUri = withContext(Dispatchers.IO) {
                persistImageToInternalStorage(context, uri)
            }
            // A pick that was cleared or replaced while this copy ran is left as it is now.
            if (_selectedImageUri.value != uri) return@launch
            _selectedImageUri.value = persistedUri ?: uri
            // For example, a successful copy stores the string form of a file Uri pointing at
            // custom_call_background.jpg in filesDir, not the picker's content Uri.
            PrefsManager.set(SELECTED_IMAGE_URI, (persistedUri ?: uri).toString())
        }
    }

    fun setSelectedAudio(audioName: String) {
        _selectedAudio.value = audioName
        PrefsManager.set(SELECTED_AUDIO, audioName)
    }

    fun setSelectedBackground(background: Int) {
        _selectedBackground.intValue = background
        PrefsManager.set("SELECTED_BACKGROUND", background)
        FlowData.setSelectedBackground(background)
    }

    fun clearSelectedImage(context: Context) {
        _selectedImageUri.value = null
        PrefsManager.set(SELECTED_IMAGE_URI, "")
        // Deletion runs on IO, and any failure is swallowed by runCatching; the state and
        // preference are already cleared before it runs.
        viewModelScope.launch(Dispatchers.IO) {
            runCatching {
                val savedFile = File(context.filesDir, "custom_call_background.jpg")
                if (savedFile.exists()) {
                    savedFile.delete()
                }
            }
        }
    }

    private fun loadSavedPreferences() {
        // A value stored under another type falls back to the default
        val savedImage = try {
            PrefsManager.preferences.getString(SELECTED_IMAGE_URI, "") as String
        } catch (e: ClassCastException) {
            ""
        }
        // An empty string means no image, which matches the "" written by clearSelectedImage.
        if (savedImage.isNotEmpty()) {
            _selectedImageUri.value = Uri.parse(savedImage)
        }

        val savedAudio = try {
            PrefsManager.preferences.getString(SELECTED_AUDIO, "ringtone") as String
        } catch (e: ClassCastException) {
            "ringtone"
        }
        _selectedAudio.value = savedAudio

        val background = try {
            PrefsManager.preferences.getInt("SELECTED_BACKGROUND", 0)
        } catch (e: ClassCastException) {
            0
        }
        _selectedBackground.intValue = background
        // FlowData receives the restored value so other observers start from the same background
        // as this screen.
        FlowData.setSelectedBackground(background)
    }

    /**
     * Every pick writes the same file name, so each new copy overwrites the previous one.
     */
    private fun persistImageToInternalStorage(context: Context, uri: Uri): Uri? {
        return try {
            val fileName = "custom_call_background.jpg"
            val outputFile = File(context.filesDir, fileName)

            // When openInputStream yields null, the function returns null before opening an output
            // stream, so no file is created.
            context.contentResolver.openInputStream(uri)?.use { input ->
                FileOutputStream(outputFile).use { output ->
                    input.copyTo(output)
                }
            } ?: return null

            Uri.fromFile(outputFile)
        } catch (e: Exception) {
            null
        }
    }

    private fun loadAudioFiles() {
        // Ids run 1 to 10, and each name equals its raw resource's name; setSelectedAudio stores
        // these names, not ids.
        val audioFiles = listOf(
            AudioFile(1, "ringtone", R.raw.ringtone),
            AudioFile(2, "samsung_s3", R.raw.samsung_s3),
            AudioFile(3, "samsung_galaxy", R.raw.samsung_galaxy),
            AudioFile(4, "ringtone_pack_chime", R.raw.ringtone_pack_chime),
            AudioFile(5, "ringtone_pack_classic", R.raw.ringtone_pack_classic),
            AudioFile(6, "ringtone_pack_digital", R.raw.ringtone_pack_digital),
            AudioFile(7, "ringtone_pack_modern", R.raw.ringtone_pack_modern),
            AudioFile(8, "ringtone_pack_office", R.raw.ringtone_pack_office),
            AudioFile(9, "samsung_s24_ultra", R.raw.samsung_s24_ultra),
            AudioFile(10, "whatsapp_incoming_call", R.raw.whatsapp_incoming_call),
        )
        _audioList.value = audioFiles
    }
}
