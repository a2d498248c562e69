/*
 * Cancels every LanguageDownloader still in the shared map, then empties it, when the Compose
 * effect that returned this result leaves composition.
 */
package com.jaltevik.children_police.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.jaltevik.children_police.utils.managers.LanguageDownloader

internal class DownloadersDisposable(
    val downloaders: SnapshotStateMap<String, LanguageDownloader>,
) : DisposableEffectResult {
    override fun dispose() {
        downloaders.values.forEach {
            it.cancel()
        }
        downloaders.clear()
    }
}
