/*
 * A process-wide singleton holds the user's current selections as Compose state, so composables
 * that read them recompose on change. Each value is exposed through a read-only `State` view and
 * changed only through its setter. Decrypted data sits in a `StateFlow` for coroutine collectors.
 * Background and language are loaded from `PrefsManager.preferences` when the object is first
 * accessed. `invalidate` clears the per-session choices.
 */
package com.jaltevik.children_police.utils

import androidx.compose.runtime.IntState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf

import com.jaltevik.children_police.data.model.DecryptedData
import com.jaltevik.children_police.utils.managers.PrefsManager

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object FlowData {

    private val _selectedBackground: MutableIntState =
        mutableIntStateOf(
            try {
                // SharedPreferences throws ClassCastException when the key holds a value of
                // another type, so a mismatched entry falls back to background 0 instead of
                // crashing.
                PrefsManager.preferences.getInt("SELECTED_BACKGROUND", 0)
            } catch (e: ClassCastException) {
                0
            }
        )
    private val _selectedLanguage: MutableState<String> =
        mutableStateOf(
            try {
                PrefsManager.preferences.getString("SELECTED_LANGUAGE", "") as String
            } catch (e: ClassCastException) {
                ""
            }
        )
    private val _selectedGender: MutableState<String> = mutableStateOf("")
    private val _selectedType: MutableState<String> = mutableStateOf("")
    private val _selectedAction: MutableState<String> = mutableStateOf("")
    private val _selectedTime: MutableIntState = mutableIntStateOf(0)

    /**
     * This stays null until `setDecryptedData` runs; a `StateFlow` does not re-emit a value equal
     * to the current one.
     */
    private val _decryptedData: MutableStateFlow<DecryptedData?> = MutableStateFlow(null)
    val decryptedDataFlow: StateFlow<DecryptedData?> = _decryptedData.asStateFlow()

    /**
     * The getter returns the mutable holder typed as `IntState`, so outside code can read it, but
     * it can change it only through `setSelectedBackground`.
     */
    val selectedBackground: IntState
        get() = _selectedBackground

    val selectedLanguage: State<String>
        get() = _selectedLanguage

    val selectedGender: State<String>
        get() = _selectedGender

    val selectedType: State<String>
        get() = _selectedType

    val selectedAction: State<String>
        get() = _selectedAction

    val selectedTime: IntState
        get() = _selectedTime

    fun setSelectedBackground(value: Int) {
        _selectedBackground.intValue = value
    }

    fun setSelectedLanguage(value: String) {
        _selectedLanguage.value = value
    }

    fun setSelectedGender(value: String) {
        _selectedGender.value = value
    }

    fun setSelectedType(value: String) {
        _selectedType.value = value
    }

    fun setSelectedAction(value: String) {
        _selectedAction.value = value
    }

    fun setSelectedTime(value: Int) {
        _selectedTime.intValue = value
    }

    val decryptedData: DecryptedData?
        get() = _decryptedData.value

    fun setDecryptedData(value: DecryptedData?) {
        _decryptedData.value = value
    }

    /**
     * Language is reloaded from preferences rather than cleared, while gender, type, action and
     * time go back to empty or 0; background and decrypted data are left as they are.
     */
    fun invalidate() {
        setSelectedLanguage(
            try {
                PrefsManager.preferences.getString("SELECTED_LANGUAGE", "") as String
            } catch (e: ClassCastException) {
                ""
            }
        )
        setSelectedGender("")
        setSelectedType("")
        setSelectedAction("")
        setSelectedTime(0)
    }
}
