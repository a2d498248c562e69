/*
 * Holds the inputs for one list column: the dialects, the context, the selected and suggested ids,
 * the first-fetch flag, the downloaded set, the download-state map, three callbacks and a
 * modifier, plus the changed, changed1 and defaults values. When invoked it forwards them with the
 * Composer and the Int to languagesScreenLambda3.
 */
package com.jaltevik.children_police.ui.screens

import android.content.Context
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import com.jaltevik.children_police.data.model.Dialect

class LanguagesScreenLambda3(
    val dialects: List<Dialect>,
    val context: Context,
    val selectedLanguageId: String,
    val suggestedLanguageId: String,
    val isFirstFetch: Boolean,
    val downloadedDialects: Set<String>,
    val downloadStates: Map<String, *>,
    val onChooseLanguage: (Dialect) -> Unit,
    val onDownloadLanguage: (Dialect) -> Unit,
    val onShowNetworkToast: (String) -> Unit,
    val modifier: Modifier,
    val changed: Int,
    val changed1: Int,
    val defaults: Int
) : Function2<Composer?, Int?, Unit> {
override operator fun invoke(composer: Composer?, changedFlags: Int?): Unit = languagesScreenLambda3(dialects, context, selectedLanguageId, suggestedLanguageId, isFirstFetch, downloadedDialects, downloadStates, onChooseLanguage, onDownloadLanguage, onShowNetworkToast, modifier, changed, changed1, defaults, composer, changedFlags)
}
