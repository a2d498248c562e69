/*
 * Captures a row's downloaded and bundled flags, its dialect, the context and two callbacks;
 * calling it with no arguments passes them all to languagesScreenLambda7.
 */
package com.jaltevik.children_police.ui.screens

import android.content.Context
import com.jaltevik.children_police.data.model.Dialect

class LanguagesScreenLambda7(
    val isDownloaded: Boolean,
    val isBundled: Boolean,
    val dialect: Dialect,
    val context: Context,
    val onChooseLanguage: (Dialect) -> Unit,
    val onDownloadLanguage: (Dialect) -> Unit
) : Function0<Unit> {
override operator fun invoke(): Unit = languagesScreenLambda7(isDownloaded, isBundled, dialect, context, onChooseLanguage, onDownloadLanguage)
}
