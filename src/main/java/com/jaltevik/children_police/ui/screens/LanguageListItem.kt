/*
 * Composes one row of the language list from its index. It takes the dialect at that index, and
 * buildLanguageCardState derives its selected, suggested, bundled, downloaded, downloading,
 * progress and unzipping state. LanguageItem receives those values with the callbacks unchanged.
 */
package com.jaltevik.children_police.ui.screens

import android.content.Context
import androidx.compose.runtime.Composable
import com.jaltevik.children_police.data.model.Dialect

@Composable
internal fun LanguageListItem(
    list: List<Dialect>,
    selectedLanguageId: String?,
    suggestedLanguageId: String,
    downloadedDialects: Set<String>,
    downloadStates: Map<String, LanguageLoadState>,
    context: Context,
    isFirstFetch: Boolean,
    onChooseLanguage: (Dialect) -> Unit,
    onDownloadLanguage: (Dialect) -> Unit,
    onShowNetworkToast: (Boolean) -> Unit,
    index: Int
) {
    // Throws if index lies outside list.
    val dialect = list[index]
    // The state is rebuilt on every composition from the sets and maps passed in, so it matches
    // the latest download progress.
    val state = buildLanguageCardState(dialect, selectedLanguageId, suggestedLanguageId, downloadedDialects, downloadStates)

    LanguageItem(
        context,
        isFirstFetch,
        dialect,
        state.isDownloaded,
        state.isBundled,
        state.isSuggested,
        state.isDownloading,
        state.progress,
        state.isUnzipping,
        state.isSelected,
        onChooseLanguage,
        onDownloadLanguage,
        onShowNetworkToast,
    )
}
