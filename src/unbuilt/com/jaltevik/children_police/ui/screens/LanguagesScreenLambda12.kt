/*
 * Holds every value needed to draw one language row, namely the context, the first-fetch flag, the
 * dialect, the row's state flags and progress, three callbacks and the changed and changed1 masks.
 * When invoked with a Composer and an Int it passes all of them, plus those two arguments, to
 * languagesScreenLambda12.
 */
package com.jaltevik.children_police.ui.screens

import android.content.Context
import androidx.compose.runtime.Composer
import com.jaltevik.children_police.data.model.Dialect

class LanguagesScreenLambda12(
    val context: Context,
    val isFirstFetch: Boolean,
    val dialect: Dialect,
    val isDownloaded: Boolean,
    val isBundled: Boolean,
    val isSuggested: Boolean,
    val isDownloading: Boolean,
    val progress: Float,
    val isUnzipping: Boolean,
    val isSelected: Boolean,
    val onChooseLanguage: (Dialect) -> Unit,
    val onDownloadLanguage: (Dialect) -> Unit,
    val onShowNetworkToast: (String) -> Unit,
    val changed: Int,
    val changed1: Int
) : Function2<Composer?, Int?, Unit> {
override operator fun invoke(composer: Composer?, changedFlags: Int?): Unit = languagesScreenLambda12(context, isFirstFetch, dialect, isDownloaded, isBundled, isSuggested, isDownloading, progress, isUnzipping, isSelected, onChooseLanguage, onDownloadLanguage, onShowNetworkToast, changed, changed1, composer, changedFlags)
}
