package com.jaltevik.children_police.data.repository

/**
 * Sealed, so a when over AudioSource only has to handle Asset and File to be exhaustive.
 */
sealed class AudioSource {
    data class Asset(val assetPath: String) : AudioSource()
    data class File(val filePath: String) : AudioSource()
}
