/*
 * Completes a successful dialect download: it logs the result, adds the dialect to the downloaded
 * set in memory and in preferences, stores its zip path, and then drops the dialect's progress and
 * downloader entries.
 */
package com.jaltevik.children_police.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.jaltevik.children_police.data.model.Dialect
import com.jaltevik.children_police.utils.AnalyticsLogger
import com.jaltevik.children_police.utils.managers.LanguageDownloader
import com.jaltevik.children_police.utils.managers.PrefsManager
import java.io.File

internal suspend fun onLanguageDownloadSuccess(
    dialect: Dialect,
    context: Context,
    downloadStates: SnapshotStateMap<String, LanguageLoadState>,
    downloaders: SnapshotStateMap<String, LanguageDownloader>,
    isFirstFetch: MutableState<Boolean>,
    downloadedDialects: MutableState<Set<String>>,
) {
    AnalyticsLogger.logLanguageDownloadReadable(
        id = dialect.id,
        isFirstTime = isFirstFetch.value,
        status = "success",
    )

    // The set ignores duplicates, so a repeated success leaves one entry; the updated set is then
    // persisted whole.
    downloadedDialects.value += dialect.id
    PrefsManager.set(
        key = "DOWNLOADED_DIALECTS",
        value = downloadedDialects.value
    )
    // For an id x the key is FILE_PATH_x and the value is filesDir/x.zip as an absolute path.
    PrefsManager.set(
        key = "FILE_PATH_" + dialect.id,
        value = File(context.filesDir, "${dialect.id}.zip").absolutePath
    )

    // Entries are only removed here; cancel is not called on the downloader.
    downloadStates.remove(dialect.id)
    downloaders.remove(dialect.id)
}
