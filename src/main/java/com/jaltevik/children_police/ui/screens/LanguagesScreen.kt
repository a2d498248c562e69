package com.jaltevik.children_police.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.jaltevik.children_police.ui.viewmodel.HomeViewModel
import com.jaltevik.children_police.utils.managers.BundledLanguageManager
import com.jaltevik.children_police.utils.managers.PrefsManager
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private fun loadLanguages(viewModel: HomeViewModel) {
    viewModel.loadLanguagesIfNeeded()
}

private suspend fun ensureBundledLanguages(
    context: Context,
    downloadedDialects: MutableState<Set<String>>
) {
    val extracted = BundledLanguageManager.ensureBundledAssets(context)
    if (extracted.isNotEmpty()) {
        // Nothing runs when extraction returned no languages; state and prefs are written on the
        // main thread.
        withContext(Dispatchers.Main) {
            // Set union, so a dialect already recorded appears once.
            val newDialects = downloadedDialects.value + extracted
            downloadedDialects.value = newDialects
            PrefsManager.set("DOWNLOADED_DIALECTS", downloadedDialects.value)
            for (lang in extracted) {
                // Each extracted language maps to its zip in filesDir, e.g. "en" to
                // filesDir/en.zip.
                PrefsManager.set("FILE_PATH_$lang", File(context.filesDir, "$lang.zip").absolutePath)
            }
        }
    }
}
