/*
 * Captures four row flags, the dialect, the download callback and an onClick action; calling it
 * with no arguments hands them all to languagesScreenLambda8.
 */
package com.jaltevik.children_police.ui.screens

import com.jaltevik.children_police.data.model.Dialect

class LanguagesScreenLambda8(
    val isDownloaded: Boolean,
    val isBundled: Boolean,
    val isSuggested: Boolean,
    val isSelected: Boolean,
    val dialect: Dialect,
    val onDownloadLanguage: (Dialect) -> Unit,
    val onClick: () -> Unit
) : Function0<Unit> {
override operator fun invoke(): Unit = languagesScreenLambda8(isDownloaded, isBundled, isSuggested, isSelected, dialect, onDownloadLanguage, onClick)
}
