/*
 * Tracks one language's download progress and unzip status; the defaults describe an idle load.
 */
package com.jaltevik.children_police.ui.screens

internal data class LanguageLoadState(
    val isDownloading: Boolean = false,
    val progress: Float = 0f,
    val isUnzipping: Boolean = false
)
