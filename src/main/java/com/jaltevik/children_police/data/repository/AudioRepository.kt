/*
 * Maps a language, gender, type and action to an mp3 source: a bundled asset for built-in
 * languages, otherwise a downloaded file in internal storage.
 */
package com.jaltevik.children_police.data.repository

import android.content.Context
import java.io.File

class AudioRepository(private val context: Context) {

    private val localLanguages = listOf("hijazi", "egyptian")

    fun getAudioSource(language: String, gender: String, type: String, action: String): AudioSource {
        // For gender "girl", type "warn" and action "stop", this gives "girl_warn_stop.mp3".
        val fileName = "${gender}_${type}_$action.mp3"
        
        return if (localLanguages.contains(language)) {
            AudioSource.Asset("audios/$language/$fileName")
        } else {
            val file = File(context.filesDir, "audios/$language/$fileName")
            if (file.exists()) {
                AudioSource.File(file.absolutePath)
            } else {
                // Callers must catch this, because no other language is tried as a fallback.
                throw Exception("Audio not downloaded for $language")
            }
        }
    }

    suspend fun downloadAudioPack(language: String) {
    }
}
